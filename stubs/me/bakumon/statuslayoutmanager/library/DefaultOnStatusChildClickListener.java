// Stand-in for StatusLayoutManager (me.bakumon.statuslayoutmanager.library.DefaultOnStatusChildClickListener).
package me.bakumon.statuslayoutmanager.library;

import android.view.View;

public class DefaultOnStatusChildClickListener implements OnStatusChildClickListener {
    @Override
    public void onErrorChildClick(View view) {
    }
}

// Stand-in for StatusLayoutManager (me.bakumon.statuslayoutmanager.library.OnStatusChildClickListener).
package me.bakumon.statuslayoutmanager.library;

import android.view.View;

public interface OnStatusChildClickListener {
    void onErrorChildClick(View view);
}

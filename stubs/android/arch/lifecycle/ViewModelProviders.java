// Stand-in for android.arch.lifecycle.ViewModelProviders (Architecture Components extensions 1.x, not served).
package android.arch.lifecycle;

import android.support.v4.app.FragmentActivity;

public class ViewModelProviders {
    private static final ViewModelProvider.Factory FACTORY = new ViewModelProvider.NewInstanceFactory();

    public static ViewModelProvider of(FragmentActivity activity) {
        return new ViewModelProvider(activity.getViewModelStore(), FACTORY);
    }
}

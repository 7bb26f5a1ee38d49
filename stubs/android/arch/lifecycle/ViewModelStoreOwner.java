// Stand-in for android.arch.lifecycle.ViewModelStoreOwner (Architecture Components viewmodel 1.x, not served).
package android.arch.lifecycle;

public interface ViewModelStoreOwner {
    ViewModelStore getViewModelStore();
}

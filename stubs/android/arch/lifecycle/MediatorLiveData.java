// Stand-in for android.arch.lifecycle.MediatorLiveData (Architecture Components livedata 1.x, not served).
package android.arch.lifecycle;

public class MediatorLiveData<T> extends MutableLiveData<T> {
}

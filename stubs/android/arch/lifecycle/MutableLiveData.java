// Stand-in for android.arch.lifecycle.MutableLiveData (Architecture Components livedata 1.x, not served).
package android.arch.lifecycle;

public class MutableLiveData<T> extends LiveData<T> {
    @Override
    public void postValue(T value) {
        super.postValue(value);
    }

    @Override
    public void setValue(T value) {
        super.setValue(value);
    }
}

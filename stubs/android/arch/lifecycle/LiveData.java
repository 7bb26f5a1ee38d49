// Stand-in for android.arch.lifecycle.LiveData (Architecture Components livedata 1.x, not served).
package android.arch.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public abstract class LiveData<T> {
    private static final Object NOT_SET = new Object();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final LinkedHashMap<Observer<? super T>, Wrapper> mObservers = new LinkedHashMap<>();
    private Object mData = NOT_SET;
    private int mVersion = -1;
    private int mActiveCount = 0;

    private class Wrapper implements GenericLifecycleObserver {
        final LifecycleOwner owner;
        final Observer<? super T> observer;
        boolean active;
        int lastVersion = -1;

        Wrapper(LifecycleOwner owner, Observer<? super T> observer) {
            this.owner = owner;
            this.observer = observer;
        }

        boolean shouldBeActive() {
            return owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                removeObserver(observer);
                return;
            }
            activeStateChanged(shouldBeActive());
        }

        void activeStateChanged(boolean newActive) {
            if (newActive == active) return;
            active = newActive;
            boolean wasInactive = mActiveCount == 0;
            mActiveCount += active ? 1 : -1;
            if (wasInactive && active) onActive();
            if (mActiveCount == 0 && !active) onInactive();
            if (active) considerNotify(this);
        }
    }

    @SuppressWarnings("unchecked")
    private void considerNotify(Wrapper w) {
        if (!w.active || !w.shouldBeActive() || w.lastVersion >= mVersion) return;
        w.lastVersion = mVersion;
        w.observer.onChanged((T) mData);
    }

    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
        // A duplicate observer is ignored here even when its owner differs, unlike the real
        // LiveData, which throws IllegalArgumentException in that case.
        if (mObservers.containsKey(observer)) return;
        Wrapper w = new Wrapper(owner, observer);
        mObservers.put(observer, w);
        owner.getLifecycle().addObserver(w);
    }

    public void removeObserver(Observer<? super T> observer) {
        Wrapper w = mObservers.remove(observer);
        if (w == null) return;
        w.owner.getLifecycle().removeObserver(w);
        w.activeStateChanged(false);
    }

    /**
     * There is no main-thread check here, unlike the real setValue, which throws
     * IllegalStateException off the main thread.
     */
    protected void setValue(T value) {
        mVersion++;
        mData = value;
        for (Wrapper w : new ArrayList<>(mObservers.values())) {
            if (mObservers.get(w.observer) == w) considerNotify(w);
        }
    }

    /**
     * Each post runs its own setValue. The real LiveData keeps only the latest pending value, so
     * rapid posts are delivered once.
     */
    protected void postValue(final T value) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                setValue(value);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public T getValue() {
        return mData == NOT_SET ? null : (T) mData;
    }

    protected void onActive() {
    }

    protected void onInactive() {
    }
}

/*
 * Keeps one list of RxJava subscriptions for each view model; subclasses register them with
 * addDisposable.
 */
package com.prilaria.disco.data

import android.arch.lifecycle.ViewModel
import io.reactivex.disposables.Disposable
import io.reactivex.internal.disposables.ListCompositeDisposable

open class BaseViewModel : ViewModel() {

    private val mListCompositeDisposable = ListCompositeDisposable()

    fun addDisposable(disposable: Disposable) {
        mListCompositeDisposable.add(disposable)
    }

    override fun onCleared() {
        // Clearing disposes every registered subscription when the view model is destroyed, before
        // the base cleanup runs.
        mListCompositeDisposable.clear()
        super.onCleared()
    }
}

/*
 * Holds a fragment's Rx subscriptions and clears them when its view is destroyed; clear keeps the
 * container usable for a recreated view.
 */
package io.dortatia.connect.base.ui

import androidx.fragment.app.Fragment
import io.reactivex.disposables.CompositeDisposable

abstract class BaseFragment : Fragment() {

    protected val disposables = CompositeDisposable()

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }
}

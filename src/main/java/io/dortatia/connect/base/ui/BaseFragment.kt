package io.dortatia.connect.base.ui

import androidx.fragment.app.Fragment
import e.c.z.b_2

abstract class BaseFragment : Fragment() {

    protected val disposables = b_2()

    /**
     * Runs on every view teardown, which can happen many times while the fragment instance itself
     * stays alive.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposables.l()
    }
}

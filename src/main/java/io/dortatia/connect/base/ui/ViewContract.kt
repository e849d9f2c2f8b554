/*
 * Adds default behaviour to custom views. The implementer must itself be a View, and a ViewGroup
 * for inflateLayout, because the helpers cast this. inflateLayout attaches the layout named by
 * getLayoutResId into this group and then calls onLayoutInflated, while onShown and hideView
 * toggle visibility.
 */
package io.dortatia.connect.base.ui

import android.content.Context
import android.content.ContextWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

interface ViewContract {

    fun View.getLayoutResId(): Int
    fun View.onLayoutInflated()

    /**
     * Walks the ContextWrapper chain, because a view's context may wrap the activity rather than
     * be it; returns null if no AppCompatActivity is found.
     */
    fun findActivity(view: View): AppCompatActivity? {
        var context = view.context
        while (context is ContextWrapper) {
            if (context is AppCompatActivity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }

    /**
     * Called when the feature is brought on screen; shows the view unless a layout does more.
     */
    fun onShown() {
        showView()
    }
    fun onDestroy() {
    }

    fun hideView() {
        getViewOf().visibility = ViewGroup.GONE
    }

    private fun getViewOf() = this as View
    private fun getViewGroupOf() = this as ViewGroup

    fun hideKeyboardAndRun(
        view: View,
        block: () -> Unit
    ) {
        val activity = findActivity(view)
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
        // The block runs on the main thread 100 ms later, whether or not a keyboard was shown or
        // an activity was found.
        Single.just(Unit)
            .delay(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { _ -> block() }
    }

    fun inflateLayout(view: View, context: Context) {
        LayoutInflater.from(context).inflate(view.getLayoutResId(), getViewGroupOf(), true)
        view.onLayoutInflated()
    }

    fun showView() {
        getViewOf().visibility = ViewGroup.VISIBLE
    }
}

package io.dortatia.connect.userAccount.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

/**
 * A wrapper of a [LinearLayout] holding the views of a user account form.
 *
 *  - Handles required fields validation (to know whether the screen allows to proceed or not)
 *  - Implements touch listener in order to hide the keyboard when the layout is touched
 *
 * Use [areRequiredFieldsFilled] in order to get the required fields validation at any time.
 * Use [requiredFieldsTextChangedObservable] to subscribe to required fields text changes.
 */

class UserAccountFormLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val requiredFieldsSubject: PublishSubject<Unit> = PublishSubject.create()
    private val disposables = CompositeDisposable()
    private val textInputLayouts = ArrayList<UserAccountFormTextInputLayout>()

    val requiredFieldsTextChangedObservable: Observable<Unit>
        get() = requiredFieldsSubject.hide()

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Fields are collected once, after inflation; fields added later are not tracked.
        bindTextInputs(this)
        setupTouchToDismiss()
    }

    /**
     * Handle touch events on the main layout view in order to hide the keyboard
     * when user touches on non-interactive areas
     */
    private fun setupTouchToDismiss() {
        setOnTouchListener { _, _ ->
            hideKeyboard()
            // Returning true consumes the touch.
            true
        }
    }


    /**
     * Recurses into nested ViewGroups to find fields at any depth. A field's own children are not
     * searched.
     */
    private fun bindTextInputs(parent: ViewGroup) {
        (0..parent.childCount - 1).forEach { index ->
            val child = parent.getChildAt(index)
            if (child is UserAccountFormTextInputLayout) {
                textInputLayouts.add(child)
                val disposable = child.textChangedObservable
                    .doOnNext { onTextChanged(child, it) }
                    .filter { isChildValid(child, it) }
                    .subscribe { onRequiredFieldsChanged(child, it) }
                disposables.add(disposable)
            } else if (child is ViewGroup) {
                bindTextInputs(child)
            }
        }
    }

    /**
     * Any edit clears the error on every field, not just the edited one.
     */
    private fun onTextChanged(view: View, text: String) {
        textInputLayouts.forEach { textInputLayout ->
            textInputLayout.clearError()
        }
    }

    /**
     * Reports only whether the field is required; the text is not checked.
     */
    private fun isChildValid(view: View, text: String): Boolean {
        return (view as UserAccountFormTextInputLayout).isRequired
    }

    private fun onRequiredFieldsChanged(view: View, ignored: String) {
        requiredFieldsSubject.onNext(Unit)
    }

    /**
     * Whitespace-only text counts as empty. With no required fields this returns true.
     */
    fun areRequiredFieldsFilled(): Boolean {
        return textInputLayouts
            .filter { i -> i.isRequired }
            .all { i -> i.text.trim().isNotEmpty() }
    }

    fun hideKeyboard() {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
            windowToken, 0
        )
    }

    /**
     * The owner must call this; BaseFormActivity does so in onDestroy.
     */
    fun releaseSubscriptions() {
        disposables.clear()
    }
}

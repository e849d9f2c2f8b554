package io.dortatia.connect.userAccount.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import com.google.android.material.textfield.TextInputLayout
import io.reactivex.Observable
import io.dortatia.connect.freyung.R
import io.dortatia.connect.utils.ui.TextChangeWatcher

/**
 * A wrapper of a [TextInputLayout], which also adds behaviour required by
 * the user account forms:
 *
 *  - Keeps track of the text of the inner editText
 *  - Adds an asterisk in UI when the field is required (declared in an XML attr)
 *  - Handles and announces (accessibility) the required text on the layout when the editText is empty
 *
 * Listen for text changes by subscribing to [textChangedObservable].
 *
 * It is meant to be placed inside a [UserAccountFormLayout],
 * which validates the required fields in order
 * to know whether the user can proceed when filling the form.
 */
class UserAccountFormTextInputLayout(context: Context, attrs: AttributeSet) : TextInputLayout(context, attrs) {
    private var originalHint = ""
    private var required = false

    private val textChangeListener = TextChangeWatcher()

    init {
        initAttributes(context, attrs)
    }

    private fun readOriginalHint(context: Context, attrs: AttributeSet) {
        // Read before the asterisk is appended, so the accessibility text uses the hint without
        // it.
        originalHint = hint.toString()

        val styledAttributes = context.theme.obtainStyledAttributes(attrs,
            R.styleable.UserAccountFormStyleable, 0, 0)
        try {
            // Reads the first attribute of UserAccountFormStyleable; false when it is absent.
            required = styledAttributes.getBoolean(0, false)
        } finally {
            // The TypedArray is recycled even if reading throws.
            styledAttributes.recycle()
        }

        if (required) {
            // The asterisk is fixed at inflation; a later change to isRequired does not update the
            // hint.
            hint = "$hint*"
        }
    }

    private fun initAttributes(context: Context, attrs: AttributeSet) {
        readOriginalHint(context, attrs)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // editText is nullable; with no EditText, the field emits no text changes.
        editText?.addTextChangedListener(textChangeListener)

        setTextInputAccessibilityDelegate(object : TextInputLayout.AccessibilityDelegate(this) {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                // Combines the hint without its asterisk with the required label. isRequired is
                // read on every call.
                info.setHintText("$originalHint;  ${if (isRequired) resources.getString(R.string.required_field) else ""}")
                if (text.isEmpty()) {
                    info.setText("")
                    info.setContentDescription(info.getHintText())
                }
            }
        })
    }

    /**
     * Empty when there is no EditText.
     */
    val text: String
        get() = editText?.text?.toString() ?: ""

    val textChangedObservable: Observable<String>
        get() = textChangeListener.getTextChanges()

    fun clearError() {
        error = null
    }

    var isRequired: Boolean
        get() = required
        set(value) {
            required = value
        }
}

/*
 * Shows a BottomDisclaimerModel as a full-screen dialog with a transparent, dimmed window whose
 * content sits at the bottom. The constructor inflates the layout, then configures the window,
 * binds the content and optionally adds an accessibility action. Callers assign positiveAction and
 * negativeAction after construction. A touch on the outside view cancels the dialog without
 * running either action.
 */
package io.dortatia.connect.utils.app.dialog.views.disclaimer

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.ResourceIds
import io.dortatia.connect.freyung.R
import io.dortatia.connect.utils.toVisibility

class BottomDisclaimerDialog(
    private val bottomDisclaimerModel: BottomDisclaimerModel,
    context: Context
) : Dialog(context) {

    /**
     * The click listeners call these properties when a click happens, so a lambda assigned after
     * construction still runs. Both defaults do nothing, and neither one dismisses the dialog on
     * its own.
     */
    var positiveAction: () -> Unit = {}
    var negativeAction: () -> Unit = {}

    init {
        // The layout must be in place before the steps below, because each step looks up views in
        // it through findViewById.
        setContentView(R.layout.dialog_bottom_disclaimer)

        configureWindow()
        bindContent()
        bindPositiveAccessibilityAction()
    }

    private fun bindPositiveAccessibilityAction() {
        val accessibilityAction = bottomDisclaimerModel.positiveButtonAccessibilityAction
        // The delegate is installed only when the model supplies an action, so without one the
        // button keeps its default accessibility handling.
        if (accessibilityAction != null) {
            findViewById<Button>(ResourceIds.bottomDisclaimerPositiveButton).accessibilityDelegate = object :
                View.AccessibilityDelegate() {
                override fun onInitializeAccessibilityNodeInfo(
                    host: View,
                    info: AccessibilityNodeInfo
                ) {
                    // Calling super first keeps the standard node info, such as text and click
                    // state; the model's action is added on top of it.
                    super.onInitializeAccessibilityNodeInfo(host, info)
                    info.addAction(accessibilityAction)
                }
            }
        }
    }

    /**
     * The icon's visibility comes from whether the model has an icon, and setImageResource runs
     * only for a non-null drawable id.
     */
    private fun bindContent() = with(bottomDisclaimerModel) {
        findViewById<ImageView>(ResourceIds.bottomDisclaimerIcon).visibility =
            icon.toVisibility()
        icon?.let { findViewById<ImageView>(ResourceIds.bottomDisclaimerIcon).setImageResource(it) }
        findViewById<TextView>(ResourceIds.bottomDisclaimerTitle).text = title
        findViewById<TextView>(ResourceIds.bottomDisclaimerSubtitle).text = subtitle
        // The SPANNABLE buffer type keeps the spans carried by the SpannableStringBuilder labels.
        findViewById<Button>(ResourceIds.bottomDisclaimerPositiveButton).setText(positiveButtonText, TextView.BufferType.SPANNABLE)
        findViewById<Button>(ResourceIds.bottomDisclaimerNegativeButton).setText(negativeButtonText, TextView.BufferType.SPANNABLE)
        findViewById<Button>(ResourceIds.bottomDisclaimerPositiveButton).setOnClickListener { positiveAction() }
        findViewById<Button>(ResourceIds.bottomDisclaimerNegativeButton).setOnClickListener { negativeAction() }
        // The listener returns true, so it consumes every touch event, and the first event, such
        // as a finger-down, already cancels the dialog.
        findViewById<View>(ResourceIds.bottomDisclaimerTouchOutside).setOnTouchListener { _, _ ->
            cancel()
            true
        }
    }

    private fun configureWindow() {
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.BOTTOM)
        // The window fills the screen so that the touch-outside view can cover the area around the
        // bottom-aligned content.
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        window?.setDimAmount(0.3f)
        val params = window?.attributes
        // This sets the window's enter and exit animation style on the window's own attributes
        // object.
        params?.windowAnimations = R.style.BottomDisclaimerDialogAnimation
    }
}

/*
 * Shows a SlidingDialogModel as a full-screen dialog that drops in from the top, with a dimmed,
 * transparent window. After the layout is inflated, the code configures the window, binds the
 * content, and then attaches a TopSheetBehavior, which is set to expanded. A TopSheetBehavior
 * state value of 4 cancels the dialog. The back button does nothing, the close icon always
 * cancels, and a touch outside cancels only when cancelable is true. Optional model fields decide
 * which of the icon, title and buttons are filled in.
 */
package io.dortatia.connect.utils.app.dialog.views.sliding

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.ResourceIds
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.userFeedback.view.TopSheetBehavior
import io.dortatia.connect.utils.toVisibility

class SlidingDialog(
    context: Context,
    private val slidingDialogModel: SlidingDialogModel,
    private val cancelable: Boolean = false
): Dialog(context) {

    /**
     * These are read when a button is clicked, but a button gets a click listener only if its text
     * is non-null, so an action on a button without text never runs.
     */
    var primaryAction: () -> Unit = {}
    var secondaryAction: () -> Unit = {}

    init {
        setContentView(R.layout.dialog_sliding)

        configureWindow()
        bindContent()
        // This step runs after the layout is inflated, because it needs the container view and its
        // CoordinatorLayout params.
        configureTopSheet()
    }

    override fun onBackPressed() {
        // no-op so back button is disabled
    }

    private fun configureTopSheet() {
        val topSheetBehavior = TopSheetBehavior<View>().apply {
            setTopSheetCallback(object : TopSheetBehavior.TopSheetCallback() {
                override fun onStateChanged(topSheet: View, newState: Int) {
                   // Every state change is passed to dismissSlidingDialogOnDismissState, which
                   // decides whether to cancel.
                   dismissSlidingDialogOnDismissState(newState)
                }

                // Slide progress is ignored; only state changes matter.
                override fun onSlide(topSheet: View, slideOffset: Float, topY: Boolean?) {
                }
            })
        }

        (findViewById<ConstraintLayout>(ResourceIds.slidingDialogContainer).layoutParams as CoordinatorLayout.LayoutParams).apply {
            // The cast requires the container's params to be CoordinatorLayout.LayoutParams; any
            // other layout params type throws ClassCastException here.
            behavior = topSheetBehavior
        }

        // The state is set after the behavior is attached, so the sheet starts expanded once it is
        // shown.
        topSheetBehavior.setState(TopSheetBehavior.STATE_EXPANDED)
    }

    private fun bindContent() = with(slidingDialogModel) {
        val safeIcon = icon
        val safeTitle = title
        val safePrimaryButtonText = primaryButtonText
        val safeSecondaryButtonText = secondaryButtonText

        // Each optional field sets its view's visibility through toVisibility and fills the view
        // only when the field is non-null.
        findViewById<ImageView>(ResourceIds.slidingDialogIcon).visibility =
            safeIcon.toVisibility()
        icon?.let {
            findViewById<ImageView>(ResourceIds.slidingDialogIcon).setImageResource(it)
        }

        findViewById<TextView>(ResourceIds.slidingDialogTitle).visibility =
            safeTitle.toVisibility()
        safeTitle?.let { findViewById<TextView>(ResourceIds.slidingDialogTitle).text = it }

        // The message is the only required text and is always set.
        findViewById<TextView>(ResourceIds.slidingDialogMessage).text = message

        findViewById<Button>(ResourceIds.slidingDialogPrimaryButton).visibility =
            safePrimaryButtonText.toVisibility()
        primaryButtonText?.let {
            findViewById<Button>(ResourceIds.slidingDialogPrimaryButton).text = it
            findViewById<Button>(ResourceIds.slidingDialogPrimaryButton).setOnClickListener { primaryAction() }
        }

        findViewById<Button>(ResourceIds.slidingDialogSecondaryButton).visibility =
            safeSecondaryButtonText.toVisibility()
        secondaryButtonText?.let {
            findViewById<Button>(ResourceIds.slidingDialogSecondaryButton).text = it
            findViewById<Button>(ResourceIds.slidingDialogSecondaryButton).setOnClickListener { secondaryAction() }
        }

        // The close icon cancels even when cancelable is false; it is the way out when back
        // presses and outside touches are blocked.
        findViewById<ImageView>(ResourceIds.closeIcon).setOnClickListener { cancel() }
        // Every touch is consumed; with the default cancelable of false, a touch outside does
        // nothing at all.
        findViewById<View>(ResourceIds.slidingDialogTouchOutside).setOnTouchListener { _, _ ->
            if (cancelable) {
                cancel()
            }
            true
        }
    }

    private fun configureWindow() {
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Gravity.TOP, together with the top-sheet behavior, anchors the content to the top edge.
        window?.setGravity(Gravity.TOP)
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        window?.setDimAmount(0.3f)
        val params = window?.attributes
        params?.windowAnimations = R.style.SlidingDialogAnimation
    }

    private fun dismissSlidingDialogOnDismissState(state: Int) {
        // Only a state value of 4 cancels the dialog; any other value leaves it open.
        if (state == 4) {
            cancel()
        }
    }
}

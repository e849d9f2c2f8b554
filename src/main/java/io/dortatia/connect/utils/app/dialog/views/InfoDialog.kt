package io.dortatia.connect.utils.app.dialog.views

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.Window
import android.widget.ProgressBar

/**
 * Loading dialog: a spinning ProgressBar in the middle of the screen on a transparent window.
 * Neither back nor an outside touch closes it; the owner dismisses it.
 */
class InfoDialog(activity: Activity) : Dialog(activity) {

    /**
     * The title feature has to be dropped before setContentView, otherwise it cannot be changed.
     */
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(ProgressBar(context).apply { isIndeterminate = true })
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        configureWindow()
    }

    private fun configureWindow() {
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.CENTER)
    }
}

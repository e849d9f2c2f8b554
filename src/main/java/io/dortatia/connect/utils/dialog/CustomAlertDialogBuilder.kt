/*
 * An AlertDialog builder whose create() attaches a show listener to the built dialog. When the
 * dialog appears, the listener sets the text color of its positive, negative and neutral buttons
 * to the app's primary color. The buttons are read from the dialog only once it is showing.
 */
package io.dortatia.connect.utils.dialog

import android.app.Activity
import android.content.DialogInterface
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import io.dortatia.connect.freyung.R

internal class CustomAlertDialogBuilder(private val activity: Activity) : AlertDialog.Builder(activity) {

    private fun attachShowListener(alertDialog: AlertDialog) {
        alertDialog.setOnShowListener {
            applyPrimaryColor(alertDialog, this, it)
        }
    }

    private fun applyPrimaryColor(alertDialog: AlertDialog, builder: CustomAlertDialogBuilder, di: DialogInterface?) {
        val positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        val negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        val neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL)

        val color = ContextCompat.getColor(builder.activity, R.color.primary)
        positiveButton.setTextColor(color)
        neutralButton.setTextColor(color)
        negativeButton.setTextColor(color)
    }

    /**
     * Because the hook sits in create(), every dialog built through this class gets the coloring,
     * whatever setters the caller used.
     */
    override fun create(): AlertDialog {
        val alertDialog = super.create()
        attachShowListener(alertDialog)
        return alertDialog
    }
}

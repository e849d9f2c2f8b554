package io.dortatia.connect.cards

import android.view.View
import android.widget.Button
import io.dortatia.connect.mainscreen.MainScreen

/** Taps the dialog button labelled exactly [label] (MainScreen.closeDialog also takes texts that only contain it). */
fun MainScreen.answer(label: String) {
    fun button() = host.latestDialog()?.window?.decorView?.let { decor ->
        arrayListOf<View>().also { decor.findViewsWithText(it, label, View.FIND_VIEWS_WITH_TEXT) }
            .firstOrNull { it is Button && it.text.toString() == label && it.isShown }
    }
    check(until { button() != null }) { "no dialog button $label" }
    button()!!.performClick()
    settle()
}

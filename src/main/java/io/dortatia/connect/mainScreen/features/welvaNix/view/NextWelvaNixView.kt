/*
 * Builds one vertical item that shows a date and its times. It inflates its layout into itself and
 * aligns itself by its position within a row.
 */
package io.dortatia.connect.mainScreen.features.welvaNix.view

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.welvaNix.model.NextWelvaNixModel
import kotlinx.android.synthetic.main.layout_next_operational_hours.view.*

class NextWelvaNixView(context: Context, nextWelvaNixModel: NextWelvaNixModel, index: Int) : LinearLayout(context) {

    init {
        // The layout must be inflated before binding, because the synthetic text view lookups
        // resolve against the inflated children.
        initLayout(context, index)
        setNextWelvaNixViewModel(nextWelvaNixModel)
    }

    private fun initLayout(context: Context, index: Int) {
        LayoutInflater.from(context).inflate(R.layout.layout_next_operational_hours, this, true)
        orientation = VERTICAL
        setLayoutGravity(index)
    }

    // Aligns the item by its position in the row: start, center, end.
    private fun setLayoutGravity(index: Int) {
        // An index outside 0..2 leaves the gravity at its default.
        when (index) {
            0 -> gravity = Gravity.START
            1 -> gravity = Gravity.CENTER_HORIZONTAL
            2 -> gravity = Gravity.END
        }
    }

    // Copies the model's date and times into the two text views once, at construction; the item is
    // never rebound.
    private fun setNextWelvaNixViewModel(nextWelvaNixModel: NextWelvaNixModel) {
        nextHoursTextView.text = nextWelvaNixModel.nextDate
        nextTimeTextView.text = nextWelvaNixModel.nextTimes
    }
}

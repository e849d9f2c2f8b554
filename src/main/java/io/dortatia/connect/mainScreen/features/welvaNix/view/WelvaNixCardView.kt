/*
 * Card that renders a WelvaNixModel. It shows a status line with its colour and interval and, when
 * present, a row of upcoming date items that is rebuilt on each bind.
 */
package io.dortatia.connect.mainScreen.features.welvaNix.view

import android.content.Context
import android.util.AttributeSet
import io.dortatia.connect.mainScreen.features.welvaNix.model.WelvaNixModel
import io.dortatia.connect.utils.asVisibility
import kotlinx.android.synthetic.main.feature_operational_hours.view.*

internal class WelvaNixCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : androidx.cardview.widget.CardView(context, attrs, defStyleAttr) {

    fun bind(welvaNixModel: WelvaNixModel) {
        serviceStatusTextView.text = welvaNixModel.serviceStatus
        serviceStatusTextView.setTextColor(welvaNixModel.serviceStatusTextColor)
        serviceStatusIntervalTextView.text = welvaNixModel.serviceStatusInterval
        welvaNixCard.visibility = welvaNixModel.hasWelvaNix.asVisibility

        // This visibility follows hasNextDates even when hasWelvaNix is false, but the card's
        // content is refreshed only inside the hasWelvaNix branch.
        nextDatesCard.visibility = welvaNixModel.hasNextDates.asVisibility
        if (welvaNixModel.hasWelvaNix) {
            nextDatesTextView.text = welvaNixModel.nextDatesText

            if (welvaNixModel.hasNextDates) {
                // Clearing first keeps repeated binds from stacking duplicate items. Each item's
                // index sets its gravity, so only the first three positions get start, center or
                // end.
                nextDatesCard.removeAllViews()
                for ((index, nextOperationalHour) in welvaNixModel.nextWelvaNixModelList.withIndex()) {
                    val nextHoursItem = NextWelvaNixView(context, nextOperationalHour, index)
                    nextDatesCard.addView(nextHoursItem)
                }
            }
        }
    }
}

/*
 * Turns a Route into a BottomDisclaimerModel with a warning icon, a title built from the first
 * stop's rounded estimated time, a description built from the route's processing time, a confirm
 * label, a cancel label and an accessibility action. The confirm label carries either a price or
 * the ticket disclaimer. Title and description each pick a today, tomorrow or dated string by
 * comparing against the injected Clock.
 */
package app.mainscreen.routes.mapping

import android.app.Application
import android.content.res.Resources
import android.text.SpannableStringBuilder
import android.view.accessibility.AccessibilityNodeInfo
import androidx.core.content.ContextCompat
import io.dortatia.connect.data.price.getFormattedPrice
import io.dortatia.connect.data.routes.BaseRouteMapper
import io.dortatia.connect.data.routes.Route
import io.dortatia.connect.data.routes.getPrice
import io.dortatia.connect.data.routes.getTicketRequiredButtonDisclaimerText
import io.dortatia.connect.freyung.R
import io.dortatia.connect.utils.DateTimeUtils
import io.dortatia.connect.utils.app.dialog.views.disclaimer.BottomDisclaimerModel
import io.dortatia.connect.utils.formatWithColor
import io.dortatia.connect.utils.formatTime
import io.dortatia.connect.utils.formatDateWithPattern
import io.dortatia.connect.utils.time.Clock

class RouteViewModelMapper(
    private val application: Application,
    private val resources: Resources,
    private val clock: Clock
) : BaseRouteMapper<BottomDisclaimerModel> {
    /**
     * Every part is rebuilt from the route on each call. The arguments are positional, so their
     * order must stay in step with BottomDisclaimerModel's constructor.
     */
    override fun mapDataModelToViewModel(dataModel: Route): BottomDisclaimerModel {
        return BottomDisclaimerModel(
            R.drawable.icon_common_warning,
            buildTitle(dataModel),
            buildDescription(dataModel),
            buildDisclaimer(dataModel),
            cancelButtonText(),
            requestAccessibilityAction()
        )

    }

    private fun cancelButtonText() = SpannableStringBuilder(resources.getString(R.string.cancel))

    private fun requestAccessibilityAction() =
        AccessibilityNodeInfo.AccessibilityAction(16, resources.getString(R.string.request_action))

    /**
     * The label is the positive button text followed by secondary text. A price with amount 250
     * adds a line break and the formatted price. A null price or amount 0 falls through to the
     * ticket disclaimer text, which is appended with no line break added here.
     */
    private fun buildDisclaimer(route: Route): SpannableStringBuilder {
        val priceDisclaimer = route.getPrice()
        val buttonText = resources.getString(R.string.ride_request_disclaimer_positive_button)

        // A non-zero price goes under the button text; otherwise the ticket disclaimer does.
        val secondaryText = priceDisclaimer?.amount?.takeIf { it != 0 }
            ?.let { "\n${resources.getString(R.string.ride_request_disclaimer_positive_button_price, priceDisclaimer.getFormattedPrice())}" }
            ?: route.getTicketRequiredButtonDisclaimerText(resources)
        // formatWithColor gets the joined text plus secondaryText as the part to mark with
        // semi_transparent_white, which is resolved through the application context.
        return (buttonText + secondaryText)
            .formatWithColor(
                ContextCompat.getColor(
                    application,
                    R.color.semi_transparent_white
                ), secondaryText
            )
    }

    /**
     * Returns an empty string when the route has no properties or no processing time.
     */
    private fun buildDescription(route: Route): String {
        return route.properties?.processingTime?.let {
            val time = it.formatTime()
            // Branches are tried in order, so a same-day time never reaches the next-day check.
            // Anything else uses the "E, MMM d" pattern: short weekday, short month and day
            // number.
            when {
                DateTimeUtils.isSameDay(
                    clock.currentTimeMillis(),
                    it.time
                ) -> resources.getString(R.string.ride_request_disclaimer_description_today, time)
                DateTimeUtils.isNextDay(
                    clock.currentTimeMillis(),
                    it.time
                ) -> resources.getString(R.string.ride_request_disclaimer_description_tomorrow, time)
                else -> it.formatDateWithPattern("E, MMM d").let { date ->
                    resources.getString(R.string.ride_request_disclaimer_description, date, time)
                }
            }
        } ?: ""

    }

    /**
     * Reads the first stop of the first segment. The route needs at least one segment whose stop
     * list is not empty, or first() throws NoSuchElementException.
     */
    private fun buildTitle(route: Route): String {
        val time = route.segments.first().stops.first().estimatedTimeRounded.formatTime()

        return when {
            DateTimeUtils.isSameDay(
                clock.currentTimeMillis(),
                route.segments.first().stops.first().estimatedTimeRounded.time
            ) -> resources.getString(R.string.ride_request_disclaimer_title_today, time)
            DateTimeUtils.isNextDay(
                clock.currentTimeMillis(),
                route.segments.first().stops.first().estimatedTimeRounded.time
            ) -> resources.getString(R.string.ride_request_disclaimer_title_tomorrow, time)
            else -> route.segments.first().stops.first().estimatedTimeRounded.formatDateWithPattern(
                "E, MMM d"
            ).let { date ->
                resources.getString(R.string.ride_request_disclaimer_title, date, time)
            }
        }
    }

}

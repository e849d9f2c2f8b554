/*
 * Turns upcoming-ride data into display models for the ride list, one model per wrapper, in the
 * same order. Each ride's status string drives three separate `when` blocks: one for the action
 * button kind, one for the styled status badge and one for the full description sentence. A
 * "confirmed" ride is split further by `isPlanned`, which compares the pickup estimate with the
 * injected clock; `formatRideDate` also reads that clock, so "today" and "tomorrow" labels follow
 * it. `buildDescription` calls `buildRideStatus` again for active rides, so its status text
 * matches the badge shown.
 */
package app.quaririx.mapper

import android.content.res.Resources
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import io.dortatia.connect.data.price.getFormattedPrice
import io.dortatia.connect.data.ride.quariRix.BaseQuariRixMapper
import io.dortatia.connect.data.ride.quariRix.UpcomingRideWrapper
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.quariRix.model.UpcomingRideModel
import io.dortatia.connect.mainScreen.features.quariRix.model.UpcomingRideModel.ActionButtonType.CANCELABLE
import io.dortatia.connect.mainScreen.features.quariRix.model.UpcomingRideModel.ActionButtonType.DISMISSIBLE
import io.dortatia.connect.mainScreen.features.quariRix.model.UpcomingRideModel.ActionButtonType.NONE
import io.dortatia.connect.utils.DateTimeUtils
import io.dortatia.connect.utils.addMinutes
import io.dortatia.connect.utils.formatTime
import io.dortatia.connect.utils.formatDateWithPattern
import io.dortatia.connect.utils.parseDate
import io.dortatia.connect.utils.styleSpan
import io.dortatia.connect.utils.time.Clock
import io.dortatia.connect.utils.time.TaskTimeFormatter
import java.util.Date

class QuariRixMapper constructor(
    private val resources: Resources,
    private val clock: Clock,
    private val taskTimeFormatter: TaskTimeFormatter
) : BaseQuariRixMapper<List<UpcomingRideModel>> {

    /**
     * Input order is kept, and an empty list gives an empty list; the result list is pre-sized to
     * the input size because exactly one model is added per wrapper.
     */
    override fun mapDataModelToViewModel(dataModel: List<UpcomingRideWrapper>): List<UpcomingRideModel> {
        val viewModel = ArrayList<UpcomingRideModel>(dataModel.size)

        dataModel.forEach { ride ->
            val upcomingRide = ride.upcomingRide
            val status = upcomingRide.status
            val rideLocations = upcomingRide.locations
            val pickup = rideLocations.pickup
            val dropoff = rideLocations.dropoff
            // The id is a 32-bit string hash widened to Long, so it stays within Int range, and
            // equal booking request ids always map to the same id.
            val id = upcomingRide.bookingRequestId.hashCode().toLong()
            val pickupDate = parseDate(pickup.estimatedTime)
            val rideDate = formatRideDate(pickupDate)
            val pickupTime = pickupDate.formatTime()
            val price = upcomingRide.price.getFormattedPrice()
            // Both estimates are parsed up front because the badge may need either one:
            // "confirmed" uses pickup and "in-vehicle" uses dropoff.
            val dropoffDate = parseDate(dropoff.estimatedTime)
            // This is null for any status that `buildRideStatus` does not list, so the model must
            // accept a missing badge.
            val rideStatus = buildRideStatus(
                status,
                pickupDate,
                dropoffDate
            )
            val pickupAddress = pickup.address
            val dropoffAddress = dropoff.address
            val actionButtonType = actionButtonTypeFor(status)
            val description = buildDescription(
                status,
                rideDate,
                pickupDate,
                dropoffDate,
                pickupAddress,
                dropoffAddress,
                price
            )
            viewModel.add(
                UpcomingRideModel(
                    id,
                    rideDate,
                    pickupTime,
                    price,
                    rideStatus,
                    pickupAddress,
                    dropoffAddress,
                    actionButtonType,
                    description
                )
            )
        }
        return viewModel
    }

    /**
     * Builds "<action> <rideDate> <atTime> <from> <pickup> <to> <dropoff>. <price>. <rideStatus>".
     * Only active rides fill `rideStatus`; every other branch leaves it empty, so the sentence
     * ends with the price, a period and a trailing space. For example, "requested" with rideDate
     * "Tomorrow" gives the requested text plus "." followed by "Tomorrow", the at-time text, both
     * addresses and the price.
     */
    private fun buildDescription(
        status: String,
        rideDate: String,
        pickupDate: Date,
        dropoffDate: Date,
        pickupAddress: String,
        dropoffAddress: String,
        price: String
    ): String {
        val time = pickupDate.formatTime()
        val action: String
        val rideStatus: String
        // Every branch assigns both vals, which Kotlin requires before they are used in the
        // template below.
        when (status) {
            "confirmed" -> {
                if (isPlanned(pickupDate)) {
                    action = resources.getString(R.string.planned_ride)
                    rideStatus = ""
                } else {
                    action = resources.getString(R.string.active_ride)
                    // For "confirmed", `buildRideStatus` always returns a badge, so this flattens
                    // the styled pickup-time span to plain text.
                    rideStatus = buildRideStatus(status, pickupDate, dropoffDate)?.statusText.toString()
                }
            }
            "rejected" -> {
                // Terminal statuses add their own period after the action text; active rides do
                // not, because the status text follows them instead.
                action = resources.getString(R.string.declined_ride) + "."
                rideStatus = ""
            }
            "cancelled" -> {
                action = resources.getString(R.string.cancelled_ride) + "."
                rideStatus = ""
            }
            "requested" -> {
                action = resources.getString(R.string.requested_ride) + "."
                rideStatus = ""
            }
            "reservation_rejected", "reservation_expired" -> {
                action = resources.getString(R.string.rejected_ride_with_failed_payment) + "."
                rideStatus = ""
            }
            else -> {
                action = resources.getString(R.string.active_ride)
                rideStatus = buildRideStatus(status, pickupDate, dropoffDate)?.statusText?.toString().orEmpty()
            }
        }
        val atTime = resources.getString(R.string.at_time, time)
        val from = resources.getString(R.string.from)
        val to = resources.getString(R.string.to)
        return "$action $rideDate $atTime $from $pickupAddress $to $dropoffAddress. $price. $rideStatus"
    }

    /**
     * "confirmed" and "requested" rides can be cancelled, while rejected, cancelled and both
     * payment-failure statuses can only be dismissed. "in-vehicle" and unknown statuses get NONE.
     */
    private fun actionButtonTypeFor(status: String): UpcomingRideModel.ActionButtonType {
        return when (status) {
            "confirmed" -> CANCELABLE
            "rejected" -> DISMISSIBLE
            "cancelled" -> DISMISSIBLE
            "requested" -> CANCELABLE
            "reservation_rejected" -> DISMISSIBLE
            "reservation_expired" -> DISMISSIBLE
            else -> NONE
        }
    }

    /**
     * The checks run in order: same day as the clock gives the today label, the following day
     * gives the tomorrow label, and anything else is formatted as weekday, short month, day and
     * year.
     */
    private fun formatRideDate(date: Date): String = when {
        DateTimeUtils.isSameDay(clock.systemTimeMillis, date.time) -> resources.getString(R.string.today)
        DateTimeUtils.isNextDay(clock.systemTimeMillis, date.time) -> resources.getString(R.string.tomorrow)
        else -> date.formatDateWithPattern("EEEE, MMM d, yyyy")
    }

    /**
     * Returns the badge text, background, text colour, typeface and, for active rides only, a
     * direction icon; it returns null for statuses not listed.
     */
    private fun buildRideStatus(
        status: String,
        estimatedPickupDate: Date,
        estimatedDropoffDate: Date
    ): UpcomingRideModel.RideStatus? {
        return when (status) {
            "confirmed" -> {
                if (isPlanned(estimatedPickupDate)) {
                    UpcomingRideModel.RideStatus(
                        SpannableStringBuilder(resources.getString(R.string.planned)),
                        R.drawable.background_upcoming_ride_planned_status,
                        R.color.support_white,
                        Typeface.BOLD
                    )
                } else {
                    // The formatter supplies both the text and the part to highlight, and
                    // `styleSpan` makes that part bold while the badge typeface stays NORMAL.
                    val pickupTime = taskTimeFormatter.format(estimatedPickupDate, TaskTimeFormatter.TaskType.pickup())
                    UpcomingRideModel.RideStatus(
                        styleSpan(
                            pickupTime.text,
                            Typeface.BOLD,
                            pickupTime.highlight
                        ),
                        R.drawable.background_upcoming_ride_active_status,
                        R.color.support_white,
                        Typeface.NORMAL,
                        R.drawable.icon_pickup_arrow
                    )
                }
            }
            "requested" -> UpcomingRideModel.RideStatus(
                SpannableStringBuilder(resources.getString(R.string.requested)),
                R.drawable.background_upcoming_ride_requested_status,
                R.color.text_dark,
                Typeface.BOLD
            )
            "rejected" -> UpcomingRideModel.RideStatus(
                SpannableStringBuilder(resources.getString(R.string.declined)),
                R.drawable.background_upcoming_ride_rejected_status,
                R.color.support_white,
                Typeface.BOLD
            )
            "cancelled" -> UpcomingRideModel.RideStatus(
                SpannableStringBuilder(resources.getString(R.string.cancelled)),
                R.drawable.background_upcoming_ride_rejected_status,
                R.color.support_white,
                Typeface.BOLD
            )
            "in-vehicle" -> {
                // An "in-vehicle" badge formats the dropoff estimate with the dropoff task type
                // and shows the dropoff arrow, even though the local name says pickup.
                val pickupTime = taskTimeFormatter.format(estimatedDropoffDate, TaskTimeFormatter.TaskType.dropoff())
                UpcomingRideModel.RideStatus(
                    styleSpan(
                        pickupTime.text,
                        Typeface.BOLD,
                        pickupTime.highlight
                    ),
                    R.drawable.background_upcoming_ride_active_status,
                    R.color.support_white,
                    Typeface.NORMAL,
                    R.drawable.icon_dropoff_arrow
                )
            }
            "reservation_rejected" -> UpcomingRideModel.RideStatus(
                SpannableStringBuilder(resources.getString(R.string.payment_failed)),
                R.drawable.background_upcoming_ride_failed_status,
                R.color.support_alert,
                Typeface.BOLD
            )
            "reservation_expired" -> UpcomingRideModel.RideStatus(
                SpannableStringBuilder(resources.getString(R.string.payment_failed)),
                R.drawable.background_upcoming_ride_failed_status,
                R.color.support_alert,
                Typeface.BOLD
            )
            else -> null
        }
    }

    // A ride whose pickup is more than 60 minutes away counts as planned.
    private fun isPlanned(estimatedPickupDate: Date): Boolean {
        // The comparison is strict, so a pickup exactly 60 minutes ahead is not planned. With the
        // clock at 10:00, a pickup at 11:00 shows the active pickup-time badge, and one at 11:01
        // shows the planned badge.
        return estimatedPickupDate > clock.getCalendar().addMinutes(60)
    }
}

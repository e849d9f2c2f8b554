/*
 * Turns a booked ride into the active ride card's model: pickup and dropoff display names plus a
 * header whose time, description and icon depend on the ride's phase. mapDataModelToViewModel
 * reads the stops and status from the ride itself. buildHeaderForStatus takes those inputs already
 * extracted, together with a raw status string. Both routes end in buildUpcomingHeader or
 * buildActiveHeader, which format the time through TaskTimeFormatter and join localized strings.
 */
package app.mainscreen.activeride.mapper

import android.content.res.Resources
import io.dortatia.connect.data.getDisplayName
import io.dortatia.connect.data.ride.BaseBookedRideMapper
import io.dortatia.connect.data.ride.BookedRide
import io.dortatia.connect.data.ride.getCurrentBookingStatus
import io.dortatia.connect.data.ride.getDropoffStop
import io.dortatia.connect.data.ride.getPickupStop
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.activeRideCard.model.ActiveRideCardModel
import io.dortatia.connect.mainScreen.features.ride.model.BookingStatus
import io.dortatia.connect.utils.time.TaskTimeFormatter
import java.util.Date

class ActiveRideCardMapper(
    private val resources: Resources,
    private val taskTimeFormatter: TaskTimeFormatter
) : BaseBookedRideMapper<ActiveRideCardModel> {

    private fun buildActiveHeader(date: Date, placeName: String?): ActiveRideCardModel.Header {
        // Only the formatted text is kept, and that one string serves both as the header time and
        // inside the description.
        val time = taskTimeFormatter.format(date, TaskTimeFormatter.activeRideTimeType()).text

        // With strings "Active ride" and "at", time "10:30" and place "Station", the description
        // reads "Active ride 10:30 at Station". A null place name is printed as the word null.
        return ActiveRideCardModel.Header(
            time,
            "${resources.getString(R.string.active_ride)} $time ${resources.getString(R.string.at_place)} $placeName",
            R.drawable.icon_drop_off
        )
    }

    private fun buildHeader(ride: BookedRide): ActiveRideCardModel.Header? = with(ride) {
        val pickupTime: Date? = getPickupStop()?.estimatedTimeRounded
        val dropoffTime = getDropoffStop()?.estimatedTimeRounded
        val pickupPlaceName = ride.getPickupStop()?.location?.getDisplayName()
        val dropoffPlaceName = ride.getDropoffStop()?.location?.getDisplayName()

        // Only these two statuses yield a header. Any other status, or a missing time on the
        // matching stop, gives null and the card has no header.
        when (ride.getCurrentBookingStatus()) {
            BookingStatus.WAITING_FOR_PICKUP -> {
                // The upcoming header is timed by the pickup but names both stops.
                pickupTime?.let { buildUpcomingHeader(pickupTime, pickupPlaceName, dropoffPlaceName) }
            }
            BookingStatus.GOING_TO_DROPOFF -> {
                dropoffTime?.let { buildActiveHeader(dropoffTime, dropoffPlaceName) }
            }
            else -> null
        }
    }

    private fun buildUpcomingHeader(date: Date, placeName: String?, dropoffName: String?): ActiveRideCardModel.Header {
        val time = taskTimeFormatter.format(date, TaskTimeFormatter.upcomingRideTimeType()).text

        // With strings "Upcoming ride", "from" and "dropoff at", the text reads "Upcoming ride
        // 9:15 from Main St, dropoff at Station".
        return ActiveRideCardModel.Header(
            time,
            "${resources.getString(R.string.upcoming_ride)} $time ${resources.getString(R.string.from)} $placeName" +
                    ", ${resources.getString(R.string.dropoff_at)} $dropoffName",
            R.drawable.icon_pick_up
        )
    }

    override fun mapDataModelToViewModel(dataModel: BookedRide): ActiveRideCardModel {
        return ActiveRideCardModel(
            buildHeader(dataModel),
            dataModel.getPickupStop()?.location?.getDisplayName(),
            dataModel.getDropoffStop()?.location?.getDisplayName()
        )
    }

    /**
     * For callers that hold a status string: "open" means the pickup is still ahead. Every other
     * value, including null, takes the dropoff branch, unlike buildHeader, which returns null for
     * other statuses.
     */
    fun buildHeaderForStatus(
        status: String?,
        pickupTime: Date?,
        dropoffTime: Date?,
        pickupPlaceName: String?,
        dropoffPlaceName: String?
    ): ActiveRideCardModel.Header? {
        return when (status) {
            "open" -> {
                pickupTime?.let { buildUpcomingHeader(pickupTime, pickupPlaceName, dropoffPlaceName) }
            }
            else -> {
                dropoffTime?.let { buildActiveHeader(dropoffTime, dropoffPlaceName) }
            }
        }
    }
}

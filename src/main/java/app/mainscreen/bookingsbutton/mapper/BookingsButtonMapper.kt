/*
 * Turns the list of upcoming rides into the bookings button model.
 */
package app.mainscreen.bookingsbutton.mapper

import android.content.res.Resources
import io.dortatia.connect.data.ride.quariRix.BaseQuariRixMapper
import io.dortatia.connect.data.ride.quariRix.UpcomingRideWrapper
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.bookingsButton.model.BookingsButtonModel
import io.dortatia.connect.utils.styleSpan
import java.text.NumberFormat

class BookingsButtonMapper(private val resources: Resources)
    : BaseQuariRixMapper<BookingsButtonModel> {

    /**
     * Only the list size is used. For 3 rides the plural resource is looked up with 3 as both the
     * quantity and the format argument. The locale-formatted number is passed to styleSpan
     * together with that message. The content description is a dedicated string for exactly one
     * ride. For any other count it is the plain text of the button.
     */
    override fun mapDataModelToViewModel(dataModel: List<UpcomingRideWrapper>): BookingsButtonModel {
        val numberOfRides = dataModel.size
        val message = resources.getQuantityString(R.plurals.number_of_booked_rides, numberOfRides, numberOfRides)
        val buttonText = styleSpan(message, 1, NumberFormat.getInstance().format(numberOfRides))
        val contentDescription = when (numberOfRides) {
            1 -> resources.getString(R.string.one_booked_ride_content_description)
            else -> buttonText.toString()
        }
        return BookingsButtonModel(buttonText, contentDescription)
    }
}

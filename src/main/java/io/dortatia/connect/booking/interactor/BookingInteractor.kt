package io.dortatia.connect.booking.interactor

import io.dortatia.connect.data.error.ErrorDataModel
import io.dortatia.connect.data.ride.BookedRide
import io.dortatia.connect.data.ride.Destination
import io.dortatia.connect.data.ride.VehicleLocation
import io.dortatia.connect.data.ride.quariRix.UpcomingRide
import io.dortatia.connect.data.ride.quariRix.UpcomingRideWrapper
import io.dortatia.connect.data.routes.BookingObject
import io.dortatia.connect.data.routes.Segment
import io.dortatia.connect.data.routes.Tariff
import io.reactivex.Observable
import java.util.Date

/**
 * The user's upcoming rides and the state of the selected booked ride, kept across app starts and
 * streamed to the screens. Positions refer to the visible (not dismissed) upcoming rides.
 */
interface BookingInteractor {

    fun isAdHocRide(): Boolean

    fun selectUpcomingRide(position: Int)

    fun resetQuariRix()

    fun restartQuariRix()

    fun reloadBookingState()

    fun getBookedRide(bookingId: String): Observable<BookedRide>

    fun markRideFinished()

    fun cancelCurrentBooking(): Observable<Unit>

    fun cancelUpcomingRide(position: Int): Observable<Unit>

    fun dismissUpcomingRide(position: Int)

    fun clearQuariRixWrapper()

    fun getQuariRixUpdates(): Observable<List<UpcomingRideWrapper>>

    fun hasNonDismissibleRide(): Boolean

    fun findFirstNonDismissibleRide(): UpcomingRide?

    fun getConfirmedTariffTickets(): Observable<Tariff.TariffTicket>

    fun getBookedRideUpdates(): Observable<BookedRide>

    fun getCurrentBookedRide(): BookedRide?

    fun getVehicleLocationUpdates(): Observable<VehicleLocation>

    fun getBookingErrors(): Observable<Throwable>

    fun getPickupTaskStatus(): String?

    fun getPickupETA(): Date?

    fun getDropoffETA(): Date?

    fun checkPendingTariffTickets()

    fun getPickupETAUpdates(): Observable<Date>

    fun getBookingStatusUpdates(): Observable<String>

    fun getPickupTaskStatusUpdates(): Observable<String>

    fun getDropoffTaskETAUpdates(): Observable<Date>

    fun getBookingDestinationsUpdates(): Observable<List<Destination>>

    fun getBookingSegmentsUpdates(): Observable<List<Segment>>

    fun getBookingUpdateErrors(): Observable<ErrorDataModel>

    fun createBooking(bookingObject: BookingObject): Observable<Unit>

    fun getSelectedUpcomingRide(): UpcomingRide?

    fun clearSelectedUpcomingRide()

    fun disconnectBooking()

    /**
     * Stops all updates and drops the current booking state, e.g. on logout.
     */
    fun clear()

    /**
     * Deletes the persisted upcoming rides, dismissals and pending tariff tickets.
     */
    fun clearCache()

    /**
     * A push told that a booking request was accepted: the rides are fetched again, keeping the
     * selected ride, so the new booking is loaded.
     */
    fun onBookingAccepted() = restartQuariRix()

    /**
     * The user asked to cancel the current ride: its updates stop while the question is open (an
     * update would close it); each answer restarts or ends them.
     */
    fun onCancelBookingClicked() = disconnectBooking()
}

/*
 * Turns a BookedRide (a request wrapper, a booking wrapper or FinishedRide) into a RideModel
 * through toRideModel. Each private builder reads the same ride and returns one part of the model:
 * headers, disclaimers, segment rows, vehicle, payment, cancellation and selected options. The
 * ride's kind and its rideStatus string decide which parts exist. A request or a "reserved"
 * booking gets a time header and disclaimers, while a booking in any other status gets pickup and
 * dropoff headers and vehicle details instead. Times are compared against the injected Clock, so
 * the same ride can map to different texts as the current time crosses a day boundary.
 */
package app.ride.mapping

import android.content.res.Resources
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import app.connect.session.ConnectSession
import app.payments.braintree.CardTypeMapper
import io.dortatia.connect.data.getDisplayName
import io.dortatia.connect.data.configuration.RideshareConfiguration
import io.dortatia.connect.data.payments.PaymentMethod
import io.dortatia.connect.data.payments.displayableLastFourDigits
import io.dortatia.connect.data.payments.isDigitalPayment
import io.dortatia.connect.data.price.Price
import io.dortatia.connect.data.price.getFormattedPrice
import io.dortatia.connect.data.regions.getIconResourceId
import io.dortatia.connect.data.regions.isWheelchairAccessible
import io.dortatia.connect.data.ride.BookedRide
import io.dortatia.connect.data.ride.Booking
import io.dortatia.connect.data.ride.BookingRequest
import io.dortatia.connect.data.ride.Payment
import io.dortatia.connect.data.ride.getCurrentBookingStatus
import io.dortatia.connect.data.ride.getDropoffStop
import io.dortatia.connect.data.ride.getPickupStop
import io.dortatia.connect.data.routes.Segment
import io.dortatia.connect.data.routes.Tariff
import io.dortatia.connect.data.routes.getFirstTariffTicket
import io.dortatia.connect.data.routes.parsedColor
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.ride.model.BookingStatus
import io.dortatia.connect.mainScreen.features.ride.model.RideBookingInformationModel
import io.dortatia.connect.mainScreen.features.ride.model.RideBookingRequestDisclaimerModel
import io.dortatia.connect.mainScreen.features.ride.model.RideCancellationModel
import io.dortatia.connect.mainScreen.features.ride.model.RideDetailSegmentModel
import io.dortatia.connect.mainScreen.features.ride.model.RideDetailSegmentModelType
import io.dortatia.connect.mainScreen.features.ride.model.RideHeaderModel
import io.dortatia.connect.mainScreen.features.ride.model.RideModel
import io.dortatia.connect.mainScreen.features.ride.model.RideSelectedOptionsModel
import io.dortatia.connect.mainScreen.features.ride.model.RideVehicleInformationModel
import io.dortatia.connect.mainScreen.features.routes.model.BookableAccessibilityOptionModel
import io.dortatia.connect.utils.DateTimeUtils
import io.dortatia.connect.utils.DateTimeUtils.Companion.toMinutes
import io.dortatia.connect.utils.formatCalendarTime
import io.dortatia.connect.utils.formatCalendarWithPattern
import io.dortatia.connect.utils.formatDateWithPattern
import io.dortatia.connect.utils.formatTime
import io.dortatia.connect.utils.formatWithStyle
import io.dortatia.connect.utils.isToday
import io.dortatia.connect.utils.isTomorrow
import io.dortatia.connect.utils.time.Clock
import io.dortatia.connect.utils.time.DateTimeInfo
import io.dortatia.connect.utils.time.TaskTimeFormatter
import java.util.Date

/**
 * Holds no mutable state. Each output depends only on the ride passed in, the resources, the
 * current time from clock, and the payment workflow read from backendConfigurationInteractor at
 * call time.
 */
class RideModelMapper internal constructor(
        private val resources: Resources,
        private val cardTypeToIconMapper: CardTypeMapper,
        private val clock: Clock,
        private val taskTimeFormatter: TaskTimeFormatter,
        private val backendConfigurationInteractor: ConnectSession
) {

    /**
     * Only requests and "reserved" bookings get this header. A reserved booking without a
     * bookingRequest, or with a request that has no time, also yields null.
     */
    private fun createRequestHeader(ride: BookedRide): RideHeaderModel? =
        when (ride) {
            // A request without a time has no header; a missing direction counts as departure.
            is BookedRide.BookingRequestWrapper ->
                ride.bookingRequest.at?.let { buildTimeHeader(it, ride.bookingRequest.by ?: DateTimeInfo.DEPARTURE) }
            is BookedRide.BookingWrapper -> when (ride.rideStatus) {
                "reserved" -> ride
                    .booking.bookingRequest
                    ?.let { request -> request.at?.let { buildTimeHeader(it, request.by ?: DateTimeInfo.DEPARTURE) } }
                else -> null
            }
            BookedRide.FinishedRide -> null
        }

    /**
     * Picks one of six strings: same day, next day or any other day, each in an arrival or a
     * departure wording. Example: a departure at 14:30 on the clock's current day uses
     * today_at_time with the formatted time, and capitalize then upper-cases its first character.
     */
    private fun buildTimeHeader(date: Date, dateTimeInfo: DateTimeInfo): RideHeaderModel =
            date.let {
                val day = it.let { date -> date.formatDateWithPattern("E, dd MMM yyyy") }
                val time = it.let { date -> date.formatTime() }
                // The day tests compare the date with clock.systemTimeMillis, so a header built
                // just before midnight can move from the today wording to the dated wording once
                // the clock passes it.
                val dateTimeText = if (DateTimeUtils.isSameDay(clock.systemTimeMillis, date.time)) {
                    when (dateTimeInfo) {
                        DateTimeInfo.ARRIVAL -> resources.getString(R.string.arrive_at_time, time)
                        // Only departure texts are capitalized. The arrival strings are used
                        // exactly as returned.
                        DateTimeInfo.DEPARTURE -> resources.getString(R.string.today_at_time, time).capitalize()
                    }
                } else if (DateTimeUtils.isNextDay(clock.systemTimeMillis, date.time)) {
                    when (dateTimeInfo) {
                        DateTimeInfo.ARRIVAL -> resources.getString(R.string.arrive_tomorrow_at_time, time)
                        DateTimeInfo.DEPARTURE -> resources.getString(R.string.tomorrow_at_time, time).capitalize()
                    }
                } else {
                    when (dateTimeInfo) {
                        DateTimeInfo.ARRIVAL ->  resources.getString(R.string.arrive_on_date_at_time, day, time)
                        DateTimeInfo.DEPARTURE -> resources.getString(R.string.on_date_at_time, day, time)
                    }
                }

                // The title is fixed, and the time inside dateTimeText is given the bold style
                // through formatWithStyle. The third field, which pickupHeaderModel fills with a
                // wait time, stays null here.
                return RideHeaderModel(
                        resources.getString(R.string.requested_ride),
                        dateTimeText.formatWithStyle(Typeface.DEFAULT_BOLD.style, time),
                        null
                )
            }

    /**
     * Used for "reserved" bookings. The clock disclaimer always comes first, followed by the
     * payment charge notice when paymentDisclaimer returns one.
     */
    private fun bookingDisclaimers(ride: BookedRide.BookingWrapper): List<RideBookingRequestDisclaimerModel> {
        val disclaimers = mutableListOf<RideBookingRequestDisclaimerModel>()
        disclaimers += defaultDisclaimer()
        paymentDisclaimer(ride.booking.price, ride.payment)?.apply { disclaimers += this }
        return disclaimers
    }

    /**
     * Middle row for the riding segment. A missing name becomes an empty title, and the segment
     * duration both picks the plural form and fills in the count.
     */
    private fun rideSegmentModel(segment: Segment) =
            RideDetailSegmentModel(
                    type = RideDetailSegmentModelType.MAIN,
                    title = segment.name ?: "",
                    subtitle = resources.getQuantityString(R.plurals.ride_time, segmentDurationMinutes(segment), segmentDurationMinutes(segment)),
                    color = segment.parsedColor()
            )

    /**
     * The summary text lists the option names joined with joinToString's default ", " separator.
     * With no options it still builds the string with an empty list part, and the icon list is
     * empty.
     */
    private fun selectedOptionsModel(ride: BookedRide): RideSelectedOptionsModel {
        return RideSelectedOptionsModel(
                resources.getString(
                    R.string.selected_options,
                    ride.bookableAccessibilityOptions
                        .joinToString { it.userFriendly.name }
                ),
                ride.bookableAccessibilityOptions.map {
                    BookableAccessibilityOptionModel(
                            it.getIconResourceId(),
                            it.userFriendly.name
                    )
                }
        )
    }

    /**
     * Returns a deep link only for a ride whose price amount is exactly 0 and whose first tariff
     * ticket is a public transport or medical prescription ticket; a null price fails the first
     * check. Among that ticket's purchase options, the first non-null deepLinkName wins, so
     * options without one are skipped.
     */
    private fun ticketDeepLink(ride: BookedRide): String? =
        ride.takeIf { it.ridePrice?.amount  == 0 }
            ?.rideTariffs
            ?.getFirstTariffTicket()
            ?.takeIf {
                it.type == Tariff.TariffTicket.Type.PUBLIC_TRANSPORT ||
                    it.type == Tariff.TariffTicket.Type.MEDICAL_PRESCRIPTION
            }?.run {
                purchaseOptions.mapNotNull { it.properties.deepLinkName }.firstOrNull()
            }

    /**
     * Always yields text, even when there is no ticket or deep link. A public transport first
     * ticket gets get_your_ticket. Medical prescription tickets, other types and a missing tariff
     * all get more_info.
     */
    private fun ticketButtonText(ride: BookedRide) =
        when {
            ride.rideTariffs?.getFirstTariffTicket()?.type?.equals(Tariff.TariffTicket.Type.PUBLIC_TRANSPORT) == true ->
                resources.getString(R.string.get_your_ticket)
            else ->
                resources.getString(R.string.more_info)
        }

    /**
     * Vehicle and driver details exist only for bookings past the "reserved" status. Requests,
     * reserved bookings and finished rides get null.
     */
    private fun vehicleInformation(ride: BookedRide): RideVehicleInformationModel? =
            when (ride) {
                is BookedRide.BookingRequestWrapper -> null
                is BookedRide.BookingWrapper -> when (ride.rideStatus) {
                    "reserved" -> null
                    else -> buildVehicleInformation(ride.booking)
                    }
                BookedRide.FinishedRide -> null
            }

    /**
     * A missing driver name and a missing plate become empty strings in their plain fields. The
     * description is built from manufacturer and model and is also placed into the vehicle_model
     * string.
     */
    private fun buildVehicleInformation(booking: Booking): RideVehicleInformationModel {
        val vehicle = booking.vehicle
        val vehicleDescription = "${vehicle?.manufacturer} ${vehicle?.model}"
        val licensePlate = vehicle?.licensePlate
        val driverName = booking.driver?.firstName ?: ""
        return RideVehicleInformationModel(
                driverName,
                vehicleDescription,
                resources.getString(R.string.vehicle_model, vehicleDescription),
                licensePlate ?: "",
                resources.getString(R.string.license_plate, licensePlate),
                booking.driver?.image
        )
    }

    /**
     * Both branches build a WALK row from the same duration. The accessibility flag only swaps the
     * plural string and the icon: wheelchair wording and icon versus walking ones.
     */
    private fun walkSegmentModel(
            segment: Segment,
            isWheelchairAccessibleRide: Boolean
    ): RideDetailSegmentModel {
        val detailSegmentModelType: RideDetailSegmentModelType
        val detailText: String
        if (isWheelchairAccessibleRide) {
            detailSegmentModelType = RideDetailSegmentModelType.WALK
            detailText = resources.getQuantityString(
                    R.plurals.wheelchair_go_time,
                    segmentDurationMinutes(segment),
                    segmentDurationMinutes(segment)
            )
            return RideDetailSegmentModel(
                    type = detailSegmentModelType,
                    title = detailText,
                    segmentIconResId = R.drawable.icon_accessibility_wheelchair
            )
        } else {
            detailSegmentModelType = RideDetailSegmentModelType.WALK
            detailText = resources.getQuantityString(
                    R.plurals.walking_time,
                    segmentDurationMinutes(segment),
                    segmentDurationMinutes(segment)
            )
            return RideDetailSegmentModel(
                    type = detailSegmentModelType,
                    title = detailText,
                    segmentIconResId = R.drawable.icon_walk_darker
            )
        }
    }

    /**
     * The duration is the scheduled time of the last stop minus that of the first, passed to
     * toMinutes. Example: stops scheduled at 08:00:00 and 08:06:00 give 360000 ms. first() and
     * last() throw NoSuchElementException on a segment with no stops, and a single stop gives a
     * difference of 0.
     */
    private fun segmentDurationMinutes(segment: Segment) =
            with(segment.stops) {
                (last().scheduledTimeRounded.time - first().scheduledTimeRounded.time).toMinutes()
            }

    /**
     * Collects price, passenger count, payment method and ticket fields into one model. A null
     * payment method gives three nulls from paymentDisplay, and a null passenger count gives an
     * empty string.
     */
    private fun paymentInformation(ride: BookedRide): RideBookingInformationModel {
        val paymentInfo = paymentDisplay(ride.ridePayment?.paymentMethod)
        val passengers = ride.ridePassengerCount?.let {
            resources.getQuantityString(
                    R.plurals.numberOfPassengers,
                    it,
                    it
            )
        } ?: ""

        val priceText: String = priceText(ride).orEmpty()

        // Payment method details are shown only when a payment exists and the price amount is
        // above 0, so a free or unpriced ride hides them. Example: amount 0 with a PayPal payment
        // gives false.
        val paid: Boolean =
                ride.takeIf { it.ridePayment != null }
                        ?.ridePrice
                        ?.amount
                        ?.let { it > 0 } ?: false
        val ticketDeepLink: String? = ticketDeepLink(ride)
        val ticketButtonText: String? = ticketButtonText(ride)
        return RideBookingInformationModel(
                priceText = priceText,
                numberOfPassengers = passengers,
                paymentMethodText = paymentInfo.first,
                paymentMethodIconContentDescription = paymentInfo.second,
                paymentMethodImageResourceId = paymentInfo.third,
                isPaymentMethodInformationVisible = paid,
                tariffTicketDeepLinkName = ticketDeepLink,
                tariffTicketDeepLinkString = ticketButtonText
        )
    }

    /**
     * For a pending request, the disclaimer depends on the seconds secondsBetween reports between
     * the clock and processingTime. A short span keeps the give_us_a_minute notice, and a longer
     * one switches to the confirmation notice naming that time.
     */
    private fun requestDisclaimers(ride: BookedRide.BookingRequestWrapper): List<RideBookingRequestDisclaimerModel> {
        val disclaimers = mutableListOf<RideBookingRequestDisclaimerModel>()
        with(ride) {
            val processingTimeInSeconds: Int = DateTimeUtils.secondsBetween(
                    clock.systemTimeMillis,
                    bookingRequest.processingTime.time
            )
            // Example: 25 seconds takes the default disclaimer and 31 seconds the confirmation
            // one. The boundary value 30 counts as short.
            if (processingTimeInSeconds <= 30) {
                disclaimers += defaultDisclaimer()
            } else {
                disclaimers += confirmationDisclaimer(bookingRequest)
            }
        }
        val bookingRequest = ride.bookingRequest
        // The payment notice always follows the time notice, so the list holds one or two entries.
        paymentDisclaimer(bookingRequest.price, ride.payment)?.apply { disclaimers += this }
        return disclaimers
    }

    /**
     * Only requests and "reserved" bookings carry disclaimers. Active bookings and finished rides
     * get an empty list.
     */
    private fun disclaimers(ride: BookedRide): List<RideBookingRequestDisclaimerModel> =
        when (ride) {
            is BookedRide.BookingRequestWrapper -> requestDisclaimers(ride)
            is BookedRide.BookingWrapper -> when (ride.rideStatus){
                "reserved" -> bookingDisclaimers(ride)
                else -> emptyList()
            }
            BookedRide.FinishedRide -> emptyList()
        }

    /**
     * A charge notice is returned only when the price amount is not zero and isDigitalPayment
     * reports true. When the ride's Payment is null, isDigitalPayment is called on a null
     * receiver.
     */
    private fun paymentDisclaimer(priceDetails: Price, paymentMethod: Payment?) = when {
        priceDetails.amount != 0 && paymentMethod?.paymentMethod.isDigitalPayment() -> RideBookingRequestDisclaimerModel(
                R.drawable.icon_common_payments,
                SpannableStringBuilder(resources.getString(R.string.payment_charge_disclaimer))
        )
        else -> null
    }

    /**
     * Clock-icon notice shared by the request disclaimers and the reserved-booking disclaimers.
     */
    private fun defaultDisclaimer() = RideBookingRequestDisclaimerModel(
            R.drawable.icon_clock,
            SpannableStringBuilder(resources.getString(R.string.give_us_a_minute)))

    /**
     * Makes the same today/tomorrow/other-date choice as buildTimeHeader, but against
     * processingTime, without capitalizing, and with the shorter "E, MMM d" date pattern. The
     * chosen phrase is then bolded inside the confirmation sentence.
     */
    private fun confirmationDisclaimer(bookignRequest: BookingRequest): RideBookingRequestDisclaimerModel {
        val time = bookignRequest.processingTime.let {
            it.formatTime()
        }
        val dateTimeText = when {
            DateTimeUtils.isSameDay(clock.systemTimeMillis, bookignRequest.processingTime.time) ->
                resources.getString(R.string.today_at_time, time)
            DateTimeUtils.isNextDay(clock.systemTimeMillis, bookignRequest.processingTime.time) ->
                resources.getString(R.string.tomorrow_at_time, time)
            else ->
                resources.getString(R.string.on_date_at_time, bookignRequest.processingTime.formatDateWithPattern("E, MMM d"), time)
        }
        return RideBookingRequestDisclaimerModel(
                R.drawable.icon_common_warning,
                resources.getString(R.string.ride_confirmation_text, dateTimeText)
                        .formatWithStyle(Typeface.BOLD, dateTimeText))
    }

    /**
     * The disclaimer text follows the payment workflow read on each call. Settle on pickup gives
     * the plain cancellation note, settle before booking confirmation gives the no-refund note,
     * and no workflow gives no text.
     */
    private fun cancellationModel(ride: BookedRide): RideCancellationModel? {
        val currentPaymentWorkflow =
                backendConfigurationInteractor.getPaymentWorkflowName()
        val disclaimer = when (currentPaymentWorkflow) {
            RideshareConfiguration.PaymentWorkflowName.SETTLE_ON_PICKUP ->
                resources.getString(R.string.ride_cancellation_disclaimer)
            RideshareConfiguration.PaymentWorkflowName.SETTLE_BEFORE_BOOKING_CONFIRMATION ->
                resources.getString(R.string.ride_cancellation_disclaimer_no_refund)
            null -> null
        }

        // Result by ride kind: a booking waiting for pickup and any request get true. A booking
        // going to dropoff gets no model at all, other booking statuses get false, and finished
        // rides get null.
        return when (ride) {
            is BookedRide.BookingWrapper -> when(ride.getCurrentBookingStatus()) {
                BookingStatus.WAITING_FOR_PICKUP -> RideCancellationModel(true, disclaimer)
                BookingStatus.GOING_TO_DROPOFF -> null
                else -> RideCancellationModel(false, disclaimer)
            }
            is BookedRide.BookingRequestWrapper -> RideCancellationModel(true, disclaimer)
            BookedRide.FinishedRide -> null
        }
    }

    /**
     * Closing row after the final walk. It shows the last stop of the third segment, which the
     * pickup helpers read, so the helper names do not match this role. A latest time appears only
     * when it is later than the estimate; otherwise it is an empty string.
     */
    private fun endWaypointModel(segment: Segment): RideDetailSegmentModel {
        val location = pickupLocationName(segment)
        val pickupTime = pickupTime(segment)
        val pickupLatestTime = pickupLatestTime(segment) ?: ""
        return RideDetailSegmentModel(
                RideDetailSegmentModelType.WAYPOINT,
                location,
                estimatedTime = pickupTime,
                latestTime = pickupLatestTime,
                segmentIconDescription = resources.getString(R.string.end),
                segmentIconResId = R.drawable.icon_ride_destination)
    }

    /**
     * Dropoff row built from the first stop of the third segment, where the final walk starts. The
     * latest time is an empty string unless it exceeds the estimate.
     */
    private fun dropoffSegmentModel(segment: Segment): RideDetailSegmentModel {
        val location = dropoffLocationName(segment)
        val dropoffTime = dropoffTime(segment)
        val dropoffLatestTime = dropoffLatestTime(segment) ?: ""
        return RideDetailSegmentModel(
                RideDetailSegmentModelType.DROPOFF,
                location,
                estimatedTime = dropoffTime,
                latestTime = dropoffLatestTime,
                segmentIconDescription = resources.getString(R.string.dropoff),
                segmentIconResId = R.drawable.icon_circle_black)
    }

    /**
     * Formats a dropoff date with the dropoff time type and returns only the formatted text.
     */
    fun dropoffTimeText(dropoffDate: Date): String {
        val taskTimeFormatted = taskTimeFormatter
            .format(dropoffDate, TaskTimeFormatter.dropoffTimeType())
        return taskTimeFormatted.formattedText
    }

    /**
     * Header for active bookings: the text comes from the dropoff stop's estimated time and the
     * subtext from its location name, both empty when the stop or those values are missing. The
     * third field is an empty string, unlike the pickup header's wait time.
     */
    private fun dropoffHeaderModel(ride: BookedRide.BookingWrapper): RideHeaderModel {
        val dropoffStop =ride.getDropoffStop()
        val dropoffHeaderText = dropoffStop
                ?.estimatedTimeRounded
                ?.let { taskTimeFormatter.format(it, TaskTimeFormatter.dropoffTimeType()).formattedText }
                .orEmpty()

        val dropoffLocationName = dropoffStop
                ?.location
                ?.getDisplayName().orEmpty()
        val headerSubText = SpannableStringBuilder(dropoffLocationName)
        return RideHeaderModel(dropoffHeaderText,  headerSubText, "")

    }

    private fun dropoffHeader(ride: BookedRide): RideHeaderModel? =
        when(ride) {
            is BookedRide.BookingWrapper -> when(ride.rideStatus) {
                "reserved" -> null
                else -> dropoffHeaderModel(ride)
            }
            is BookedRide.BookingRequestWrapper -> null
            BookedRide.FinishedRide -> null
        }

    /**
     * The dropoff helpers read a segment's first stop and the pickup helpers its last. In the walk
     * after dropoff, the first stop is where the ride ends; in the walk before pickup, the last
     * stop is where the ride starts.
     */
    private fun dropoffLocationName(it: Segment) =
            it.stops.first().location.getDisplayName() ?: ""

    private fun dropoffTime(it: Segment) =
            it.stops.first().estimatedTimeRounded.formatTime()

    private fun dropoffLatestTime(it: Segment): String? {
        val endWaypoint = it.stops.first()
        val latestTime = endWaypoint.latestTimeRounded
        // Only a strictly later time counts: a latest time equal to the estimate returns null, as
        // does a missing one. Example: an estimate of 10:05 with a latest time of 10:15 gives the
        // latest_time text for 10:15.
        return if (latestTime != null && latestTime > endWaypoint.estimatedTimeRounded) {
            resources.getString(R.string.latest_time, latestTime.formatTime())
        } else {
            null
        }
    }

    private fun pickupLocationName(it: Segment) =
            it.stops.last().location.getDisplayName() ?: ""

    private fun pickupTime(it: Segment) =
            it.stops.last().estimatedTimeRounded.formatTime()

    private fun pickupLatestTime(it: Segment): String? {
        val endWaypoint = it.stops.last()
        val latestTime = endWaypoint.latestTimeRounded
        return if (latestTime != null && latestTime > endWaypoint.estimatedTimeRounded) {
            resources.getString(R.string.latest_time, latestTime.formatTime())
        } else {
            null
        }
    }

    /**
     * Opening row before the first walk, built from the first stop of the first segment through
     * the dropoff helpers. It carries no latest time.
     */
    private fun startWaypointModel(segment: Segment): RideDetailSegmentModel {
        val location = dropoffLocationName(segment)
        val pickupTime = dropoffTime(segment)
        return RideDetailSegmentModel(
                RideDetailSegmentModelType.WAYPOINT,
                location,
                estimatedTime = pickupTime,
                segmentIconDescription = resources.getString(R.string.start),
                segmentIconResId = R.drawable.icon_ride_origin)
    }

    /**
     * Returns the text, content description and icon resource id for a payment method. PayPal
     * shows the email or an empty string. A credit card shows its last four digits, a card-type
     * description and a mapped icon. Cash and card-in-vehicle show a label with no description. An
     * unknown type or a null method gives three nulls.
     */
    private fun paymentDisplay(paymentMethod: PaymentMethod?): Triple<String?, String?, Int?> {
        return when (paymentMethod) {
            null -> Triple(null, null, null)
            else -> {
                when (paymentMethod.type){
                    "paypal" -> {
                        Triple(
                                paymentMethod.properties?.email ?: "",
                                resources.getString(R.string.paypal),
                                R.drawable.icon_paypal
                        )
                    }
                    "credit_card" -> {
                        Triple(
                                paymentMethod.properties.displayableLastFourDigits(),
                                resources.getString(R.string.card_ends_in, paymentMethod.properties?.cardType),
                                cardTypeToIconMapper.getCardType(paymentMethod.properties?.cardType)
                        )
                    }
                    "cash" -> {
                        Triple(
                                resources.getString(R.string.cash_payment),
                                null,
                                R.drawable.icon_cash
                        )
                    }
                    "card_in_vehicle" -> {
                        Triple(
                                resources.getString(R.string.card_in_vehicle_payment),
                                null,
                                R.drawable.icon_card_in_vehicle
                        )
                    }
                    else -> Triple(null, null, null)
                }
            }
        }
    }

    /**
     * Pickup row built from the last stop of the first segment, where the walk to pickup ends.
     * Unlike the dropoff row, it has no latest time.
     */
    private fun pickupSegmentModel(segment: Segment): RideDetailSegmentModel {
        val location = pickupLocationName(segment)
        val pickupTime = pickupTime(segment)
        return RideDetailSegmentModel(
                RideDetailSegmentModelType.PICKUP,
                location,
                estimatedTime = pickupTime,
                segmentIconDescription = resources.getString(R.string.pickup),
                segmentIconResId = R.drawable.icon_ride_pickup)
    }

    /**
     * The calendar comes from clock and is set to pickupDate before the today and tomorrow checks.
     * Today uses taskTimeFormatter's pickup time type, tomorrow a fixed around-time phrase, and
     * any other date adds weekday, day and month from the "EEEE, dd MMMM" pattern.
     */
    fun pickupTimeText(pickupDate: Date): String {
        val calendar = clock.getCalendar()
        calendar.time = pickupDate
        return when {
            isToday(calendar) -> taskTimeFormatter
                .format(pickupDate, TaskTimeFormatter.pickupTimeType())
                .formattedText
            isTomorrow(calendar) ->
                resources
                        .getString(
                                R.string.ride_for_tomorrow_around_time,
                                calendar.formatCalendarTime()
                        )
            else -> resources
                    .getString(
                            R.string.ride_for_date_around_time,
                            calendar.formatCalendarWithPattern("EEEE, dd MMMM"),
                            calendar.formatCalendarTime()
                    )
        }
    }

    /**
     * segments.first() throws if the booking has no segments. The wait time reads the first and
     * last stops of that first segment.
     */
    private fun pickupHeaderModel(ride: BookedRide.BookingWrapper): RideHeaderModel {
        val pickupStop = ride.getPickupStop()
        val firstSegment = ride.segments.first()
        val pickupHeaderText = pickupStop?.estimatedTimeRounded
                ?.let { pickupTimeText(pickupDate = it) }.orEmpty()

        // The wait estimate is the span in minutes between the first segment's first and last
        // estimated times, and any result under 1 is shown as "<1". Example: 45 seconds gives "<1"
        // when toMinutes returns 0, and 7 minutes gives "7".
        val estimatedWaitTime = let {
            val pickupTime = firstSegment.stops.first().estimatedTimeRounded.time
            val dropoffTime = firstSegment.stops.last().estimatedTimeRounded.time
            (dropoffTime - pickupTime).toMinutes().let {
                if(it < 1) "<1" else it.toString()
            }
        }

        val pickupLocationName = pickupStop?.location?.getDisplayName().orEmpty()

        val headerSubText = SpannableStringBuilder(pickupLocationName)
        return RideHeaderModel(pickupHeaderText,  headerSubText, estimatedWaitTime)
    }

    /**
     * A pickup header exists only for bookings that are not in the "reserved" status.
     */
    private fun pickupHeader(rideInformation: BookedRide): RideHeaderModel? =
            when (rideInformation) {
                is BookedRide.BookingWrapper -> when (rideInformation.rideStatus) {
                    "reserved" -> null
                    else -> pickupHeaderModel(rideInformation)
                }
                is BookedRide.BookingRequestWrapper -> null
                BookedRide.FinishedRide -> null
            }

    /**
     * For a ride priced at exactly 0 whose first tariff ticket is public transport or medical
     * prescription, the ticket name replaces the price. Any other case, or a null anywhere in that
     * chain, falls back to the formatted price, and a null price gives null. Example: amount 0
     * with a public transport ticket shows the ticket's name instead of a zero price.
     */
    private fun priceText(ride: BookedRide): String? =
            (ride.takeIf { it.ridePrice?.amount == 0 }
            ?.rideTariffs?.getFirstTariffTicket())
                    ?.let { tariffTicket ->
                        when (tariffTicket.type) {
                            Tariff.TariffTicket.Type.PUBLIC_TRANSPORT ->
                                tariffTicket.name
                            Tariff.TariffTicket.Type.MEDICAL_PRESCRIPTION ->
                                tariffTicket.name
                            else -> ride.ridePrice?.getFormattedPrice()
                        }
                    } ?: ride.ridePrice?.getFormattedPrice()

    /**
     * Wheelchair accessibility is derived once from the booked options and only affects the walk
     * rows. Every other part is built separately from the same ride, in the argument order
     * RideModel takes.
     */
    fun toRideModel(dataModel: BookedRide): RideModel {
        val wheelchairAccessible = dataModel.bookableAccessibilityOptions.isWheelchairAccessible()
        return RideModel(
                dataModel.getCurrentBookingStatus(),
                createRequestHeader(dataModel),
                pickupHeader(dataModel),
                dropoffHeader(dataModel),
                disclaimers(dataModel),
                buildSegmentModels(
                        dataModel.rideSegments,
                        wheelchairAccessible
                ),
                vehicleInformation(dataModel),
                paymentInformation(dataModel),
                cancellationModel(dataModel),
                selectedOptionsModel(dataModel)
        )
    }

    // Segments by position: walk to pickup, the ride itself, walk from dropoff
    fun buildSegmentModels(
            listOfSegments: List<Segment>,
            isWheelchairAccessibleRide: Boolean
    ): List<RideDetailSegmentModel> {
        val rideDetailModels = mutableListOf<RideDetailSegmentModel>()

        // Only indexes 0, 1 and 2 produce rows. Any further segments are ignored, and a shorter
        // list yields only the rows for the indexes present.
        listOfSegments.forEachIndexed { index, it ->
            when (index) {
                0 -> {
                    val walkDuration = segmentDurationMinutes(it)
                    // A walk under one minute drops both the start waypoint and the walk row, so
                    // the list then opens with the pickup row. The pickup row is added either way.
                    if (walkDuration >= 1) {
                        rideDetailModels.add(startWaypointModel(it))
                        rideDetailModels.add(
                                walkSegmentModel(
                                        it,
                                        isWheelchairAccessibleRide
                                )
                        )
                    }
                    rideDetailModels.add(pickupSegmentModel(it))
                }

                1 -> {
                    rideDetailModels.add(rideSegmentModel(it))
                }
                2 -> {
                   val walkDuration = segmentDurationMinutes(it)
                    // Here the dropoff row comes first, and the walk and end waypoint follow only
                    // for a walk of at least one minute. Example: three segments whose walks take
                    // 5 and 0 minutes give start, walk, pickup, ride and dropoff rows.
                    rideDetailModels.add(dropoffSegmentModel(it))
                    if (walkDuration >= 1) {
                        rideDetailModels.add(
                                walkSegmentModel(
                                        it,
                                        isWheelchairAccessibleRide
                                )
                        )
                        rideDetailModels.add(endWaypointModel(it))
                    }
                }
            }
        }
        return rideDetailModels
    }
}

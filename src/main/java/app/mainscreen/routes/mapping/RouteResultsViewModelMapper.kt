/*
 * Converts a RouteResults search response into the list of RouteModel items for the main screen's
 * route list, with one entry per route in input order. mapDataModelToViewModel is the entry point.
 * A route with no errors becomes a NormalRouteModel, assembled by helpers that format price,
 * times, passengers, the horizontal and vertical segment timelines, checkout, shared-vehicle
 * details, deep links and phone numbers. A route with errors becomes an ErrorRouteModel whose
 * buttons depend on the first error's code. The class keeps no state between calls, but mapping
 * error routes sends analytics events as a side effect.
 */
package app.mainscreen.routes.mapping

import android.app.Application
import android.content.Intent
import android.content.res.Resources
import android.text.SpannableStringBuilder
import androidx.core.content.ContextCompat
import app.core.common.analytics.AnalyticsSender
import app.auth.storage.UserAccountPersisterHelper
import app.core.common.config.AppConfiguration
import app.connect.session.ConnectSession
import app.payments.braintree.CardTypeMapper
import app.core.common.payments.interactor.PaymentsInteractor
import app.search.presenter.TripPlanningStore
import io.dortatia.connect.data.links.Link
import io.dortatia.connect.data.payments.PaymentMethod
import io.dortatia.connect.data.payments.displayableLastFourDigits
import io.dortatia.connect.data.payments.hasIcon
import io.dortatia.connect.data.price.getFormattedPrice
import io.dortatia.connect.data.regions.getIconResourceId
import io.dortatia.connect.data.routes.BaseRouteResultsMapper
import io.dortatia.connect.data.routes.Route
import io.dortatia.connect.data.routes.RouteProperties
import io.dortatia.connect.data.routes.RouteResults
import io.dortatia.connect.data.routes.Segment
import io.dortatia.connect.data.routes.Stop
import io.dortatia.connect.data.routes.calculateDisruption
import io.dortatia.connect.data.routes.containsMedicalPrescriptionTariffs
import io.dortatia.connect.data.routes.containsPublicTransportTicketTariffs
import io.dortatia.connect.data.routes.containsTicketedTariff
import io.dortatia.connect.data.routes.getFirstTariffTicket
import io.dortatia.connect.data.routes.getFirstTransportationSegment
import io.dortatia.connect.data.routes.getPrice
import io.dortatia.connect.data.routes.getTicketRequiredButtonDisclaimerText
import io.dortatia.connect.data.routes.isDisplayableInOverview
import io.dortatia.connect.data.routes.isRideshare
import io.dortatia.connect.data.routes.isSharedVehicle
import io.dortatia.connect.data.routes.isTransportationSegment
import io.dortatia.connect.data.routes.parsedColor
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.modeComparison.model.TransportMode
import io.dortatia.connect.mainScreen.features.routes.model.BookableAccessibilityOptionModel
import io.dortatia.connect.mainScreen.features.routes.model.DeepLinkModel
import io.dortatia.connect.mainScreen.features.routes.model.ErrorRouteModel
import io.dortatia.connect.mainScreen.features.routes.model.LineViewType
import io.dortatia.connect.mainScreen.features.routes.model.NormalRouteModel
import io.dortatia.connect.mainScreen.features.routes.model.PhoneNumberModel
import io.dortatia.connect.mainScreen.features.routes.model.RouteModel
import io.dortatia.connect.mainScreen.features.routes.model.RouteType
import io.dortatia.connect.mainScreen.features.routes.model.SegmentHorizontalModel
import io.dortatia.connect.mainScreen.features.routes.model.SegmentHorizontalModelType
import io.dortatia.connect.mainScreen.features.routes.model.SegmentVerticalModel
import io.dortatia.connect.mainScreen.features.routes.model.SegmentVerticalModelType
import io.dortatia.connect.mainScreen.features.routes.model.SharedVehicleDropOffDetailsModel
import io.dortatia.connect.mainScreen.features.routes.model.SharedVehicleModel
import io.dortatia.connect.mainScreen.features.routes.model.SharedVehiclePickUpDetailsModel
import io.dortatia.connect.utils.DateTimeUtils
import io.dortatia.connect.utils.DateTimeUtils.Companion.toMinutes
import io.dortatia.connect.utils.addMinutes
import io.dortatia.connect.utils.formatWithColor
import io.dortatia.connect.utils.formatAtLeastOne
import io.dortatia.connect.utils.formatDateWithPattern
import io.dortatia.connect.utils.formatRelativeDate
import io.dortatia.connect.utils.formatTime
import io.dortatia.connect.utils.isNow
import io.dortatia.connect.utils.isToday
import io.dortatia.connect.utils.formatWithStyle
import io.dortatia.connect.utils.app.IntentFactory
import io.dortatia.connect.utils.time.Clock

import java.text.MessageFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Implements BaseRouteResultsMapper for List<RouteModel>. The injected services supply login
 * state, the stored payment method, passenger count, pre-booking and search-by-time settings,
 * intents and the current time. Because the clock is injected, the time-relative texts can be
 * tested against a fixed time.
 */
class RouteResultsViewModelMapper internal constructor(
    private val resources: Resources,
    private val analyticsSender: AnalyticsSender,
    private val userAccountPersisterHelper: UserAccountPersisterHelper,
    private val cardTypeToIconMapper: CardTypeMapper,
    private val mainScreenInteractor: TripPlanningStore,
    private val paymentsInteractor: PaymentsInteractor,
    private val backendConfigurationInteractor: ConnectSession,
    private val appConfiguration: AppConfiguration,
    private val intentHelper: IntentFactory,
    private val clock: Clock,
    private val application: Application
) : BaseRouteResultsMapper<List<RouteModel>> {

    /**
     * Time thresholds for rideshare texts. The seconds value decides when the book button asks to
     * request the ride. The millis value sets the bound below which formatEta prints "<5".
     */
    companion object {
        /**
         * Compared with the seconds between now and the route's processingTime in
         * buildBookButtonText.
         */
        private const val BOOKING_REQUEST_THRESHOLD_IN_SECONDS = 30
        /**
         * Five minutes, which is 300000 ms. An ETA that is at most this far after departure is
         * shown as "<5".
         */
        private val BOOKING_REQUEST_THRESHOLD_IN_MILLIS = TimeUnit.MINUTES.toMillis(5L)
    }


    /**
     * Returns the drawable for the payment row. Credit cards delegate to the card-type mapper,
     * PayPal has a fixed icon, and every other type or a null method gives -1. Whether the icon is
     * shown at all is decided separately through hasIcon in buildCheckoutComponent.
     */
    private fun paymentMethodIconResId(paymentMethod: PaymentMethod?): Int {
        return if (paymentMethod?.type == "credit_card") {
            cardTypeToIconMapper.getCardType(paymentMethod.properties?.cardType)
        } else if (paymentMethod?.type == "paypal") {
            R.drawable.icon_paypal
        } else {
            -1
        }

    }

    /**
     * Credit cards show the displayable last four digits and PayPal shows the account email. Cash
     * and card-in-vehicle use localized strings, and unknown types or a null method give an empty
     * label.
     */
    private fun paymentMethodLabel(paymentMethod: PaymentMethod?): String {
        return when (paymentMethod?.type) {
            "paypal" -> paymentMethod.properties?.email ?: ""
            "credit_card" -> paymentMethod.properties.displayableLastFourDigits()
            "cash" -> resources.getString(R.string.cash)
            "card_in_vehicle" -> resources.getString(R.string.card_in_vehicle_short)
            else -> ""
        }
    }

    /**
     * The user must be logged in. With no price the route can always be checked out. With a price,
     * a non-zero amount or a ticketed tariff is needed. For example, amount 0 without a ticketed
     * tariff returns false, which disables checkout for free untickted rides.
     */
    private fun canCheckout(route: Route): Boolean {
        return userAccountPersisterHelper.isLoggedIn() &&
            route.getPrice()?.let { it.amount != 0 || route.containsTicketedTariff() } ?: true
    }

    /**
     * Builds one dial entry per operator of the first transportation segment that has a phone
     * number. Operators without a phone are skipped. The intent views a "tel:" URI, so the dialer
     * opens rather than a call being placed. With no transportation segment or no operators the
     * list is empty.
     */
    private fun buildPhoneNumbers(route: Route): List<PhoneNumberModel> =
        route.getFirstTransportationSegment()?.operators?.mapNotNull { operator ->
            operator.phone?.let { phone ->
                PhoneNumberModel(
                    operator.name,
                    intentHelper.createIntent(Intent.ACTION_VIEW, "tel:$phone"))
            }
        } ?: emptyList()

    /**
     * Counts as a public transport ticket route only when the price exists, its amount is exactly
     * 0 and a public transport ticket tariff is present. A null price makes this false.
     */
    private fun isPublicTransportTicket(route: Route): Boolean =
        route.getPrice()?.amount == 0 && route.containsPublicTransportTicketTariffs()

    /**
     * Same rule as isPublicTransportTicket, but for medical prescription tariffs.
     */
    private fun isMedicalPrescription(route: Route): Boolean =
        route.getPrice()?.amount == 0 && route.containsMedicalPrescriptionTariffs()

    /**
     * For zero-priced ticket or prescription routes, the price column shows the first tariff
     * ticket's name instead of an amount. This can be empty, and then the fare information is
     * hidden in mapDataModelToViewModel.
     */
    private fun formatPrice(route: Route): String =
        if (isPublicTransportTicket(route) || isMedicalPrescription(route)) {
            route.getFirstTariffTicket()?.name ?: ""
        } else {
            route.getPrice().getFormattedPrice()
        }

    /**
     * Builds the rideshare subtitle relative to the injected clock. Same-day pickups show either a
     * countdown or an exact time, next-day pickups use the "tomorrow" placeholder, and later
     * pickups show a day name with the time.
     */
    private fun buildPickUpTimeText(route: Route): SpannableStringBuilder {
        val now = clock.systemTimeMillis
        // Uses the first transportation stop, or the route's very first stop, so walking to the
        // pickup point does not shift the shown time.
        val departureDate = getFirstDepartureDate(route.segments)
        val dateTimeHelper = DateTimeUtils

        // The order matters: the same-day check must come before the next-day and within-week
        // checks, because a same-day departure could also match them.
        return if (dateTimeHelper.isSameDay(now, departureDate.time)) {
            when {
                // Departures at most 20 minutes after the current time get a countdown. For
                // example, with now at 10:00, a 10:12 pickup shows the formatted 12-minute
                // duration, while a 10:45 pickup falls to the exact-time string.
                departureDate <= clock.systemCalendar().addMinutes(20) -> {
                    // The countdown is the difference between departure and now in milliseconds,
                    // formatted by DateTimeUtils.formatDuration.
                    val minutesText = dateTimeHelper.formatDuration(
                        resources,
                        departureDate.time - now
                    )
                    resources.getString(R.string.pick_up_today_in_min)
                        .formatWithStyle(1, minutesText)
                }
                else -> {
                    resources.getString(R.string.pick_up_today_at_exactly)
                        .formatWithStyle(1, departureDate.formatTime())
                }
            }
        } else if (dateTimeHelper.isNextDay(now, departureDate.time)) {
            // The "tomorrow" text replaces the date in the shared "on date at time" template.
            val dateString = resources.getString(R.string.tomorrow_date_placeholder)
            resources.getString(R.string.pick_up_on_date_at_time)
                .formatWithStyle(
                    1,
                    dateString,
                    departureDate.formatTime())
        } else {
            // Within the week, only the short day name (pattern "E") goes before the time. Further
            // ahead, the month and day are added so the date is unambiguous.
            if (dateTimeHelper.isWithinWeek(now, departureDate.time)) {
                val shortDayOfWeek = departureDate.formatDateWithPattern("E")
                resources.getString(R.string.pick_up_on_date_at_time)
                    .formatWithStyle(
                        1,
                        shortDayOfWeek,
                        departureDate.formatTime())
            } else {
                val shortDayOfWeek = departureDate.formatDateWithPattern("E, MMM d")
                resources.getString(R.string.pick_up_on_date_at_time)
                    .formatWithStyle(
                        1,
                        shortDayOfWeek,
                        departureDate.formatTime())
            }
        }
    }

    /**
     * Prefers the first stop of the first transportation segment and falls back to the first stop
     * of the first segment. The route needs at least one segment, and the chosen segment needs at
     * least one stop, or first() throws.
     */
    private fun getFirstDepartureDate(segments: List<Segment>): Date =
        segments.firstOrNull { it.isTransportationSegment() }?.stops?.first()?.scheduledTimeRounded ?:
            segments.first().stops.first().scheduledTimeRounded


    /**
     * Walking legs are drawn with a dashed line and every other type with a solid one. The same
     * string check is used by isNotWalking.
     */
    private fun getLineViewType(type: String) = if (type == "walking") {
        LineViewType.DASHED
    } else {
        LineViewType.NOT_DASHED
    }

    private fun isNotWalking(type: String) = type != "walking"

    /**
     * Chooses the bar shape from a segment's position in the filtered list. For three segments,
     * index 0 is FIRST, 1 is MIDDLE and 2 is LAST. A single segment is always SINGLE, even though
     * its index is also 0.
     */
    private fun getHorizontalSegmentType(count: Int, index: Int): SegmentHorizontalModelType {
        return if (count == 1) {
            SegmentHorizontalModelType.HORIZONTAL_SINGLE
        } else if (index == 0) {
            SegmentHorizontalModelType.HORIZONTAL_FIRST
        } else if (index == count -1 ) {
            SegmentHorizontalModelType.HORIZONTAL_LAST
        } else {
            SegmentHorizontalModelType.HORIZONTAL_MIDDLE
        }
    }

    /**
     * Only segments that pass isDisplayableInOverview become bars. Size and position are therefore
     * taken from the filtered list, not from route.segments, so hidden segments do not leave gaps
     * in the FIRST, MIDDLE and LAST shapes.
     */
    private fun buildHorizontalSegments(route: Route): List<SegmentHorizontalModel> {
        val segmentModelList = mutableListOf<SegmentHorizontalModel>()
        val segments = route.segments
            .filter { it.isDisplayableInOverview() }

        segments.forEach { segment ->
            val type = segment.type
            // Each bar carries the short name, colour, scheduled duration in minutes between its
            // first and last stop, a flag that is false for walking, the dash style and the
            // background shape.
            val segmentType = SegmentHorizontalModel(
                getHorizontalSegmentType(segments.size, segments.indexOf(segment)),
                segment.shortName ?: "",
                segment.parsedColor(),
                DateTimeUtils.minutesBetween(
                    segment.stops.first().scheduledTimeRounded.time,
                    segment.stops.last().scheduledTimeRounded.time
                ),
                isNotWalking(type),
                getLineViewType(type),
                getSegmentBackground(type)
            )
            segmentModelList.add(segmentType)
        }
        return segmentModelList
    }

    /**
     * Public transport names get a rounded background and all other types a squared one. The same
     * drawable choice is reused for the vertical main segment.
     */
    private fun getSegmentBackground(type: String) =
        when (type) {
            "public_transport" -> R.drawable.background_rounded_black
            else -> R.drawable.background_squared_black
        }

    /**
     * Builds the vertical timeline as alternating waypoints and legs. The route's first stop gets
     * a FIRST waypoint and its last stop a LAST waypoint. Between legs, addWaypoint inserts a
     * waypoint only if the previous item is not already one. For a walk then a bus, the result is
     * FIRST, WALK, WAYPOINT (walk end), MAIN, LAST, because the bus start is skipped after the
     * walk's end waypoint.
     */
    private fun buildVerticalSegments(
        route: Route,
        hasWheelchairOption: Boolean
    ): List<SegmentVerticalModel> {
        val segmentModelList = mutableListOf<SegmentVerticalModel>()
        route.segments.forEach { segment ->

            if (route.segments.first() == segment) {
                // Must be added before addWaypoint runs for the first segment. addWaypoint reads
                // the list's last element, and this entry also suppresses a duplicate start
                // waypoint.
                segmentModelList.add(buildFirstWaypoint(segment))
            }

            // Walking legs receive the wheelchair flag, which makes buildWalkSegment use the
            // wheelchair icon. Change legs never do, and every other type becomes a main segment
            // with a stop list.
            val type = when (segment.type) {
                "walking" -> buildWalkSegment(segment, SegmentVerticalModelType.VERTICAL_WALK, hasWheelchairOption)
                "change" -> buildWalkSegment(segment, SegmentVerticalModelType.VERTICAL_CHANGE)
                else -> buildMainSegment(segment)
            }

            addWaypoint(segmentModelList, segment, true)
            segmentModelList.add(type)

            // The final segment ends with a LAST waypoint. Any other segment ends with a regular
            // waypoint at its last stop, which the next segment's start waypoint then skips.
            if (route.segments.last() == segment) {
                segmentModelList.add(buildLastWaypoint(segment))
            } else {
                addWaypoint(segmentModelList, segment, false)
            }
        }
        return segmentModelList
    }

    /**
     * Shows how many parking spaces are free at the drop-off. It needs a driving segment whose
     * last stop is a parking station with a known space count, and otherwise returns null. The
     * count is truncated to an Int, so 3.0 becomes "3".
     */
    private fun buildDropOffDetails(route: Route): SharedVehicleDropOffDetailsModel? {
        val drivingSegment = getDrivingSegment(route) ?: return null
        return drivingSegment.stops
            .lastOrNull()
            ?.properties?.takeIf { it.parkingStation }
            ?.availableParkingSpaceCount
            ?.let { count -> SharedVehicleDropOffDetailsModel(count.toInt().toString(), drivingSegment.parsedColor()) }
    }

    /**
     * Builds the vehicle card from the first vehicle option of the first driving segment. It
     * returns null for routes that are not shared vehicles, or when no vehicle option exists.
     */
    private fun buildSharedVehicle(route: Route): SharedVehicleModel? {
        if (!route.isSharedVehicle()) return null

        val drivingSegment = getDrivingSegment(route)
        val vehicleOption = drivingSegment?.properties?.vehicleOptions?.firstOrNull() ?: return null

        val vehicleProperties = vehicleOption.vehicles?.firstOrNull()
        val fuelLevel = vehicleProperties?.fuelLevel

        // Manufacturer and model are joined with a space. For example, manufacturer M and model X
        // give "M X", manufacturer alone gives "M " with a trailing space, and model alone gives
        // "X".
        var titleText: String? = vehicleOption.manufacturer?.let { "$it " }
        val vehicleModel = vehicleOption.model
        if (vehicleModel != null) {
            titleText = titleText.orEmpty() + vehicleModel
        }
        // Without manufacturer and model the label becomes the title
        var label = vehicleProperties?.label
        if (label != null && titleText == null) {
            titleText = label
            label = null
        }
        val licensePlate = vehicleProperties?.licensePlate

        // Only "percentage" and "km" have unit strings. Any other unit leaves the number without a
        // suffix, for example 80.6 with an unknown unit gives "80".
        val fuelLevelUnit = when (fuelLevel?.unit) {
            "percentage" -> resources.getString(R.string.percent)
            "km" -> resources.getString(R.string.kilometers_unit)
            else -> null
        }

        val fuelLevelValue = fuelLevel?.amount
            ?.let { "${it.toInt()}${fuelLevelUnit.orEmpty()}" }

        // Electric engines use the battery icon and "ice" engines the fuel icon. Other engine
        // types show no icon.
        val fuelLevelIcon = when (vehicleOption.engineType) {
            "electric" -> R.drawable.icon_battery
            "ice" -> R.drawable.fuel
            else -> null
        }

        // When every displayable field is null there is nothing to show, so no card is built.
        return when {
            titleText == null && label == null && licensePlate == null && fuelLevelIcon == null && fuelLevelValue == null -> null
            else -> SharedVehicleModel(
                titleText,
                label,
                licensePlate,
                fuelLevelIcon,
                fuelLevelValue
            )
        }
    }

    /**
     * Describes vehicles available at the pickup station. Each step returns null when data is
     * missing: no driving segment, a first stop that is not a parking station, an unknown vehicle
     * count, or a subtype other than car, bike or scooter.
     */
    private fun buildPickUpDetails(route: Route): SharedVehiclePickUpDetailsModel? {
        val drivingSegment = getDrivingSegment(route) ?: return null

        val firstParkingStationProperties = drivingSegment.stops.firstOrNull()
            ?.properties?.takeIf { it.parkingStation } ?: return null

        val vehicleCount = firstParkingStationProperties.availableVehicleCount?.toInt() ?: return null

        // The subtype chooses which pluralised noun string is formatted with the count via
        // MessageFormat.
        val vehicleTypeString = when (drivingSegment.subtype) {
            "car" -> MessageFormat.format(resources.getString(R.string.numberOfCars), vehicleCount)
            "bike" -> MessageFormat.format(resources.getString(R.string.numberOfBikes), vehicleCount)
            "scooter" -> MessageFormat.format(resources.getString(R.string.numberOfScooters), vehicleCount)
            else -> null
        } ?: return null

        // The title string goes through MessageFormat with the count first. The result then goes
        // through String.format, which fills any remaining format specifiers with the vehicle-type
        // text from above.
        val vehicleCountString = MessageFormat.format(
            resources.getString(R.string.shared_vehicle_pickup_station_title),
            vehicleCount
        )

        val vehiclesAvailableString = String.format(vehicleCountString, vehicleTypeString)

        return SharedVehiclePickUpDetailsModel(
            vehicleCount.toString(),
            vehiclesAvailableString,
            drivingSegment.parsedColor()
        )
    }

    /**
     * True only when an accessibility option named exactly "wheelchair" is present. Null
     * properties or a null option list give false.
     */
    private fun hasWheelchairOption(routeProperties: RouteProperties?): Boolean =
      routeProperties?.bookableAccessibilityOptions?.find { option ->
        option.name == "wheelchair"
      } != null

    /**
     * Null properties or a null option list count as having no options.
     */
    private fun hasBookableOptions(routeProperties: RouteProperties?): Boolean =
        (routeProperties?.bookableAccessibilityOptions?.isNotEmpty()) ?: false

    /**
     * Chooses the booking button label. Logged-out users get a login prompt. Otherwise the label
     * is, in order: request-this-ride, book now, book for free, or book and pay with the price. A
     * disclaimer is then appended in a semi-transparent colour.
     */
    private fun buildBookButtonText(route: Route): SpannableStringBuilder {
        if (!userAccountPersisterHelper.isLoggedIn()) {
            return SpannableStringBuilder(resources.getString(R.string.log_in_to_book))
        }

        // A processing time more than 30 seconds after now means the ride can only be requested,
        // and this label takes precedence over every price-based label.
        val requestThisRideString: String? =
            route.properties?.processingTime?.time
                ?.takeIf {
                    DateTimeUtils.secondsBetween(clock.systemTimeMillis, it) >
                        BOOKING_REQUEST_THRESHOLD_IN_SECONDS
                }
                ?.let { resources.getString(R.string.request_this_ride) }

        // With amount 0, ticketed tariffs still say "book now" and others say "book for free". A
        // non-zero amount, or a null price or amount, uses the pay label with the formatted price.
        val bookNowString = requestThisRideString
            ?: when (route.getPrice()?.amount) {
                0 -> if (route.containsTicketedTariff()) {
                    resources.getString(R.string.book_now)
                } else {
                    resources.getString(R.string.book_for_free)
                }
                else -> resources.getString(R.string.book_and_pay, route.getPrice().getFormattedPrice())
            }

        // The disclaimer text is passed to formatWithColor together with the full string, so that
        // part of the label gets the semi-transparent white colour.
        val disclaimerString = route.getTicketRequiredButtonDisclaimerText(resources)
        return "$bookNowString$disclaimerString".formatWithColor(ContextCompat
            .getColor(application, R.color.semi_transparent_white), disclaimerString)
    }

    /**
     * Assembles the checkout footer from the stored payment method and the route. Zero-priced
     * ticket or prescription routes replace the payment icon and label with a ticket or
     * certificate icon and the tariff ticket name.
     */
    private fun buildCheckoutComponent(route: Route): NormalRouteModel.CheckoutComponentModel {
        val paymentMethod = paymentsInteractor.getPaymentMethod()
        // The ticket case is checked before the prescription case, so a route matching both gets
        // the ticket icon.
        val iconValue = when {
            isPublicTransportTicket(route) -> R.drawable.icon_ticket_payment
            isMedicalPrescription(route) -> R.drawable.icon_certificate_payment
            else -> paymentMethodIconResId(paymentMethod)
        }

        val labelText = when {
            (isPublicTransportTicket(route) || isMedicalPrescription(route)) -> route.getFirstTariffTicket()?.name ?: ""
            else -> paymentMethodLabel(paymentMethod)
        }

        // Joins the user-friendly names of the bookable accessibility options with the default ",
        // " separator for the selected-options text.
        val allOptions = route.properties?.bookableAccessibilityOptions?.joinToString {
            it.userFriendly.name
        }

        val optionsText = resources.getString(R.string.selected_options, allOptions)
        val icons = route.properties?.bookableAccessibilityOptions?.map {
            BookableAccessibilityOptionModel(it.getIconResourceId(), it.userFriendly.name)
        } ?: emptyList()

        // The icon is visible when the payment method has one, or when the ticket or prescription
        // icon overrides it.
        return NormalRouteModel.CheckoutComponentModel(
            buildBookButtonText(route),
            canCheckout(route),
            paymentMethod.hasIcon() ||
                isPublicTransportTicket(route) ||
                isMedicalPrescription(route),
            iconValue,
            labelText,
            optionsText,
            icons
        )
    }

    /**
     * True when the routes span more than one distinct type. For example, types [a, a, b] give 2
     * and return true, and all-equal types return false. An empty list returns false.
     */
    private fun hasMultipleModes(routes: List<Route>): Boolean =
        routes.map { it.type }.toSet().size > 1

    /**
     * Maps each route in order. The comparison bar height is the dimension value when routes have
     * mixed types, and 0 otherwise. Routes with no errors become NormalRouteModel, and any route
     * with at least one error becomes an ErrorRouteModel built from its first error.
     */
    override fun mapDataModelToViewModel(dataModel: RouteResults): List<RouteModel> {
        val routes: MutableList<RouteModel> = mutableListOf()

        val hasMultipleModes = hasMultipleModes(dataModel.routes)

        for (route in dataModel.routes) {
            val comparisonBarHeight =
                if (hasMultipleModes)
                    resources.getDimensionPixelSize(R.dimen.comparison_bar_total_height)
                else 0
            if (route.errors.isEmpty()) {
                val routeTitle = route.name ?: ""
                val mode = TransportMode(route.type, route.subtype)

                // Overall start and end are the first stop of the first segment and the last stop
                // of the last segment. A route needs at least one segment with stops.
                val firstStop = route.segments.first().stops.first()
                val lastStop = route.segments.last().stops.last()

                // The numeric duration uses scheduled times, while the displayed duration string
                // below uses estimated times, so the two can differ when stops are delayed.
                val durationUnformattedMins = (lastStop.scheduledTimeRounded.time - firstStop.scheduledTimeRounded.time).toMinutes()

                val duration = formatDuration(
                    route,
                    firstStop.estimatedTimeRounded.time,
                    lastStop.estimatedTimeRounded.time
                )

                // Only the first fare's name and description are shown. With no fares both are
                // null.
                val fare = route.fares.firstOrNull()
                val price = formatPrice(route)

                val hasWheelchairOption = hasWheelchairOption(route.properties)
                val hasBookableOptions = hasBookableOptions(route.properties)

                // The passenger count comes from the route's own selected tariffs. The error
                // branch instead reads the count from the trip planning store.
                val passengerCount = countPassengers(route)
                val departureDuration = buildTimeText(route)
                val disruptionText = getDisruptionText(route)
                val passengerCountText = formatPassengerCount(passengerCount)
                val passengerCountContentDescription = describePassengers(passengerCount)

                val horizontalSegments = buildHorizontalSegments(route)
                val verticalSegments = buildVerticalSegments(
                    route,
                    hasWheelchairOption
                )

                val checkoutComponent = buildCheckoutComponent(route)

                // SHARED VEHICLE
                val sharedVehicleModel = buildSharedVehicle(route)
                val sharedVehiclePickUpDetails = buildPickUpDetails(route)
                val sharedVehicleDropOffDetails = buildDropOffDetails(route)

                // Uses the first operator of the first transportation segment, or an empty name
                // when there is none.
                val operatorName = route.getFirstTransportationSegment()?.operators?.firstOrNull()?.name ?: ""

                routes.add(
                    NormalRouteModel(
                        id = route.id,
                        transportMode = mode,
                        isComparisonBarVisible = hasMultipleModes,
                        comparisonBarHeight = comparisonBarHeight,
                        title = routeTitle,
                        subtitle = departureDuration,
                        isAccessibilityOptionsVisible = hasBookableOptions,
                        durationInMinutes = durationUnformattedMins,
                        durationInMinutesString = duration,
                        disruptionTime = disruptionText,
                        price = price,
                        fareName = fare?.name,
                        fareTariffs = fare?.description,
                        isFareInformationVisible = price.isNotEmpty(),
                        numberOfPassengers = passengerCountText,
                        numberOfPassengersContentDescription = passengerCountContentDescription,
                        segmentHorizontalModels = horizontalSegments,
                        segmentVerticalModels = verticalSegments,
                        isBookable = route.isRideshare(),
                        checkoutComponentModel = checkoutComponent,
                        isBottomSpaceVisible = route.isRideshare(),
                        sharedVehicleModel = sharedVehicleModel,
                        sharedVehiclePickUpDetailsModel = sharedVehiclePickUpDetails,
                        sharedVehicleDropOffDetailsModel = sharedVehicleDropOffDetails,
                        operatorName = operatorName,
                        hasDeepLinks = route.links.isNotEmpty(),
                        deepLinkModels = buildDeepLinks(route.links),
                        phoneNumberModels = buildPhoneNumbers(route)
                    )
                )
            } else {
                // Only the first error decides the card, and any further errors are ignored.
                val error = route.errors.first()
                val userFriendly = error.userFriendly
                // Pre-booking is only looked up when the route has a region id. Without one,
                // pre-booking counts as disabled.
                val preBookingEnabled = route.properties?.regionId?.let {
                    backendConfigurationInteractor.isPreBookingEnabled(it)
                } ?: false

                var regionHasDeparted: Boolean
                val passengerCountContentDescription: String
                val passengerCountText: String?
                if (!route.properties?.regionId.isNullOrEmpty()) {
                    regionHasDeparted = true
                    val count = mainScreenInteractor.getPassengerCount()
                    passengerCountContentDescription = describePassengers(count)
                    passengerCountText = formatPassengerCount(count)
                } else {
                    regionHasDeparted = false
                    passengerCountText = null
                    passengerCountContentDescription = ""
                }

                val countText: String =
                    passengerCountText ?: ""

                val extraData = error.extraData
                val routeId = extraData?.routeId

                // Defaults used for unrecognised codes: a generic error with no buttons, no icon
                // and an empty CTA.
                var errorType: RouteType = RouteType.GENERIC_ERROR
                var actionDrawableId: Int? = null
                var cta = ""
                var enableErrorCta = false
                var ctaText: String? = null
                // Each known code sets the error type and CTA text. Most codes enable the main
                // button, and several send an analytics event, so mapping the same results again
                // sends those events again.
                when (error.code) {
                    "CON004", "CON005" -> {
                        errorType = RouteType.SEARCHING_BY_NOT_DEPART_NOW_ERROR
                        cta = resources.getString(R.string.depart_now)
                        enableErrorCta = true
                    }
                    "DRT010" -> {
                        // When pre-booking is enabled for the region, the user is offered to
                        // adjust the time. Otherwise they are only offered to refresh the search.
                        if (preBookingEnabled) {
                            errorType = RouteType.RIDESHARE_UNAVAILABLE_PREBOOKING_ERROR
                            cta = resources.getString(R.string.adjust_time)
                        } else {
                            errorType = RouteType.RIDESHARE_UNAVAILABLE_ERROR
                            cta = resources.getString(R.string.refresh_search)
                        }
                        analyticsSender.trackRideshareUnavailable()
                        enableErrorCta = true
                    }
                    "DRT014" -> {
                        errorType = RouteType.RIDE_TOO_SHORT_ERROR
                        cta = resources.getString(R.string.adjust_search)
                        enableErrorCta = true
                        analyticsSender.trackRideTooShort()
                    }
                    "DRT083" -> {
                        errorType = RouteType.RIDE_TOO_LONG_ERROR
                        cta = resources.getString(R.string.adjust_search)
                        enableErrorCta = true
                        analyticsSender.trackRideTooLong()
                    }
                    "DRT011" -> {
                        errorType = RouteType.OUT_OF_REGION_ERROR
                        cta = resources.getString(R.string.adjust_search)
                        enableErrorCta = true
                        analyticsSender.trackOutOfRegion()
                    }
                    "CON011" -> {
                        errorType = RouteType.PT_CANNIBALISATION_RISK_ERROR
                        actionDrawableId = R.drawable.icon_alternative_pt_route
                        cta = resources.getString(R.string.view_public_transit)
                        ctaText = resources.getString(R.string.see_alternative_pt_route)
                        analyticsSender.trackCannibalisationRisk()
                        enableErrorCta = true
                        // Besides hiding the passenger button, this case sets an icon and an
                        // accessibility action label for the main button. The error's extra
                        // routeId is passed on as cannibalisedRouteId.
                        regionHasDeparted = false
                    }
                    "DRT108" -> {
                        errorType = RouteType.BOOKABLE_ACCESSIBILITY_OPTION_NOT_SUPPORTED_ERROR
                        cta = resources.getString(R.string.adjust_options)
                        enableErrorCta = true
                        regionHasDeparted = false
                    }
                    "DRT088", "DRT126", "DRT127" -> {
                        errorType = RouteType.SEARCH_TIME_NOT_SUPPORTED_ERROR
                        cta = resources.getString(R.string.adjust_time)
                        // The adjust-time button is shown only if the backend allows search by
                        // time and the app configuration enables it.
                        enableErrorCta = backendConfigurationInteractor.getIsSearchByTimeAllowed() && appConfiguration.isSearchByTimeEnabled
                        regionHasDeparted = false
                    }
                }

                routes.add(
                    ErrorRouteModel(
                        id = route.id,
                        type = errorType,
                        transportMode = TransportMode(route.type, route.subtype),
                        isComparisonBarVisible = hasMultipleModes,
                        comparisonBarHeight = comparisonBarHeight,
                        title = route.name ?: "",
                        subtitle = userFriendly.title,
                        description = userFriendly.description,
                        showButtons = enableErrorCta,
                        mainButtonIconId = actionDrawableId,
                        mainButtonText = cta,
                        mainButtonAccessibilityClickAction = ctaText,
                        showSecondButton = regionHasDeparted,
                        secondButtonText = countText,
                        secondButtonContentDescription = passengerCountContentDescription,
                        cannibalisedRouteId = routeId
                    )
                )
            }
        }

        return routes
    }

    /**
     * Formats a rideshare ETA as a minute range measured from departure. For example, with an ETA
     * 12 minutes after departure and an arrive-by time 20 minutes after, it gives "12 - 20". If
     * both are 12 minutes it gives "12". An ETA at most 5 minutes after departure gives "<5".
     * Minutes are truncated by TimeUnit.
     */
    private fun formatEta(departTimeMs: Long, eta: Long, arriveBy: Long): String {
        val formattedEta: String
        val ltBoundaryInMillis = BOOKING_REQUEST_THRESHOLD_IN_MILLIS
        val durationInMillis = eta - departTimeMs
        if (durationInMillis > ltBoundaryInMillis) {
            val minMinutes = TimeUnit.MILLISECONDS.toMinutes(durationInMillis)
            val maxMinutes = TimeUnit.MILLISECONDS.toMinutes(arriveBy - departTimeMs)
            formattedEta = if (minMinutes == maxMinutes) {
                "$minMinutes"
            } else {
                "$minMinutes - $maxMinutes"
            }
        } else {
            formattedEta = "<5"
        }
        return formattedEta
    }

    /**
     * Shows the delay of the first transportation segment's first stop. No such segment or stop
     * counts as 0, which gives an empty string.
     */
    private fun getDisruptionText(route: Route): String {
        val disruption = route.getFirstTransportationSegment()?.stops?.first()?.calculateDisruption() ?: 0
        return formatDisruptionDelta(disruption) ?: ""
    }

    /**
     * Same delta as formatDisruptionDelta but wrapped in parentheses. For example, 3 gives "(+3)",
     * -2 gives "(-2)" and 0 gives "".
     */
    private fun formatDisruption(stop: Stop): String {
        val disruption = stop.calculateDisruption()
        return formatDisruptionDelta(disruption)?.let {
            "($it)"
        } ?: ""
    }

    /**
     * Positive values get an explicit plus sign, negative values already carry their minus sign,
     * and zero means no disruption and returns null.
     */
    private fun formatDisruptionDelta(disruption: Int): String? {
        return when {
            disruption > 0 -> "+$disruption"
            disruption < 0 -> disruption.toString()
            else -> null
        }
    }

    /**
     * Builds a walking or change leg. The addBackground flag only chooses the wheelchair icon over
     * the walking icon for walking legs. Any other segment type keeps an empty title and icon -1.
     */
    private fun buildWalkSegment(
        segment: Segment,
        type: SegmentVerticalModelType,
        addBackground: Boolean = false
    ): SegmentVerticalModel {

        var text = ""
        var icon = -1
        var lineViewType: LineViewType = LineViewType.NOT_DASHED

        when (segment.type) {
            "walking" -> {
                text = resources.getString(R.string.go)
                icon = if (addBackground) R.drawable.icon_accessibility_wheelchair else R.drawable.icon_walk
                lineViewType = LineViewType.DASHED
            }
            "change" -> {
                text = resources.getString(R.string.change)
                icon = R.drawable.icon_change
            }
        }

        return SegmentVerticalModel(
            type = type,
            title = text,
            duration = getDurationText(segment),
            color = segment.parsedColor(),
            lineViewType = lineViewType,
            segmentImageResId = icon
        )
    }

    /**
     * The route's first stop as a FIRST waypoint, showing its scheduled time and delay in
     * parentheses.
     */
    private fun buildFirstWaypoint(segment: Segment): SegmentVerticalModel {

        val stop = segment.stops.first()

        return SegmentVerticalModel(
            SegmentVerticalModelType.VERTICAL_WAYPOINT_FIRST,
            stop.getTitle(),
            stop.parkingStationName(),
            stop.platform(),
            duration = stop.scheduledTimeRounded.formatTime(),
            disruptionTime = formatDisruption(stop),
            color = segment.parsedColor()
        )
    }

    /**
     * Mirror of buildFirstWaypoint, using the segment's last stop and the LAST type.
     */
    private fun buildLastWaypoint(segment: Segment): SegmentVerticalModel {

        val stop = segment.stops.last()

        return SegmentVerticalModel(
            SegmentVerticalModelType.VERTICAL_WAYPOINT_LAST,
            stop.getTitle(),
            stop.parkingStationName(),
            stop.platform(),
            duration = stop.scheduledTimeRounded.formatTime(),
            disruptionTime = formatDisruption(stop),
            color = segment.parsedColor()
        )
    }

    /**
     * Builds a ride leg with its name, duration, description and the names of intermediate stops.
     * Stops without a name become empty strings.
     */
    private fun buildMainSegment(segment: Segment): SegmentVerticalModel {

        val stops = segment.stops.map { it.location.name ?: "" }

        // Only the stops between the first and the last one are listed
        val middleStopsTitles = stops.drop(1).dropLast(1)

        val stopsText = when(segment.type) {
            "public_transport" -> {
                // For five stops this gives 4, because boarding at the first stop is not counted.
                // Non-public-transport legs show no stop count.
                val stopsCount = segment.stops.count() - 1 // don't count first stop
                resources.getQuantityString(R.plurals.numberOfStops, stopsCount, stopsCount)
            }
            else -> ""
        }

        return SegmentVerticalModel(
            SegmentVerticalModelType.VERTICAL_MAIN,
            segment.name ?: "",
            numberOfStops = stopsText,
            duration = getDurationText(segment),
            transportName = segment.description ?: "",
            color = segment.parsedColor(),
            stops = middleStopsTitles,
            segmentNameBackgroundResId = getSegmentBackground(segment.type)
        )
    }

    /**
     * Appends a regular waypoint for the segment's first or last stop, chosen by isStart, unless
     * the list already ends with a waypoint of any kind. The list must not be empty, because
     * last() throws.
     */
    private fun addWaypoint(
        segmentModels: MutableList<SegmentVerticalModel>,
        segment: Segment,
        isStart: Boolean
    ) {

        val last = segmentModels.last()

        when(last.type) {
            SegmentVerticalModelType.VERTICAL_WAYPOINT,
            SegmentVerticalModelType.VERTICAL_WAYPOINT_FIRST,
            SegmentVerticalModelType.VERTICAL_WAYPOINT_LAST -> {}
            else -> {
                val lineColor = segment.parsedColor()
                val stop = if (isStart) segment.stops.first() else segment.stops.last()
                val time = stop.scheduledTimeRounded.formatTime()

                val waypoint = SegmentVerticalModel(
                    SegmentVerticalModelType.VERTICAL_WAYPOINT,
                    stop.getTitle(),
                    stop.parkingStationName(),
                    stop.platform(),
                    duration = time,
                    disruptionTime = formatDisruption(stop),
                    color = lineColor
                )

                segmentModels.add(waypoint)
            }
        }
    }

    private fun Stop.platform() =
        properties?.platform

    /**
     * At a parking station with a known address, the address becomes the title and
     * parkingStationName supplies the location name. Otherwise the name is the title.
     */
    private fun Stop.getTitle(): String =
        if (this.properties?.parkingStation == true && this.location.address != null) {
            this.location.address ?: ""
        } else {
            this.location.name ?: ""
        }

    /**
     * Non-null only in the same case where getTitle shows the address, so the name is shown once
     * without duplication.
     */
    private fun Stop.parkingStationName(): String? =
        properties?.takeIf { it.parkingStation && this.location.address != null }?.let {
            this.location.name ?: ""
        }

    /**
     * One entry per link, in link order, each labelled with the launch-app string for that link's
     * app name.
     */
    private fun buildDeepLinks(links: List<Link>): List<DeepLinkModel> {
        val deepLinks = mutableListOf<DeepLinkModel>()
        links.forEach { link ->
            val intent = intentHelper.createLinkIntent(link)
            deepLinks.add(DeepLinkModel(
                resources.getString(R.string.launch_app, link.appName),
                intent, link.appName))
        }
        return deepLinks
    }

    /**
     * Returns the first "driving" segment, or null. The shared-vehicle helpers all read this same
     * segment.
     */
    private fun getDrivingSegment(route: Route) = route.segments.firstOrNull {
        it.type == "driving"
    }

    /**
     * Scheduled duration from the segment's first to its last stop, in milliseconds, formatted by
     * DateTimeUtils.formatDuration.
     */
    private fun getDurationText(segment: Segment): String {
        val firstStop = segment.stops.first()
        val lastStop = segment.stops.last()
        val duration = lastStop.scheduledTimeRounded.time - firstStop.scheduledTimeRounded.time
        return DateTimeUtils.formatDuration(resources, duration)

    }

    /**
     * Rideshare routes whose final stop has a latest time use the ETA range from formatEta. All
     * other routes, including rideshares without that time, fall back to the estimated duration in
     * minutes passed to formatAtLeastOne.
     */
    private fun formatDuration(route: Route, departTimeMs: Long, eta: Long): String =
        if (route.isRideshare()) {
            route.segments.last().stops.last().latestTimeRounded?.time?.let { arriveByDateTime ->
                formatEta(
                    departTimeMs = departTimeMs,
                    eta = eta,
                    arriveBy = arriveByDateTime)
            }
        } else {
            null
        } ?: formatAtLeastOne((eta - departTimeMs).toMinutes())

    private fun formatPassengerCount(passengerCount: Int): String =
        resources.getQuantityString(R.plurals.numberOfPassengers, passengerCount, passengerCount)

    /**
     * Builds the card subtitle. Rideshares use the pickup text and shared vehicles use the
     * walk-away duration. Other routes use a departure template chosen by whether the first
     * departure is now, today or later, filled with the relative date.
     */
    private fun buildTimeText(route: Route): SpannableStringBuilder {
        val date = Calendar.getInstance().apply {
            time = getFirstDepartureDate(route.segments)
        }

        // For rideshares this empty template is never used, because the branch below returns
        // buildPickUpTimeText instead.
        val formatString = when {
            route.isRideshare() -> ""
            route.isSharedVehicle() -> resources.getString(R.string.walk_away)
            isNow(date) -> resources.getString(R.string.departure)
            isToday(date) -> resources.getString(R.string.departure_at)
            else -> resources.getString(R.string.departure_on)
        }

        val relativeDateString = date.formatRelativeDate(resources)

        return when {
            route.isRideshare() -> buildPickUpTimeText(route)
            route.isSharedVehicle() -> {
                // The walk-away duration is the estimated time between the first and last stops of
                // the first segment.
                val stops = route.segments.first().stops
                val durationString =
                    DateTimeUtils.formatDuration(
                        resources,
                        stops.last().estimatedTimeRounded.time - stops.first().estimatedTimeRounded.time
                    )
                formatString.formatWithStyle(1, durationString)
            }
            else -> formatString.formatWithStyle(1, relativeDateString)
        }
    }

    /**
     * Sums passengerCount over the selected tariffs. A missing tariff list counts as 1 passenger,
     * but an empty list gives 0.
     */
    private fun countPassengers(route: Route): Int =
        route.properties?.selectedTariffs?.fold(0) { acc, tariff ->
            acc + tariff.passengerCount
        } ?: 1

    /**
     * Exactly one passenger gets a dedicated accessibility phrase. Every other count reuses the
     * plural passenger text.
     */
    private fun describePassengers(passengerCount: Int): String =
        if (passengerCount == 1) {
            resources.getString(R.string.one_passenger_content_description)
        } else {
            formatPassengerCount(passengerCount)
        }

}

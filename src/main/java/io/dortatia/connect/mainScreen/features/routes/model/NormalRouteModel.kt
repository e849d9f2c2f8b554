/*
 * Carries everything one route card in the results pager shows, as one RouteModel subtype next to
 * ErrorRouteModel. Texts arrive already formatted, while durationInMinutes keeps the number beside
 * its display string. The nested CheckoutComponentModel groups the booking part of the card, and
 * the three shared-vehicle models are nullable for routes without such a vehicle.
 */
package io.dortatia.connect.mainScreen.features.routes.model

import android.text.SpannableStringBuilder
import io.dortatia.connect.mainScreen.features.modeComparison.model.TransportMode

/**
 * A route card: timetable header, segment row and details, checkout component and shared-vehicle
 * information.
 */
data class NormalRouteModel(
    override val id: String,
    override val transportMode: TransportMode,
    override val isComparisonBarVisible: Boolean,
    override val comparisonBarHeight: Int,
    val title: String,
    val subtitle: SpannableStringBuilder,
    val isAccessibilityOptionsVisible: Boolean,
    val durationInMinutes: Int,
    val durationInMinutesString: String,
    val disruptionTime: String,
    val price: String,
    val fareName: String?,
    val fareTariffs: String?,
    val isFareInformationVisible: Boolean,
    val numberOfPassengers: String,
    val numberOfPassengersContentDescription: String,
    val segmentHorizontalModels: List<SegmentHorizontalModel>,
    val segmentVerticalModels: List<SegmentVerticalModel>,
    val isBookable: Boolean,
    val checkoutComponentModel: CheckoutComponentModel,
    val isBottomSpaceVisible: Boolean,
    val sharedVehicleModel: SharedVehicleModel?,
    val sharedVehiclePickUpDetailsModel: SharedVehiclePickUpDetailsModel?,
    val sharedVehicleDropOffDetailsModel: SharedVehicleDropOffDetailsModel?,
    val operatorName: String,
    val hasDeepLinks: Boolean,
    val deepLinkModels: List<DeepLinkModel>,
    val phoneNumberModels: List<PhoneNumberModel>
) : RouteModel() {

    /**
     * A getter rather than a constructor parameter, so every instance reports NORMAL and the type
     * takes no part in equals, hashCode, copy or the component functions.
     */
    override val type: RouteType
        get() = RouteType.NORMAL

    /**
     * The bottom part of a route card: book button, payment type and selected accessibility
     * options.
     */
    data class CheckoutComponentModel(
        val bookButtonText: SpannableStringBuilder,
        val isPaymentTypeVisible: Boolean,
        val isPaymentTypeImageVisible: Boolean,
        val paymentTypeImageResourceId: Int,
        val paymentType: String,
        val bookableAccessibilityOptionsContentDescription: String,
        val bookableAccessibilityOptionModels: List<BookableAccessibilityOptionModel>
    )
}

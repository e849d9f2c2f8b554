/*
 * Turns each user action into a fixed event name plus optional key-value pairs and hands them to
 * the private send. send forwards everything to AnalyticsController.sendEvent at call time, and
 * nothing is buffered here. Parameter values are built from the arguments; for example,
 * trackRouteSearch formats coordinates with Double's toString, so 48.1 and 11.5 become the origin
 * "48.1,11.5". Most methods send a bare name with no parameters, and the controller receives the
 * event string, not the method name.
 */
package app.core.common.analytics

import app.core.common.analytics.controller.AnalyticsController
import io.dortatia.connect.mainScreen.features.modeComparison.model.TransportMode
import javax.inject.Inject

/**
 * One method per tracked user action. Each sends a named event through the AnalyticsController,
 * which drops it while the user has not agreed to tracking.
 */
class AnalyticsSender @Inject constructor(
    private val analyticsController: AnalyticsController
) {

    // Accounts and login
    fun sendAccountsCreateEvent() = send("accounts_create")
    fun sendAccountViewEvent() = send("account_view")
    fun trackAccountDeletionStarted() = send("account_deletion_started")
    fun trackAccountManagement() = send("account_management")
    fun trackSignInClicked() = send("sign_in_clicked")
    fun trackLoginSkipped() = send("login_skipped")
    fun trackGuestContinue() = send("guest_continue")

    // Voice calls
    fun trackCallResponse() = send("call_response")
    fun trackCallDisconnected() = send("call_disconnected")
    fun trackMicrophoneMuted() = send("microphone_muted")
    fun trackMicrophoneUnmuted() = send("microphone_unmuted")
    /**
     * The controller logs the pairs as a map, so the name "Speaker" appears as: audio_device
     * {device=Speaker}.
     */
    fun trackAudioDevice(deviceName: String) = send("audio_device", "device" to deviceName)

    // Main screen
    fun trackPlannerFieldClicked() = send("planner_field_clicked")
    fun logAutocompleteItemClick() = send("autocomplete_item_click")
    fun trackOptionsOpened() = send("options_opened")
    fun trackTicketsSaved() = send("tickets_saved")
    fun trackTicketInfoClosed() = send("ticket_info_closed")
    fun trackRidingExperienceClosed() = send("riding_experience_closed")
    /**
     * The method name and the sent event name differ; dashboards see "upcoming_rides_closed".
     */
    fun trackQuariRixClosed() = send("upcoming_rides_closed")
    fun trackActiveRideClosed() = send("active_ride_closed")
    fun logBookingsButtonClick() = send("bookings_button_click")
    /**
     * Takes a non-null mode, so both type and sub_type always come from it, unlike route_swiped
     * below.
     */
    fun trackTransportMode(transportMode: TransportMode) =
        send("transport_mode", "type" to transportMode.type, "sub_type" to transportMode.subType)

    // Time picker
    fun sendDoneEvent() = send("time_picker_done")
    fun sendBackEvent() = send("time_picker_back")
    /**
     * There are six shortcut events, one for each position 1 to 3 when departing and when
     * arriving; each has its own name and no parameters.
     */
    fun trackDepartFirst() = send("depart_first_shortcut")
    fun trackDepartSecond() = send("depart_second_shortcut")
    fun trackDepartThird() = send("depart_third_shortcut")
    fun trackArriveFirst() = send("arrive_first_shortcut")
    fun trackArriveSecond() = send("arrive_second_shortcut")
    fun trackArriveThird() = send("arrive_third_shortcut")

    // Route search
    fun trackRouteSearch(originLat: Double, originLng: Double, destinationLat: Double, destinationLng: Double) =
        send("route_search", "origin" to "$originLat,$originLng", "destination" to "$destinationLat,$destinationLng")
    /**
     * Ids are comma-joined, so ["a", "b"] gives "a,b"; an empty list still sends the event, with
     * an empty string.
     */
    fun trackAccessibilityOptions(optionIds: List<String>) = send("accessibility_options", "options" to optionIds.joinToString(","))

    // Route results
    fun sendDepartNowEvent() = send("search_depart_now")
    /**
     * The three search modes are told apart by event name only, not by a parameter.
     */
    fun sendDepartLaterEvent() = send("search_depart_later")
    fun sendArriveEvent() = send("search_arrive")
    fun sendTapDepartNowEvent() = send("tap_depart_now")
    fun sendTapEditSearchEvent() = send("tap_edit_search")
    fun sendTapOptionsEvent() = send("tap_options")
    fun sendTapTicketInfoEvent() = send("tap_ticket_info")
    fun sendTapBookButtonEvent() = send("tap_book_button")
    fun sendTapRequestRideButtonEvent() = send("tap_request_ride_button")
    /**
     * Request and do-not-request taps are separate events, not one event with a choice parameter.
     */
    fun sendTapDoNotRequestRideButtonEvent() = send("tap_do_not_request_ride_button")
    fun sendLoginRequiredEvent() = send("login_required")
    fun sendBookingEvent() = send("booking")
    fun sendOpenDeepLinkEvent(appName: String) = send("open_deep_link", "app_name" to appName)
    fun trackDeepLinkClicked() = send("deep_link_clicked")
    fun trackRouteSelectedForMessage() = send("route_selected_for_message")
    /**
     * A null mode or operator keeps its key with a null value, so the logged map shows e.g.
     * {type=null, sub_type=null, operator=null}.
     */
    fun sendRouteSwipedEvent(transportMode: TransportMode?, operator: String?) =
        send("route_swiped", "type" to transportMode?.type, "sub_type" to transportMode?.subType, "operator" to operator)
    /**
     * Carries the same three parameters as route_swiped under a different event name.
     */
    fun trackRouteDetails(transportMode: TransportMode?, operator: String?) =
        send("route_details", "type" to transportMode?.type, "sub_type" to transportMode?.subType, "operator" to operator)
    /**
     * Error events carry no detail about the failed search.
     */
    fun sendNotDepartNowErrorEvent() = send("error_not_depart_now")
    fun sendPointsTooCloseErrorEvent() = send("error_points_too_close")
    fun sendNoVehicleAvailableErrorEvent() = send("error_no_vehicle_available")
    fun trackRideshareUnavailable() = send("rideshare_unavailable")
    fun trackRideTooShort() = send("ride_too_short")
    fun trackRideTooLong() = send("ride_too_long")
    fun trackOutOfRegion() = send("out_of_region")
    fun trackCannibalisationRisk() = send("cannibalisation_risk")

    // Bookings and rides
    fun sendBookingEventSuccessful(passengerCount: Int?) =
        send("booking_successful", "passenger_count" to passengerCount)
    /**
     * The event name records who cancelled: user, request or driver.
     */
    fun sendBookingCancelledByUser() = send("booking_cancelled_by_user")
    fun sendBookingRequestCancelled() = send("booking_request_cancelled")
    fun sendBookingCancelledByDriverEvent() = send("booking_cancelled_by_driver")
    fun sendBookingClosedEvent() = send("booking_closed")
    fun trackCancelBookingClicked() = send("cancel_booking_clicked")
    fun sendCancelRideClickedEvent() = send("cancel_ride_clicked")
    fun sendUpcomingRideRejected() = send("upcoming_ride_rejected")
    fun sendUpcomingRideDismissed() = send("upcoming_ride_dismissed")

    // Ticket reminder
    fun sendOpenExternalAppFromReminderEvent() = send("ticket_reminder_open_app")
    /**
     * Each reminder action has its own event, and none of them carries a parameter.
     */
    fun sendHideTicketReminderForeverEvent() = send("ticket_reminder_hide_forever")
    fun sendDismissTicketReminderEvent() = send("ticket_reminder_dismiss")

    // Ride feedback
    fun trackRatingSelected(rating: Int) = send("rating_selected", "rating" to rating)
    /**
     * Only the fact that reasons or text were sent is tracked, not their content.
     */
    fun trackImprovementReasonsSent() = send("improvement_reasons_sent")
    fun trackImprovementTextSent() = send("improvement_text_sent")
    fun trackFeedbackClosedWithoutRating() = send("feedback_closed_without_rating")

    /**
     * The spread operator passes each pair as its own vararg element; with no pairs, the
     * controller's map is empty.
     */
    private fun send(name: String, vararg parameters: Pair<String, Any?>) =
        analyticsController.sendEvent(name, *parameters)
}

/*
 * Drives the main screen by reacting to push-notification extras, lifecycle calls and a set of
 * reactive streams from the router, booking, account, voice-call and ticket sources. start
 * subscribes to every stream and may ask for analytics consent, and showProgress tears everything
 * down, so streams only deliver between those two calls. Each booking outcome, whether it comes
 * from push extras, booked-ride updates, status strings or dialog buttons, ends in
 * notifyBookingFinished. That method stores or clears feedback state, reloads booking state, and
 * then either ends the booking or starts an automatic search again. Payment and ticket-reminder
 * flows show a loading or sliding dialog through the shared dialog manager, fetch data on the io
 * scheduler and react on the main thread.
 */
package app.mainscreen.base

import android.content.SharedPreferences
import android.content.res.Resources
import android.os.Bundle
import app.connect.session.ConnectSession
import app.errors.mapper.ErrorMapper
import app.error.presenter.ErrorDialogPresenter
import app.location.CurrentLocationInteractor
import app.location.LocationSettingsManager
import app.mainscreen.MainScreenFlag
import app.search.presenter.CurrentLocationSource
import app.search.presenter.RideFeedbackStore
import app.search.presenter.TripPlanningStore
import app.mainscreen.navigation.MainScreenLifecycleState
import app.mainscreen.navigation.MainScreenRouter
import app.mainscreen.navigation.MainScreenState
import app.core.common.analytics.AnalyticsSender
import app.core.common.analytics.controller.AnalyticsController
import app.core.common.analytics.firebase.wrapper.FirebaseAnalyticsWrapper
import app.auth.repository.UserAccountRepository
import app.network.api.ConnectApi
import app.core.common.payments.interactor.PaymentsInteractor
import app.core.common.voicecall.interactor.VoiceCallInteractor
import io.dortatia.connect.base.pushNotifications.PushEvent
import io.dortatia.connect.booking.interactor.BookingInteractor
import io.dortatia.connect.data.Location
import io.dortatia.connect.data.links.Link
import io.dortatia.connect.data.ride.BookedRide
import io.dortatia.connect.data.ride.isActive
import io.dortatia.connect.data.ride.isCancelledByPassenger
import io.dortatia.connect.data.routes.Tariff
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.view.MainScreenView
import io.dortatia.connect.utils.app.IntentFactory
import io.dortatia.connect.utils.dialog.DialogEvent
import io.dortatia.connect.utils.dialog.DialogManager
import io.dortatia.connect.utils.app.dialog.views.sliding.SlidingDialogModel
import io.dortatia.connect.utils.time.DateTimeInfo
import io.dortatia.connect.utils.time.TimeInteractor
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Date
import javax.inject.Inject

/**
 * The same dialog manager goes to the base presenter and is used for every dialog here. Loading,
 * booking, reminder, permission and analytics dialogs therefore all go through one manager.
 */
class MainScreenPresenter @Inject constructor(private val mainScreenView: MainScreenView, private val mainScreenRouter: MainScreenRouter,
                          private val locationSettingsManager: LocationSettingsManager, private val mainScreenInteractor: TripPlanningStore,
                          private val currentLocationInteractor: CurrentLocationInteractor, private val bookingInteractor: BookingInteractor,
                          private val userAccountInteractor: UserAccountRepository,
                          private val userFeedbackInteractor: RideFeedbackStore,
                          private val timeInteractor: TimeInteractor,
                          private val defaultPlacesInteractor: CurrentLocationSource,
                          private val backendConfigurationInteractor: ConnectSession,
                          private val voiceCallInteractor: VoiceCallInteractor,
                          private val paymentsInteractor: PaymentsInteractor,
                          private val connectApi: ConnectApi,
                          private val analyticsController: AnalyticsController,
                          private val analyticsSender: AnalyticsSender,
                          private val intentHelper: IntentFactory,
                          private val resources: Resources,
                          private val sharedPreferences: SharedPreferences,
                          private val errorMapper: ErrorMapper,
                          private val dialogHelper: DialogManager,
                          private val firebaseAnalyticsWrapper: FirebaseAnalyticsWrapper) : ErrorDialogPresenter(dialogHelper), app.mainscreen.base.MainScreenView {

    override fun showMainScreen() {
        // Only tells the router that the side menu opened; hideProgress is its counterpart.
        mainScreenRouter.onSideMenuOpened()
    }

    // A push event takes precedence over the screen flag. If extras carry both an event and
    // SHOW_NEXT_RIDE, only the push path runs and the flag is ignored. The booking id is read here
    // but used only by the push path.
    override fun restoreState(extras: Bundle) {
        val pushEvent = PushEvent.fromValue(extras.getString("event"))
        val flag = MainScreenFlag.fromValue(extras.getString("intent_extra_key"))
        val bookingId = extras.getString("booking_id")
        // A null event (no recognised event value) falls through to the flag path. That path does
        // nothing unless the flag is SHOW_NEXT_RIDE.
        if (pushEvent != null) {
            handlePushNotification(pushEvent, bookingId)
        } else {
            handleUpcomingRideIntent(flag)
        }
    }

    override fun setSearchEnabled(enabled: Boolean) {
        // Disabling search triggers nothing; only enabling checks the location settings.
        if (enabled) {
            locationSettingsManager.checkLocationSettings()
        }
    }

    override fun showError(exception: Throwable) {
        // Only records the exception through the Firebase wrapper; nothing is shown to the user
        // from here.
        firebaseAnalyticsWrapper.logException(exception)
    }

    override fun start() {
        // Lifecycle becomes CREATED before any stream is observed, so the router is already in
        // that state when the first state emission is handled.
        mainScreenRouter.setLifecycleState(MainScreenLifecycleState.CREATED)
        // Each observe call adds one disposable. start is therefore expected once per
        // showProgress, or each stream would be handled twice.
        observeMainScreenState()
        observeDocumentsNeedingSignature()
        observePaymentActionRequests()
        observeNonOpenBookedRides()
        observeBookingStatusUpdates()
        observeBookingUpdateErrors()
        observeTicketReminders()
        observeMicrophonePermissionDenied()
        // Runs last, after every subscription is in place.
        showAnalyticsPermissionDialog()
    }

    // Marks the router DESTROYED, then releases location and dialogs and clears all disposables.
    // After this, no subscription started in start or by a payment or reminder request
    // delivers anything.
    override fun showProgress() {
        mainScreenRouter.setLifecycleState(MainScreenLifecycleState.DESTROYED)
        dialogHelper.dismissDialog()
        defaultPlacesInteractor.onDestroy()
        currentLocationInteractor.onDestroy()
        locationSettingsManager.release()
        clearDisposables()
    }

    override fun hideProgress() {
        // Counterpart to showMainScreen; only reports the side menu as closed.
        mainScreenRouter.onSideMenuClosed()
    }

    override fun showRouteSelection() {
        // Passes true explicitly, while hideRouteSelection leaves the argument to the router's
        // default.
        mainScreenRouter.notifyBackActionPerformed(true)
    }

    override fun hideRouteSelection() {
        mainScreenRouter.notifyBackActionPerformed()
    }

    override fun showLocationPermission() {
        // Pauses the screen: the router becomes PAUSED, location updates pause and the booking
        // connection is dropped. finishScreen undoes these three steps.
        mainScreenRouter.setLifecycleState(MainScreenLifecycleState.PAUSED)
        currentLocationInteractor.pause()
        bookingInteractor.disconnectBooking()
    }

    override fun finishScreen() {
        // Resumes the screen: the router becomes RESUMED, location resumes and the booking
        // connection is restarted through restartQuariRix.
        mainScreenRouter.setLifecycleState(MainScreenLifecycleState.RESUMED)
        currentLocationInteractor.resume()
        bookingInteractor.restartQuariRix()
    }

    private fun handleUpcomingRideIntent(flag: MainScreenFlag?) {
        // Any other flag, or null, does nothing. A found ride without a booking id is also
        // skipped, so loadBookedRide only ever gets a non-null id.
        if (flag == MainScreenFlag.SHOW_NEXT_RIDE) {
            val ride = bookingInteractor.findFirstNonDismissibleRide()
            if (ride != null) {
                val bookingId = ride.bookingId
                if (bookingId != null) {
                    loadBookedRide(bookingId)
                }
            }
        }
    }

    private fun handlePushNotification(pushEvent: PushEvent, bookingId: String?) {
        when (pushEvent) {
            // These three events only reload the ride when the push carried a booking id; without
            // one they do nothing.
            PushEvent.BOOKING_ACCEPT_SUCCEEDED, PushEvent.BOOKING_PICKUP_ETA_UPDATE, PushEvent.VEHICLE_ARRIVAL_PICKUP -> {
                if (bookingId != null) {
                    loadBookedRide(bookingId)
                }
            }
            PushEvent.BOOKING_ACCEPT_PAYMENT_FAILED, PushEvent.BOOKING_ACCEPT_PAYMENT_METHOD_EXPIRED, PushEvent.BOOKING_ACCEPT_PAYMENT_METHOD_REAUTHORIZATION_REQUIRED -> {
                // For payment failures the booking is first ended as cancelled without a new
                // search, and only then are payments opened. The user therefore lands in payment
                // handling with no booking left open.
                mainScreenRouter.onBookingCancelled()
                notifyBookingFinished(true, false)
                openPayments()
            }
            PushEvent.BOOKING_CANCEL -> {
                mainScreenRouter.onBookingCancelled()
                notifyBookingFinished(true, false)
            }
            // A rejection only asks the router to show QuariRix; booking state is left untouched
            // here. Unlisted events are ignored.
            PushEvent.BOOKING_REJECT -> mainScreenRouter.showQuariRix()
            else -> {}
        }
    }

    private fun loadBookedRide(bookingId: String) {
        // An active ride resumes the ride view. A ride cancelled by someone other than the
        // passenger shows the driver-cancelled dialog, and any other ride changes nothing. The
        // error handler is empty, so a failed load leaves the screen as it was.
        val disposable = bookingInteractor.getBookedRide(bookingId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ ride ->
                    when {
                        ride.isActive() -> mainScreenRouter.onRideResumed()
                        ride.rideStatus == "cancelled" && !ride.isCancelledByPassenger() -> showBookingCancelledByDriverDialog()
                    }
                }, {})

        addDisposable(disposable)
    }

    private fun observePaymentActionRequests() {
        // Each request the router emits opens payments again. showPaymentFailedDialog reaches this
        // path through requestPaymentAction.
        val disposable = mainScreenRouter.observerPaymentActionRequest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { openPayments() }

        addDisposable(disposable)
    }

    private fun openPayments() {
        // The Braintree check comes first: if both flags are true, the Braintree screen opens. If
        // neither is true, nothing happens.
        when {
            backendConfigurationInteractor.getHasBraintreeProvider() -> openPaymentsScreenForBraintreeProvider()
            backendConfigurationInteractor.getSupportsPaymentMethodsManagement() -> openPaymentMethodManagementUrlForWebProvider()
        }
    }

    private fun openPaymentsScreenForBraintreeProvider() {
        // The info dialog stays up while tokens load and is dismissed on both success and failure,
        // before anything else runs.
        dialogHelper.showInfoDialog()

        val disposable = paymentsInteractor.requestPaymentProviderTokens("braintree")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                    dialogHelper.dismissDialog()
                    mainScreenView.openPaymentsActivity()

                }, {

                    dialogHelper.dismissDialog()
                    val errorViewModel = errorMapper.map(it)

                    // The retry lambda reruns this whole method. It shows the info dialog again
                    // and adds a new disposable for the new request.
                    processError(errorViewModel) { openPaymentsScreenForBraintreeProvider() }
                })

        addDisposable(disposable)
    }

    private fun openPaymentMethodManagementUrlForWebProvider() {
        val providerName = backendConfigurationInteractor.getWebPaymentProviderName()
        // Without a web provider name no dialog is shown and no request is made.
        if (providerName != null) {
            dialogHelper.showInfoDialog()

            val disposable = paymentsInteractor.requestPaymentProviderWebLinks(providerName)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ paymentMethodsManagement ->

                        dialogHelper.dismissDialog()
                        // Only the paymentMethodsManagement link from the response is passed on,
                        // together with the provider name that chooses how it is shown.
                        openPaymentMethodsManagementLink(providerName, paymentMethodsManagement.links.paymentMethodsManagement)
                    }, {

                        dialogHelper.dismissDialog()
                        val errorViewModel = errorMapper.map(it)

                        processError(errorViewModel) { openPaymentMethodManagementUrlForWebProvider() }
                    })

            addDisposable(disposable)
        }
    }

    private fun openPaymentMethodsManagementLink(providerName: String, paymentMethodsManagement: String) {
        // A provider named "swm" gets the link as a plain message; every other provider gets it in
        // an alert titled with the payments string.
        if (providerName == "swm") {
            mainScreenView.showMessage(paymentMethodsManagement)
        } else {
            mainScreenView.showAlert(R.string.payments, paymentMethodsManagement)
        }
    }

    private fun observeDocumentsNeedingSignature() {
        val disposable = userAccountInteractor.getDocumentsNeedingSignature()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { documents ->
                if (documents.passengerLegal) {
                    mainScreenRouter.showTermsUpdate()
                }
            }

        addDisposable(disposable)
    }

    private fun observeMainScreenState() {
        // Without observeOn, this handler runs on whatever thread the router emits state on.
        val disposable = mainScreenRouter.observeState()
                .subscribe { state ->
                    when(state) {
                        MainScreenState.START -> {
                            // Returning to START cancels pending trip-planning requests and resets
                            // the time selection before swipe is enabled again.
                            resetBookingState()
                            mainScreenView.enableSideMenuSwipe()
                        }
                        MainScreenState.SIDE_MENU -> mainScreenView.enableSideMenuSwipe()
                        else -> mainScreenView.disableSideMenuSwipe()
                    }
                }

        addDisposable(disposable)
    }

    private fun observeNonOpenBookedRides() {
        // FinishedRide only stands for "no booked ride" (it is what clearing emits), so it is not
        // handled as a finished booking again.
        val disposable = bookingInteractor.getBookedRideUpdates()
                .observeOn(AndroidSchedulers.mainThread())
                .filter { it != BookedRide.FinishedRide && !it.isActive() }
                .subscribe { ride -> handleBookedRideStatus(ride) }

        addDisposable(disposable)
    }

    private fun observeBookingUpdateErrors() {
        // Every booking update error restarts the booking connection. No observeOn is applied, so
        // this runs on the emitting thread.
        val disposable = bookingInteractor.getBookingUpdateErrors().subscribe { bookingInteractor.restartQuariRix() }

        addDisposable(disposable)
    }

    private fun notifyBookingFinished(isCancelled: Boolean, shouldSearchAgain: Boolean) {
        // The ride is read before reloadBookingState, and both the feedback save and the search
        // parameters below use this captured value.
        val ride = bookingInteractor.getCurrentBookedRide()

        when {
            // Cancelled bookings clear stored feedback. Otherwise only a BookingWrapper is saved,
            // and any other BookedRide type is neither saved nor cleared.
            isCancelled -> userFeedbackInteractor.clearBooking()
            ride is BookedRide.BookingWrapper -> userFeedbackInteractor.saveBooking(ride)
        }

        bookingInteractor.reloadBookingState()

        if (shouldSearchAgain) {
            // Example: POSITIVE in the search-again dialog calls this with (true, true). Feedback
            // is cleared, state is reloaded, and the captured ride's time, by, from, to and
            // tariffs feed a new automatic search.
            proceedToBookedRide(ride?.at, ride?.by, ride?.from, ride?.to, ride?.rideTariffs)
        } else {
            mainScreenRouter.onBookingFinished()
        }
    }

    // All five values must be present to reopen route results. If any one is null, for example
    // because no ride was booked, the booking just ends.
    private fun proceedToBookedRide(time: Date?,
                                    toOrBy: DateTimeInfo?,
                                    locationFrom: Location?,
                                    locationTo: Location?,
                                    rideTariffs: List<Tariff>?) {
        if (time != null && toOrBy != null && locationFrom != null && locationTo != null && rideTariffs != null) {
            // Pending requests and the time selection are reset before the automatic search, so
            // the search starts from clean planning state.
            resetBookingState()
            mainScreenRouter.startAutomaticSearch(time, toOrBy, locationFrom, locationTo, rideTariffs)

        } else {
            mainScreenRouter.onBookingFinished()
        }
    }

    private fun resetBookingState() {
        // Used both when the router returns to START and right before an automatic search.
        mainScreenInteractor.cancelRequests()
        timeInteractor.reset()
    }

    private fun observeBookingStatusUpdates() {
        val disposable = bookingInteractor.getBookingStatusUpdates()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { status -> handleBookingStatus(status) }

        addDisposable(disposable)
    }

    private fun handleBookedRideStatus(ride: BookedRide) {
        // A passenger's own cancellation ends the booking as cancelled with no dialog. Every other
        // ride is dispatched on its status string.
        if (ride.isCancelledByPassenger()) {
            notifyBookingFinished(true, false)
        } else {
            handleBookingStatus(ride.rideStatus)
        }
    }

    private fun handleBookingStatus(status: String) {
        // Also reached directly from the status stream. Statuses not listed here are ignored, so
        // the booking stays open.
        when (status) {
            "cancelled" -> showBookingCancelledByDriverDialog()
            "rejected" -> handleRejectedBooking()
            "closed" -> {
                // "closed" is the only status that finishes the booking as not cancelled, so only
                // closed BookingWrapper rides are saved to feedback.
                analyticsSender.sendBookingClosedEvent()
                notifyBookingFinished(false, false)
            }
            "reservation_expired" -> showBookingProcessingFailureDialog()
            "reservation_rejected" -> showPaymentFailedDialog()
        }
    }

    private fun handleRejectedBooking() {
        // An ad-hoc ride gets the search-again dialog; any other ride gets the plain rejection
        // dialog.
        if (bookingInteractor.isAdHocRide()) {
            showBookingCancelledWithSearchAgainDialog()
        } else {
            showBookingRejectedDialog()
        }
    }

    private fun showBookingCancelledByDriverDialog() {
        // The analytics event is sent when the dialog is shown, not when it is answered.
        analyticsSender.sendBookingCancelledByDriverEvent()

        val title = resources.getString(R.string.booking_cancelled_by_driver_dialog_title)
        val message = resources.getString(R.string.booking_cancelled_by_driver_dialog_message)

        val disposable = dialogHelper.showOneButtonDialog(
                title,
                message,
                imageId = R.drawable.graphic_driver_cancelled_ride)
                .subscribe { event ->
                    when(event) {
                        // Confirming or cancelling ends the booking as cancelled without a new
                        // search; any other event leaves it open.
                        DialogEvent.POSITIVE, DialogEvent.CANCEL -> { notifyBookingFinished(true, false) }
                        else -> {}
                    }
                }

        addDisposable(disposable)
    }

    private fun showBookingCancelledWithSearchAgainDialog() {
        val title = resources.getString(R.string.booking_cancelled_by_driver_dialog_title)
        val message = resources.getString(R.string.adhoc_booking_rejected_dialog_message)

        val disposable = dialogHelper.showTwoButtonsDialog(
                title,
                message,
                imageId = R.drawable.graphic_vehicle_full,
                positiveButtonTextId = R.string.search_again,
                negativeButtonTextId = R.string.dismiss)
                .subscribe { event ->
                        when(event) {
                            // Only POSITIVE searches again. NEGATIVE, CANCEL and any other event
                            // end the booking without a search.
                            DialogEvent.POSITIVE -> { notifyBookingFinished(true, true) }
                            else -> { notifyBookingFinished(true, false) }
                        }
                }

        addDisposable(disposable)
    }

    private fun showBookingRejectedDialog() {

        val title = resources.getString(R.string.booking_rejected_dialog_title)
        val message = resources.getString(R.string.booking_rejected_dialog_message)

        val disposable = dialogHelper.showOneButtonDialog(title,
                message,
                positiveButtonTextId = R.string.back)
                .subscribe { event ->
                    when(event) {
                        // Same handling as the driver-cancelled dialog: POSITIVE or CANCEL finish
                        // as cancelled, and other events leave the booking open.
                        DialogEvent.POSITIVE, DialogEvent.CANCEL -> { notifyBookingFinished(true, false) }
                        else -> {}
                    }
                }

        addDisposable(disposable)
    }

    private fun showBookingProcessingFailureDialog() {

        val title = resources.getString(R.string.booking_processing_failure_dialog_title)
        val message = resources.getString(R.string.booking_processing_failure_dialog_description)

        val disposable = dialogHelper.showOneButtonDialog(title,
            message,
            positiveButtonTextId = R.string.back)
            .subscribe { event ->
                when(event) {
                    // An expired reservation is ended as cancelled once the user confirms or
                    // cancels the dialog.
                    DialogEvent.POSITIVE, DialogEvent.CANCEL -> { notifyBookingFinished(true, false) }
                    else -> {}
                }
            }

        addDisposable(disposable)
    }

    private fun showPaymentFailedDialog() {
        val title = resources.getString(R.string.booking_payment_failed_dialog_title)
        val message = resources.getString(R.string.booking_payment_failed_dialog_description)

        val disposable = dialogHelper.showTwoButtonsDialog(title, message,
                positiveButtonTextId = R.string.manage_payments,
                negativeButtonTextId = R.string.dismiss)
            .subscribe { event ->
                notifyBookingFinished(true, false)

                when(event) {
                    // POSITIVE goes through the router's payment action stream, and
                    // observePaymentActionRequests then opens payments from there.
                    DialogEvent.POSITIVE -> mainScreenRouter.requestPaymentAction()
                    else -> {}
                }
            }

        addDisposable(disposable)
    }

    private fun observeTicketReminders() {
        val disposable = bookingInteractor.getConfirmedTariffTickets()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { ticket ->
                    val key = when (ticket.type) {
                        Tariff.TariffTicket.Type.PUBLIC_TRANSPORT -> "showTicketReminderKey"
                        Tariff.TariffTicket.Type.MEDICAL_PRESCRIPTION -> "showMedicalTransportTicketReminderKey"
                        else -> null
                    }
                    // An unset key reads as true, so reminders show until the sliding dialog's
                    // NEGATIVE button writes false to the same key. Example: a first
                    // PUBLIC_TRANSPORT ticket finds no key and is shown.
                    if (key != null && sharedPreferences.getBoolean(key, true)) {
                        handleTariffTicket(ticket)
                    }
                }

        addDisposable(disposable)
    }

    private fun handleTariffTicket(ticket: Tariff.TariffTicket) {
        val purchaseOptions = ticket.purchaseOptions
        val headline = ticket.disclaimer
        val type = ticket.type

        // Preference order: the first option with a deep link name, then the last option's
        // instructions, then the headline alone. Example: options [A without link, B with link]
        // use B and fetch its link; [A, C] both without links use C's instructions.
        val purchaseOptionWithDeeplink = purchaseOptions.firstOrNull { it.properties.deepLinkName != null }
        if (purchaseOptionWithDeeplink != null) {
            showTicketReminderForPurchaseOption(purchaseOptionWithDeeplink, headline, type)
        } else {
            val purchaseOption = purchaseOptions.lastOrNull()
            if (purchaseOption != null) {
                showTicketReminderSlidingDialog(headline, purchaseOption.instructions, type)
            } else if (headline != null) {
                showTicketReminderSlidingDialog(headline, "", type)
            }
        }
    }

    // Returns the let result, which no caller uses. The let only runs when a deep link name is
    // present, which the caller's filter already ensures.
    private fun showTicketReminderForPurchaseOption(purchaseOption: Tariff.TariffTicket.PurchaseOption, headline: String?, type: Tariff.TariffTicket.Type?) =
        purchaseOption.properties.deepLinkName?.let { deepLinkName ->
            val disposable = connectApi.getLink(deepLinkName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    showTicketReminderSlidingDialog(
                        headline,
                        purchaseOption.instructions,
                        type,
                        result.link
                    )
                }, {
                    // If the link fails to load, the reminder still shows without a link. For
                    // PUBLIC_TRANSPORT this leaves the primary button text null.
                    showTicketReminderSlidingDialog(headline, purchaseOption.instructions, type)
                })

            addDisposable(disposable)
        }

    private fun showTicketReminderSlidingDialog(headline: String?, instructions: String?, type: Tariff.TariffTicket.Type?, link: Link? = null) {
        val drawableIdRes = when (type) {
            Tariff.TariffTicket.Type.PUBLIC_TRANSPORT -> R.drawable.icon_pt_ticket_reminder_dialog
            Tariff.TariffTicket.Type.MEDICAL_PRESCRIPTION -> R.drawable.icon_medical_prescription_reminder_dialog
            else -> null
        }

        val primaryButtonText = when (type) {
            // The PUBLIC_TRANSPORT primary button only gets text when a link with an app name
            // arrived. That app name is filled into the string.
            Tariff.TariffTicket.Type.PUBLIC_TRANSPORT -> link?.appName?.let {
                resources.getString(R.string.ticket_reminder_sliding_dialog_primary_button, it)
            }
            // MEDICAL_PRESCRIPTION always gets a primary button text, but pressing it opens
            // something only when a link was fetched.
            Tariff.TariffTicket.Type.MEDICAL_PRESCRIPTION -> resources.getString(R.string.more_info)
            else -> null
        }

        val secondaryButtonText = resources.getString(R.string.ticket_reminder_sliding_dialog_secondary_button)

        // Null instructions become an empty string; the headline, icon and primary text may stay
        // null.
        val slidingDialogModel = SlidingDialogModel(drawableIdRes, headline, instructions ?: "", primaryButtonText, secondaryButtonText)

        val disposable = dialogHelper.showSlidingDialog(slidingDialogModel)
            .subscribe { event ->
                dialogHelper.dismissSlidingDialog()

                when (event) {
                    DialogEvent.POSITIVE -> {
                        // POSITIVE without a link does nothing beyond the dismissal, and no
                        // analytics event is sent.
                        if (link != null) {
                            analyticsSender.sendOpenExternalAppFromReminderEvent()
                            mainScreenView.openLinkIntent(intentHelper.createLinkIntent(link))
                        }
                    }

                    DialogEvent.NEGATIVE -> {
                        analyticsSender.sendHideTicketReminderForeverEvent()
                        when (type) {
                            // These writes use the same keys that observeTicketReminders reads, so
                            // this ticket type is not reminded again.
                            Tariff.TariffTicket.Type.PUBLIC_TRANSPORT -> sharedPreferences.edit().putBoolean("showTicketReminderKey", false).apply()
                            Tariff.TariffTicket.Type.MEDICAL_PRESCRIPTION -> sharedPreferences.edit().putBoolean("showMedicalTransportTicketReminderKey", false).apply()
                            else -> Unit
                        }
                    }

                    else -> analyticsSender.sendDismissTicketReminderEvent()
                }
            }

        addDisposable(disposable)
    }

    private fun observeMicrophonePermissionDenied() {
        // Each rejected call shows the dialog. Both buttons dismiss it, and only POSITIVE opens
        // the app settings. A rejection handed on at subscription shows after start's own dialogs,
        // which would otherwise take over the dialog manager's click stream.
        val disposable = voiceCallInteractor.getCallRejectedMicrophonePermissionsNotGrantedObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { dialogHelper.showMicrophonePermissionDenied() }
            .subscribe { event ->
                if (event == DialogEvent.POSITIVE) {
                    // Both branches dismiss the permission dialog; only this one also opens the
                    // app's permission settings.
                    dialogHelper.dismissPermissionDialog()
                    mainScreenView.openPermissionsInAppSettings()
                } else {
                    dialogHelper.dismissPermissionDialog()
                }
            }

        addDisposable(disposable)
    }

    // The dialog is only asked for while analytics is neither switched on nor off. Since it is not
    // cancelable, the user must pick a button. Any other event leaves the choice open, so it is
    // asked again on the next start.
    private fun showAnalyticsPermissionDialog() {
        if(analyticsController.isAnalyticsSwitchedOn() || analyticsController.isAnalyticsSwitchedOff()) return

        val title = resources.getString(R.string.analytics_permission_dialog_title)
        val message = resources.getString(R.string.analytics_permission_dialog_message)

        val disposable = dialogHelper.showTwoButtonsDialog(title,
            message,
            positiveButtonTextId = R.string.share_activity,
            negativeButtonTextId = R.string.not_now,
            cancelable = false)
            .subscribe { event ->
                when(event) {
                    // POSITIVE and NEGATIVE each set a definite choice, so the check at the top
                    // skips the dialog on later starts.
                    DialogEvent.POSITIVE -> analyticsController.switchOnAnalytics()
                    DialogEvent.NEGATIVE -> analyticsController.switchOffAnalytics()
                    else -> {}
                }
            }

        addDisposable(disposable)
    }
}

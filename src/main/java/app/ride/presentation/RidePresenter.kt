/*
 * Drives the ride-details screen while a booking is being ridden. After start, it watches the
 * main-screen router: entering RIDING_EXPERIENCE creates a fresh bookingDisposable, subscribes to
 * the booking interactor's status, ETA, ride, segment and error streams and then calls
 * restartQuariRix, while UPCOMING_RIDES disconnects the booking and releases that group. Each
 * stream result is moved to the main thread, turned into display models by RideModelMapper and
 * pushed into the view. User actions such as scrolling, touches, deep links, closing and
 * cancelling go to the router, the API or dialogs, and their subscriptions are registered through
 * addDisposable, so they stay outside the per-ride group.
 */
package app.ride.presentation

import android.content.res.Resources
import android.view.MotionEvent
import app.core.common.analytics.AnalyticsSender
import app.errors.mapper.ErrorMapper
import app.mainscreen.base.BaseMainScreenPresenter
import app.ride.mapping.RideModelMapper
import app.search.presenter.RideFeedbackStore
import app.mainscreen.navigation.MainScreenRouter
import app.mainscreen.navigation.MainScreenState
import app.network.api.ConnectApi
import io.dortatia.connect.booking.interactor.BookingInteractor
import io.dortatia.connect.data.regions.isWheelchairAccessible
import io.dortatia.connect.data.ride.isActive
import io.dortatia.connect.errorHandling.model.ErrorViewModel
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.ride.model.BookingStatus
import io.dortatia.connect.mainScreen.features.ride.view.RideDetailsView
import io.dortatia.connect.mainScreen.features.routes.view.BottomSheetState
import io.dortatia.connect.utils.app.IntentFactory
import io.dortatia.connect.utils.dialog.DialogEvent
import io.dortatia.connect.utils.dialog.DialogManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class RidePresenter @Suppress("LongParameterList") @Inject constructor(
    private val rideView: RideDetailsView,
    private val mainScreenRouter: MainScreenRouter,
    private val bookingInteractor: BookingInteractor,
    private val userFeedbackInteractor: RideFeedbackStore,
    private val connectApi: ConnectApi,
    private val rideModelMapper: RideModelMapper,
    private val resources: Resources,
    private val analyticsSender: AnalyticsSender,
    private val intentHelper: IntentFactory,
    private val errorMapper: ErrorMapper,
    private val dialogHelper: DialogManager,
) : BaseMainScreenPresenter(rideView, mainScreenRouter, dialogHelper), RideContract {

    /**
     * Holds only the subscriptions of one riding session, separate from those added through
     * addDisposable.
     */
    private var bookingDisposable = CompositeDisposable()
    /**
     * Taken from the last active booked ride and read when segments are built, so segments that
     * arrive before any active ride are built with false.
     */
    private var isWheelchairAccessible: Boolean = false
    private fun subscribeToBookingSegmentUpdates() {

        with(bookingDisposable) {
            // Each segment update is rebuilt in full and replaces the shown segments.
            add(
                bookingInteractor.getBookingSegmentsUpdates()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { segments ->
                        rideView.showSegments(
                            rideModelMapper.buildSegmentModels(
                                segments,
                                isWheelchairAccessible
                            )
                        )
                    }
            )
        }
    }

    private fun subscribeToPickupETAUpdates() {
        with(bookingDisposable) {
            add(
                bookingInteractor.getPickupETAUpdates()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { pickupTime ->
                        rideView.showTitle(rideModelMapper.pickupTimeText(pickupTime))
                    }
            )
        }
    }

    /**
     * Dropoff ETA feeds the subtitle, while the pickup ETA above feeds the title.
     */
    private fun subscribeToDropoffETAUpdates() {
        with(bookingDisposable) {
            add(
                bookingInteractor.getDropoffTaskETAUpdates()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { dropoffTime ->
                        rideView.showSubtitle(rideModelMapper.dropoffTimeText(dropoffTime))
                    }
            )
        }
    }

    private fun subscribeToBookingClosed() {
        with(bookingDisposable) {
            add(
                bookingInteractor.getBookingStatusUpdates()
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter { it == "closed" }
                    .subscribe {
                        rideView.showMap()
                        rideView.expandBottomSheet()
                    }
            )
        }
    }

    private fun subscribeToBookingUpdates() {
        with(bookingDisposable) {
            add(
                bookingInteractor.getBookingErrors()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { error ->
                        val errorViewModel = errorMapper.map(error)
                        // The retry action restarts the booking connection instead of repeating a
                        // single request.
                        processError(errorViewModel) { bookingInteractor.restartQuariRix() }
                    }
            )
        }
    }

    /**
     * Uses fixed booking connectivity texts rather than the mapped error's own texts, and passes
     * cancelable = false.
     */
    override fun showNoInternetError(
        errorViewModel: ErrorViewModel,
        tryAgainBlock: () -> Unit
    ): Disposable =
        dialogHelper.showDefaultDialog(
            title = resources.getString(R.string.no_internet_error_title),
            description = resources.getString(R.string.booking_connectivity_lost_message),
            imageRes = R.drawable.graphic_no_internet_connection,
            cancelable = false
        ).subscribe()

    private fun subscribeToBookedRide() {
        with(bookingDisposable) {
            add(
                bookingInteractor.getBookedRideUpdates()
                    .filter { it.isActive() }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { bookedRide ->
                        dialogHelper.dismissDialog()
                        val rideModel = rideModelMapper.toRideModel(bookedRide)
                        // Set before showRide so that the next segment update uses this ride's
                        // accessibility.
                        isWheelchairAccessible =
                            bookedRide.bookableAccessibilityOptions.isWheelchairAccessible()
                        rideView.showRide(rideModel)
                        updateBookingStatus(rideModel.currentStatus)
                    }
            )
        }
    }

    /**
     * REQUESTED shows loading, WAITING_FOR_PICKUP hides the bottom sheet, GOING_TO_DROPOFF shows
     * the map; every other status leaves the view as it is.
     */
    private fun updateBookingStatus(bookingStatus: BookingStatus) {
        when (bookingStatus) {
            BookingStatus.REQUESTED -> rideView.showLoading()
            BookingStatus.WAITING_FOR_PICKUP -> rideView.hideBottomSheet()
            BookingStatus.GOING_TO_DROPOFF -> rideView.showMap()
            else -> {}
        }
    }

    override fun start() {
        super.start()
        // The router subscription is made only here, so no booking stream is subscribed until
        // start has run.
        subscribeToRouterState()
    }

    override fun onSnappingStateChanged(snappingState: BottomSheetState) {
        when (snappingState) {
            // Only ANCHORED and COLLAPSED notify the router; all other sheet states are ignored.
            BottomSheetState.ANCHORED, BottomSheetState.COLLAPSED -> mainScreenRouter.onRideScreenSnapped()
            else -> {}
        }
    }

    override fun onScrolled(position: Int) {
        // Positions above the anchored snap leave the padding unchanged; e.g. with anchoredSnap
        // 400 and a peek height of 120, position 300 sets padding 420, while position 500 sets
        // nothing.
        if (position <= rideView.anchoredSnap) {
            mainScreenRouter.setBottomPadding(position + getRidePeekHeight())
        }
    }

    override fun onDeepLinkClicked(deepLinkName: String) {
        analyticsSender.trackDeepLinkClicked()
        // The request runs on the io scheduler and its result is handled on the main thread.
        connectApi.getLink(deepLinkName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    rideView.startActivity(
                        intentHelper.createLinkIntent(it.link)
                    )
                }, { error ->
                    val errorViewModel = errorMapper.map(error)
                    // The retry calls this method again, so each retry also sends another
                    // deep-link analytics event.
                    processError(errorViewModel) { onDeepLinkClicked(deepLinkName) }
                }
            )
            .addDisposable()
    }

    private fun getRidePeekHeight(): Int {
        // getDimension returns pixels as a float, and toInt truncates it, so 120.7 becomes 120.
        return resources.getDimension(R.dimen.ride_peek_height).toInt()
    }

    override fun handleDialogEvent(dialogEvent: DialogEvent) {
        // Every dialog event restarts the booking connection, whatever the event is.
        bookingInteractor.restartQuariRix()
    }

    override fun resetToInitialState() {
        bookingInteractor.disconnectBooking()
        rideView.hideLoading()
        // Only the per-ride group is handed to removeDisposable; the router and deep-link
        // subscriptions added through addDisposable are left in place.
        removeDisposable(bookingDisposable)
    }

    private fun subscribeToRouterState() {
        mainScreenRouter.observeState()
            .subscribe { state ->
                when (state) {
                    MainScreenState.RIDING_EXPERIENCE -> {
                        rideView.hideLoading()
                        // Sets the padding as if the sheet sat at its anchored snap, matching the
                        // largest value onScrolled can set.
                        mainScreenRouter.setBottomPadding(rideView.anchoredSnap + getRidePeekHeight())
                        // A new group is made for each riding session, so the subscriptions below
                        // belong to that session only.
                        bookingDisposable = CompositeDisposable()
                        subscribeToBookingClosed()
                        subscribeToPickupETAUpdates()
                        subscribeToDropoffETAUpdates()
                        subscribeToBookedRide()
                        subscribeToBookingSegmentUpdates()
                        subscribeToBookingUpdates()
                        // Called after all six subscriptions exist, so updates following the
                        // restart find their subscribers.
                        bookingInteractor.restartQuariRix()
                    }

                    MainScreenState.UPCOMING_RIDES -> {
                        resetToInitialState()
                    }

                    else -> {}
                }
            }
            .addDisposable()
    }

    override fun onCloseClicked() {
        mainScreenRouter.notifyBackActionPerformed()
    }

    override fun onTouchEvent(event: MotionEvent) {
        // The view gets the touch first; the map receives it only when the view returns false, and
        // handleMotion runs in both cases.
        if (!rideView.handleTouch(event)) {
            mainScreenRouter.onMapTouch(event)
        }
        rideView.handleMotion(event)
    }

    override fun onCancelBookingClicked() {
        analyticsSender.trackCancelBookingClicked()
        // The interactor is told about the click before the confirmation dialog opens.
        bookingInteractor.onCancelBookingClicked()
        showCancelBookingDialog()
    }

    private fun showCancelBookingDialog() {
        dialogHelper.showTwoButtonsDialog(
            title = resources.getString(R.string.cancel_booking_dialog_title),
            description = resources.getString(R.string.cancel_booking_dialog_message),
            imageId = R.drawable.graphic_cancel_ride,
            positiveButtonTextId = R.string.yes,
            negativeButtonTextId = R.string.no
        ).subscribe { event ->
            if (event == DialogEvent.POSITIVE) {
                requestCancelCurrentRide()
            } else {
                dialogHelper.dismissDialog()
                bookingInteractor.restartQuariRix()
            }
        }.addDisposable()
    }

    private fun requestCancelCurrentRide() {
        // Shown while cancellation runs. A failure reaches the booking error stream
        // (subscribeToBookingUpdates), whose error dialog takes its place.
        dialogHelper.showInfoDialog()
        bookingInteractor.cancelCurrentBooking()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // On success the info dialog is closed before the booking state is cleared.
                    dialogHelper.dismissDialog()
                    clearBookingState()
                },
                {
                    // don't show anything
                }
            )
            .addDisposable()
    }

    private fun clearBookingState() {
        // Both stores are cleared before the router leaves the ride screen.
        userFeedbackInteractor.clearBooking()
        bookingInteractor.reloadBookingState()
        // The router is told about the cancellation only after both stores have been cleared.
        mainScreenRouter.onBookingCancelled()
    }
}

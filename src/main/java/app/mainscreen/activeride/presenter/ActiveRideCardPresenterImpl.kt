/*
 * Drives the active-ride card on the main screen: while the router reports the START or SIDE_MENU
 * state, it listens to booked-ride, pickup status and ETA streams from the booking interactor and
 * pushes header and stop texts to the view. Leaving those states drops the ride subscriptions,
 * cancels any pending display timer and hides the card. An open ride whose pickup is 60 minutes or
 * more away is not shown at once; a timer delays the card until one hour before pickup. Header
 * refreshes from status and ETA updates rebuild the model from the interactor's current values,
 * not from the emitted item.
 */
package app.mainscreen.activeride.presenter

import app.core.common.analytics.AnalyticsSender
import app.mainscreen.activeride.mapper.ActiveRideCardMapper
import app.mainscreen.activeride.timer.ActiveRideTimerWrapper
import app.mainscreen.base.BaseMainScreenPresenter
import app.mainscreen.navigation.MainScreenRouter
import app.mainscreen.navigation.MainScreenState
import io.dortatia.connect.booking.interactor.BookingInteractor
import io.dortatia.connect.data.getDisplayName
import io.dortatia.connect.data.ride.BookedRide
import io.dortatia.connect.data.ride.getDropoffStop
import io.dortatia.connect.data.ride.isOpen
import io.dortatia.connect.data.ride.getPickupStop
import io.dortatia.connect.mainScreen.features.activeRideCard.view.ActiveRideCardView
import io.dortatia.connect.utils.addMinutes
import io.dortatia.connect.utils.dialog.DialogManager
import io.dortatia.connect.utils.time.Clock
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import javax.inject.Inject

class ActiveRideCardPresenterImpl @Inject constructor(private val activeRideCardView: ActiveRideCardView,
                                  private val mainScreenRouter: MainScreenRouter,
                                  private val bookingInteractor: BookingInteractor,
                                  private val activeRideCardModelMapper: ActiveRideCardMapper,
                                  private val analyticsSender: AnalyticsSender,
                                  private val clock: Clock,
                                  private val activeRideTimerWrapper: ActiveRideTimerWrapper,
                                  dialogHelper: DialogManager)
    : BaseMainScreenPresenter(activeRideCardView, mainScreenRouter, dialogHelper), ActiveRideCardPresenter {

    /**
     * Holds the four ride-related subscriptions started on entering the initial state; it is
     * replaced with a new instance each time that state is left.
     */
    private var bookedRideDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * Starts as an already disposed placeholder, so it can be passed to removeDisposable before
     * any timer has been started.
     */
    private var activeRideTimerDisposable: Disposable = Disposables.disposed()

    /**
     * Reads the current ride, pickup status and both ETAs from the interactor; a label is null
     * when there is no current ride or the stop or its location is missing, and the mapper
     * receives those nulls.
     */
    private fun showHeader(animationNeeded: Boolean = false) {
        val bookedRide = bookingInteractor.getCurrentBookedRide()
        val pickupLabel = bookedRide?.getPickupStop()?.location?.getDisplayName()
        val dropoffLabel = bookedRide?.getDropoffStop()?.location?.getDisplayName()
        val headerModel = activeRideCardModelMapper.buildHeaderForStatus(bookingInteractor.getPickupTaskStatus(),
                bookingInteractor.getPickupETA(), bookingInteractor.getDropoffETA(), pickupLabel, dropoffLabel)
        activeRideCardView.setHeader(headerModel, animationNeeded)
    }

    private fun scheduleBookedRide(bookedRide: BookedRide) {
        val nowPlus60Minutes = clock.getCalendar().addMinutes(60)
        val pickupStop = bookedRide.getPickupStop()
        // delay from now until 60 minutes before the scheduled pickup
        val millis = pickupStop?.let {
            it.scheduledTime.time - clock.currentTimeMillis() - 60 * 60 * 1000L
        }
        // Example: with pickup at 14:30 and now 13:00, millis is 5,400,000 minus 3,600,000, which
        // gives 1,800,000, so the timer shows the card at 13:30; a pickup at 13:45 is before now
        // plus 60 minutes and is shown immediately.
        if (pickupStop != null && pickupStop.scheduledTime.time < nowPlus60Minutes.time) {
            showBookedRide(bookedRide)
        } else if (millis != null) {
            activeRideTimerDisposable = activeRideTimerWrapper.
                    startActiveRideTimer(millis)
                    .subscribe {
                        showBookedRide(bookedRide)
                        activeRideTimerDisposable.dispose()
                    }
            // Passed to addDisposable as well as kept in the field, which the next ride update or
            // a switch out of the initial state hands to removeDisposable.
            activeRideTimerDisposable.addDisposable()
        } else {
            // Reached only when the ride has no pickup stop.
            activeRideCardView.animateOut()
        }
    }

    /**
     * Builds the whole card from the ride through the mapper and animates it in; here the header
     * comes from the mapper's card model, not from the interactor's status and ETAs.
     */
    private fun showBookedRide(bookedRide: BookedRide) {
        val cardModel = activeRideCardModelMapper.mapDataModelToViewModel(bookedRide)
        activeRideCardView.setPickupText(cardModel.pickupText)
        activeRideCardView.setDropoffText(cardModel.dropoffText)
        activeRideCardView.setHeader(cardModel.header)
        activeRideCardView.animateIn()
    }

    private fun subscribeToBookedRideUpdates() {
        bookedRideDisposable.add(bookingInteractor.getBookedRideUpdates()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { bookedRide ->
                    // Any timer pending from an earlier update is cancelled first.
                    removeDisposable(activeRideTimerDisposable)
                    // Closed rides hide the card; open ones go through the one-hour scheduling
                    // rule.
                    if (bookedRide.isOpen()) {
                        scheduleBookedRide(bookedRide)
                    } else {
                        activeRideCardView.animateOut()
                    }
                })
    }

    private fun subscribeToBookingFinished() {
        // Kept outside bookedRideDisposable, so it stays active across main-screen state changes.
        mainScreenRouter.observeBookingFinished()
                .subscribe { activeRideCardView.animateOut() }
                .addDisposable()
    }

    /**
     * Only the "closed" status refreshes the header, and only this refresh is animated; the filter
     * drops other statuses.
     */
    private fun subscribeToPickupTaskStatusUpdates() {
        bookedRideDisposable.add(bookingInteractor.getPickupTaskStatusUpdates()
                .observeOn(AndroidSchedulers.mainThread())
                .filter { it == "closed" }
                .subscribe { showHeader(true) })
    }

    /**
     * ETA changes refresh the header without animation.
     */
    private fun subscribeToPickupETAStatusUpdates() {
        bookedRideDisposable.add(bookingInteractor.getPickupETAUpdates()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { showHeader() })
    }

    /**
     * Works like the pickup ETA refresh, driven by the dropoff ETA stream.
     */
    private fun subscribeToDropoffETAStatusUpdates() {
        bookedRideDisposable.add(bookingInteractor.getDropoffTaskETAUpdates()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { showHeader() })
    }

    private fun subscribeToMainScreenState() {
        // distinctUntilChanged runs the setup only on a switch into START or SIDE_MENU, so moving
        // between those two adds no duplicate subscriptions; if the first state is neither, the
        // teardown branch runs once and hides the view.
        mainScreenRouter.observeState()
                .map { it == MainScreenState.START || it == MainScreenState.SIDE_MENU }
                .distinctUntilChanged()
                .subscribe { isInitialState ->

                    if (isInitialState) {
                        subscribeToBookedRideUpdates()
                        subscribeToPickupTaskStatusUpdates()
                        subscribeToPickupETAStatusUpdates()
                        subscribeToDropoffETAStatusUpdates()

                        // Called only after the four subscriptions are attached.
                        bookingInteractor.restartQuariRix()
                    } else {
                        removeDisposable(bookedRideDisposable)
                        // cancel the timer if it's running
                        removeDisposable(activeRideTimerDisposable)
                        // A new container takes the place of the removed one, so the next entry
                        // into the initial state adds its subscriptions there.
                        bookedRideDisposable = CompositeDisposable()

                        activeRideCardView.hideView()
                    }
                }
                .addDisposable()
    }

    /**
     * BasePresenter overrides
     */

    override fun resetToInitialState() {}

    override fun start() {
        // Base start runs first; the ride subscriptions themselves begin only once the state
        // stream reports START or SIDE_MENU.
        super.start()

        subscribeToMainScreenState()
        subscribeToBookingFinished()
    }

    /**
     * ActiveRideCardPresenter implementation
     */

    override fun onCloseClicked() {
        analyticsSender.trackActiveRideClosed()
        // The close action is tracked before the ride screen opens.
        mainScreenRouter.showRidingExperience()
    }
}

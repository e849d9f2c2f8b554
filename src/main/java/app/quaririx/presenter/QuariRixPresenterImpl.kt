package app.quaririx.presenter

import android.content.res.Resources
import app.analytics.AnalyticsSender
import app.errors.mapper.ErrorMapper
import app.mainscreen.base.BaseMainScreenPresenter
import app.mainscreen.navigation.MainScreenRouter
import app.mainscreen.navigation.MainScreenState
import app.quaririx.mapper.QuariRixMapper
import io.dortatia.connect.booking.interactor.BookingInteractor
import io.dortatia.connect.data.ride.BookedRide
import io.dortatia.connect.mainScreen.features.quariRix.view.QuariRixView
import io.dortatia.connect.utils.dialog.DialogEvent
import io.dortatia.connect.utils.dialog.DialogManager
import io.dortatia.connect.freyung.R
import io.dortatia.connect.data.ride.quariRix.UpcomingRideWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

class QuariRixPresenterImpl(
    private val quariRixView: QuariRixView,
    private val mainScreenRouter: MainScreenRouter,
    private val bookingInteractor: BookingInteractor,
    private val quariRixMapper: QuariRixMapper,
    private val analyticsSender: AnalyticsSender,
    private val errorMapper: ErrorMapper,
    private val resources: Resources,
    private val dialogHelper: DialogManager
) : QuariRixPresenter, BaseMainScreenPresenter(
    quariRixView,
    mainScreenRouter,
    dialogHelper
) {

    /**
     * Starts out disposed, so the first subscribeToQuariRixUpdates has nothing live to
     * dispose.
     */
    private var quariRixDisposable: Disposable = Disposables.disposed()
    /**
     * Each booking flow replaces this with a fresh composite, because a disposed one would dispose
     * whatever is added to it afterwards.
     */
    private var bookingDisposable: CompositeDisposable = CompositeDisposable()

    override fun onCancelClicked(position: Int) {
        showCancelRideDialog(position)
        analyticsSender.sendCancelRideClickedEvent()
    }

    override fun onRideDismissed(position: Int) {
        bookingInteractor.dismissUpcomingRide(position)
    }

    override fun cancelRequests() {
        super.cancelRequests()
        // Re-subscribes after the base call, so screen-state changes keep starting and stopping
        // the rides subscription.
        subscribeToMainScreenState()
    }

    override fun resetToInitialState() {}

    override fun onBackPressed() {
        mainScreenRouter.goBack()
    }

    override fun cancelRide(position: Int) {
        bookingDisposable = CompositeDisposable()
        dialogHelper.showInfoDialog()
        bookingInteractor.startBookingFlow()
        bookingInteractor.resetRideRequest()
        // The booked-ride and error listeners are attached before rebookUpcomingRide starts the
        // work, so its outcome cannot be missed.
        subscribeToBookedRides()
        // On a booking error the whole sequence reruns with the same position.
        retryOnError { cancelRide(position) }
        bookingInteractor.rebookUpcomingRide(position)
    }

    private fun requestCancelRide(position: Int) {
        bookingDisposable = CompositeDisposable()
        bookingInteractor.startBookingFlow()
        retryOnError { requestCancelRide(position) }
        dialogHelper.showInfoDialog()
        // This goes through addDisposable, not bookingDisposable, so disposing the booking
        // composite on success or error leaves this call alone. Its error path does nothing, and
        // the retry dialog relies on getBookingErrorObservable.
        addDisposable(
            bookingInteractor.performCancelUpcomingRide(position)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { onCancelRideSuccess(it) },
                    { ignoreError(it) }
                )
        )
    }

    private fun showCancelRideDialog(position: Int) {
        addDisposable(
            dialogHelper.showTwoButtonsDialog(
                resources.getString(R.string.cancel_booking_dialog_title),
                resources.getString(R.string.cancel_booking_dialog_message),
                R.drawable.graphic_cancel_ride,
                R.string.yes,
                R.string.no
            ).subscribe { event: DialogEvent ->
                onCancelDialogResult(position, event)
            }
        )
    }

    private fun onCancelDialogResult(position: Int, event: DialogEvent) {
        // Any event other than POSITIVE only closes the dialog.
        if (event == DialogEvent.POSITIVE) {
            requestCancelRide(position)
        } else {
            dialogHelper.dismissDisplayedDialog()
        }
    }

    private fun onCancelRideSuccess(result: Unit) {
        disposeDisposable(bookingDisposable)
        dialogHelper.dismissDisplayedDialog()
    }

    private fun subscribeToBookedRides() {
        bookingDisposable.add(
            bookingInteractor.getBookedRideObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onRideBooked(it) }
        )
    }

    private fun ignoreError(throwable: Throwable) {
        // no op
    }

    private fun onRideBooked(ride: BookedRide) {
        disposeDisposable(bookingDisposable)
        dialogHelper.dismissDisplayedDialog()
        mainScreenRouter.dismissDialog()
    }

    private fun retryOnError(retryCode: () -> Unit) {
        bookingDisposable.add(
            bookingInteractor.getBookingErrorObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { handleRetryError(retryCode, it) }
        )
    }

    private fun handleRetryError(retryCode: () -> Unit, throwable: Throwable) {
        // The booking listeners are dropped first, so they cannot fire again while the retry
        // builds new ones.
        disposeDisposable(bookingDisposable)
        dialogHelper.dismissDisplayedDialog()
        bookingInteractor.resetBookingFlow()
        processError(errorMapper.map(throwable)) {
            retryCode()
        }
    }

    private fun subscribeToMainScreenState() {
        addDisposable(
            mainScreenRouter.getMainScreenStateObservable()
                .subscribe { onMainScreenStateChanged(it) }
        )
    }

    private fun onMainScreenStateChanged(state: MainScreenState) {
        // Rides are observed only while this screen is shown. Leaving it drops the subscription.
        if (state == MainScreenState.UPCOMING_RIDES) {
            // The subscription comes before checkQuariRix, so the check's result is received.
            subscribeToQuariRixUpdates()
            bookingInteractor.checkQuariRix()
        } else {
            disposeDisposable(quariRixDisposable)
        }
    }

    private fun subscribeToQuariRixUpdates() {
        // Drops the previous subscription, so entering the state again does not stack listeners.
        disposeDisposable(quariRixDisposable)
        quariRixDisposable = bookingInteractor.getQuariRixObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onQuariRixUpdated(it) }
            .also { addDisposable(it) }
    }

    private fun onQuariRixUpdated(quariRix: List<UpcomingRideWrapper>) {
        if (quariRix.isEmpty()) {
            // The list is cleared as well, so old rides do not linger behind the empty state.
            quariRixView.updateUpcomingRideModels(emptyList())
            quariRixView.showEmptyListState()
        } else {
            quariRixView.hideEmptyListState()
            val mappedQuariRix = quariRixMapper.mapDataModelToViewModel(quariRix)
            quariRixView.updateUpcomingRideModels(mappedQuariRix)
        }
    }
}

/*
 * Shows or hides the booked rides button on the main screen. The router state, reduced to whether
 * the screen is in START or SIDE_MENU, is combined with ride updates from BookingInteractor.
 * Outside those states the button is hidden. Inside them the ride count is mapped to the button
 * text, and an empty list animates the button out. A tap forwards to the router and logs an
 * analytics event.
 */
package app.mainscreen.bookingsbutton.presenter

import app.core.common.analytics.AnalyticsSender
import app.core.common.analytics.firebase.wrapper.FirebaseAnalyticsWrapper
import app.mainscreen.base.BaseMainScreenPresenter
import app.mainscreen.bookingsbutton.mapper.BookingsButtonMapper
import app.mainscreen.navigation.MainScreenRouter
import app.mainscreen.navigation.MainScreenState
import io.dortatia.connect.booking.interactor.BookingInteractor
import io.dortatia.connect.data.ride.quariRix.UpcomingRideWrapper
import io.dortatia.connect.mainScreen.features.bookingsButton.view.BookingsButtonView
import io.dortatia.connect.utils.dialog.DialogManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import java.util.Locale
import javax.inject.Inject

class BookingsButtonPresenterImpl @Inject constructor(
    private val bookingsButtonView: BookingsButtonView,
    private val mainScreenRouter: MainScreenRouter,
    private val bookingInteractor: BookingInteractor,
    private val bookingsButtonMapper: BookingsButtonMapper,
    private val analyticsSender: AnalyticsSender,
    private val firebaseAnalyticsWrapper: FirebaseAnalyticsWrapper,
    dialogHelper: DialogManager
) : BaseMainScreenPresenter(bookingsButtonView, mainScreenRouter, dialogHelper), BookingsButtonPresenter {

    /**
     * Gives true for START and SIDE_MENU. distinctUntilChanged drops repeated router states that
     * map to the same flag.
     */
    private fun observeDistinctInitialState() = mainScreenRouter.observeState()
        .map { it == MainScreenState.START || it == MainScreenState.SIDE_MENU }
        .distinctUntilChanged()

    override fun start() {
        super.start()
        observeQuariRix()
    }

    /**
     * Nothing to reset, because visibility is driven only by the combined stream.
     */
    override fun resetToInitialState() {
    }

    private fun observeQuariRix() {
        // combineLatest emits only after both sources have emitted once. After that it emits again
        // whenever either source changes.
        Observable.combineLatest(observeDistinctInitialState(),
                bookingInteractor.getQuariRixUpdates(),
                BiFunction<Boolean, List<UpcomingRideWrapper>, Pair<Boolean, List<UpcomingRideWrapper>>> { isInitialState, quariRix ->
                    Pair(isInitialState, quariRix)
                })
            .observeOn(AndroidSchedulers.mainThread())
            .filter {
                // Leaving the initial states hides the button at once, and the pair goes no
                // further.
                val isInitialState = it.first
                if (isInitialState.not()) bookingsButtonView.hideView()
                isInitialState
            }
            .map {
                // showView runs for every non-empty list, even when the size check below then
                // suppresses the text update.
                val quariRix = it.second
                if (quariRix.isNotEmpty()) bookingsButtonView.showView()
                quariRix
            }
            .distinctUntilChanged { currentQuariRix, newQuariRix ->
                currentQuariRix.size == newQuariRix.size
            }
            .subscribe({
                // Lists are compared by size only. Going from 2 rides to 3 updates the text, but a
                // new list of 3 rides with different content is dropped. An empty list animates
                // the button out.
                if (it.isNotEmpty()) {
                    val bookingsButtonModel = bookingsButtonMapper.mapDataModelToViewModel(it)
                    bookingsButtonView.setButtonTextAnimating(bookingsButtonModel)
                } else {
                    bookingsButtonView.hideAnimating()
                }
            }, {
                // Errors are only logged. The subscription ends, so the button stops updating
                // until start runs again.
                firebaseAnalyticsWrapper.logNonFatalException(it, Locale.getDefault().toString())
            })
            .addDisposable()
    }

    /**
     * The router is notified first, and the analytics click is logged after it.
     */
    override fun onButtonClick() {
        mainScreenRouter.onQuariRixClicked()
        analyticsSender.logBookingsButtonClick()
    }
}

/*
 * Keeps the comparison bar in step with route results and the selected transport mode. start
 * subscribes to route results (mapped on an IO thread, delivered on the main thread), to
 * selected-mode changes, to route-details scroll and to automatic searches, registering each
 * through addDisposable. The current model list is the shared state: clicks index into it, and
 * selection flags are mutated in place before the list is pushed to the view.
 */
package app.comparison.presenter

import android.content.res.Resources
import app.core.common.analytics.AnalyticsSender
import app.comparison.mapper.ModeComparisonModelMapper
import app.mainscreen.base.BaseMainScreenPresenter
import app.mainscreen.navigation.MainScreenRouter
import app.search.presenter.TripPlanningStore
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.modeComparison.model.ModeComparisonModel
import io.dortatia.connect.mainScreen.features.modeComparison.model.TransportMode
import io.dortatia.connect.mainScreen.features.modeComparison.view.ModeComparisonView
import io.dortatia.connect.utils.dialog.DialogManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class ModeComparisonPresenterImpl @Inject constructor(private val modeComparisonView: ModeComparisonView,
                                  private val mainScreenInteractor: TripPlanningStore,
                                  private val modeComparisonModelMapper: ModeComparisonModelMapper,
                                  private val mainScreenRouter: MainScreenRouter,
                                  private val resources: Resources,
                                  private val analyticsSender: AnalyticsSender,
                                  dialogHelper: DialogManager,
                                  ) : BaseMainScreenPresenter(modeComparisonView,
        mainScreenRouter, dialogHelper), ModeComparisonPresenter {

    /**
     * Replaced wholesale on each route result; positions from onModeItemClicked index into it, so
     * it must keep the order shown in the view.
     */
    private var modeComparisonModelList: List<ModeComparisonModel> = emptyList()

    override fun start() {
        super.start()

        subscribeRouteResults()
        subscribeTransportMode()
        subscribeVerticalScroll()
        subscribeAutomaticSearch()
    }

    override fun resetToInitialState() {
        modeComparisonModelList = emptyList()
        modeComparisonView.showModeComparisons(modeComparisonModelList)
        modeComparisonView.hideRecyclerView()
    }

    override fun onModeItemClicked(position: Int) {
        // An out-of-range position, e.g. a click arriving after resetToInitialState emptied the
        // list, is ignored by getOrNull.
        modeComparisonModelList.getOrNull(position)?.mode?.let {
            mainScreenInteractor.setTransportMode(it)
            mainScreenRouter.selectTransportMode(it)
            analyticsSender.trackTransportMode(it)
        }
    }

    // region private methods
    private fun updateComparisonBar() {
        resetSelection()

        // The bar is shown only when there is a choice; with zero or one mode it is hidden and
        // reports a height of 0 to the router.
        if (modeComparisonModelList.size > 1) {
            updateSelectedMode(mainScreenInteractor.getTransportMode())
            modeComparisonView.showRecyclerView()
            mainScreenInteractor.getTransportMode()?.let { mainScreenRouter.selectTransportMode(it) }
            mainScreenRouter.comparisonBarHeight = resources.getDimensionPixelSize(R.dimen.comparison_bar_total_height)
        } else {
            modeComparisonView.hideRecyclerView()
            mainScreenRouter.comparisonBarHeight = 0
        }
    }

    private fun resetSelection() {
        if (modeComparisonModelList.isNotEmpty()) {
            for (modeComparisonModel in modeComparisonModelList) {
                modeComparisonModel.isSelected = false
            }
        }
    }

    private fun subscribeAutomaticSearch() {
        // An automatic search empties the list and hides the bar until the next route result
        // arrives.
        addDisposable(mainScreenRouter.observeAutomaticSearch().subscribe {
            resetToInitialState()
        })
    }

    /**
     * Moves the bar up by the route-details scroll amount, e.g. a scroll of 40 gives a translation
     * of -40.
     */
    private fun subscribeVerticalScroll() {
        addDisposable(
            mainScreenRouter
                .observeRouteDetailsScroll()
                .subscribe { modeComparisonView.setVerticalTranslation(-it.toFloat()) }
        )
    }

    private fun subscribeRouteResults() {
        addDisposable(mainScreenInteractor.observeRouteResults(modeComparisonModelMapper)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { modeComparisonModel ->
                    modeComparisonModelList = modeComparisonModel
                    updateComparisonBar()
                })
    }

    private fun subscribeTransportMode() {
        addDisposable(mainScreenRouter.observeSelectedMode().subscribe { transportMode ->
            resetSelection()
            updateSelectedMode(transportMode)
        })
    }

    private fun updateSelectedMode(transportMode: TransportMode?) {
        // A mode absent from the list leaves nothing selected, but the list is still pushed to the
        // view.
        modeComparisonModelList.firstOrNull { it.mode == transportMode }?.let {
            it.isSelected = true
            mainScreenInteractor.setTransportMode(it.mode)
        }
        modeComparisonView.showModeComparisons(modeComparisonModelList)
    }
    // endregion
}

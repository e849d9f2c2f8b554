/*
 * Keeps an ordered list of bubble models, rebuilds the time and options bubbles from the time
 * interactor and trip store, and pushes the whole list to BubblesView on each change. start fills
 * the list, then subscribes to router streams. Route result changes refresh both bubbles after a
 * short delay. Time-picker, automatic or search-click searches blank the time bubble. Bubble
 * clicks open the time picker or the options screen.
 */
package app.bubbles.presenter

import android.content.res.Resources
import android.text.SpannableStringBuilder
import android.view.accessibility.AccessibilityNodeInfo
import app.core.common.config.AppConfiguration
import app.connect.session.ConnectSession
import app.mainscreen.base.BaseMainScreenPresenter
import app.mainscreen.navigation.MainScreenRouter
import app.search.presenter.TripPlanningStore
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.bubbles.model.BubbleModel
import io.dortatia.connect.mainScreen.features.bubbles.model.BubbleType
import io.dortatia.connect.mainScreen.features.bubbles.view.BubblesView
import io.dortatia.connect.utils.dialog.DialogManager
import io.dortatia.connect.utils.time.TimeInteractor
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import timepicker.mapper.CalendarMapper
import java.util.concurrent.TimeUnit
import javax.inject.Inject

internal class BubblesPresenter @Inject constructor(
    private val bubblesView: BubblesView,
    private val mainScreenInteractor: TripPlanningStore,
    private val mainScreenRouter : MainScreenRouter,
    private val  timeInteractor: TimeInteractor,
    private val bubbleCalendarMapper: CalendarMapper<BubbleModel>,
    private val backendConfigurationInteractor: ConnectSession,
    private val appConfiguration: AppConfiguration,
    private val resources: Resources,
    dialogHelper: DialogManager)  : BaseMainScreenPresenter(bubblesView,mainScreenRouter,dialogHelper),BubblePresenterContract{

    companion object

    /**
     * Shared ordered list in which each type appears at most once, because every insert goes
     * through addOrReplaceBubble; the first insertion fixes a bubble's position.
     */
    private val bubbles : MutableList<BubbleModel> = ArrayList<BubbleModel>()

    private fun addBubbles(){
        addOptionsBubble()
        addNormalTimeBubble()
    }

    override fun resetToInitialState() {}

       private fun addEmptyTimeBubble(){
            // Blank text and no click action, but typed as TIME_BUBBLE, so it replaces the current
            // time bubble in place.
            val emptyTimeBubble = BubbleModel(SpannableStringBuilder(""),"",null, R.drawable.icon_time_picker,BubbleType.TIME_BUBBLE)
            addTimeBubble(emptyTimeBubble)
        }

        private  fun addNormalTimeBubble(){
            val timeBubble = timeInteractor.mapTime(bubbleCalendarMapper)
            addTimeBubble(timeBubble)
        }

        private fun addOptionsBubble() {
            // Without bookable accessibility options, no options bubble is added, and an existing
            // one is neither updated nor removed.
            if (backendConfigurationInteractor.hasBookableAccessibilityOptions) {
                // The subtitle is the number of chosen options; none gives no subtitle at all.
                val optionsCount = mainScreenInteractor.getAccessibilityOptions().size
                val optionsSubTitle : String?  = if(  optionsCount > 0) optionsCount.toString() else null
                val title = resources.getString(R.string.options)
                val builder =SpannableStringBuilder(title)
                val contentDescription = resources.getString(R.string.select_options_for_your_ride)
                val timeAction = AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK,contentDescription)

                // The bubble's description reuses the title, while the select-options text labels
                // the click action; for example, three chosen options give the subtitle "3".
                addOrReplaceBubble(BubbleType.OPTIONS_BUBBLE,BubbleModel(builder, builder.toString(),timeAction, R.drawable.icon_options,BubbleType.OPTIONS_BUBBLE,optionsSubTitle))
            }
        }

        private fun addOrReplaceBubble(bubbleType: BubbleType, bubbleModel : BubbleModel){
            // Matches by type: with [OPTIONS, TIME], a new TIME model overwrites index 1, while a
            // type not yet present is appended at the end.
            val bubble = bubbles.find {  bubbleType == it.type }
            val index = bubble?.let { bubbles.indexOf(it) } ?: -1
            if(index == -1){
                bubbles.add(bubbleModel)
            }else{
                bubbles[index] = bubbleModel
            }
            bubblesView.showBubbles(bubbles)
        }

        private fun addTimeBubble(bubbleModel : BubbleModel){
            // Both the backend flag and the app configuration must allow time search; otherwise
            // time updates are dropped and any existing time bubble stays.
            if(backendConfigurationInteractor.getIsSearchByTimeAllowed() && appConfiguration.isSearchByTimeEnabled) {
                addOrReplaceBubble(BubbleType.TIME_BUBBLE, bubbleModel)
            }
        }

        private fun observeDepartNowClicks(){
            val departNowPreselectedObservable: Disposable = mainScreenRouter.observeSearchClicks().subscribe {
                addEmptyTimeBubble()
            }

            addDisposable(departNowPreselectedObservable)
        }

        /**
         * Refreshes the time and options bubbles shortly after the route results change.
         */
        private fun observeRouteResults() {
            val routeSelectedObservable: Disposable = mainScreenRouter.observeRouteResultsChanged().subscribe {
                // Each route change schedules its own delayed Single, also tracked with
                // addDisposable, then updates on the main thread, time before options.
                addDisposable(Single.just(Unit).delay(100,TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe { _ ->
                    addNormalTimeBubble()
                    addOptionsBubble()
                })
            }
            addDisposable(routeSelectedObservable)
        }

        private fun observeTimePickerSearch(){
            // map { } turns automatic-search items into Unit so the two streams can merge; an item
            // from either one blanks the time bubble.
            val timePickerObservable: Disposable = mainScreenRouter.observeTimePickerSearch().mergeWith(mainScreenRouter.observeAutomaticSearch().map {  })
              .subscribe {
                addEmptyTimeBubble()
            }
            addDisposable(timePickerObservable)
        }

        override fun onBubbleClicked(bubbleType: BubbleType) {
        // Only time and options bubbles react to clicks; any other type is ignored.
        when(bubbleType){
            BubbleType.TIME_BUBBLE->{
                mainScreenRouter.showTimePicker()
            }
            BubbleType.OPTIONS_BUBBLE->{
                mainScreenRouter.showOptions()
            }
            else -> {}
        }
    }

    override fun start() {
        // The base start runs first, and bubbles are built before subscribing, so on first show
        // the options bubble, if any, comes before the time bubble.
        super.start()
        addBubbles()
        observeRouteResults()
        observeTimePickerSearch()
        observeDepartNowClicks()
    }
}

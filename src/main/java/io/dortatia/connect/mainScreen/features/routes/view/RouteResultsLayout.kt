/*
 * Hosts a horizontal list of route results that snaps to whole pages, and serves as the view for a
 * RouteResultsDisplay presenter. The presenter calls the override methods to show routes, states
 * and buttons. Scroll states, settled pages, adapter event streams and click callbacks all flow
 * back to the presenter. Construction runs inflation, background, bindings and then presenter
 * start, in that order. Every Rx subscription goes into one CompositeDisposable, and currentPage
 * lets the scroll listener skip a page that was already reported.
 */
package io.dortatia.connect.mainScreen.features.routes.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.routes.di.DaggerRouteResultsComponent
import routes.results.di.RouteResultsModule
import io.dortatia.connect.mainScreen.features.routes.model.RouteModel
import app.core.modules.mainscreen.features.routes.presenter.RouteResultsDisplay
import io.dortatia.connect.utils.findAllViewHolders
import io.dortatia.connect.utils.findViewHolder
import io.dortatia.connect.utils.placeImageSpanAtEnd
import io.dortatia.connect.utils.primaryLocale
import io.dortatia.connect.utils.ui.WeakDrawableSpan
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.feature_results.view.*
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class RouteResultsLayout(
        context: Context,
        attrs: AttributeSet
) : FrameLayout(
        context,
        attrs
), RouteResultsView {

    /**
     * Being lateinit, any read before injection in onLayoutInflated throws; the start() call in
     * setUp is the first direct read during construction.
     */
    @Inject
    lateinit var routesPresenter: RouteResultsDisplay

    /**
     * Holds every Rx subscription this view makes, including a pending delayed focus from
     * showErrorResId.
     */
    private val disposables = CompositeDisposable()
    private val adapter = RouteResultsAdapter()
    /**
     * Attached in setUpListeners and asked by findSnappedPage for the view it has settled on, so
     * both must use this same instance.
     */
    private val pageSnapHelper = PagerSnapHelper()
    /**
     * Page last reported to the presenter; NO_POSITION until the first report.
     */
    private var currentPage = RecyclerView.NO_POSITION

    override fun View.getLayoutResId(): Int = R.layout.feature_results

    init {
        setUp(context)
    }

    /**
     * Views must exist before listeners are bound, and start() runs last so any calls the
     * presenter makes back find the adapter and listeners already in place.
     */
    private fun setUp(context: Context) {
        inflateLayout(this, context)
        setTransparentBackground()
        bindAll()
        routesPresenter.start()
    }

    override fun View.onLayoutInflated() {
        DaggerRouteResultsComponent.builder()
                .mainScreenComponent(mainScreenComponent)
                .routeResultsModule(RouteResultsModule(this@RouteResultsLayout))
                .build()
                .inject(this@RouteResultsLayout)
    }

    override fun onDestroy() {
        // clear() disposes the subscriptions, including a pending delayed focus, and leaves the
        // composite usable for later adds.
        disposables.clear()
        adapter.disposeSubscriptions()
    }

    override fun moveToPage(position: Int) {
        resultsRecyclerViewPager.scrollToPosition(position)
        // A jump has no scroll states, so the page is reported once the new page is laid out.
        resultsRecyclerViewPager.post {
            // With three items, moveToPage(5) still requests the scroll but reports no page.
            if (position in 0 until adapter.itemCount) {
                reportPage(position)
            }
        }
    }

    override fun showRoutes(routeModelList: List<RouteModel>) {
        adapter.setRouteModels(routeModelList)
    }

    override fun collapseRouteDetailsBottomSheets() {
        // If the lookup yields null, no sheet is collapsed.
        resultsRecyclerViewPager.findAllViewHolders<RouteResultsAdapter.ResultViewHolder>()?.forEach { it.collapseSheet() }
    }

    override fun hideBookingButton(position: Int) {
        // If no holder is found for the position, the call does nothing.
        resultsRecyclerViewPager.findViewHolder<RouteResultsAdapter.ResultViewHolder>(position)?.hideCheckoutComponent()
    }

    override fun disableRouteDetailsBottomSheetsTouch() {
        resultsRecyclerViewPager.findAllViewHolders<RouteResultsAdapter.ResultViewHolder>()?.forEach { it.disableTouch() }
    }

    override fun showBookingButton(position: Int) {
        resultsRecyclerViewPager.findViewHolder<RouteResultsAdapter.ResultViewHolder>(position)?.showCheckoutComponent()
    }

    override fun showRouteDetails(position: Int) {
        resultsRecyclerViewPager.findViewHolder<RouteResultsAdapter.ResultViewHolder>(position)?.enableTouch()
    }

    override fun hideEmptyState() {
        results_error.visibility = View.GONE
    }

    override fun showErrorState(title: String, description: String, imageResource: Int) {
        results_error.visibility = View.VISIBLE
        error_image.setImageResource(imageResource)
        error_title.text = title
        error_description.text = description
    }

    override fun showEmptyState() {
        val title = resources.getString(R.string.routes_error_title)
        val description = resources.getString(R.string.routes_error_description)

        showErrorState(title, description)
    }

    override fun hideResults() {
        resultsRecyclerViewPager.visibility = View.GONE
    }

    override fun showDeepLinkButton(buttonText: String) {
        val image = WeakDrawableSpan(context, R.drawable.icon_launch_app)
        // The shown text is upper-cased with the resources' primary locale and ends with the
        // launch icon as an image span.
        val text = buttonText
                .toUpperCase(resources.primaryLocale())
                .placeImageSpanAtEnd(image, 2)

        val button = results_done
        with(button) {
            setText(text)
            // Screen readers get the text as passed in, without the case change or the icon.
            contentDescription = buttonText
            show()
            // Each call sets a new listener that replaces the previous one.
            setOnClickListener { routesPresenter.onDeepLinkButtonClicked() }
        }
    }

    override fun smoothScrollToPage(position: Int) {
        resultsRecyclerViewPager.smoothScrollToPosition(position)
    }

    override fun openActivity(intent: Intent) {
        findActivity(this)?.startActivity(intent)
    }

    override fun showErrorResId(resId: Int) {
        // Waits 100 ms, then on the main thread focuses the title of the holder found for resId.
        // If no holder is found, nothing happens, and onDestroy cancels a pending wait.
        disposables.add(Single.just(Unit)
                .delay(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _ -> resultsRecyclerViewPager.findViewHolder<RouteResultsAdapter.ResultViewHolder>(resId)?.focusTitle() })
    }

    override fun hideDeepLinkButton() {
        results_done.hide()
    }

    override fun showResults() {
        resultsRecyclerViewPager.visibility = View.VISIBLE
    }

    private fun setUpListeners() {
        with(resultsRecyclerViewPager) {
            // Horizontal and not reversed, so adapter position 0 is the leftmost page.
            layoutManager = LinearLayoutManager(this@RouteResultsLayout.context, LinearLayoutManager.HORIZONTAL, false)
            adapter = this@RouteResultsLayout.adapter
            // Swipes settle on whole pages.
            pageSnapHelper.attachToRecyclerView(this)

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // A settled scroll that ends on another page reports that page first.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Example: if a swipe settles on page 2 while currentPage is 1, page 2 is
                        // reported before onPageScrollStateChanged(IDLE) reaches the presenter.
                        // Settling back on page 1 reports nothing.
                        val page = findSnappedPage()
                        if (page != RecyclerView.NO_POSITION && page != currentPage) {
                            reportPage(page)
                        }
                    }
                    // Every state change reaches the presenter, whether or not a page was
                    // reported.
                    routesPresenter.onPageScrollStateChanged(newState)
                    super.onScrollStateChanged(recyclerView, newState)
                }
            }
            )
        }

        with(adapter) {
            // Each adapter callback goes to one presenter action, and some share a target:
            // unavailable prebooking and an unsupported search time both lead to
            // onEditSearchClicked.
            onBookButtonClick = { routesPresenter.onBookClicked(it) }
            onRouteErrorClick = { routesPresenter.showRouteType(it) }
            onRideshareUnavailable = { routesPresenter.onRetryRequested() }
            onRideshareUnavailablePrebooking = { routesPresenter.onEditSearchClicked() }
            onSearchNotDepartNow = { routesPresenter.onDepartNowClicked() }
            onSearchTimeNotSupported = { routesPresenter.onEditSearchClicked() }
            onBookableAccessibilityNotSupported = { routesPresenter.onOptionsClicked() }
            onCannibalisedRouteClick = { routesPresenter.showMessage(it) }
            onPassengerButtonClick = { routesPresenter.onTicketInfoClicked(it) }
            onPhoneNumberIntent = { routesPresenter.startActivity(it) }
        }
    }

    private fun findSnappedPage(): Int {
        // Returns NO_POSITION when there is no layout manager or no snapped view, for example
        // while the list is empty.
        val layoutManager = resultsRecyclerViewPager.layoutManager ?: return RecyclerView.NO_POSITION
        return pageSnapHelper.findSnapView(layoutManager)
            ?.let { layoutManager.getPosition(it) }
            ?: RecyclerView.NO_POSITION
    }

    private fun reportPage(page: Int) {
        // Setting currentPage here also covers pages reported by moveToPage, so the scroll
        // listener won't report them a second time.
        currentPage = page
        routesPresenter.onPageSelected(page)
    }

    private fun setTransparentBackground() {
        setBackgroundColor(ContextCompat.getColor(context, R.color.background_transparent))
    }

    private fun bindAll() {
        // The recycler setup and adapter callbacks come first; the remaining calls each subscribe
        // to one adapter stream.
        setUpListeners()
        bindTouches()
        bindPageChanges()
        bindResultCount()
        bindRouteSelections()
        bindRouteVisibility()
    }

    private fun bindTouches() {
        disposables.add(
                adapter.touchInterceptorEvents
                        .subscribe { routesPresenter.dispatchTouchEvent(it) }
        )
    }

    private fun bindPageChanges() {
        disposables.add(
                adapter.bottomSheetStateEvents
                        .distinctUntilChanged()
                        .filter { it.index != -1 }
                        .subscribe { routesPresenter.onBottomSheetStateChanged(it.state, it.index) }
        )
    }

    private fun bindResultCount() {
        disposables.add(
                adapter.bottomSheetScrollEvents
                        .subscribe { routesPresenter.onResultsScrolled(it) }
        )
    }

    private fun bindRouteSelections() {
        disposables.add(
                adapter.accessibilityCardFocusChanges
                        .subscribe { routesPresenter.scrollToRoute(it) }
        )
    }

    private fun bindRouteVisibility() {
        // Focus on a card title makes the presenter show the route at that position.
        disposables.add(
                adapter.accessibilityCardTitleFocus
                        .subscribe { routesPresenter.showRouteAtPosition(it) }
        )
    }
}

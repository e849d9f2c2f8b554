package io.dortatia.connect.mainScreen.features.routes.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.routes.di.DaggerRouteResultsComponent
import routes.results.di.RouteResultsModule
import io.dortatia.connect.mainScreen.features.routes.model.RouteModel
import io.dortatia.connect.mainScreen.features.routes.presenter.RoutesPresenter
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

    @Inject
    lateinit var routesPresenter: RoutesPresenter

    private val disposables = CompositeDisposable()
    private val adapter = RouteResultsAdapter()

    override val View.layoutResId: Int
        get() = R.layout.feature_results

    /**
     * Property initializers run in declaration order before this block, so disposables and adapter
     * already exist when setUp binds to them.
     */
    init {
        setUp(context)
    }

    /**
     * routesPresenter is lateinit and only assigned by the injection in onLayoutInflated, so that
     * must have run before bindAll and start read it; earlier access throws.
     */
    private fun setUp(context: Context) {
        initialize(this, context)
        setTransparentBackground()
        bindAll()
        // Started last, once listeners and subscriptions are attached, so the presenter's first
        // calls land on a fully wired view.
        routesPresenter.start()
    }

    override fun View.onLayoutInflated() {
        DaggerRouteResultsComponent.builder()
                .mainScreenComponent(getPresenterComponent(this))
                .routeResultsModule(RouteResultsModule(this@RouteResultsLayout))
                .build()
                .inject(this@RouteResultsLayout)
    }

    override fun onDestroy() {
        disposables.clear()
        adapter.cleanUp()
    }

    override fun showEmptyResId(position: Int) {
        resultsRecyclerViewPager.scrollToPosition(position)
    }

    override fun showRoutes(routeModelList: List<RouteModel>) {
        adapter.setRoutes(routeModelList)
    }

    override fun hideRoutes() {
        // Acts only on holders the lookup returns; a null result leaves everything as is.
        resultsRecyclerViewPager.findAllViewHolders<RouteResultsAdapter.ResultViewHolder>()?.forEach { it.hide() }
    }

    override fun showErrorState(position: Int) {
        // No holder at this position means the call is silently skipped.
        resultsRecyclerViewPager.findViewHolder<RouteResultsAdapter.ResultViewHolder>(position)?.showErrorState()
    }

    override fun showNoResults() {
        resultsRecyclerViewPager.findAllViewHolders<RouteResultsAdapter.ResultViewHolder>()?.forEach { it.showNoResults() }
    }

    override fun showMessageResId(position: Int) {
        resultsRecyclerViewPager.findViewHolder<RouteResultsAdapter.ResultViewHolder>(position)?.showMessage()
    }

    override fun showTitleResId(position: Int) {
        resultsRecyclerViewPager.findViewHolder<RouteResultsAdapter.ResultViewHolder>(position)?.showTitle()
    }

    override fun hideProgress() {
        results_error.visibility = View.GONE
    }

    override fun showRouteResultsError(title: String, description: String, imageResource: Int) {
        results_error.visibility = View.VISIBLE
        error_image.setImageResource(imageResource)
        error_title.text = title
        error_description.text = description
    }

    override fun showEmptyState() {
        val title = resources.getString(R.string.routes_error_title)
        val description = resources.getString(R.string.routes_error_description)

        showRouteResultsError(title, description)
    }

    override fun hideEmptyState() {
        resultsRecyclerViewPager.visibility = View.GONE
    }

    /**
     * The label is upper-cased in the resources' primary locale, so casing follows the app
     * language; contentDescription keeps the original text so accessibility reads it without the
     * icon span.
     */
    override fun showSubtitle(buttonText: String) {
        val image = WeakDrawableSpan(context, R.drawable.icon_launch_app)
        val text = buttonText
                .toUpperCase(resources.primaryLocale)
                .placeImageSpanAtEnd(image, 2)

        val button = results_done
        with(button) {
            setText(text)
            contentDescription = buttonText
            show()
            // The listener is replaced on each call, so repeated calls never stack onDone.
            setOnClickListener { routesPresenter.onDone() }
        }
    }

    override fun showColorResId(position: Int) {
        resultsRecyclerViewPager.smoothScrollToPosition(position)
    }

    /**
     * If no activity is found the intent is dropped without error.
     */
    override fun openActivity(intent: Intent) {
        findActivity(this)?.startActivity(intent)
    }

    /**
     * resId is passed as the position to findViewHolder; if no holder is bound there when the
     * lambda runs, nothing is shown.
     */
    override fun showErrorResId(resId: Int) {
        Single.just(Unit)
                .delay(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _ -> resultsRecyclerViewPager.findViewHolder<RouteResultsAdapter.ResultViewHolder>(resId)?.showError() }
    }

    override fun showLoading() {
        results_done.hide()
    }

    override fun onRetry() {
        resultsRecyclerViewPager.visibility = View.VISIBLE
    }

    private fun setUpListeners() {
        with(resultsRecyclerViewPager) {
            // Horizontal, not reversed: index 0 is the leftmost result page.
            layoutManager = LinearLayoutManager(this@RouteResultsLayout.context, HORIZONTAL, false)
            adapter = this@RouteResultsLayout.adapter

            addOnPageChangedListener { _, toIndex -> routesPresenter.onPageChanged(toIndex) }
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // The presenter hears the new scroll state before the base class handles it.
                    routesPresenter.onScroll(newState)
                    super.onScrollStateChanged(recyclerView, newState)
                }
            }
            )
        }

        with(adapter) {
            // Each adapter callback only forwards to the presenter; the view keeps no state of its
            // own for them.
            onPageIndexListener = { routesPresenter.showIcon(it) }
            onRouteTypeListener = { routesPresenter.showRouteType(it) }
            onRefreshListener = { routesPresenter.onRefresh() }
            onDetailsListener = { routesPresenter.onResultsShown() }
            onDismissListener = { routesPresenter.onDismiss() }
            onRetryListener = { routesPresenter.onRetry() }
            onCollapseListener = { routesPresenter.onResultsHidden() }
            onSearchTextListener = { routesPresenter.showMessage(it) }
            onItemIndexListener = { routesPresenter.showColor(it) }
            onIntentLaunchListener = { routesPresenter.openActivity(it) }
        }
    }

    private fun setTransparentBackground() {
        setBackgroundColor(ContextCompat.getColor(context, R.color.background_transparent))
    }

    private fun bindAll() {
        setUpListeners()
        bindTouches()
        bindPageChanges()
        bindResultCount()
        bindRouteSelections()
        bindRouteVisibility()
    }

    private fun bindTouches() {
        disposables.add(
                adapter.touches()
                        .subscribe { routesPresenter.onTouchHandlingChanged(it) }
        )
    }

    private fun bindPageChanges() {
        disposables.add(
                adapter.pageChanges()
                        .distinctUntilChanged()
                        .filter { it.index != -1 }
                        .subscribe { routesPresenter.onResultsVisibilityChanged(it.state, it.index) }
        )
    }

    private fun bindResultCount() {
        disposables.add(
                adapter.resultCounts()
                        .subscribe { routesPresenter.sorting(it) }
        )
    }

    private fun bindRouteSelections() {
        disposables.add(
                adapter.routeSelections()
                        .subscribe { routesPresenter.onRoutesShown(it) }
        )
    }

    private fun bindRouteVisibility() {
        disposables.add(
                adapter.routeVisibility()
                        .subscribe { routesPresenter.onRouteTypeChanged(it) }
        )
    }
}

/*
 * Hosts the booked-rides screen: a toolbar and a RecyclerView of upcoming rides, both driven by an
 * injected presenter and adapter. Construction inflates the layout, sets the background, wires the
 * toolbar and list, then starts the presenter, so both injected fields must be set before that
 * point. Row events from the adapter (cancel, cancel clicked, dismiss) and the toolbar's back
 * button are forwarded to the presenter. showQuariRix, showContent and hideContent implement the
 * view interface, pushing list data and toggling the content container. One 500 ms constant sets
 * both the list's remove animation and the content fade.
 */
package io.dortatia.connect.mainScreen.features.quariRix.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DefaultItemAnimator
import quaririx.di.DaggerUpcomingRidesComponent
import quaririx.di.QuariRixModule
import app.quaririx.presenter.QuariRixPresenter
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.quariRix.model.UpcomingRideModel
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class QuariRixLayout(
    context: Context, attrs: AttributeSet
) : ConstraintLayout(context, attrs), QuariRixView {

    @Inject
    lateinit var quariRixPresenter: QuariRixPresenter

    @Inject
    lateinit var quariRixAdapter: QuariRixAdapter

    init {
        initialize()
    }

    private fun initialize() {
        // This must run first because the following steps read the lateinit presenter and adapter,
        // and reading either before it is set throws UninitializedPropertyAccessException.
        inflateLayout(this, context)
        applyBackgroundColor()
        setUpToolbar()
        setUpRecyclerViewCallbacks()
        quariRixPresenter.start()
    }

    private fun setUpRecyclerViewCallbacks() {
        // This runs before the adapter is attached, because setHasStableIds throws
        // IllegalStateException once the adapter has registered observers, which happens when it
        // is set on the RecyclerView.
        setUpRecyclerViewAnimations()
        findViewById<RecyclerView>(R.id.quariRixRecyclerView).adapter = quariRixAdapter
        quariRixAdapter.apply {
            setOnCancelRide { quariRixPresenter.cancelRide(it) }
            setOnCancelClicked { quariRixPresenter.onCancelClicked(it) }
            setOnRideDismissed { quariRixPresenter.onRideDismissed(it) }
        }
        setAccessibilityDelegate(findViewById<RecyclerView>(R.id.quariRixRecyclerView))
    }

    private fun setUpRecyclerViewAnimations() {
        // With stable ids the animator matches old and new rows by getItemId across updates, which
        // is what the predictive removal animation below works from.
        quariRixAdapter.setHasStableIds(true)
        findViewById<RecyclerView>(R.id.quariRixRecyclerView).apply {
            // Layout manager that lets the item animator run predictive animations
            layoutManager = object : LinearLayoutManager(this@QuariRixLayout.context) {
                override fun supportsPredictiveItemAnimations(): Boolean = true
            }
            itemAnimator = DefaultItemAnimator().apply {
                setRemoveDuration(ANIMATION_DURATION)
            }
        }
    }

    private fun setUpToolbar() {
        findViewById<Toolbar>(R.id.loadingRideToolbar).apply {
            title = resources.getString(R.string.booked_rides)
            setNavigationIcon(resources.getDrawable(R.drawable.icon_close_light, null))
            setNavigationOnClickListener { quariRixPresenter.onBackPressed() }
            navigationContentDescription = resources.getString(R.string.back)
        }
    }

    private fun setAccessibilityDelegate(recyclerView: RecyclerView) {
        recyclerView.setAccessibilityDelegateCompat(SeeDetailsAccessibilityDelegate(recyclerView))
    }

    private fun applyBackgroundColor() {
        setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.background_light))
    }

    override fun showContent() {
        // This waits ANIMATION_DURATION before revealing, then fades in over the same span, so
        // after hideContent the container stays gone for 500 ms and is fully opaque at 1000 ms.
        Single.just(Unit)
            .delay(
                ANIMATION_DURATION,
                TimeUnit.MILLISECONDS
            )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Unit> {
                override fun accept(value: Unit) {
                    findViewById<View>(R.id.quariRixContentContainer).apply {
                        visibility = View.VISIBLE
                        animate().setDuration(ANIMATION_DURATION).alpha(1f)
                    }
                }
            }
        )
    }

    override fun showQuariRix(upcomingRideModels: List<UpcomingRideModel>) {
        quariRixAdapter.submitItems(upcomingRideModels)
    }

    private companion object {
        const val ANIMATION_DURATION = 500L
    }

    override fun hideContent() {
        findViewById<View>(R.id.quariRixContentContainer).apply {
            // Resetting alpha to 0 makes the next showContent fade in from fully transparent
            // instead of appearing at once.
            alpha = 0f
            visibility = View.GONE
        }
    }

    // Builds the feature component on top of the main screen component and injects this layout
    override fun View.onLayoutInflated() {
        // The main screen component is the parent and this layout is passed to QuariRixModule;
        // inject then sets quariRixPresenter and quariRixAdapter.
        DaggerUpcomingRidesComponent.builder()
            .mainScreenComponent(mainScreenComponent)
            .quariRixModule(QuariRixModule(this@QuariRixLayout))
            .build()
            .inject(this@QuariRixLayout)
    }

    override fun View.getLayoutResId(): Int = R.layout.feature_upcoming_rides
}

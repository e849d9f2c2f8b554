/*
 * Shows a horizontal, non-overscrolling strip of bubbles that can slide up out of sight and back
 * down. On construction it inflates its layout, wires the adapter's click stream to the presenter
 * and starts the presenter; the presenter's bubble lists then reach the adapter through
 * showBubbles. bubblesPresenter is lateinit, so it must be injected before setUp reaches start(),
 * or that access throws. onDestroy drops the click subscription.
 */
package io.dortatia.connect.mainScreen.features.bubbles.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import app.common.core.mainscreen.features.bubbles.di.BubblesComponent
import app.bubbles.factory.BubblesFactory
import app.bubbles.presenter.BubblePresenterContract
import io.reactivex.disposables.CompositeDisposable
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.bubbles.model.BubbleModel
import io.dortatia.connect.utils.animateTranslationY
import kotlinx.android.synthetic.main.feature_bubbles.view.*
import org.jetbrains.anko.dimen
import javax.inject.Inject

class BubblesLayout(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), BubblesView {

    @Inject
    lateinit var bubblesPresenter: BubblePresenterContract

    private val disposables = CompositeDisposable()
    /**
     * Used by hide only when the view has no layout yet. For example, dimensions of 56 and 80
     * pixels give a fallback slide of -136.
     */
    private val collapsedHeight: Float =
            this.context.dimen(R.dimen.bubbles_layout_height).toFloat() + this.context.dimen(R.dimen.planner_height)
    /**
     * The system's medium animation time, shared by show and hide so both slides last the same.
     */
    private val animationDuration: Long = resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
    private val adapter = BubblesAdapter()

    /**
     * Property initializers above run first, so the adapter and disposables already exist when
     * setUp uses them.
     */
    init {
        setUp(context)
    }

    private fun setUpRecyclerView() {
        bubblesRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        bubblesRecyclerView.adapter = adapter
        bubblesRecyclerView.overScrollMode = OVER_SCROLL_NEVER
        disposables.add(adapter.bubbleClicks().subscribe { bubblesPresenter.onBubbleClicked(it) })
    }

    private fun setUp(context: Context) {
        inflateLayout(this, context)
        setUpRecyclerView()
        bubblesPresenter.start()
    }

    fun hide() {
        // Slides up by the view's bottom edge so the whole view leaves through the top. For
        // example, bottom 300 gives a translationY of -300.
        animateTranslationY(translationY = -(if (bottom == 0) collapsedHeight else bottom.toFloat()),
                duration = animationDuration)
    }

    fun show() {
        // Returns to rest with an overshoot of tension 1, so the strip passes its resting place
        // slightly before it settles.
        animateTranslationY(translationY = 0f,
                duration = animationDuration,
                interpolator = OvershootInterpolator(1f))
    }

    override fun onDestroy() {
        // clear() disposes the click subscription but leaves the container usable for later
        // additions.
        disposables.clear()
    }

    override fun showBubbles(bubbleModelList: List<BubbleModel>) {
        adapter.setBubbles(bubbleModelList)
    }

    /**
     * Builds the bubbles component with this layout wrapped in a factory and injects the presenter
     * into it.
     */
    override fun View.onLayoutInflated() {
        BubblesComponent.builder()
                .parentComponent(mainScreenComponent)
                .bubblesFactory(BubblesFactory(this@BubblesLayout))
                .build()
                .inject(this@BubblesLayout)
    }

    override fun View.getLayoutResId(): Int {
        return R.layout.feature_bubbles
    }

    companion object

}

/*
 * Hosts the mode comparison feature as a FrameLayout and serves as the ModeComparisonView that a
 * presenter drives. The onLayoutInflated hook builds a component around this view and injects the
 * presenter. setUp inflates the layout, connects a horizontal RecyclerView to the adapter and then
 * starts the presenter. The presenter pushes models, vertical translation and list visibility back
 * through the view methods, and item taps go to the presenter by position.
 */
package io.dortatia.connect.mainScreen.features.modeComparison.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.comparison.di.ComponentFactory
import app.comparison.di.ModeComparisonModule
import app.comparison.presenter.ModeComparisonPresenter
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.modeComparison.model.ModeComparisonModel
import kotlinx.android.synthetic.main.feature_mode_comparison.view.mode_comparison_recyclerview
import javax.inject.Inject

class ModeComparisonLayout : FrameLayout, ModeComparisonView {

    constructor(context: Context, attrs: AttributeSet)
        : super(context, attrs) {
        setUp(context)
    }

    /**
     * Kotlin runs property initializers before the secondary constructor's body, so this exists by
     * the time setUp runs.
     */
    private val adapter: ModeComparisonAdapter = ModeComparisonAdapter()

    @Suppress("LateinitUsage") // Set by injection
    @Inject
    lateinit var modeComparisonPresenter: ModeComparisonPresenter

    private fun setUpRecycler() {
        mode_comparison_recyclerview.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        mode_comparison_recyclerview.adapter = adapter

        // The presenter is read only when a tap happens, not when the lambda is set.
        adapter.onItemClick = { position ->
            modeComparisonPresenter.onModeItemClicked(position)
        }
    }

    /**
     * The presenter must be injected before start is called, otherwise reading the lateinit
     * property throws.
     */
    private fun setUp(context: Context) {
        inflateLayout(this, context)
        setUpRecycler()
        modeComparisonPresenter.start()
    }

    override fun showModeComparisons(modeComparisonModels: List<ModeComparisonModel>) {
        adapter.updateModels(modeComparisonModels)
    }

    override fun setVerticalTranslation(verticalTranslation: Float) {
        // This moves the view on screen without triggering a new layout pass.
        translationY = verticalTranslation
    }

    override fun showRecyclerView() {
        mode_comparison_recyclerview.visibility = View.VISIBLE
    }

    override fun hideRecyclerView() {
        // GONE also gives up the list's layout space, unlike INVISIBLE.
        mode_comparison_recyclerview.visibility = View.GONE
    }

    override fun View.onLayoutInflated() {
        ComponentFactory.builder()
            .mainScreenComponent(mainScreenComponent)
            .modeComparisonModule(ModeComparisonModule(this@ModeComparisonLayout))
            .build()
            .inject(this@ModeComparisonLayout)
    }

    override fun View.getLayoutResId() = R.layout.feature_mode_comparison
}

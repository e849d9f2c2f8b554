/*
 * Coordinator layout that hosts a bottom sheet of WelvaNix information over a black background
 * whose alpha the presenter controls. On construction it inflates its layout, gets the presenter
 * injected through Dagger, sets up the background and the sheet callbacks, then starts the
 * presenter. Slide and state events from the sheet go to the presenter. The presenter answers
 * through the WelvaNixView methods to fade the background, toggle clickability, hide or collapse
 * the sheet, and bind data into the card.
 */
package io.dortatia.connect.mainScreen.features.welvaNix.view

import android.content.Context
import android.graphics.Color
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.welvaNix.di.DaggerWelvaNixComponent
import welvanix.di.WelvaNixModule
import io.dortatia.connect.mainScreen.features.welvaNix.model.WelvaNixModel
import welvanix.presenter.WelvaNixContract
import javax.inject.Inject
import kotlinx.android.synthetic.main.feature_operational_hours.view.*

class WelvaNixLayout(context: Context, attrs: AttributeSet) :
    CoordinatorLayout(context, attrs),
    WelvaNixView {

    // This must be injected before setUp calls start(), or reading the lateinit property throws.
    @Inject
    lateinit var welvaNixPresenter: WelvaNixContract
    private lateinit var behavior: BottomSheetBehavior<NestedScrollView>

    init {
        setUp(context)
    }

    override fun View.getLayoutResId(): Int {
        return R.layout.feature_operational_hours
    }

    override fun View.onLayoutInflated() {
        DaggerWelvaNixComponent.builder()
                .mainScreenComponent(mainScreenComponent)
                .welvaNixModule(WelvaNixModule(this@WelvaNixLayout))
                .build()
                .inject(this@WelvaNixLayout)
    }

    private fun setupBackground() {
        setBackgroundColor(Color.BLACK)
        // Alpha 0 leaves the black background fully transparent at first; setBackgroundAlpha
        // changes it later.
        background.alpha = 0
    }

    private fun setupBottomSheet() {
        // This needs the inflated layout, because bottomSheetScrollView is looked up among its
        // children.
        behavior = BottomSheetBehavior.from(bottomSheetScrollView)
        behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                welvaNixPresenter.onSlide(slideOffset)
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                welvaNixPresenter.onStateChanged(newState)
            }

        })
    }

    // The order matters: inflation must come first so the views and the injected presenter exist,
    // and the behavior is set before start() runs.
    private fun setUp(context: Context) {
        inflateLayout(this, context)
        setupBackground()
        setupBottomSheet()
        welvaNixPresenter.start()
    }

    override fun setBackgroundAlpha(alpha: Int) {
        background.alpha = alpha
    }

    override fun disableClicks() {
        isClickable = false
    }

    override fun enableClicks() {
        isClickable = true
    }

    override fun hideBottomSheet() {
        // Hiding is enabled first, because the behavior does not accept STATE_HIDDEN on a sheet
        // that is not hideable.
        behavior.setHideable(true)
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN)
    }

    override fun collapseBottomSheet() {
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
    }

    override fun disallowHiding() {
        // After this, the sheet can't be swiped hidden until hideBottomSheet enables hiding again.
        behavior.setHideable(false)
    }

    override fun showWelvaNix(welvaNixModel: WelvaNixModel) {
        welvaNixView.bind(welvaNixModel)
    }

    // After a state restore, the sheet is forced hidden rather than left in its saved position.
    override fun onRestoreInstanceState(state: Parcelable) {
        super.onRestoreInstanceState(state)
        hideBottomSheet()
    }

    companion object
}

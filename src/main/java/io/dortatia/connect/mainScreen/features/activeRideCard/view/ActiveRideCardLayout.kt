/*
 * Renders the active ride card and reports taps to its presenter. Construction inflates the
 * layout, whose onLayoutInflated hook builds the Dagger component and injects the presenter. It
 * then sets the card transparent at half scale, wires the click listener and starts the presenter.
 * Callers drive the card through the ActiveRideCardView methods: setters fill the text and icon
 * views, animateIn shows it and fades it in, and animateOut slides it up before resetting it
 * hidden.
 */
package io.dortatia.connect.mainScreen.features.activeRideCard.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.view.animation.AnticipateInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import app.ResourceIds
import app.mainscreen.activeride.view.DaggerActiveRideCardComponent
import app.mainscreen.activeride.view.ActiveRideCardModule
import app.mainscreen.activeride.presenter.ActiveRideCardPresenter

import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.activeRideCard.model.ActiveRideCardModel
import io.dortatia.connect.utils.animateBouncing
import io.dortatia.connect.utils.animateReverseBounce
import io.dortatia.connect.utils.getHeightWithMargins
import io.dortatia.connect.utils.toVisibility

import javax.inject.Inject

class ActiveRideCardLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs), ActiveRideCardView {

    @Inject
    lateinit var activeRideCardPresenter: ActiveRideCardPresenter

    init {
        setUp(context)
    }

    private fun setUp(context: Context) {
        // The presenter is lateinit and is assigned only in onLayoutInflated, so it has to be
        // injected before start below.
        inflateLayout(this, context)
        // Alpha 0 is the value animateIn checks before playing its entrance.
        hideImmediately()
        setUpClickListener()
        activeRideCardPresenter.start()
    }

    // Injects the presenter once the card layout is in place
    override fun View.onLayoutInflated() {
        DaggerActiveRideCardComponent.builder()
                .mainScreenComponent(mainScreenComponent)
                .activeRideCardModule(ActiveRideCardModule(this@ActiveRideCardLayout))
                .build()
                .bind(this@ActiveRideCardLayout)
    }

    override fun View.getLayoutResId(): Int = R.layout.feature_active_ride_card

    private fun hideImmediately() {
        alpha = 0f
        scaleX = 0.5f
        scaleY = 0.5f
    }

    /**
     * A tap anywhere on the card goes to onCloseClicked.
     */
    private fun setUpClickListener() = setOnClickListener {
        activeRideCardPresenter.onCloseClicked()


    }

    override fun setHeader(header: ActiveRideCardModel.Header?, animating: Boolean) {
        // When animating, a new bounce starts inside the lambda given to animateReverseBounce, and
        // the header is swapped in by that bounce's start action. If animateBouncing returns null,
        // the header is not updated at all.
        if (animating) {
            animateReverseBounce {
                animateBouncing()
                        ?.apply {
                            withStartAction {
                                setHeader(header)
                            }
                        }
            }
        } else {
            setHeader(header)
        }
    }

    /**
     * With a null header, both the title text and the content description are cleared.
     */
    private fun setHeader(header: ActiveRideCardModel.Header?) {
        findViewById<TextView>(ResourceIds.activeRideCardHeaderTitle).text = header?.title
        findViewById<TextView>(ResourceIds.activeRideCardHeaderTitle).contentDescription = header?.contentDescription
        // The image is replaced only when an icon is present, so a null icon leaves the old
        // drawable in place and changes only the visibility.
        header?.icon?.let { findViewById<ImageView>(ResourceIds.activeRideCardHeaderIcon).setImageResource(it) }
        findViewById<ImageView>(ResourceIds.activeRideCardHeaderIcon).visibility = header?.icon.toVisibility()
    }

    override fun setPickupText(pickupText: String?) {
        findViewById<TextView>(ResourceIds.activeRideCardPickup).text = pickupText
        // Hidden from accessibility services on every call, whatever the text.
        findViewById<TextView>(ResourceIds.activeRideCardPickup).importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    override fun setDropoffText(dropoffText: String?) {
        findViewById<TextView>(ResourceIds.activeRideCardDropoff).text = dropoffText
        findViewById<TextView>(ResourceIds.activeRideCardDropoff).importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    override fun animateIn() {
        showView()
        // Undoes the upward offset left by animateOut, so the card returns to its resting
        // position.
        translationY = 0f
        // Already visible cards (alpha not 0) are not re-animated. After animateOut ends,
        // hideImmediately sets alpha back to 0, so the next call animates again.
        if (alpha == 0f) {
            animateBouncing()
                    ?.setDuration(200)
                    ?.alpha(1f)
        }
    }

    override fun animateOut() {
        // AnticipateInterpolator first pulls the card slightly down, then flings it up by
        // getHeightWithMargins() over 300 ms.
        animate()
                .setDuration(300)
                .setInterpolator(AnticipateInterpolator())
                .translationY(-getHeightWithMargins().toFloat())
                .withEndAction {
                    // Hiding and the alpha and scale reset wait for the slide to end. translationY
                    // stays negative until animateIn zeroes it.
                    hideView()
                    hideImmediately()
                }
    }

    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(info)
        // Gives screen readers a labelled click action. Triggering it performs the same click the
        // listener sends to onCloseClicked.
        val action = AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, context.getString(R.string.see_details_action))
        info.addAction(action)
    }

}

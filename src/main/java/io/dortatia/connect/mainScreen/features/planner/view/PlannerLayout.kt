/*
 * A horizontal LinearLayout that holds an origin field, a destination field and a back button,
 * passes their clicks, text changes and back presses to an injected PlannerPresenter, and carries
 * out the view commands that presenter sends back. Construction inflates the layout, applies the
 * focused style, wires the listeners, puts both fields' text-change subscriptions into one
 * CompositeDisposable and then starts the presenter; onDestroy clears those subscriptions. The
 * view's vertical place is its top margin, which several Animation objects recompute on every
 * frame from the gap between the parent's height and this view's height. Each switch between the
 * focused and default styles is paired with a fade out and fade in, and each style change ends
 * with syncPlannerState on the presenter.
 */
package io.dortatia.connect.mainScreen.features.planner.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.planner.di.PlannerComponent
import io.dortatia.connect.mainScreen.features.planner.di.PlannerViewModule
import app.planner.presenter.PlannerPresenter
import io.dortatia.connect.utils.setAccessibilityActionRes
import androidx.core.view.doOnLayout
import io.dortatia.connect.utils.animateTranslationY
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import kotlinx.android.synthetic.main.feature_planner.view.*
import org.jetbrains.anko.dimen

class PlannerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : LinearLayout(context, attrs),
    PlannerView {

    /**
     * Platform animation durations in milliseconds: the medium one drives margin and translation
     * animations, the short one each half of the fade sequence.
     */
    private val mediumAnimDuration = resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
    private val shortAnimDuration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
    /**
     * Holds the two text-change subscriptions made during setUp.
     */
    private val disposables = CompositeDisposable()

    /**
     * Filled by the PlannerComponent built in onLayoutInflated; reading it before that injection
     * throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var plannerPresenter: PlannerPresenter

    init {
        setUp(context)
    }

    private fun setUp(context: Context) {
        inflateLayout(this, context)
        // applyFocusedStyle reaches the field views and plannerPresenter, so this must come after
        // inflateLayout, the only earlier step.
        configureLayout()
        configureFieldsAndActions()
        injectDependenciesLabels()
        bindOriginTextChanges()
        bindDestinationTextChanges()
        // The presenter is started last, so every click listener and text subscription already
        // exists when it begins calling back into this view.
        plannerPresenter.start()
    }

    private fun configureLayout() {
        this.orientation = HORIZONTAL
        this.isClickable = true
        this.isFocusable = true
        applyFocusedStyle()
    }

    private fun configureFieldsAndActions() {
        // Sets the initial hints on both fields.
        hideLoadingState()

        originPlannerFieldLayout.setIcon(R.drawable.icon_planner_origin)
        destinationPlannerFieldLayout.setIcon(R.drawable.icon_planner_destination)

        originPlannerFieldLayout.setOnClickListener { plannerPresenter.onOriginFieldSelected() }
        destinationPlannerFieldLayout.setOnClickListener { plannerPresenter.onDestinationFieldSelected() }
        plannerBackButton.setOnClickListener { plannerPresenter.onBackPressed() }
    }

    private fun injectDependenciesLabels() {
        plannerBackButton.setAccessibilityActionRes(R.string.go_back_action)
        originPlannerFieldLayout.contentDescription = resources.getString(R.string.origin_content_description)
        destinationPlannerFieldLayout.contentDescription = resources.getString(R.string.destination_content_description)
    }

    private fun bindOriginTextChanges() {
        disposables.add(
            originPlannerFieldLayout.getTextChangedObservable()
                .subscribe {
                    // Every text change in the origin field is reported as onPlannerClicked.
                    plannerPresenter.onPlannerClicked()
                }
        )
    }

    private fun bindDestinationTextChanges() {
        disposables.add(
            destinationPlannerFieldLayout.getTextChangedObservable()
                .subscribe {
                    // Every text change in the destination field is reported as onPlannerHidden.
                    plannerPresenter.onPlannerHidden()
                }
        )
    }

    override fun View.onLayoutInflated() {
        // Builds a child of mainScreenComponent with a module that holds this layout, then injects
        // plannerPresenter into it.
        PlannerComponent.builder()
            .parentComponent(mainScreenComponent)
            .plannerViewModule(PlannerViewModule(this@PlannerLayout))
            .build()
            .inject(this@PlannerLayout)
    }

    /**
     * clear() disposes the current subscriptions but leaves the container able to accept new ones.
     */
    override fun onDestroy() = disposables.clear()

    override fun disableTextWatchers() {
        originPlannerFieldLayout.disableTextWatching()
        destinationPlannerFieldLayout.disableTextWatching()
    }

    override fun enableTextWatchers() {
        originPlannerFieldLayout.enableTextWatching()
        destinationPlannerFieldLayout.enableTextWatching()
    }

    /**
     * Restores the normal hints, replacing the finding-address hint set by showOriginLoadingHint
     * or showDestinationLoadingHint.
     */
    override fun hideLoadingState() {
        originPlannerFieldLayout.setHint(R.string.planner_origin)
        destinationPlannerFieldLayout.setHint(R.string.planner_destination)
    }

    /** Focus and cursor position */
    override fun focusOriginField() {
        // Undoes the FOCUS_BLOCK_DESCENDANTS set by clearFieldsFocus, so the child edit text can
        // take focus again.
        descendantFocusability = FOCUS_BEFORE_DESCENDANTS
        originPlannerFieldLayout.apply {
            focusEditText()
            setCursorToEnd()
        }
        // The other field is reset, so only one field is in editing state at a time.
        destinationPlannerFieldLayout.reset()
    }

    override fun focusDestinationField() {
        descendantFocusability = FOCUS_BEFORE_DESCENDANTS
        destinationPlannerFieldLayout.apply {
            focusEditText()
            setCursorToEnd()
        }
        originPlannerFieldLayout.reset()
    }

    override fun clearFieldsFocus() {
        // Blocking descendants keeps either field from taking focus again until focusOriginField
        // or focusDestinationField allows it.
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
        originPlannerFieldLayout.clearFocus()
        destinationPlannerFieldLayout.clearFocus()
        originPlannerFieldLayout.reset()
        destinationPlannerFieldLayout.reset()
    }

    override fun updateOriginText(text: String) = originPlannerFieldLayout.setText(text)

    override fun updateDestinationText(text: String) = destinationPlannerFieldLayout.setText(text)

    override fun disableOriginField() = originPlannerFieldLayout.disable()

    override fun disableDestinationField() = destinationPlannerFieldLayout.disable()

    /** Origin Visibility */
    override fun hideOriginField() = originPlannerFieldLayout.setVisibility(GONE)

    override fun showOriginField() = originPlannerFieldLayout.setVisibility(VISIBLE)

    override fun showOriginLoadingHint() {
        // The text is cleared along with the new hint, so the finding-address hint is what shows
        // during the lookup.
        originPlannerFieldLayout.setHint(R.string.finding_address)
        originPlannerFieldLayout.clearText()
    }

    override fun showDestinationLoadingHint() {
        destinationPlannerFieldLayout.setHint(R.string.finding_address)
        destinationPlannerFieldLayout.clearText()
    }

    /** Destination Visibility */
    override fun hideDestinationField() = destinationPlannerFieldLayout.setVisibility(GONE)

    override fun showDestinationField() = destinationPlannerFieldLayout.setVisibility(VISIBLE)

    /** Field spinners and cursor */
    override fun showOriginLoading() = originPlannerFieldLayout.showProgress()

    override fun selectStartOriginText() = originPlannerFieldLayout.setCursorToStart()

    // Enables the other field again, which typing or moving the map for this one disabled.
    override fun hideOriginLoadingHint() = destinationPlannerFieldLayout.enable()

    override fun showDestinationLoading() = destinationPlannerFieldLayout.showProgress()

    override fun selectStartDestinationText() = destinationPlannerFieldLayout.setCursorToStart()

    /**
     * Mirror of hideOriginLoadingHint: ending the destination's loading hint enables the origin
     * field again.
     */
    override fun hideDestinationLoadingHint() = originPlannerFieldLayout.enable()

    /** Spinners off */
    override fun hideOriginLoading() = originPlannerFieldLayout.hideProgress()

    override fun hideDestinationLoading() = destinationPlannerFieldLayout.hideProgress()

    /**
     * Both arguments are resource ids; the description is resolved to a string here.
     */
    override fun updateBackButton(@DrawableRes imageResourceId: Int, @StringRes contentDescription: Int) {
        plannerBackButton.setImageResource(imageResourceId)
        plannerBackButton.contentDescription = resources.getString(contentDescription)
    }

    /** Hides the main welcome page step by step. */
    fun animateSlideOut(currentFooterHeight: Int) {

        // The top margin shrinks from (gap − footer) to 0. Example: parent 1000, view 200, footer
        // 100 gives gap 800, so the margin is 700 at t=0, 350 at t=0.5 and 0 at the end; the gap
        // is re-read on each frame.
        val slideUpAnimation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                setTopMargin(((getBottomGap() - currentFooterHeight) * (1 - interpolatedTime)).toInt())
                // On the final frame the focus actions that collapse turned off are enabled again,
                // and the presenter is asked to place focus.
                if (interpolatedTime == 1.toFloat()) {
                    originPlannerFieldLayout.setFocusActionsEnabled(true)
                    destinationPlannerFieldLayout.setFocusActionsEnabled(true)
                    plannerPresenter.onFocusRequested()
                }
            }

            override fun willChangeBounds(): Boolean = true
        }

        slideUpAnimation.animateWithInterpolator()
        // The fade runs alongside the slide, and the default style is applied when the fade-in
        // starts, which is just after alpha has reached 0.
        startFadeSequence({ applyDefaultStyle() })

    }

    fun animateToTopMargin(distance: Int) {
        // Waits for layout so getBottomGap works from measured heights; the margin then grows from
        // 0 to (gap − distance), e.g. gap 800 and distance 100 end at 700.
        runWhenReady(this) {
            collapse()
            TopMarginAnimation(this@PlannerLayout, distance).also {
                it.animateWithInterpolator()
            }

            // With a fade-in start alpha of 1f, the view fades out to 0 and then jumps straight
            // back to 1 in the focused style, since the fade-in animates from 1 to 1.
            startFadeSequence({
                applyFocusedStyle()
            }, 1f)

        }
    }

    /** Collapses the planner and, once laid out, places it [footerHeight] above the bottom of its parent. */
    fun resetAboveFooter(footerHeight: Int) {
        collapse()
        applyFocusedStyle()
        runWhenReady(this) {
            // Skipped when the view has measured zero height.
            if (height > 0) {
                setTopMargin(getBottomGap() - footerHeight)
            }
        }
    }

    fun restoreDefaultLayout() {
        // Not animated; a top margin of 0 puts the planner back at the top of its parent.
        applyDefaultStyle()
        setTopMargin(0)
    }

    fun slideIntoView() {
        // Works on translationY, separately from the top margin, and undoes slideOutOfView.
        animateTranslationY(0f, mediumAnimDuration)
    }

    fun slideOutOfView() {
        // Moving up by its own height places the view fully above its laid-out position.
        animateTranslationY(-height.toFloat(), mediumAnimDuration)
    }

    private fun applyFocusedStyle() {

        // The focused style hides the back button and shows the fields as raised, larger cards on
        // a transparent background.
        plannerBackButton.visibility = View.GONE

        setBackgroundColor(ContextCompat.getColor(context, R.color.background_transparent))
        originPlannerFieldLayout.setBackgroundResource(R.drawable.background_rounded_semitransparent_white)
        destinationPlannerFieldLayout.setBackgroundResource(R.drawable.background_rounded_semitransparent_white)

        originPlannerFieldLayout.applyLargeStyle()
        destinationPlannerFieldLayout.applyLargeStyle()

        // The arguments are left, right, top, bottom: three_column on the sides and bottom, with
        // no top margin.
        originPlannerFieldLayout.setViewMargins(
            context.dimen(R.dimen.three_column),
            context.dimen(R.dimen.three_column),
            context.dimen(R.dimen.zero_column),
            context.dimen(R.dimen.three_column))

        destinationPlannerFieldLayout.setViewMargins(
            context.dimen(R.dimen.three_column),
            context.dimen(R.dimen.three_column),
            context.dimen(R.dimen.zero_column),
            context.dimen(R.dimen.three_column))

        originPlannerFieldLayout.elevation = context.dimen(R.dimen.quarter_column).toFloat()
        destinationPlannerFieldLayout.elevation = context.dimen(R.dimen.quarter_column).toFloat()

        // This call is why applyFocusedStyle needs the presenter to be injected already when
        // configureLayout runs during construction.
        plannerPresenter.syncPlannerState()

    }

    private fun applyDefaultStyle() {
        plannerBackButton.visibility = View.VISIBLE

        setBackgroundColor(ContextCompat.getColor(context, R.color.primary))
        originPlannerFieldLayout.setBackgroundResource(R.drawable.background_planner_field_top)
        destinationPlannerFieldLayout.setBackgroundResource(R.drawable.background_planner_field_top)

        originPlannerFieldLayout.applySmallStyle()
        destinationPlannerFieldLayout.applySmallStyle()

        // Default style: origin has no left margin, three_column right and top, and
        // three_quarter_column bottom; destination differs only in its top and bottom values.
        originPlannerFieldLayout.setViewMargins(
            context.dimen(R.dimen.zero_column),
            context.dimen(R.dimen.three_column),
            context.dimen(R.dimen.three_column),
            context.dimen(R.dimen.three_quarter_column))

        destinationPlannerFieldLayout.setViewMargins(
            context.dimen(R.dimen.zero_column),
            context.dimen(R.dimen.three_column),
            context.dimen(R.dimen.three_quarter_column),
            context.dimen(R.dimen.two_column))

        originPlannerFieldLayout.elevation = context.dimen(R.dimen.zero_column).toFloat()
        destinationPlannerFieldLayout.elevation = context.dimen(R.dimen.zero_column).toFloat()

        plannerPresenter.syncPlannerState()

    }

    private fun collapse() {
        // A duration of 0 resets any slideOutOfView offset at once; focus actions stay off until
        // the slide-up animation ends.
        animateTranslationY(0f, 0L)
        originPlannerFieldLayout.setFocusActionsEnabled(false)
        destinationPlannerFieldLayout.setFocusActionsEnabled(false)
    }

    /**
     * The top margin that puts this view flush with the parent's bottom; the parent must be a
     * View.
     */
    private fun getBottomGap() = (parent as View).height - height
    /**
     * Assigning layoutParams back makes the view request a new layout, which changing the field
     * alone would not do; the params must be MarginLayoutParams.
     */
    private fun setTopMargin(margin: Int) {
        val layoutParams = (layoutParams as ViewGroup.MarginLayoutParams)
        layoutParams.topMargin = margin
        layoutParams.apply { this@PlannerLayout.layoutParams = this }
    }

    /**
     * Runs the block now if the view is laid out, otherwise after its next layout.
     */
    private fun runWhenReady(view: View, block: () -> Unit) = view.doOnLayout { block() }

    /**
     * Fade out to 0, then fade in from fadeInInitialAlpha to 1, played in that order; the block
     * runs as the fade-in starts.
     */
    private fun startFadeSequence(fadeInAnimationStartBlock: () -> Unit = {}, fadeInInitialAlpha: Float = 0f) {
        val fadeOut = createFadeOutAnimator()
        val fadeIn = createFadeInAnimator(fadeInAnimationStartBlock, fadeInInitialAlpha)
        AnimatorSet().apply {
            playSequentially(fadeOut, fadeIn)
            start()
        }
    }

    private fun createFadeOutAnimator() =
        ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0f).also {
            it.duration = shortAnimDuration
        }

    private fun createFadeInAnimator(animationStartBlock: () -> Unit, initialAlpha: Float) =
        ObjectAnimator.ofFloat(this, View.ALPHA, initialAlpha, 1f).also {
            it.duration = shortAnimDuration
            // The listener runs the style block once, when the fade-in starts.
            it.addListener(FadeInListener(animationStartBlock))
        }

    /**
     * Inner, so getBottomGap reads this same layout's heights; the margin grows from 0 to (gap −
     * distance) as interpolatedTime goes from 0 to 1.
     */
    private inner class TopMarginAnimation(
        val view: PlannerLayout,
        val distance: Int) : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            view.setTopMargin(((getBottomGap() - distance) * interpolatedTime).toInt())
        }
        override fun willChangeBounds(): Boolean = true
    }

    /**
     * Only onAnimationStart does anything.
     */
    private class FadeInListener(private val animationStartBlock: () -> Unit) : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {}
        override fun onAnimationEnd(animation: Animator?) {}
        override fun onAnimationCancel(animation: Animator?) {}
        override fun onAnimationStart(animation: Animator?) { animationStartBlock() }
    }

    /**
     * Runs on this layout through startAnimation; the margin animations report willChangeBounds
     * true because they change the layout on each frame.
     */
    private fun Animation.animateWithInterpolator(duration: Long = mediumAnimDuration) {
        this.duration = duration
        this.interpolator = AccelerateDecelerateInterpolator()
        this@PlannerLayout.startAnimation(this)
    }

    /**
     * Over a fixed 150 ms the margin runs from (gap − peek height) to the full gap. Example: gap
     * 800 and peek 120 go from 680 to 800, ending flush with the bottom.
     */
    override fun animatePlannerAboveHiddenWelvaNixCard() =
        object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                setTopMargin((getBottomGap() - (context.dimen(R.dimen.operational_hours_card_peek_height) * (1 - interpolatedTime))).toInt())
            }
            override fun willChangeBounds(): Boolean = true
        }.animateWithInterpolator(150L)

    override fun animatePlannerAboveCollapsedWelvaNixCard() =
        object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                // The reverse of animatePlannerAboveHiddenWelvaNixCard: the margin runs from the gap up to (gap − peek
                // height).
                setTopMargin((getBottomGap() - (context.dimen(R.dimen.operational_hours_card_peek_height) * interpolatedTime)).toInt())
            }
            override fun willChangeBounds(): Boolean = true
        }.animateWithInterpolator(150L)

    /**
     * feature_planner is the layout resource this view gives for the PlannerView contract.
     */
    override fun View.getLayoutResId(): Int = R.layout.feature_planner

    /**
     * Writes all four margins, then reassigns layoutParams so the child view requests a new
     * layout; the params must be MarginLayoutParams.
     */
    private fun View.setViewMargins(leftMargin: Int, rightMargin: Int, topMargin: Int, bottomMargin: Int) {
        with(this.layoutParams as ViewGroup.MarginLayoutParams) {
            this.leftMargin = leftMargin
            this.rightMargin = rightMargin
            this.topMargin = topMargin
            this.bottomMargin = bottomMargin
            this@setViewMargins.layoutParams = this
        }
    }
}

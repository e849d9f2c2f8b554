/*
 * A ConstraintLayout that shows the bookings button on the main screen and passes its clicks to
 * BookingsButtonPresenter. Building the view inflates the layout, makes it transparent at half
 * scale, wires the click and accessibility action, and then starts the presenter. Injection
 * happens in onLayoutInflated through BookingsButtonComponent. The presenter calls back through
 * BookingsButtonView: the first text bounces the button in, later texts are swapped during a
 * bounce, and hideAnimating fades the button out. The view's alpha is the shared state that tells
 * these paths whether the button is showing.
 */
package io.dortatia.connect.mainScreen.features.bookingsButton.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.mainscreen.bookingsbutton.di.BookingsButtonModule
import app.mainscreen.bookingsbutton.di.BookingsButtonComponent
import app.mainscreen.bookingsbutton.presenter.BookingsButtonPresenter
import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.bookingsButton.model.BookingsButtonModel
import io.dortatia.connect.utils.animateBouncing
import io.dortatia.connect.utils.animateReverseBounce
import io.dortatia.connect.utils.setAccessibilityActionRes
import javax.inject.Inject
import kotlinx.android.synthetic.main.feature_bookings_button.view.bookingsButton

class BookingsButtonLayout
constructor(
    context: Context,
    attrs: AttributeSet
) : ConstraintLayout(context, attrs),
    BookingsButtonView {

    // This is lateinit, so any call before injection throws UninitializedPropertyAccessException.
    @Inject
    lateinit var bookingsButtonPresenter: BookingsButtonPresenter

    override fun View.getLayoutResId(): Int {
        return R.layout.feature_bookings_button
    }

    init {
        setUp(context)
    }

    // Injects this view's dependencies from the main screen component
    override fun View.onLayoutInflated() {
        BookingsButtonComponent.builder()
                .mainScreenComponent(mainScreenComponent)
                .bookingsButtonModule(BookingsButtonModule(this@BookingsButtonLayout))
                .build()
                .onLayoutReady(this@BookingsButtonLayout)
    }

    // This order matters because the button and presenter are used right after inflation, so the
    // presenter must already be injected when start() runs.
    private fun setUp(context: Context) {
        inflateLayout(this, context)
        hideInitially()
        setUpButton()
        bookingsButtonPresenter.start()
    }

    // An alpha of 0 makes the first setButtonTextAnimating call take the bounce-in branch.
    private fun hideInitially() {
        alpha = 0F
        scaleX = 0.5F
        scaleY = 0.5F
    }

    private fun setUpButton() {
        bookingsButton.setOnClickListener { bookingsButtonPresenter.onButtonClick() }
        bookingsButton.setAccessibilityActionRes(R.string.see_list_action)
    }

    // Fades the button out and then removes it from the layout, so the invisible button does not
    // take taps.
    override fun hideAnimating() {
        showView()
        animateIn()
    }

    // The view is hidden only in the end action, after alpha reaches 0, so it stays laid out while
    // it fades.
    private fun animateIn() {
        ViewPropertyObjectAnimator.animate(this)
                .setDuration(ShowAnimationDelayMs)
                .setStartDelay(ShowAnimationDurationMs)
                .alpha(0f)
                .withEndAction { hideView() }
                .start()
    }

    // Checks alpha to tell a hidden button from a visible one. At 0 it sets the text at once and
    // fades in over 200 ms while bouncing; otherwise it bounces out and back in.
    override fun setButtonTextAnimating(bookingsButtonModel: BookingsButtonModel) {

        if (alpha == 0f) {
            bookingsButton.text = bookingsButtonModel.buttonText

            animateBouncing()
                    ?.setDuration(200L)
                    ?.alpha(1f)
        } else {
            // When already visible, the text swaps as the animation starts; if animateBouncing()
            // returns null, the text is not changed here.
            animateReverseBounce {
                animateBouncing()
                        ?.withStartAction {
                            bookingsButton.text = bookingsButtonModel.buttonText
                        }
            }
        }

        // The description is set at once, without waiting for either animation to reach its text
        // change.
        bookingsButton.contentDescription = bookingsButtonModel.contentDescription
    }

    // The entry animation waits 350 ms and then runs 200 ms, ending 550 ms after animateIn.
    companion object {
        private const val ShowAnimationDurationMs = 350L
        private const val ShowAnimationDelayMs = 200L
    }
}

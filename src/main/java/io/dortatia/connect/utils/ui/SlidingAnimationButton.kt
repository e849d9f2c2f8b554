/*
 * A button that slides in or out with a 200 ms animation and tracks whether it is currently shown,
 * so repeated show() or hide() calls do nothing. hide() clears the flag right after starting its
 * animation, and the end listener checks that flag, so a show() during the hide keeps the button
 * visible.
 */
package io.dortatia.connect.utils.ui

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import io.dortatia.connect.utils.hideBelow
import io.dortatia.connect.utils.showFromBelow

class SlidingAnimationButton : AppCompatButton {

	@JvmOverloads
	constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0): super(context, attributeSet, defStyleAttr)

	/**
	 * Guards both directions, so an animation only starts when the state actually changes.
	 */
	private var shown = false

	fun show() {
		if(!shown) {
			showFromBelow(duration = 200)
			shown = true
		}
	}

	fun hide() {
		if(shown) {
			hideBelow(duration = 200, animatorListener = hideListener)
			shown = false
		}
	}

	// Only hide the view if it was not shown again while the hide animation was running
	private val hideListener = object: Animator.AnimatorListener {
		override fun onAnimationEnd(animation: Animator) {
			if(!shown) {
				visibility = View.GONE
			}
		}

		override fun onAnimationStart(animation: Animator) = Unit
		override fun onAnimationCancel(animation: Animator) = Unit
		override fun onAnimationRepeat(animation: Animator) = Unit
	}

}

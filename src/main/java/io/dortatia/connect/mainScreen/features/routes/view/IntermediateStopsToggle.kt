/*
 * Shows or hides a block of intermediate stops by switching its layout height between 0 and a
 * given expanded height. The start state is applied without animation in init. After that, each
 * click rotates the arrow icon, animates the height and flips the expanded flag. Every state
 * change rewrites the accessibility action label of the clickable area.
 */
package io.dortatia.connect.mainScreen.features.routes.view

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import io.dortatia.connect.freyung.R
import io.dortatia.connect.utils.rotateBy
import io.dortatia.connect.utils.setAccessibilityActionRes

/**
 * Intermediate stops toggle.
 *
 * @param clickableAreaLayout layout whose label is updated with the expanded/collapsed state
 * @param viewToExpand view with intermediate stops
 * @param expandedHeight expanded height view
 * @param expandIcon icon to rotate depending on expanded/collapsed state
 * @param startExpanded whether the view starts expanded
 */
class IntermediateStopsToggle(
  private val clickableAreaLayout: View,
  private val viewToExpand: View,
  private val expandedHeight: Int,
  private val expandIcon: ImageView,
  startExpanded: Boolean
) : View.OnClickListener {

  /**
   * Holds the state before a click while onClick runs, and the new state after it.
   */
  private var expanded = false

  init {
    if (startExpanded) {
      expand(viewToExpand)
    } else {
      collapse(viewToExpand)
    }
  }

  private fun collapse(view: View) {
    expanded = false
    val layoutParams = view.layoutParams
    layoutParams.height = 0
    view.layoutParams = layoutParams
    updateToggleLabel()
  }

  private fun expand(view: View) {
    expanded = true
    val layoutParams = view.layoutParams
    layoutParams.height = expandedHeight
    view.layoutParams = layoutParams
    updateToggleLabel()
  }

  private fun updateToggleLabel() {
    if (expanded) {
      clickableAreaLayout.setAccessibilityActionRes(R.string.hide_intermediate_stops)
    } else {
      clickableAreaLayout.setAccessibilityActionRes(R.string.show_intermediate_stops)
    }
  }

  /**
   * Reads expanded as the state before the click. When expanded, the height runs from
   * expandedHeight down to 0; otherwise it runs from 0 up to expandedHeight, over 300 ms.
   */
  private fun animateHeight() {
    val valueAnimator = ValueAnimator.ofInt(
      getStartValueAnimator(expanded),
      getFinalValueAnimator(expanded)
    )
    valueAnimator.addUpdateListener { setHeightViewAnimator(this, it) }
    valueAnimator.duration = ANIMATE_HEIGHT
    valueAnimator.start()
  }

  private fun getStartValueAnimator(expanding: Boolean) = if (expanding) expandedHeight else 0

  private fun getFinalValueAnimator(expanding: Boolean) = if (expanding) 0 else expandedHeight

  /**
   * Order matters here. The icon turns by minus 180 degrees when opening and plus 180 degrees when
   * closing. animateHeight must run before expanded is flipped, and the label is updated after the
   * flip.
   */
  override fun onClick(view: View) {
    if (expanded) {
      expandIcon.rotateBy(ROTATE_180, ROTATE_ANIMATION_DURATION)
    } else if (!expanded) {
      expandIcon.rotateBy(-ROTATE_180, ROTATE_ANIMATION_DURATION)
    }
    animateHeight()
    expanded = !expanded
    updateToggleLabel()
  }

  companion object {

    private const val ANIMATE_HEIGHT = 300L
    private const val ROTATE_180 = 180f
    private const val ROTATE_ANIMATION_DURATION = 300L

    /**
     * Reassigning layoutParams on each animation frame makes the new height take effect in layout.
     */
    private fun setHeightViewAnimator(intermediateStopsToggle: IntermediateStopsToggle, animation: ValueAnimator) {
      val finalValue = animation.animatedValue as Int
      val layoutParams = intermediateStopsToggle.viewToExpand.layoutParams
      layoutParams.height = finalValue
      intermediateStopsToggle.viewToExpand.layoutParams = layoutParams
    }
  }
}

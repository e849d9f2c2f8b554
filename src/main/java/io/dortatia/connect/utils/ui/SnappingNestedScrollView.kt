/*
 * A bottom-sheet scroll container that, after a drag, animates its scroll position to one of three
 * snap offsets (collapsed, anchored, expanded). It reports the chosen state and every scroll
 * offset through RxJava subjects. Touch handling is active only while touchEnabled is set or a
 * programmatic snap is pending; otherwise touch events are declined and scrollTo is ignored.
 * onInterceptTouchEvent records the press and takes over drags, onScrollChanged stores the
 * previous offset and fires one-shot threshold events, and onTouchEvent uses that offset on
 * release to pick the target. All offsets and the drag threshold stay 0 until setSnapPositions is
 * called.
 */
package io.dortatia.connect.utils.ui

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.accessibility.AccessibilityManager
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.widget.NestedScrollView
import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator
import io.reactivex.subjects.PublishSubject
import io.reactivex.Observable
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.routes.view.BottomSheetState
import org.jetbrains.anko.dimen

class SnappingNestedScrollView : NestedScrollView {

	@JvmOverloads
	constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0): super(context, attributeSet, defStyleAttr) {
		val manager = context.getSystemService(Context.ACCESSIBILITY_SERVICE)
		accessibilityManager = manager as AccessibilityManager
	}

	/**
	 * Snap targets as scrollY values, set by setSnapPositions.
	 */
	private var collapsedScrollY: Int = 0
	private var anchoredScrollY: Int = 0
	private var expandedScrollY: Int = 0
	var bubbleScrollTrigger: Int = 0
	var touchEnabled = false

	private var dragThreshold: Int = 0
	private var dragging = false
	/**
	 * One-shot flags, so each threshold event fires once until a collapsed or anchored snap ends
	 * and clears them.
	 */
	private var anchorPassed = false
	private var bubblesTriggered = false
	/**
	 * Set by snapToAnchor and snapToCollapsed so a snap runs even with touch disabled, and keeps
	 * onScrollChanged from stopping flings or emitting triggers; cleared by the next press, or at
	 * snap end when accessibility is on.
	 */
	private var programmaticScroll = false
	/**
	 * Offset before the latest scroll change; compared with scrollY on release to tell the drag
	 * direction.
	 */
	private var previousScrollY: Int = 0

	private val snappingStateSubject: PublishSubject<BottomSheetState> = PublishSubject.create()
	private val scrollSubject: PublishSubject<Int> = PublishSubject.create()

	private val accessibilityEnabled
		get() = accessibilityManager.isEnabled

	private val accessibilityManager: AccessibilityManager

	private val snapAnimationListener = object : Animator.AnimatorListener {
		override fun onAnimationEnd(animation: Animator) {
			anchorPassed = false
			bubblesTriggered = false
			previousScrollY = 0
			if(accessibilityEnabled) {
				programmaticScroll = false
			}
		}

		override fun onAnimationRepeat(animation: Animator) = Unit
		override fun onAnimationCancel(animation: Animator) = Unit
		override fun onAnimationStart(animation: Animator) = Unit
	}

	private var downX: Float = 0.toFloat()
	private var downY: Float = 0.toFloat()
	private var tapCandidate = true

	private fun isSnappingDisabled() = !touchEnabled && !programmaticScroll

	fun snapToAnchor() {
		programmaticScroll = true
		animateToAnchor()
	}

	fun snapToCollapsed() {
		programmaticScroll = true
		animateToCollapsed()
	}

	fun setSnapPositions(collapsedY: Int, anchoredY: Int, expandedY: Int) {
		collapsedScrollY = collapsedY
		anchoredScrollY = anchoredY
		expandedScrollY = expandedY
		dragThreshold = context.dimen(R.dimen.one_column)
	}

	override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {

		if (isSnappingDisabled()) {
			return false
		}

		// Actions not handled below are intercepted
		var result = true

		when (ev.action) {
			// A new press ends any programmatic mode and counts as a tap until the finger moves
			// vertically past the threshold in onTouchEvent.
			MotionEvent.ACTION_DOWN -> {
				dragging = true
				programmaticScroll = false
				tapCandidate = true
				downX = ev.x
				downY = ev.y
				result = super.onInterceptTouchEvent(ev)
			}

			MotionEvent.ACTION_MOVE -> {
				// Take over the gesture once the finger moved beyond the drag threshold
				if (Math.abs(ev.x - downX) > dragThreshold || Math.abs(ev.y - downY) > dragThreshold) {
					result = true
				} else {
					result = super.onInterceptTouchEvent(ev)
				}
			}

			MotionEvent.ACTION_UP -> {
				dragging = false
				result = super.onInterceptTouchEvent(ev)
			}
		}

		return result

	}

	override fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int) {
		scrollSubject.onNext(y)
		previousScrollY = oldY
		if (!programmaticScroll) {
			// Stop a fling at the expanded position when scrolling back down past it
			if (!dragging && y <= expandedScrollY && expandedScrollY <= oldY) {
				// For example, with expandedScrollY 800, a fling from 820 to 790 is pulled back to
				// 800.
				scrollTo(x, expandedScrollY)
			}

			// After release, scroll changes count only when accessibility services are on.
			val userScroll = accessibilityEnabled || dragging

			if (userScroll && !anchorPassed && y > anchoredScrollY) {
				anchorPassed = true
				snappingStateSubject.onNext(BottomSheetState.STARTED_SCROLLING_ABOVE_ANCHOR_SNAP)
			}

			if (userScroll && !bubblesTriggered && y > bubbleScrollTrigger) {
				bubblesTriggered = true
				snappingStateSubject.onNext(BottomSheetState.BUBBLES_SCROLL_TRIGGER)
			}
		}
		super.onScrollChanged(x, y, oldX, oldY)
	}

	override fun onTouchEvent(ev: MotionEvent): Boolean {

		if (isSnappingDisabled()) {
			return false
		}

		var result = false

		when (ev.action) {
			MotionEvent.ACTION_MOVE -> {
				if (Math.abs(ev.y - downY) > dragThreshold) {
					tapCandidate = false
				}
				result = super.onTouchEvent(ev)
			}
			MotionEvent.ACTION_UP -> {
				dragging = false
				// Snap to the nearest position depending on the scroll direction
				when {
					scrollY < anchoredScrollY -> {
						when {
							// Below the anchor, moving down collapses and moving up anchors; with
							// no movement, a tap anchors while a drag collapses.
							scrollY < previousScrollY -> animateToCollapsed()
							scrollY == previousScrollY -> {
								if (tapCandidate) {
									animateToAnchor()
								} else {
									animateToCollapsed()
								}
							}
							else -> animateToAnchor()
						}
						result = true
					}
					// Between anchor and expanded, with anchored 300, expanded 800 and scrollY 500
					// after 520, the sheet moves down and so snaps to the anchor. Exactly at the
					// anchor or past expanded, the default handling applies.
					anchoredScrollY < scrollY && scrollY <= expandedScrollY -> {
						when {
							scrollY < previousScrollY -> animateToAnchor()
							else -> animateToExpanded()
						}
						result = true
					}
					else -> result = super.onTouchEvent(ev)
				}
			}
			MotionEvent.ACTION_CANCEL -> {
				dragging = false
				result = super.onTouchEvent(ev)
			}
			else -> result = super.onTouchEvent(ev)
		}

		return result
	}

	override fun scrollTo(x: Int, y: Int) {
		if (!isSnappingDisabled()) {
			super.scrollTo(x, y)
		}
	}

	private fun animateTo(y: Int, listener: Animator.AnimatorListener? = null) {
		// Animates scrollY over 150 ms with ease-in-out; the optional listener is attached before
		// start.
		ViewPropertyObjectAnimator.animate(this).setDuration(150L).setInterpolator(AccelerateDecelerateInterpolator()).scrollY(y).apply{
			listener?.let{ this.addListener(it) }
		}.start()
	}

	private fun animateToAnchor() {
		animateTo(anchoredScrollY, snapAnimationListener)
		// The state is emitted as soon as the animation starts, not when it ends.
		snappingStateSubject.onNext(BottomSheetState.ANCHORED)
	}

	private fun animateToCollapsed() {
		animateTo(collapsedScrollY, snapAnimationListener)
		snappingStateSubject.onNext(BottomSheetState.COLLAPSED)
	}

	private fun animateToExpanded() {
		// No listener here, so expanding does not reset the trigger flags or previousScrollY.
		animateTo(expandedScrollY, null)
		snappingStateSubject.onNext(BottomSheetState.EXPANDED)
	}

	/**
	 * Read-only views of the subjects; PublishSubject does not replay, so late subscribers miss
	 * earlier emissions.
	 */
	fun getSnappingStateObservable(): Observable<BottomSheetState> = snappingStateSubject.hide()

	fun getScrollObservable(): Observable<Int> = scrollSubject.hide()

}

package io.dortatia.connect.mainScreen.features.userFeedback.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper
import java.lang.ref.WeakReference

/**
 * CoordinatorLayout behaviour for a sheet anchored at the top of its parent. Expanded, the sheet
 * sits where the parent laid it out; collapsed, it is moved up so that only [peekHeight] pixels of
 * its bottom edge show (none by default). Dragging the sheet up collapses it, dragging it down
 * expands it. The states use BottomSheetBehavior's values.
 */
class TopSheetBehavior<V : View> : CoordinatorLayout.Behavior<V> {

    /**
     * Receives every state change, and the slide progress while the sheet moves: 0 collapsed,
     * 1 expanded.
     */
    abstract class TopSheetCallback {
        abstract fun onStateChanged(topSheet: View, newState: Int)
        abstract fun onSlide(topSheet: View, slideOffset: Float, isSheetBeingDragged: Boolean?)
    }

    constructor() : super()

    /** Used when the behaviour is set with app:layout_behavior. */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    var peekHeight = 0

    private var currentState = STATE_COLLAPSED
    private var callback: TopSheetCallback? = null
    private var viewRef: WeakReference<V>? = null
    private var dragHelper: ViewDragHelper? = null
    private var expandedTop = 0
    private var collapsedTop = 0
    private var sheetHeight = 0
    private var ignoreEvents = false
    private var settleTarget = STATE_COLLAPSED
    private var settlePosted = false

    fun getState(): Int = currentState

    fun setTopSheetCallback(callback: TopSheetCallback?) {
        this.callback = callback
    }

    /**
     * Moves the sheet to [state] (expanded, collapsed or hidden), animated. Before the first layout
     * only the state is kept, and the layout places the sheet there.
     */
    fun setState(state: Int) {
        if (state == currentState) return
        val child = viewRef?.get()
        if (child == null) {
            if (state == STATE_EXPANDED || state == STATE_COLLAPSED || state == STATE_HIDDEN) {
                currentState = state
            }
            return
        }
        val parent = child.parent
        if (parent != null && parent.isLayoutRequested && ViewCompat.isAttachedToWindow(child)) {
            child.post { startSettling(child, state) }
        } else {
            startSettling(child, state)
        }
    }

    override fun onLayoutChild(parent: CoordinatorLayout, child: V, layoutDirection: Int): Boolean {
        if (ViewCompat.getFitsSystemWindows(parent) && !ViewCompat.getFitsSystemWindows(child)) {
            child.fitsSystemWindows = true
        }
        val savedTop = child.top
        parent.onLayoutChild(child, layoutDirection)
        expandedTop = child.top
        sheetHeight = child.height
        collapsedTop = (expandedTop - sheetHeight + peekHeight).coerceAtMost(expandedTop)
        // A sheet in motion keeps its place; otherwise it is put where its state says.
        val top = if (currentState == STATE_DRAGGING || currentState == STATE_SETTLING) savedTop else topFor(currentState)
        ViewCompat.offsetTopAndBottom(child, top - child.top)
        if (dragHelper == null) {
            dragHelper = ViewDragHelper.create(parent, dragCallback)
        }
        viewRef = WeakReference(child)
        return true
    }

    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: V, ev: MotionEvent): Boolean {
        if (!child.isShown) return false
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            ignoreEvents = !parent.isPointInChildBounds(child, ev.x.toInt(), ev.y.toInt())
        }
        return !ignoreEvents && dragHelper?.shouldInterceptTouchEvent(ev) == true
    }

    override fun onTouchEvent(parent: CoordinatorLayout, child: V, ev: MotionEvent): Boolean {
        if (!child.isShown) return false
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            ignoreEvents = !parent.isPointInChildBounds(child, ev.x.toInt(), ev.y.toInt())
        }
        if (ignoreEvents) return false
        dragHelper?.processTouchEvent(ev)
        return true
    }

    private fun topFor(state: Int): Int = when (state) {
        STATE_EXPANDED -> expandedTop
        STATE_HIDDEN -> expandedTop - sheetHeight
        else -> collapsedTop
    }

    private fun startSettling(child: View, state: Int) {
        if (dragHelper?.smoothSlideViewTo(child, child.left, topFor(state)) == true) {
            settle(child, state)
        } else {
            setStateInternal(state)
        }
    }

    /** One runnable drives the animation, so a new target while settling does not speed it up. */
    private fun settle(child: View, target: Int) {
        settleTarget = target
        setStateInternal(STATE_SETTLING)
        if (!settlePosted) {
            settlePosted = true
            ViewCompat.postOnAnimation(child, settleRunnable)
        }
    }

    private val settleRunnable: Runnable = object : Runnable {
        override fun run() {
            val child = viewRef?.get()
            if (child != null && dragHelper?.continueSettling(true) == true) {
                ViewCompat.postOnAnimation(child, this)
            } else {
                settlePosted = false
                // A drag that caught the sheet mid-way owns the state now.
                if (currentState == STATE_SETTLING) setStateInternal(settleTarget)
            }
        }
    }

    private fun setStateInternal(state: Int) {
        if (currentState == state) return
        currentState = state
        viewRef?.get()?.let { callback?.onStateChanged(it, state) }
    }

    private fun dispatchOnSlide(sheet: View, top: Int) {
        val range = expandedTop - collapsedTop
        val offset = if (range > 0) (top - collapsedTop).toFloat() / range else 1f
        callback?.onSlide(sheet, offset, currentState == STATE_DRAGGING)
    }

    private val dragCallback = object : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean = child === viewRef?.get()

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            // Dragging is reported only once the captured sheet really moves, so a tap changes no state.
            if (dragHelper?.viewDragState == ViewDragHelper.STATE_DRAGGING) setStateInternal(STATE_DRAGGING)
            dispatchOnSlide(changedView, top)
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            val minVelocity = dragHelper?.minVelocity ?: 0f
            // A fling decides by its direction (up collapses); a slow release by the nearer end.
            val target = when {
                yvel < -minVelocity -> STATE_COLLAPSED
                yvel > minVelocity -> STATE_EXPANDED
                releasedChild.top < (expandedTop + collapsedTop) / 2 -> STATE_COLLAPSED
                else -> STATE_EXPANDED
            }
            if (dragHelper?.settleCapturedViewAt(releasedChild.left, topFor(target)) == true) {
                settle(releasedChild, target)
            } else {
                setStateInternal(target)
            }
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int =
            top.coerceIn(collapsedTop, expandedTop)

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int = child.left

        override fun getViewVerticalDragRange(child: View): Int = expandedTop - collapsedTop
    }

    companion object {
        const val STATE_DRAGGING = 1
        const val STATE_SETTLING = 2
        const val STATE_EXPANDED = 3
        const val STATE_COLLAPSED = 4
        const val STATE_HIDDEN = 5

        /** The view's CoordinatorLayout params must hold a TopSheetBehavior. */
        @Suppress("UNCHECKED_CAST")
        fun <V : View> from(view: V): TopSheetBehavior<V> {
            val params = view.layoutParams as? CoordinatorLayout.LayoutParams
                ?: throw IllegalArgumentException("The view is not a child of CoordinatorLayout")
            return params.behavior as? TopSheetBehavior<V>
                ?: throw IllegalArgumentException("The view is not associated with TopSheetBehavior")
        }
    }
}

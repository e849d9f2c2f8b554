/*
 * Scrolls and reacts to touches like any RecyclerView, but always returns false from onTouchEvent,
 * so whoever dispatched the event sees it as not consumed.
 */
package io.dortatia.connect.mainScreen.features.routes.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class TouchIgnoringRecyclerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RecyclerView(
        context,
        attrs,
        defStyleAttr
) {

    // Handles the touch but never reports it as consumed.
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)
        return false
    }
}

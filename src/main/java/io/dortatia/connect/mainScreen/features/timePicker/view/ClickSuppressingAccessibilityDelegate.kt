/*
 * Stops text-changed accessibility events that a child view sends up through the host, and lets
 * every other event type take the normal route.
 */
package io.dortatia.connect.mainScreen.features.timePicker.view

import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent

internal class ClickSuppressingAccessibilityDelegate : View.AccessibilityDelegate() {
    override fun onRequestSendAccessibilityEvent(
        host: ViewGroup,
        child: View,
        event: AccessibilityEvent
    ): Boolean {
        // Returning false here means the child's text-changed event is not sent at all.
        return if (event.eventType == AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED) {
            false
        } else {
            super.onRequestSendAccessibilityEvent(host, child, event)

        }
    }
}

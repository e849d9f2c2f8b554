package io.dortatia.connect.mainScreen.features.quariRix.view

import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerViewAccessibilityDelegate
import io.dortatia.connect.freyung.R

class SeeDetailsAccessibilityDelegate(
    private val recyclerView: RecyclerView
) : RecyclerViewAccessibilityDelegate(recyclerView) {

    override fun getItemDelegate(): AccessibilityDelegateCompat {
        return object : RecyclerViewAccessibilityDelegate.ItemDelegate(this) {
            /**
             * super.onInitializeAccessibilityNodeInfo runs first so the default node info is filled in. The ACTION_CLICK id is
             * then paired with the see-details label, which screen readers announce for the click.
             */
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                val seeDetailsActionLabel = host.context.getString(R.string.see_details_action)
                info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_CLICK, seeDetailsActionLabel))
            }
        }
    }
}

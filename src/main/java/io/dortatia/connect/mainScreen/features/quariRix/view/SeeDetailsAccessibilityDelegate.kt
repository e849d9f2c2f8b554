package io.dortatia.connect.mainScreen.features.quariRix.view

import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.l
import b.h.l.g0.c_2
import io.dortatia.connect.freyung.R

class SeeDetailsAccessibilityDelegate(
    private val recyclerView: RecyclerView
) : l(recyclerView) {

    override fun n(): b.h.l.a {
        return object : l.a(this) {
            /**
             * super.g runs first so the default node info is filled in. The ACTION_CLICK id is
             * then paired with the see-details label, which screen readers announce for the click.
             */
            override fun g(host: View, info: c_2) {
                super.g(host, info)
                val seeDetailsActionLabel = host.context.getString(R.string.see_details_action)
                info.b(c_2.a(AccessibilityNodeInfo.ACTION_CLICK, seeDetailsActionLabel))
            }
        }
    }
}

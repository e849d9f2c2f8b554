// Stand-in for Anko commons 0.10.x (org.jetbrains.anko, not served here): only the members this app calls.
@file:JvmName("DimensionsKt")

package org.jetbrains.anko

import android.content.Context
import android.view.View
import androidx.annotation.DimenRes

// Density-independent pixels to whole pixels, truncated as Anko does.
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

fun Context.dip(value: Float): Int = (value * resources.displayMetrics.density).toInt()

fun Context.dimen(@DimenRes resource: Int): Int = resources.getDimensionPixelSize(resource)

fun View.dip(value: Float): Int = context.dip(value)

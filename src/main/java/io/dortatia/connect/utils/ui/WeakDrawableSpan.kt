/*
 * An ImageSpan that keeps its drawable behind a weak reference, reusing it while it is still
 * reachable and otherwise fetching it again from getDrawable(). getSize copies the paint's font
 * metrics and reports the drawable's right bound as the width; draw shifts the drawable to center
 * it vertically on the text.
 */
package io.dortatia.connect.utils.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan
import androidx.annotation.DrawableRes
import java.lang.ref.WeakReference
import org.jetbrains.anko.dip

class WeakDrawableSpan(private val context: Context, @DrawableRes drawableRes: Int): ImageSpan(context, drawableRes) {

	private var cachedDrawable: WeakReference<Drawable>? = null

	private fun resolveDrawable(): Drawable {
		var drawable = cachedDrawable?.get()
		if(drawable != null) {
			return drawable
		}
		cachedDrawable = WeakReference(getDrawable())
		drawable = getDrawable()
		return drawable
	}

	override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
		canvas.save()

		val drawable = resolveDrawable()

		val boundsHeight = drawable.intrinsicHeight
		val ascent = paint.fontMetricsInt.ascent
		val descent = paint.fontMetricsInt.descent

		// Center the drawable vertically on the text line, shifted slightly upwards
		canvas.translate(x, (bottom - drawable.bounds.bottom + (boundsHeight - descent + ascent) / 2 - context.dip(1.2f)).toFloat())
		drawable.draw(canvas)

		canvas.restore()
	}

	override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {

		val bounds = resolveDrawable().bounds

		// fm is null when only the width is measured; when it is given, the paint's own ascent,
		// descent, top and bottom are copied so the image does not change the line height.
		if(fm != null) {
			val fontMetricsInt = paint.fontMetricsInt
			fm.ascent = fontMetricsInt.ascent
			fm.descent = fontMetricsInt.descent

			fm.top = fontMetricsInt.top
			fm.bottom = fontMetricsInt.bottom
		}

		// The span's advance width is the drawable's right bound.
		return bounds.right
	}

}

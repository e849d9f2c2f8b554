/*
 * Draws a vertical dotted line through the horizontal center of the view, running its full height.
 * init sets up one shared Paint with round caps and a dash effect, then reads the line colour from
 * resources. onLayout records the center, and onDraw reapplies the colour before drawing with that
 * Paint.
 */
package io.dortatia.connect.mainScreen.features.ride.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import io.dortatia.connect.freyung.R
import org.jetbrains.anko.dip

class DottedLineView : View {

    /**
     * Resolved in init. onDraw copies it onto the paint each time because configurePaint leaves
     * the paint black.
     */
    private var lineColor: Int = 0
    /**
     * Measured by dip from context; configurePaint takes it as its default stroke width.
     */
    private val strokeWidth = context.dip(3f)
    /**
     * Dash and gap are in pixels, not dp. Round caps extend each 1px dash by half the stroke width
     * at both ends, so it draws as a dot about one stroke wide. The pattern repeats every 22px (1
     * + 21).
     */
    private val dashLength = 1f
    private val gapLength = 21f
    private val dashPhase = 1f
    private var centerY: Int = 0
    private var centerX: Int = 0
    private val paint = Paint()

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun Paint.configurePaint(
        strokeWidth: Float = this@DottedLineView.strokeWidth.toFloat(),
        color: Int = Color.BLACK
    ) {
        isAntiAlias = true
        this.strokeWidth = strokeWidth
        strokeCap = Paint.Cap.ROUND
        this.color = color
    }

    private fun applyDashEffect() {
        paint.configurePaint()
        val dashPathEffect = DashPathEffect(floatArrayOf(dashLength, gapLength), dashPhase)
        paint.pathEffect = dashPathEffect
    }

    private fun init() {
        // Software layer so the dash path effect is drawn
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        applyDashEffect()
        lineColor = resources.getColor(R.color.support_grey)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Must be set here, since applyDashEffect left the paint at its Color.BLACK default.
        paint.color = lineColor
        canvas.drawLine(
            centerX.toFloat(),
            0f,
            centerX.toFloat(),
            height.toFloat(),
            paint
        )
    }

    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        super.onLayout(changed, left, top, right, bottom)
        // The center is recomputed only when the bounds changed; otherwise the last values stay.
        if (changed) {
            centerY = height / 2
            centerX = width / 2
        }
    }
}

/*
 * Draws one piece of a horizontal route line: a solid or dotted stroke across the view with a dark
 * gray dot at each end. A caller picks the piece type, line style and color through setSegment.
 * onLayout fixes the line's height and width, and onDraw picks the paint and the drawing routine
 * from the stored types. The first, middle, last and single routines differ only in how far the
 * stroke is inset from each edge, and in whether each end dot sits fully inside the view or is
 * centered on its edge.
 */
package io.dortatia.connect.mainScreen.features.routes.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import io.dortatia.connect.mainScreen.features.routes.model.LineViewType
import io.dortatia.connect.mainScreen.features.routes.model.SegmentHorizontalModelType
import org.jetbrains.anko.dip

class HorizontalSegmentLineView : View {

  private var viewWidth = 0
  private var viewHeight = 0
  private var lineY = 0
  /**
   * Sizes below are whole pixels from Anko's dip. At density 2, for example, the radius is 8, the
   * stroke 4, startInset 25 and endInset 15.
   */
  private val circleRadius = context.dip(4f)
  private val strokeWidth = context.dip(2f)
  private val startInset = context.dip(12.5f)
  private val endInset = context.dip(7.5f)
  /**
   * With round caps, a pattern of 1 pixel on and 10 pixels off draws each dash as a short dot
   * about one stroke width long, repeating every 11 pixels.
   */
  private val dashOn = 1f
  private val dashOff = 10f
  private var dashPhase = 0f

  private var color = 0
  private val solidPaint = Paint()
  private val circlePaint = Paint()
  private val dashPaint = Paint()

  private var segmentType = SegmentHorizontalModelType.HORIZONTAL_FIRST
  private var lineViewType = LineViewType.NOT_DASHED

  constructor(context: Context) : this(context, null) {
    initView()
  }

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
    initView()
  }

  constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
    initView()
  }

  /**
   * Example at width 200 and density 2: the stroke runs from 25 to 185. The left dot is centered
   * at 8, so it sits fully inside the view. The right dot is centered on x 200, so half of it is
   * cut off.
   */
  private fun drawFirstSegment(canvas: Canvas, paint: Paint) {
    canvas.drawLine(startInset.toFloat(), lineY.toFloat(), width - endInset.toFloat(), lineY.toFloat(), paint)
    canvas.drawCircle(circleRadius.toFloat(), lineY.toFloat(), circleRadius.toFloat(), circlePaint)
    canvas.drawCircle(viewWidth.toFloat(), lineY.toFloat(), circleRadius.toFloat(), circlePaint)
  }

  private fun drawLastSegment(canvas: Canvas, paint: Paint) {
    canvas.drawLine(endInset.toFloat(), lineY.toFloat(), width - startInset.toFloat(), lineY.toFloat(), paint)
    canvas.drawCircle(0f, lineY.toFloat(), circleRadius.toFloat(), circlePaint)
    canvas.drawCircle(viewWidth - circleRadius.toFloat(), lineY.toFloat(), circleRadius.toFloat(), circlePaint)
  }

  private fun drawMiddleSegment(canvas: Canvas, paint: Paint) {
    canvas.drawLine(endInset.toFloat(), lineY.toFloat(), width - endInset.toFloat(), lineY.toFloat(), paint)
    canvas.drawCircle(0f, lineY.toFloat(), circleRadius.toFloat(), circlePaint)
    canvas.drawCircle(viewWidth.toFloat(), lineY.toFloat(), circleRadius.toFloat(), circlePaint)
  }

  private fun drawSingleSegment(canvas: Canvas, paint: Paint) {
    canvas.drawLine(startInset.toFloat(), lineY.toFloat(), width - startInset.toFloat(), lineY.toFloat(), paint)
    canvas.drawCircle(circleRadius.toFloat(), lineY.toFloat(), circleRadius.toFloat(), circlePaint)
    canvas.drawCircle(viewWidth - circleRadius.toFloat(), lineY.toFloat(), circleRadius.toFloat(), circlePaint)
  }

  private fun configurePaint(paint: Paint, color: Int = Color.BLACK) {
    paint.isAntiAlias = true
    paint.strokeWidth = strokeWidth.toFloat()
    paint.strokeCap = Paint.Cap.ROUND
    paint.color = color
  }

  private fun setupPaints() {
    configurePaint(solidPaint)
    configurePaint(dashPaint)
    configurePaint(circlePaint, Color.DKGRAY)
    val dashPathEffect = DashPathEffect(floatArrayOf(dashOn, dashOff), dashPhase)
    dashPaint.pathEffect = dashPathEffect
  }

  private fun initView() {
    // Renders this view in a software layer, so the dashed paint's path effect is drawn by the
    // software renderer.
    setLayerType(LAYER_TYPE_SOFTWARE, null)
    setupPaints()
  }

  /**
   * Only stores the values, which take effect on the next onDraw. The color replaces that of the
   * chosen line paint, while the end dots stay dark gray through circlePaint.
   */
  fun setSegment(segmentType: SegmentHorizontalModelType, lineViewType: LineViewType, @ColorInt color: Int) {
    this.segmentType = segmentType
    this.lineViewType = lineViewType
    this.color = color
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    // The shared paint gets the stored color on every draw, so a color set after construction
    // still applies.
    val paint = when (lineViewType) {
      LineViewType.DASHED -> dashPaint
      LineViewType.NOT_DASHED -> solidPaint
    }.apply { this.color = this@HorizontalSegmentLineView.color }
    when (segmentType) {
      SegmentHorizontalModelType.HORIZONTAL_FIRST -> drawFirstSegment(canvas, paint)
      SegmentHorizontalModelType.HORIZONTAL_MIDDLE -> drawMiddleSegment(canvas, paint)
      SegmentHorizontalModelType.HORIZONTAL_LAST -> drawLastSegment(canvas, paint)
      SegmentHorizontalModelType.HORIZONTAL_SINGLE -> drawSingleSegment(canvas, paint)
    }
  }

  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    super.onLayout(changed, left, top, right, bottom)
    viewHeight = getHeight()
    viewWidth = getWidth()
    // The line sits at 60 percent of the height using integer math; for example, a height of 45
    // gives y 27.
    lineY = getHeight() * 6 / 10
  }
}

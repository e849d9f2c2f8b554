package io.dortatia.connect.mainScreen.features.routes.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import io.dortatia.connect.mainScreen.features.routes.model.LineViewType
import io.dortatia.connect.mainScreen.features.routes.model.LineViewType.DASHED
import io.dortatia.connect.mainScreen.features.routes.model.LineViewType.NOT_DASHED
import io.dortatia.connect.mainScreen.features.routes.model.SegmentVerticalModelType
import io.dortatia.connect.mainScreen.features.routes.model.SegmentVerticalModelType.VERTICAL_CHANGE
import io.dortatia.connect.mainScreen.features.routes.model.SegmentVerticalModelType.VERTICAL_MAIN
import io.dortatia.connect.mainScreen.features.routes.model.SegmentVerticalModelType.VERTICAL_WALK
import io.dortatia.connect.mainScreen.features.routes.model.SegmentVerticalModelType.VERTICAL_WAYPOINT
import io.dortatia.connect.mainScreen.features.routes.model.SegmentVerticalModelType.VERTICAL_WAYPOINT_FIRST
import io.dortatia.connect.mainScreen.features.routes.model.SegmentVerticalModelType.VERTICAL_WAYPOINT_LAST

import org.jetbrains.anko.dip

/**
 * Draws one vertical piece of a route timeline, either a full-height line or a waypoint circle
 * centred in the view. setSegment stores the segment type, the dash style and the color. onLayout
 * caches the centre point. onDraw picks the solid or dashed paint, gives it the segment color and
 * dispatches on the segment type to one of the draw helpers. Lines use the segment color, while
 * waypoint circles always use the fixed dark gray paints.
 */
class SegmentLineView : View {

    /**
     * An ARGB int. It stays 0, which is fully transparent, until setSegment supplies a color.
     */
    private var color: Int = 0
    /**
     * Both centres stay 0 until the first layout and are updated only when the bounds change.
     */
    private var centerY = 0
    private var centerX = 0

    /**
     * Anko's dip turns dp into whole pixels, so sizes scale with density. For example, 4 dp at
     * density 2 gives 8 px.
     */
    private val waypointRadius = dip(4f)
    private val lastWaypointRadius = dip(5f)
    private val innerRingRadius = dip(2f)

    private val outerRingStrokeWidth = dip(5f)
    private val ringStrokeWidth = dip(4f)
    private val defaultStrokeWidth = dip(3f)
    private val lineStrokeWidth = dip(1.5f)

    /**
     * These intervals are raw pixels and do not scale with density. A 1 px dash with round caps of
     * the 3 dp stroke shows as a dot, so a dashed line is a row of dots 22 px apart. The phase of
     * 1 starts the pattern just after the first dash.
     */
    private val dashOn = 1f
    private val dashOff = 21f
    private val dashPhase = 1f

    private val linePaint = Paint()
    private val waypointPaint = Paint()
    private val filledCirclePaint = Paint()
    private val ringPaint = Paint()
    private val ringStrokePaint = Paint()
    private val dashedPaint = Paint()

    private var segmentType = VERTICAL_MAIN
    private var lineViewType = NOT_DASHED

    constructor(context: Context) : this(context, null) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init()
    }

    private fun init() {
        // Draws this view into a software layer instead of with hardware acceleration.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        initPaints()
    }

    /**
     * All paints are anti-aliased with round caps. Only linePaint and dashedPaint are recoloured
     * per segment in onDraw.
     */
    private fun initPaints() {
            linePaint.apply {
                isAntiAlias = true
                strokeWidth = defaultStrokeWidth.toFloat()
                strokeCap = Paint.Cap.ROUND
                color = Color.BLACK
            }

            dashedPaint.apply {
                isAntiAlias = true
                strokeWidth = defaultStrokeWidth.toFloat()
                strokeCap = Paint.Cap.ROUND
                color = Color.BLACK
                pathEffect = DashPathEffect(floatArrayOf(dashOn, dashOff), dashPhase)
            }

            waypointPaint.apply {
                isAntiAlias = true
                strokeWidth = defaultStrokeWidth.toFloat()
                strokeCap = Paint.Cap.ROUND
                color = Color.DKGRAY
            }

            // STROKE style draws only the outline, giving a hollow ring 4 dp thick.
            ringPaint.apply {
                isAntiAlias = true
                strokeWidth = ringStrokeWidth.toFloat()
                strokeCap = Paint.Cap.ROUND
                color = Color.DKGRAY
                style = Paint.Style.STROKE
            }

            // FILL style gives the solid dot placed inside the first waypoint's ring.
            filledCirclePaint.apply {
                isAntiAlias = true
                strokeWidth = ringStrokeWidth.toFloat()
                strokeCap = Paint.Cap.ROUND
                color = Color.DKGRAY
                style = Paint.Style.FILL
            }

            // Same as ringPaint but with a 5 dp stroke, so the last waypoint's ring looks heavier.
            ringStrokePaint.apply {
                isAntiAlias = true
                strokeWidth = outerRingStrokeWidth.toFloat()
                strokeCap = Paint.Cap.ROUND
                color = Color.DKGRAY
                style = Paint.Style.STROKE
            }
    }

    /**
     * Sets the segment type and color attributes for the line view
     *
     * @param segmentType the segment type
     * @param color the color attribute
     */
    fun setSegment(segmentType: SegmentVerticalModelType,
                   lineViewType: LineViewType,
                   color: Int) {
        // Only stores the values and does not call invalidate, so they appear on the next draw.
        this.segmentType = segmentType
        this.lineViewType = lineViewType
        this.color = color
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The when over LineViewType is exhaustive, so each dash style maps to exactly one paint.
        val paint = when(lineViewType) {
            DASHED -> dashedPaint
            NOT_DASHED -> linePaint
        }

        // Line color from given segment
        paint.color = color

        // Draw line based on segment type
        when (segmentType) {
            // Main and walk segments share the plain full-height line; they differ only by the
            // paint and color passed in.
            VERTICAL_MAIN, VERTICAL_WALK -> drawLine(canvas, paint)
            // The three waypoint cases ignore the segment color and the dash style.
            VERTICAL_WAYPOINT_FIRST -> drawFirstWaypoint(canvas)
            VERTICAL_WAYPOINT_LAST -> drawLastWaypoint(canvas)
            VERTICAL_WAYPOINT -> drawWaypoint(canvas)
            VERTICAL_CHANGE -> drawChangeLine(canvas, paint)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Integer halves of the size; for example, a 25 by 60 px view gives centerX 12 and centerY
        // 30.
        if (changed) {
            centerY = height / 2
            centerX = width / 2
        }
    }

    private fun drawLine(canvas: Canvas, paint: Paint) {
        // Spans from y 0 to the full height at the horizontal centre, so with MATCH_PARENT rows
        // the segments join into one line.
        canvas.drawLine(centerX.toFloat(), 0f, centerX.toFloat(), height.toFloat(), paint)
    }

    private fun drawChangeLine(canvas: Canvas, paint: Paint) {
        // A change segment is drawn with the 1.5 dp stroke instead of the 3 dp default.
        paint.strokeWidth = lineStrokeWidth.toFloat()
        canvas.drawLine(centerX.toFloat(), 0f, centerX.toFloat(), height.toFloat(), paint)
    }

    private fun drawFirstWaypoint(canvas: Canvas) {
        // The first waypoint is a 5 dp hollow ring with a 2 dp filled dot at its centre.
        canvas.drawCircle(centerX.toFloat(), centerY.toFloat(), lastWaypointRadius.toFloat(), ringPaint)
        canvas.drawCircle(centerX.toFloat(), centerY.toFloat(), innerRingRadius.toFloat(), filledCirclePaint)
    }

    private fun drawLastWaypoint(canvas: Canvas) {
        // The last waypoint is the same 5 dp ring with a thicker stroke and no centre dot.
        canvas.drawCircle(centerX.toFloat(), centerY.toFloat(), lastWaypointRadius.toFloat(), ringStrokePaint)
    }

    private fun drawWaypoint(canvas: Canvas) {
        // waypointPaint keeps Paint's default FILL style, so an intermediate waypoint is a solid 4
        // dp disc.
        canvas.drawCircle(centerX.toFloat(), centerY.toFloat(), waypointRadius.toFloat(), waypointPaint)
    }
}

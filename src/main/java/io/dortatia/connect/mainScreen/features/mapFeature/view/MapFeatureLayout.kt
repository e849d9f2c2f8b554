/*
 * Hosts a Google map in a RelativeLayout and implements MapFeatureView, so an injected
 * MapFeatureContract presenter decides what is drawn while this class only touches the map and the
 * overlay buttons. Construction inflates the layout, injects the presenter, wires the two buttons
 * and starts the presenter; showLocationButton then fetches the GoogleMap asynchronously into
 * `map`. Until that callback runs, every map call goes through `map?.` and does nothing. Markers
 * and polylines that must later be moved or removed are kept in fields or lists, and each kind is
 * replaced by its own method. Animators are kept in fields so that a new animation of the same
 * kind cancels the running one.
 */
package io.dortatia.connect.mainScreen.features.mapFeature.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.Rect
import android.location.Location
import android.os.Bundle
import android.util.AttributeSet
import android.util.Property
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.RelativeLayout

import androidx.core.content.res.ResourcesCompat

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.ui.IconGenerator

import app.mapfeature.di.MapFeatureComponentFactory
import app.mapfeature.di.MapFeatureModule
import app.map.view.MapFeatureContract

import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.mapFeature.model.MapLocationModel
import io.dortatia.connect.mainScreen.features.mapFeature.model.MapVehiclePathModel
import io.dortatia.connect.utils.getHeightWithMargins
import io.dortatia.connect.utils.ui.SlidingAnimationButton

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.feature_map.view.*

import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import javax.inject.Inject

class MapFeatureLayout(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs), MapFeatureView {

    /**
     * These three callbacks are installed as the map's camera listeners by showLoading.
     */
    private val onCameraMoveStartedCallback: (Int) -> Unit = SetZoomAction(this)
    private val onCameraMoveCallback: () -> Unit = ReportZoomAction(this)
    private val onCameraIdleCallback: () -> Unit = RefreshPresenterAction(this)
    /**
     * No-op counterparts that showLegend installs in place of the three callbacks above, so camera
     * moves then trigger nothing.
     */
    private val onCameraMoveStartedAltCallback = { _: Int -> }
    private val onCameraMoveAltCallback: () -> Unit = {}
    private val onCameraIdleAltCallback: () -> Unit = {}


    /**
     * Set by ACTION_DOWN inside the my-location button and cleared by any event outside it;
     * onMapTouch uses it to decide whether ACTION_UP clicks the button and whether other events go
     * to the button or the map.
     */
    private var isTouchingButton: Boolean = false

    /**
     * Resolved once at construction as pixel sizes; zoomToBounds uses the first, and
     * animateMapVerticalPadding uses the other two on every frame.
     */
    private val mapBoundsPadding = context.dimen(R.dimen.map_bounds_padding)
    private val twoColumnPadding = context.dimen(R.dimen.two_column)
    private val fiveColumnPadding = context.dimen(R.dimen.five_column)

    /**
     * Bottom map padding last applied by animateMapVerticalPadding; the next animation starts from
     * it, so calls chain without a jump. It starts at 0.
     */
    private var currentBottomPadding = 0

    @Inject
    lateinit var mapFeaturePresenter: MapFeatureContract

    /**
     * Stays null until the getMapAsync callback in showLocationButton runs.
     */
    internal var map: GoogleMap? = null
        private set

    /**
     * Each single marker is replaced only by its own method: origin by addMarker, destination by
     * updateMarker, pickup by showMarker, dropoff by addVehicleMarker; the vehicle marker comes
     * from createVehicleMarker.
     */
    private var originMarker: Marker? = null

    private var destinationMarker: Marker? = null

    private var pickupMarker: Marker? = null

    private var dropoffMarker: Marker? = null

    private var vehicleMarker: Marker? = null

    private var vehiclePolyline: Polyline? = null

    /**
     * Position and rotation animators target vehicleMarker; pathAnimator targets vehiclePolyline.
     */
    private var positionAnimator: ObjectAnimator? = null

    private var rotationAnimator: ObjectAnimator? = null

    private var pathAnimator: ObjectAnimator? = null

    /**
     * Entries are nullable because `map?.addX` yields null while the map is not ready. The booking
     * lists are replaced as a whole by addMarkers and showPolylines; the destination lists are
     * appended by showMarkers and showRouteAndMarkers and emptied by hideError.
     */
    private val bookingPolylines = mutableListOf<Polyline?>()

    private val bookingMarkers = mutableListOf<Marker?>()

    private val destinationPolylines = mutableListOf<Polyline?>()

    private val destinationMarkers = mutableListOf<Marker?>()

    override fun View.getLayoutResId(): Int {
        return R.layout.feature_map
    }

    /**
     * Builds the component with a module bound to this view and injects mapFeaturePresenter.
     */
    override fun View.onLayoutInflated() {
        MapFeatureComponentFactory.builder().mainScreenComponent(mainScreenComponent)
                .mapFeatureModule(MapFeatureModule(this@MapFeatureLayout))
                .build().inject(this@MapFeatureLayout)
    }


    /**
     * Runs after the property initializers above it, so the dimension fields and callbacks already
     * exist when setUp runs.
     */
    init {
        setUp(context)
    }

    /**
     * inflateLayout has to leave the presenter injected, because the lateinit property throws if
     * start() reads it first.
     */
    private fun setUp(context: Context) {
        inflateLayout(this, context)
        // Listeners can only be set after inflation, because slidingBtn and myLocationBtn are
        // looked up among the inflated children.
        setUpClickListeners()
        mapFeaturePresenter.start()
    }

    private fun setUpClickListeners() {
        slidingBtn.setOnClickListener {
            mapFeaturePresenter.onSlidingButtonClicked()
        }
        myLocationBtn.setOnClickListener {
            mapFeaturePresenter.refresh()
        }
    }

    /**
     * The references are dropped and the lists emptied without calling remove(), because
     * map.clear() removes every object on the map at once, including the untracked ones from
     * addPolyline, addPolylines and showRoute. With vehicleMarker null, the next drawVehiclePath
     * or updateVehiclePath creates the vehicle marker again.
     */
    override fun clearMap() {
        originMarker = null
        destinationMarker = null
        pickupMarker = null
        dropoffMarker = null
        vehicleMarker = null
        vehiclePolyline = null
        bookingPolylines.clear()
        bookingMarkers.clear()
        destinationPolylines.clear()
        destinationMarkers.clear()
        map?.clear()
    }

    /**
     * Sets the origin marker; passing null only removes the current one.
     */
    override fun addMarker(originMarkerOptions: MarkerOptions?) {
        originMarker?.remove()
        originMarkerOptions?.let {
            originMarker = map?.addMarker(originMarkerOptions)
        }
    }

    /**
     * Replaces every booking marker; an empty list leaves none.
     */
    override fun addMarkers(bookingMarkerOptions: List<MarkerOptions>) {
        bookingMarkers.forEach { it?.remove() }
        bookingMarkers.clear()
        bookingMarkerOptions.forEach { bookingMarkers.add(map?.addMarker(it)) }
    }

    /**
     * Creates only what is missing; an existing vehicle marker or path is left as it is, and
     * updateVehiclePath is what moves them.
     */
    override fun drawVehiclePath(mapVehiclePathModel: MapVehiclePathModel) {
        if (vehicleMarker == null) createVehicleMarker(mapVehiclePathModel)
        if (vehiclePolyline == null) vehiclePolyline = map?.addPolyline(mapVehiclePathModel.vehiclePathPolyline)
    }

    /**
     * Appends without removing earlier destination markers. The "destination" tag is what lets
     * createScaleAnimator change the icon during the pulse.
     */
    override fun showMarkers(destinationsMarkerOptions: List<MarkerOptions>) {
        destinationsMarkerOptions.forEach {
            val marker = map?.addMarker(it)
            marker?.tag = "destination"
            destinationMarkers.add(marker)
            marker?.let { pulseMarker(it) }
        }
    }

    override fun showLoading() {
        map?.setOnCameraMoveStartedListener(onCameraMoveStartedCallback)
        map?.setOnCameraMoveListener(onCameraMoveCallback)
        map?.setOnCameraIdleListener(onCameraIdleCallback)
    }

    /**
     * Animates the bottom padding to the start-state value over 150 ms, with no extra top padding.
     */
    override fun hideLoading() {
        animateMapVerticalPadding(0, context.dimen(R.dimen.map_bottom_padding_start_state), 150)
    }

    override fun updateVehiclePath(mapVehiclePathModel: MapVehiclePathModel, animateLine: Boolean) {
        var vehiclePosition = mapVehiclePathModel.vehiclePosition
        // This local is the list of points and shadows the Polyline field, which is why the field
        // is reached through `this.vehiclePolyline` below.
        var vehiclePolyline = mapVehiclePathModel.vehiclePathPolyline.points

        // The first update places the marker at the position; later updates animate it there.
        if (vehicleMarker == null) {
            createVehicleMarker(mapVehiclePathModel)
        } else {
            vehicleMarker!!.animateMarkerTo(vehiclePosition)
        }
        if (this.vehiclePolyline != null) {
            if (!animateLine) {
                pathAnimator?.cancel()
                this.vehiclePolyline?.points = vehiclePolyline
            } else {
                // With path [A, B, C] and position P, the polyline animates toward [P, C], so its
                // points end as [P, C, C]. An empty path has no last point and adds a new polyline
                // from the model instead.
                vehiclePolyline.lastOrNull()?.let { animatePolyline(vehiclePosition, it) } ?: run {
                    this.vehiclePolyline = map?.addPolyline(mapVehiclePathModel.vehiclePathPolyline)
                }
            }
        } else {
            this.vehiclePolyline = map?.addPolyline(mapVehiclePathModel.vehiclePathPolyline)
        }
    }

    /**
     * Moves myLocationBtn by its top margin so that its bottom edge sits `value` px above this
     * layout's bottom edge. For example, a height of 1000, a button height of 100 and a value of
     * 200 give a topMargin of 700. Both heights are read on every frame.
     */
    private fun animateBottomMargin(fromBottomMargin: Int, toBottomMargin: Int, animationDuration: Long = 150) {
        val superImportantLine = ValueAnimator.ofInt(fromBottomMargin, toBottomMargin)
        superImportantLine.duration = animationDuration

        val params = myLocationBtn.layoutParams as MarginLayoutParams
        superImportantLine.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Int
            params.topMargin = this.height -  myLocationBtn.height - value
            // Assigning the params again is what makes the view lay itself out with the new
            // margin.
            myLocationBtn.layoutParams = params
        }

        superImportantLine.start()
    }

    /**
     * Top padding takes the autocomplete-state value and bottom padding clears the sliding button
     * with its margins, over 200 ms.
     */
    override fun showError() {
        val topPadding = context.dimen(R.dimen.map_top_padding_autocomplete_state)
        val bottomPadding = slidingBtn.getHeightWithMargins()
        animateMapVerticalPadding(topPadding, bottomPadding, 200)
    }

    /**
     * Removes everything that showMarkers and showRouteAndMarkers added.
     */
    override fun hideError() {
        destinationPolylines.forEach { it?.remove() }
        destinationPolylines.clear()
        destinationMarkers.forEach { it?.remove() }
        destinationMarkers.clear()
    }

    // Animates the camera to the bounds after a short delay, on the main thread
    override fun zoomToBounds(latLngBounds: LatLngBounds) {
        // delay() emits on RxJava's computation scheduler, so observeOn is what brings the camera
        // call back to the main thread. The bounds are fitted to this layout's width and height as
        // read when the delay ends, with mapBoundsPadding around them.
        io.reactivex.Single.just(Unit)
                .delay(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _ ->
                    map?.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, width, height, mapBoundsPadding), 200, null)
                }
    }

    /**
     * Only the bottom padding animates, from currentBottomPadding to bottomPadding. The top
     * padding, fiveColumnPadding + topPadding, is applied unchanged on every frame, and the sides
     * use twoColumnPadding. currentBottomPadding still advances while map is null, so the next
     * call starts from this target.
     */
    override fun animateMapVerticalPadding(topPadding: Int, bottomPadding: Int, animationDuration: Long) {
        val bottomPaddingAnimator = ValueAnimator.ofInt(currentBottomPadding, bottomPadding)
        bottomPaddingAnimator.duration = animationDuration
        bottomPaddingAnimator.addUpdateListener { animator ->
            currentBottomPadding = animator.animatedValue as Int
            map?.setPadding(twoColumnPadding, fiveColumnPadding + topPadding, twoColumnPadding, currentBottomPadding)
        }
        bottomPaddingAnimator.start()
    }

    /**
     * The base is the start-state bottom padding plus the button's bottom margin; the button rises
     * from the base to the base plus the card peek height. hideRoute runs the same move in
     * reverse.
     */
    override fun enableLocation() {
        val baseMargin = context.dimen(R.dimen.map_bottom_padding_start_state)
                .plus(context.dimen(R.dimen.my_location_button_bottom_margin))
        animateBottomMargin(baseMargin, baseMargin + context.dimen(R.dimen.operational_hours_card_peek_height))
    }

    /**
     * The polyline is not tracked, so only clearMap removes it; the same holds for addPolylines
     * and showRoute.
     */
    override fun addPolyline(regionPolylineOptions: PolylineOptions) {
        map?.addPolyline(regionPolylineOptions)
    }

    /**
     * Replaces the dropoff marker; passing null only removes it.
     */
    override fun addVehicleMarker(dropoffMarkerOptions: MarkerOptions?) {
        dropoffMarker?.remove()
        dropoffMarkerOptions?.let { dropoffMarker = map?.addMarker(dropoffMarkerOptions) }
    }

    override fun addPolylines(routePolylineOptions: List<PolylineOptions>) {
        routePolylineOptions.forEach { map?.addPolyline(it) }
    }

    /**
     * Replaces the pickup marker; passing null only removes it.
     */
    override fun showMarker(pickupMarkerOptions: MarkerOptions?) {
        pickupMarker?.remove()
        pickupMarkerOptions?.let { pickupMarker = map?.addMarker(pickupMarkerOptions) }
    }

    /**
     * Hides slidingBtn; showEmptyState shows it again.
     */
    override fun showCurrentLocation() {
        slidingBtn.hide()
    }

    /**
     * Shows mapMarkerOverlay; refreshMap hides it.
     */
    override fun removeMarkers() {
        mapMarkerOverlay.visibility = View.VISIBLE
    }

    /**
     * Turns off the map's my-location layer; resetCamera turns it on, which the Maps SDK allows
     * only when location permission is granted.
     */
    override fun removePolylines() {
        map?.isMyLocationEnabled = false
    }

    override fun resetCamera() {
        map?.isMyLocationEnabled = true
    }

    override fun showRoute(routeMarkerOptions: List<MarkerOptions>) {
        routeMarkerOptions.forEach { map?.addMarker(it) }
    }

    /**
     * Initializes the map; until this callback has run, the other methods have no map to work on.
     * Once the map is styled and its controls and rotate gestures are off, the presenter's
     * clearMap is called.
     */
    override fun showLocationButton() {
        mapBox.getMapAsync {
            map = it
            map?.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.mapstyle))
            map?.uiSettings?.apply {
                isMyLocationButtonEnabled = false
                isCompassEnabled = false
                isMapToolbarEnabled = false
                isZoomControlsEnabled = false
                isRotateGesturesEnabled = false
            }
            mapFeaturePresenter.clearMap()
        }
    }

    override fun refreshMap() {
        mapMarkerOverlay.visibility = View.GONE
    }

    /**
     * Appends destination routes and markers; these markers get no tag, so they are never pulsed.
     */
    override fun showRouteAndMarkers(destinationsPolylineOptions: List<PolylineOptions>, destinationsMarkerOptions: List<MarkerOptions>) {
        destinationsPolylineOptions.forEach { destinationPolylines.add(map?.addPolyline(it)) }
        destinationsMarkerOptions.forEach {
            val marker = map?.addMarker(it)
            destinationMarkers.add(marker)
        }
    }

    override fun hideRoute() {
        val baseMargin = context.dimen(R.dimen.map_bottom_padding_start_state)
                .plus(context.dimen(R.dimen.my_location_button_bottom_margin))

        // The button moves down from the base plus the card peek height to the base.
        animateBottomMargin(baseMargin + context.dimen(R.dimen.operational_hours_card_peek_height), baseMargin)
    }

    override fun showEmptyState() {
        slidingBtn.show()
    }

    /**
     * Replaces the destination marker; passing null only removes it.
     */
    override fun updateMarker(destinationMarkerOptions: MarkerOptions?) {
        destinationMarker?.remove()
        destinationMarkerOptions?.let { destinationMarker = map?.addMarker(destinationMarkerOptions) }
    }

    override fun hideMarkerOverlay() {
        // Switches the search pin to the destination image; hideLocation switches it to the origin
        // image.
        searchPinView.setImageResource(R.drawable.marker_destination_text)
    }

    override fun hideEmptyState() {
        val baseMargin = context.dimen(R.dimen.map_bottom_padding_start_state)
        // Animates the bottom padding to the start state plus the card peek height, with no extra
        // top padding.
        animateMapVerticalPadding(0, baseMargin + context.dimen(R.dimen.operational_hours_card_peek_height), 150)
    }

    // Touches inside the my-location button go to the button, all others to the map
    override fun onMapTouch(event: MotionEvent) {
        // Compares raw screen coordinates with the button's visible rectangle in screen
        // coordinates. A drag that starts on the button and leaves it clears the flag, so lifting
        // back inside does not click.
        val boundaries = Rect()
        myLocationBtn.getGlobalVisibleRect(boundaries)

        if (boundaries.contains(event.rawX.toInt(), event.rawY.toInt())) {
            when (event.action) {
                // The UP event is not forwarded; the click happens only if the DOWN also landed on
                // the button.
                MotionEvent.ACTION_UP -> if (isTouchingButton) myLocationBtn.performClick()

                MotionEvent.ACTION_DOWN -> {
                    isTouchingButton = true
                    myLocationBtn.dispatchTouchEvent(event)
                }

                else -> if (isTouchingButton) myLocationBtn.dispatchTouchEvent(event)
                else mapBox.dispatchTouchEvent(event)
            }

        } else {
            isTouchingButton = false
            mapBox.dispatchTouchEvent(event)
        }
    }

    override fun showLocation(mapLocationModel: MapLocationModel) {
        // Moves the camera to the model's position and zoom over 200 ms.
        map?.animateCamera(CameraUpdateFactory.newLatLngZoom(mapLocationModel.latLng, mapLocationModel.zoomLevel), 200, null)
    }

    override fun hideLocation() {
        searchPinView.setImageResource(R.drawable.marker_origin_text)
    }

    override fun showProgress() {
        // Shows myLocationBtn; hideProgress hides it.
        myLocationBtn.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        myLocationBtn.visibility = View.GONE
    }

    override fun showLegend() {
        map?.setOnCameraMoveStartedListener(onCameraMoveStartedAltCallback)
        map?.setOnCameraMoveListener(onCameraMoveAltCallback)
        map?.setOnCameraIdleListener(onCameraIdleAltCallback)
    }

    /**
     * Replaces every booking polyline; an empty list leaves none.
     */
    override fun showPolylines(bookingPolylineOptions: List<PolylineOptions>) {
        bookingPolylines.forEach { it?.remove() }
        bookingPolylines.clear()
        bookingPolylineOptions.forEach { bookingPolylines.add(map?.addPolyline(it)) }
    }

    override fun clearPolylines() {
        // Top padding takes the autocomplete-state value and bottom padding goes to 0, over 200
        // ms.
        animateMapVerticalPadding(context.dimen(R.dimen.map_top_padding_autocomplete_state), 0, 200)
    }

    override fun setMyLocationButtonBottomMargin(bottomMargin: Int) {
        val params = myLocationBtn.layoutParams as MarginLayoutParams
        // Uses the same formula as animateBottomMargin but applies it at once; before layout both
        // heights are 0, so the margin becomes -bottomMargin.
        params.topMargin = this.height - myLocationBtn.height - bottomMargin
        myLocationBtn.layoutParams = params
    }

    override fun setMyLocationButtonTopMargin(topMargin: Int) {
        val params = myLocationBtn.layoutParams as MarginLayoutParams
        params.topMargin = topMargin
        myLocationBtn.layoutParams = params
    }

    override fun setMyLocationButtonTopMarginBasedOnRideScreenScroll(scroll: Int){
        val params = myLocationBtn.layoutParams as MarginLayoutParams
        // Each pixel of scroll raises the button by one pixel above a base position three_column
        // above the bottom edge.
        params.topMargin = this.height - myLocationBtn.height - context.dimen(R.dimen.three_column) - scroll
        myLocationBtn.layoutParams = params
    }

    // Animates position and bearing, or places the marker directly if it has no position yet
    private fun Marker.animateMarkerTo(finalLatLng: LatLng) {
        if (position == null) {
            position = finalLatLng
            return
        }
        animatePosition(finalLatLng)
        animateRotation(finalLatLng)
    }

    private fun Marker.animatePosition(finalLatLng: LatLng) {
        val typeEvaluator = TypeEvaluator<LatLng> { fraction, startValue, endValue ->
            val latitude = startValue.latitude + (endValue.latitude - startValue.latitude) * fraction
            val longitude = startValue.longitude + (endValue.longitude - startValue.longitude) * fraction
            LatLng(latitude, longitude)
        }
        // Property.of reaches the marker's position through its getter and setter; with a single
        // target value, the animator starts from the marker's current position.
        val property = Property.of(Marker::class.java, LatLng::class.java, "position")
        positionAnimator?.cancel()
        positionAnimator = ObjectAnimator.ofObject(this, property, typeEvaluator, finalLatLng)
        positionAnimator?.duration = 1000
        positionAnimator?.start()
    }

    private fun Marker.animateRotation(finalLatLng: LatLng) {
        val initialLocation = position.toLocation()
        val finalLocation = finalLatLng.toLocation()
        // Location.bearingTo returns degrees east of true north from the marker's current position
        // to the target; the rotation animates from the marker's current rotation to that value.
        val bearing = initialLocation?.bearingTo(finalLocation)?.toFloat()
        bearing?.let {
            val property = Property.of(Marker::class.java, Float::class.java, "rotation")
            rotationAnimator?.cancel()
            rotationAnimator = ObjectAnimator.ofFloat(this, property, it)
            rotationAnimator?.duration = 1000
            rotationAnimator?.start()
        }
    }

    private fun animatePolyline(vehiclePosition: LatLng, nextStop: LatLng) {
        val typeEvaluator = createLatLngListEvaluator()
        @Suppress("UNCHECKED_CAST")
        val property = Property.of(Polyline::class.java, List::class.java, "points") as Property<Polyline, List<LatLng>>
        // The evaluator moves each point of the polyline towards the same index of the two-point end
        // list of vehicle position and next stop (extra points go to the last one). The start value
        // is read from the polyline's current points when the animation starts.
        pathAnimator?.cancel()
        // The target is whatever vehiclePolyline holds at this call; updateVehiclePath only calls
        // this when it is set.
        pathAnimator = ObjectAnimator.ofObject(vehiclePolyline, property, typeEvaluator, listOf(vehiclePosition, nextStop))
        pathAnimator?.duration = 1000
        pathAnimator?.start()
    }

    private fun LatLng?.toLocation(): Location? {
        // A null LatLng gives a null Location, which skips the rotation in animateRotation.
        this ?: return null
        val result = Location("")
        result.latitude = latitude
        result.longitude = longitude
        return result
    }

    // Map position under the tip of the search pin
    internal fun getSearchPinLatLngFromItsMapProjection(): LatLng? {
        // The horizontal center and the bottom edge of the pin view; the result is null until the
        // map is ready.
        val x = searchPinView.x.plus(searchPinView.width / 2)
        val y = searchPinView.y.plus(searchPinView.height)
        val point = Point(x.toInt(), y.toInt())
        return map?.projection?.fromScreenLocation(point)
    }

    // Scales the marker icon up to full size, then down to half size
    private fun pulseMarker(marker: Marker) {
        // The icon is built anew for each pulse; the marker grows from 0 to full size in 400 ms
        // and then shrinks to half size in another 400 ms.
        val pulseBitmap = createRouteConnectionIcon()
        val scaleUp = createScaleAnimator(START_SCALE, END_SCALE, marker, pulseBitmap)
        val scaleDown = createScaleAnimator(END_SCALE, 0.5f, marker, pulseBitmap)

        AnimatorSet().apply {
            playSequentially(scaleUp, scaleDown)
            start()
        }
    }

    private fun createScaleAnimator(from: Float, to: Float, marker: Marker, pulseBitmap: Bitmap): ValueAnimator =
            ValueAnimator.ofFloat(from, to).apply {
                duration = 400
                interpolator = LinearInterpolator()
                addUpdateListener {
                    val outValue = it.animatedValue as Float
                    // The +1 keeps each side at least 1 px, since createScaledBitmap rejects a
                    // size of 0 (at scale 0 it makes a 1×1 bitmap). A 40 px side at scale 0.5
                    // becomes 21 px.
                    val scaledBitmap = Bitmap.createScaledBitmap(pulseBitmap,
                            (pulseBitmap.width * outValue).toInt().plus(1),
                            (pulseBitmap.height * outValue).toInt().plus(1),
                            false)
                    // Only markers with a tag are changed, so untagged markers keep their icon.
                    if (marker.tag != null) {
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(scaledBitmap))
                    }
                }
            }

    /**
     * IconGenerator draws the route-connection drawable behind an empty square view 15 dp + 1 px
     * on each side and renders the result to a bitmap.
     */
    private fun createRouteConnectionIcon(): Bitmap {
        val drawableResId = R.drawable.map_marker_route_connection
        val size = context.dip(15) + 1
        val markerView = IconGenerator(context)
        val size1 = size
        markerView.setBackground(ResourcesCompat.getDrawable(resources, drawableResId, null))
        val customView = View(context)
        customView.layoutParams = ViewGroup.LayoutParams(size1, size1)
        markerView.setContentView(customView)
        return markerView.makeIcon()
    }

    private fun createLatLngListEvaluator(): TypeEvaluator<List<LatLng>> {
        val interpolator = LinearInterpolator()
        return TypeEvaluator<List<LatLng>> { fraction, startValue, endValue ->
            val interpolatedFraction = interpolator.getInterpolation(fraction)
            val latLngList = ArrayList<LatLng>(startValue.size)
            startValue.forEachIndexed { index, latLng ->
                val end = endValue[minOf(index, endValue.lastIndex)]
                val latitude = latLng.latitude + (end.latitude - latLng.latitude) * interpolatedFraction
                val longitude = latLng.longitude + (end.longitude - latLng.longitude) * interpolatedFraction
                latLngList.add(LatLng(latitude, longitude))
            }
            latLngList
        }
    }

    private fun createVehicleMarker(mapVehiclePathModel: MapVehiclePathModel) {
        // The bitmap is decoded on each call; a z-index of 4 draws the marker above markers with
        // lower z-index, and the center anchor makes the rotation turn around the icon's middle.
        val marker = BitmapFactory.decodeResource(resources, R.drawable.marker_vehicle)
        val markerOptions = MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(marker))
                .position(mapVehiclePathModel.vehiclePosition)
                .zIndex(4f)
                .anchor(0.5f, 0.5f)
        // Stays null while the map is not ready, so the next update tries to create the marker
        // again.
        vehicleMarker = map?.addMarker(markerOptions)
    }

    // MapView lifecycle, forwarded by MainScreenActivity

    fun onCreate(savedInstanceState: Bundle?) = mapBox.onCreate(savedInstanceState)

    /**
     * Each of these forwards one lifecycle step to mapBox, which expects them in activity order.
     */
    fun onStart() = mapBox.onStart()

    fun onResume() = mapBox.onResume()

    fun onPause() = mapBox.onPause()

    fun onStop() = mapBox.onStop()

    fun onLowMemory() = mapBox.onLowMemory()

    fun onSaveInstanceState(outState: Bundle) = mapBox.onSaveInstanceState(outState)

    /**
     * Called by the activity and again when the main screen's presenters are destroyed.
     */
    override fun onDestroy() = mapBox.onDestroy()

    /**
     * Start and end scales that pulseMarker uses for the first half of the pulse.
     */
    companion object {
        private const val START_SCALE = 0f
        private const val END_SCALE = 1f
    }

}

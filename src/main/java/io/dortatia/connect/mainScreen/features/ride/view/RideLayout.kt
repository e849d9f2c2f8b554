/*
 * Shows a ride's details inside a snapping bottom sheet and passes user input to an injected
 * RideContract presenter, which calls back through the RideDetailsView methods. Construction
 * inflates the layout, wires touch and click listeners, snap positions and recycler adapters, and
 * then calls ridePresenter.start(). ridePresenter is filled by the Dagger injection in
 * onLayoutInflated, so that must have run by then. showRide spreads one RideModel across helpers
 * that each fill or hide one section. Scroll and snap events go from the sheet's observables to
 * the presenter through subscriptions held in disposables until onDestroy.
 */
package io.dortatia.connect.mainScreen.features.ride.view

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.TextAppearanceSpan
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import app.core.ui.screens.main.ride.injection.DaggerRideComponent
import app.ride.injection.RideModule
import app.ride.presentation.RideContract
import com.google.android.flexbox.FlexboxLayoutManager
import com.squareup.picasso.Picasso
import io.reactivex.disposables.CompositeDisposable
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.ride.model.RideBookingInformationModel
import io.dortatia.connect.mainScreen.features.ride.model.RideCancellationModel
import io.dortatia.connect.mainScreen.features.ride.model.RideDetailSegmentModel
import io.dortatia.connect.mainScreen.features.ride.model.RideModel
import io.dortatia.connect.mainScreen.features.ride.model.RideSelectedOptionsModel
import io.dortatia.connect.mainScreen.features.ride.model.RideVehicleInformationModel
import io.dortatia.connect.mainScreen.features.routes.view.AccessibilityOptionsAdapter
import io.dortatia.connect.utils.app.CircleTransformation
import io.dortatia.connect.utils.asVisibility
import io.dortatia.connect.utils.availableScreenHeight
import io.dortatia.connect.utils.toVisibility
import javax.inject.Inject
import kotlinx.android.synthetic.main.feature_ride.view.*
import kotlin.math.roundToInt

class RideLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet) :
    RelativeLayout(context, attrs), RideDetailsView {

    /**
     * Filled by inject in onLayoutInflated. Because it is lateinit, any use before injection
     * throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var ridePresenter: RideContract
    /**
     * Middle snap position, 60% of the available screen height. For an available height of 1000px
     * this is 600, and peekHeight below is 950.
     */
    override val anchoredSnap: Int = (context.availableScreenHeight(R.dimen.ride_peek_height) * 0.6).roundToInt()
    private val peekHeight = (context.availableScreenHeight(R.dimen.ride_peek_height) * 0.95).roundToInt()
    /**
     * True from an ACTION_DOWN on the close button until the next ACTION_UP or the first event
     * outside it. handleMotion clicks only while it is set.
     */
    private var isTouchHeld = false
    /**
     * Holds the scroll and snap subscriptions so that onDestroy can end them together.
     */
    private val disposables = CompositeDisposable()

    /**
     * Stops ancestors from intercepting the gesture and returns true to consume every event, so
     * the presenter gets the whole stream from down to up.
     */
    private val touchListener: View.OnTouchListener = View.OnTouchListener { view, event ->
        view.parent.requestDisallowInterceptTouchEvent(true)
        ridePresenter.onTouchEvent(event)
        true
    }

    private val optionsAdapter: AccessibilityOptionsAdapter = AccessibilityOptionsAdapter()
    private val segmentAdapter: RideDetailSegmentAdapter = RideDetailSegmentAdapter()
    private val disclaimerAdapter: RideBookingRequestDisclaimerAdapter =
        RideBookingRequestDisclaimerAdapter()

    /**
     * Kotlin runs property initializers and init blocks in text order. Running here means the
     * adapters above already exist when setUp attaches them; moved above them, setUp would see
     * them uninitialised.
     */
    init {
        setUp(context)
    }

    /**
     * A null header model leaves the matching text empty. Sections are filled one after another
     * from the same model.
     */
    override fun showRide(rideModel: RideModel) {
        ride_card__endpoint_requested.text = rideModel.requestedRideHeaderModel?.title
        ride_card__description.text = rideModel.requestedRideHeaderModel?.subtitle
        ride_card__endpoint_1.text = rideModel.pickupHeaderModel?.title
        ride_card__duration_label.text = rideModel.pickupHeaderModel?.subtitle
        ride_card__endpoint_2.text = rideModel.dropoffHeaderModel?.title
        ride_card__eta_label.text = rideModel.dropoffHeaderModel?.subtitle
        setWalkingTextStyle(rideModel)
        showVehicleInformation(rideModel.vehicleInformationModel)
        showSelectedOptions(rideModel.rideSelectedOptionsModel)
        showBookingInformation(rideModel.bookingInformationModel)
        segmentAdapter.setModels(rideModel.rideDetailSegmentModels)
        rideModel.rideBookingRequestDisclaimerModels.apply {
            when {
                // An empty list only hides the recycler. The adapter keeps whatever models it was
                // last given.
                isEmpty() -> rideBookingRequestDisclaimersRecyclerView.visibility = View.GONE
                else -> {
                    rideBookingRequestDisclaimersRecyclerView.visibility = View.VISIBLE
                    disclaimerAdapter.setModels(this)
                }
            }
        }
        showCancellation(rideModel.cancellationModel)
    }

    override fun showSegments(rideDetailSegmentModels: List<RideDetailSegmentModel>) {
        segmentAdapter.setModels(rideDetailSegmentModels)
    }

    /**
     * True only for an ACTION_DOWN whose raw coordinates fall inside the close button.
     */
    override fun handleTouch(event: MotionEvent): Boolean = isTouchOnButton(event) && event.action == MotionEvent.ACTION_DOWN

    /**
     * When walkingDuration is null, the time label keeps its earlier text.
     */
    private fun setWalkingTextStyle(rideModel: RideModel) {
        rideModel
            .pickupHeaderModel
            ?.walkingDuration
            ?.let { duration ->
                val spannableString = SpannableStringBuilder(
                    resources.getString(
                        R.string.min,
                        duration
                    )
                )
                // Styles the first duration.length characters, so it covers the duration only if
                // the R.string.min format places it first. With duration "12" the span is 0..2.
                spannableString.setSpan(
                    TextAppearanceSpan(
                        context,
                        R.style.text_title_1
                    ),
                    0,
                    duration.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                ride_card__time_label.text = spannableString
            }
    }

    private fun showVehicleInformation(vehicleInformationModel: RideVehicleInformationModel?) {
        // A null model hides the whole driver block and leaves the earlier values in its child
        // views.
        if (vehicleInformationModel == null) {
            driver_vehicle_layout.visibility = View.GONE
        } else {
            driver_vehicle_layout.visibility = View.VISIBLE
            typeface_driver.text = vehicleInformationModel.driverName
            typeface_driver_car_details.text = vehicleInformationModel.vehicleInformation
            typeface_driver_car_details.contentDescription =
                vehicleInformationModel.vehicleInformationContentDescription
            typeface_driver_license_plate.text = vehicleInformationModel.licensePlate
            typeface_driver_license_plate.contentDescription =
                vehicleInformationModel.licensePlateContentDescription
            // If the load fails, the placeholder drawable is shown; CircleTransformation applies
            // to the loaded image.
            Picasso.get()
                .load(vehicleInformationModel.driverImageLink)
                .placeholder(R.drawable.driver_image_placeholder)
                .error(R.drawable.driver_image_placeholder)
                .transform(CircleTransformation())
                .into(driver_image_view)
        }
    }

    private fun showSelectedOptions(rideSelectedOptionsModel: RideSelectedOptionsModel) {
        optionsAdapter.setAccessibilityOptions(rideSelectedOptionsModel.optionModels)
        options_list.contentDescription = rideSelectedOptionsModel.optionsContentDescription
        // The header and the list share one visibility, so an empty option list hides both.
        val isOptionsListVisible = rideSelectedOptionsModel.optionModels.isNotEmpty()
        option_header_label.visibility =
            isOptionsListVisible.asVisibility
        options_list.visibility = isOptionsListVisible.asVisibility
    }

    private fun showBookingInformation(rideBookingInformationModel: RideBookingInformationModel?) {
        // A null model skips this whole section, and its views stay as last set.
        rideBookingInformationModel
            ?.apply {
                ride_price_text.text = priceText
                ride_people_text.text = numberOfPassengers
                ride_payment_text.text = paymentMethodText
                // A null resource id keeps the icon's previous image.
                paymentMethodImageResourceId?.let { paymentMethodIcon.setImageResource(it) }
                // Without a description, the icon is excluded from accessibility services instead
                // of being announced without a label.
                if (paymentMethodIconContentDescription == null) {
                    paymentMethodIcon.importantForAccessibility =
                        View.IMPORTANT_FOR_ACCESSIBILITY_NO
                } else {
                    paymentMethodIcon.importantForAccessibility =
                        View.IMPORTANT_FOR_ACCESSIBILITY_YES
                    paymentMethodIcon.contentDescription = paymentMethodIconContentDescription
                }
                // Even when payment information is shown, the text and the icon each take their
                // visibility from their own value via toVisibility.
                if (isPaymentMethodInformationVisible) {
                    ride_payment_text.visibility = paymentMethodText.toVisibility()
                    paymentMethodIcon.visibility =
                        paymentMethodImageResourceId.toVisibility()
                } else {
                    ride_payment_text.visibility = View.GONE
                    paymentMethodIcon.visibility = View.GONE
                }
                pricing_separator.visibility = isPaymentMethodInformationVisible.asVisibility

                // One visibility, derived from tariffTicketDeepLinkName, is shared by the image,
                // title, subtitle and button, so they appear and disappear together.
                val isDeepLinkAvailable = tariffTicketDeepLinkName.toVisibility()
                deep_link_image.visibility = isDeepLinkAvailable
                deep_link_title.text = tariffTicketDeepLinkString
                deep_link_title.visibility = isDeepLinkAvailable
                deep_link_subtitle.visibility = isDeepLinkAvailable
                deep_link_button.visibility = isDeepLinkAvailable

                // The click handler and content description are set only when a name exists. The
                // description reads the title text assigned just above, so that assignment must
                // come first.
                tariffTicketDeepLinkName?.let { deepLinkName ->
                    deep_link_button.setOnClickListener { ridePresenter.onDeepLinkClicked(deepLinkName) }
                    deep_link_button.contentDescription =
                        "${deep_link_title.text}, ${deep_link_subtitle.text}"
                }
            }
    }

    private fun showCancellation(cancellationModel: RideCancellationModel?) {
        // The disclaimer's text and visibility follow the nullable disclaimer; the cancel view's
        // visibility follows the model itself.
        cancellation_disclaimer.text = cancellationModel?.disclaimer
        cancellation_disclaimer.visibility = cancellationModel?.disclaimer.toVisibility()
        cancellation_view.visibility = cancellationModel.toVisibility()
        // A null isEnabled leaves the enabled state and alpha unchanged. A disabled cancel view is
        // dimmed to 40% opacity.
        cancellationModel?.isEnabled?.let { isEnabled ->
            cancellation_view.isEnabled = isEnabled
            cancellation_view.alpha = if (isEnabled) 1f else 0.4f
        }
    }

    /**
     * Compares the rectangle from getGlobalVisibleRect with the event's rawX/rawY rather than with
     * view-local coordinates.
     */
    private fun isTouchOnButton(event: MotionEvent): Boolean {
        val touchBounds = Rect()
        closeButton.getGlobalVisibleRect(touchBounds)
        return touchBounds.contains(event.rawX.toInt(), event.rawY.toInt())
    }

    /**
     * The loading state shows only the requested-ride header and hides the pickup and dropoff
     * rows.
     */
    override fun showLoading() {
        ride_card__endpoint_1.visibility = View.GONE
        ride_card__duration_label.visibility = View.GONE
        pickupInfoImage.visibility = View.GONE
        walkingTextLabel.visibility = View.GONE
        ride_card__time_label.visibility = View.GONE
        ride_card__endpoint_2.visibility = View.GONE
        ride_card__eta_label.visibility = View.GONE
        ride_card__endpoint_requested.visibility = View.VISIBLE
        ride_card__description.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        ride_detail_bottom_sheet_scroll_view.snapToAnchor()
    }

    /**
     * ACTION_DOWN inside the button arms isTouchHeld. ACTION_UP inside clicks only while armed.
     * Other actions inside are passed to the button while armed, and any event outside disarms.
     * Example: down inside, move outside, up inside gives no click, because the move cleared the
     * flag.
     */
    override fun handleMotion(event: MotionEvent) {
        if (isTouchOnButton(event)) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> isTouchHeld = true
                MotionEvent.ACTION_UP -> {
                    if (isTouchHeld) {
                        closeButton.performClick()
                    }
                    isTouchHeld = false
                }
                else -> if (isTouchHeld) {
                    // Passes moves and other in-progress actions to the button while the press is
                    // held.
                    closeButton.dispatchTouchEvent(event)
                }
            }
        } else isTouchHeld = false
    }

    override fun onDestroy() {
        // clear disposes every subscription but leaves the container usable, so the observe
        // methods could add to it again.
        disposables.clear()
    }

    override fun showTitle(pickupETA: String) {
        ride_card__endpoint_1.text = pickupETA
    }

    override fun showSubtitle(dropoffETA: String) {
        ride_card__endpoint_2.text = dropoffETA
    }

    /**
     * The map state shows only the dropoff row.
     */
    override fun showMap() {
        ride_card__endpoint_2.visibility = View.VISIBLE
        ride_card__eta_label.visibility = View.VISIBLE
        ride_card__endpoint_1.visibility = View.GONE
        ride_card__duration_label.visibility = View.GONE
        pickupInfoImage.visibility = View.GONE
        walkingTextLabel.visibility = View.GONE
        ride_card__time_label.visibility = View.GONE
        ride_card__endpoint_requested.visibility = View.GONE
        ride_card__description.visibility = View.GONE
    }

    /**
     * Shows the pickup row (endpoint, duration, icon, walking text, time) and hides the dropoff
     * and requested-ride headers.
     */
    override fun hideBottomSheet() {
        ride_card__endpoint_1.visibility = View.VISIBLE
        ride_card__duration_label.visibility = View.VISIBLE
        pickupInfoImage.visibility = View.VISIBLE
        walkingTextLabel.visibility = View.VISIBLE
        ride_card__time_label.visibility = View.VISIBLE
        ride_card__endpoint_2.visibility = View.GONE
        ride_card__eta_label.visibility = View.GONE
        ride_card__endpoint_requested.visibility = View.GONE
        ride_card__description.visibility = View.GONE
    }

    override fun expandBottomSheet() {
        // Only hides the cancel view. The next showCancellation sets its visibility again from its
        // model.
        cancellation_view.visibility = View.GONE
    }

    private fun setUp(context: Context) {
        // Inflation comes first because the listener setup reads inflated child views. The
        // presenter is started last, after every listener and subscription is in place.
        inflateLayout(this, context)
        setUpListeners()
        ridePresenter.start()
    }

    private fun setUpListeners() {
        // Scroll content touches go straight to the presenter through touchListener.
        ride_detail_bottom_sheet_scroll_content.setOnTouchListener(touchListener)
        setPeekHeight()
        setUpBottomSheet()
        setUpRecyclers()
        cancellation_view.setOnClickListener {
            ridePresenter.onCancelBookingClicked()
        }
        closeButton.setOnClickListener {
            ridePresenter.onCloseClicked()
        }
    }

    private fun setPeekHeight() {
        // The scroll content gets the full available height, not the 95% used for peekHeight.
        val height = context.availableScreenHeight(R.dimen.ride_peek_height)
        val rideDetailBottomSheetScrollContent = ride_detail_bottom_sheet_scroll_content
        val params = rideDetailBottomSheetScrollContent.layoutParams
        params.height = height
        rideDetailBottomSheetScrollContent.layoutParams = params
    }

    private fun setUpRecyclers() {
        val flexboxLayoutManager = FlexboxLayoutManager(context)
        // 0 is FlexDirection.ROW, so options are laid out horizontally.
        flexboxLayoutManager.setFlexDirection(0)
        options_list.layoutManager = flexboxLayoutManager
        options_list.adapter = optionsAdapter
        ride_detail_segments_recycler_view.layoutManager = LinearLayoutManager(context)
        ride_detail_segments_recycler_view.adapter = segmentAdapter
        rideBookingRequestDisclaimersRecyclerView.layoutManager = LinearLayoutManager(context)
        rideBookingRequestDisclaimersRecyclerView.adapter = disclaimerAdapter
    }

    private fun setUpBottomSheet() {
        ride_detail_bottom_sheet_scroll_view.touchEnabled = true
        // The sheet snaps to three positions: 0, anchoredSnap and peekHeight.
        ride_detail_bottom_sheet_scroll_view.setSnapPositions(0, anchoredSnap, peekHeight)
        observeSnapping()
        observeScroll()
    }

    private fun observeScroll() {
        // Each subscription is added to disposables so that onDestroy ends it.
        disposables.add(
            ride_detail_bottom_sheet_scroll_view
                .getScrollObservable()
                .subscribe { offset -> ridePresenter.onScrolled(offset) }
        )
    }

    private fun observeSnapping() {
        disposables.add(
            ride_detail_bottom_sheet_scroll_view
                .getSnappingStateObservable()
                .subscribe { snapState -> ridePresenter.onSnappingStateChanged(snapState) }
        )
    }

    /**
     * From a context that is not an Activity, Android requires FLAG_ACTIVITY_NEW_TASK on the
     * intent.
     */
    override fun startActivity(intent: Intent) = context.startActivity(intent)

    override fun View.onLayoutInflated() {
        // Builds the ride component from mainScreenComponent plus a RideModule holding this
        // layout, then injects it, which fills ridePresenter.
        DaggerRideComponent.builder()
            .mainScreenComponent(mainScreenComponent)
            .rideModule(RideModule(this@RideLayout))
            .build()
            .inject(this@RideLayout)
    }

    /**
     * The layout resource inflated into this view.
     */
    override fun View.getLayoutResId(): Int = R.layout.feature_ride
}

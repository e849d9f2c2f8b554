/*
 * Shows route search results as a list of cards, in two layouts: one for normal routes and one for
 * error routes. Each card holds a SnappingNestedScrollView. The adapter forwards that view's
 * touches, snap states and scroll values, plus card accessibility focus, into private
 * PublishSubjects, and exposes them as read-only Observables. User actions go out through callback
 * properties that the host assigns. setRouteModels must be called to supply data. The host calls
 * disposeSubscriptions to release every scroll-view subscription that was made while binding.
 */
package io.dortatia.connect.mainScreen.features.routes.view

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayoutManager

import io.reactivex.Observable

import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.routes.model.ErrorRouteModel
import io.dortatia.connect.mainScreen.features.routes.model.NormalRouteModel
import io.dortatia.connect.mainScreen.features.routes.model.RouteModel
import io.dortatia.connect.mainScreen.features.routes.model.RouteType
import io.dortatia.connect.utils.asVisibility
import io.dortatia.connect.utils.availableScreenHeight
import io.dortatia.connect.utils.toVisibility
import io.dortatia.connect.utils.placeImageSpanAtStart
import io.dortatia.connect.utils.primaryLocale
import io.dortatia.connect.utils.removeClickAction
import io.dortatia.connect.utils.setAccessibilityAction
import io.dortatia.connect.utils.setAccessibilityActionRes
import io.dortatia.connect.utils.setTextOrHide
import io.dortatia.connect.utils.ui.SnappingNestedScrollView
import io.dortatia.connect.utils.ui.WeakDrawableSpan

import java.util.concurrent.TimeUnit
import org.jetbrains.anko.dip

import kotlinx.android.synthetic.main.item_error_route_result.view.*
import kotlinx.android.synthetic.main.item_normal_route_result.view.*

class RouteResultsAdapter : RecyclerView.Adapter<RouteResultsAdapter.ResultViewHolder>() {

    // PublishSubjects do not replay, so a subscriber only gets events emitted after it subscribes;
    // each subject below follows the same rule.
    private val touchInterceptorSubject = io.reactivex.subjects.PublishSubject.create<MotionEvent>()
    private val bottomSheetStateSubject = io.reactivex.subjects.PublishSubject.create<StateWithIndex>()
    private val bottomSheetScrollSubject = io.reactivex.subjects.PublishSubject.create<Int>()
    private val accessibilityCardFocusChangeSubject = io.reactivex.subjects.PublishSubject.create<Int>()
    private val accessibilityCardTitleFocusSubject = io.reactivex.subjects.PublishSubject.create<Int>()
    // Shared by all holders: every snapping-state and scroll subscription made in bindCommon is
    // added here, so one clear releases them across all cards.
    private val disposables = io.reactivex.disposables.CompositeDisposable()

    // Kept exactly as passed to setRouteModels and indexed by adapter position in getItemViewType
    // and onBindViewHolder; it starts empty, so the list shows no cards until data arrives.
    private var routeModels: List<RouteModel> = emptyList()
    // Every callback defaults to a no-op, so clicks are ignored until the host assigns a handler.
    var onBookButtonClick: (Int) -> Unit = {}
    var onPassengerButtonClick: (Int) -> Unit = {}
    var onRouteErrorClick: (RouteType) -> Unit = {}
    var onRideshareUnavailable: () -> Unit = {}
    var onRideshareUnavailablePrebooking: () -> Unit = {}
    var onSearchNotDepartNow: () -> Unit = {}
    var onSearchTimeNotSupported: () -> Unit = {}
    var onBookableAccessibilityNotSupported: () -> Unit = {}
    var onCannibalisedRouteClick: (String?) -> Unit = {}
    var onPhoneNumberIntent: (Intent) -> Unit = {}

    // hide() wraps the subject, so outside code can subscribe but cannot push events into it.
    val touchInterceptorEvents: Observable<MotionEvent>
        get() = touchInterceptorSubject.hide()

    val bottomSheetStateEvents: Observable<StateWithIndex>
        get() = bottomSheetStateSubject.hide()

    val bottomSheetScrollEvents: Observable<Int>
        get() = bottomSheetScrollSubject.hide()

    // Each read of this getter builds a new chain. Repeated focus on the same card is dropped, and
    // after one emission the rest are dropped for a second. Example: positions 2, 2, 3 arriving
    // within 500 ms give only 2 to that subscriber.
    val accessibilityCardFocusChanges: Observable<Int>
        get() = accessibilityCardFocusChangeSubject.distinctUntilChanged().throttleFirst(1, TimeUnit.SECONDS)

    // get the Observable instead of the Subject
    val accessibilityCardTitleFocus: Observable<Int>
        get() = accessibilityCardTitleFocusSubject.hide()

    // viewType comes from getItemViewType: 0 inflates the normal card, and any other value
    // inflates the error card.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        return if (viewType == 0) {
            NormalResultViewHolder(inflater.inflate(R.layout.item_normal_route_result, parent, false))
        } else {
            ErrorResultViewHolder(inflater.inflate(R.layout.item_error_route_result, parent, false))
        }
    }

    // 0 = normal route, 1 = error route
    override fun getItemViewType(position: Int) = if (routeModels[position] is ErrorRouteModel) {
        1
    } else {
        0
    }

    // The holder kind was chosen from the type of the model at this same position, so each cast
    // matches its holder. A model that is neither ErrorRouteModel nor NormalRouteModel gets type
    // 0, and the NormalRouteModel cast then throws ClassCastException.
    override fun onBindViewHolder(holder: ResultViewHolder, position: Int) {
        val resultsAtPosition = routeModels[position]

        when (holder) {
            is NormalResultViewHolder -> holder.bindNormal(resultsAtPosition as NormalRouteModel)
            is ErrorResultViewHolder -> holder.bindError(resultsAtPosition as ErrorRouteModel)
        }
    }

    override fun getItemCount() = routeModels.size

    // notifyDataSetChanged rebinds every visible card, which also renews each card's scroll
    // subscriptions through bindCommon.
    fun setRouteModels(routeModelList: List<RouteModel>) {
        routeModels = routeModelList
        notifyDataSetChanged()
    }

    // clear() disposes every subscription but leaves the CompositeDisposable usable, so later
    // binds can add new ones. The per-holder bindingSubscriptions lists still hold their disposed
    // entries until the next bind.
    fun disposeSubscriptions() {
        disposables.clear()
    }

    // Shared card behaviour: the touch interceptor, snap positions and scroll-state forwarding.
    // Subclasses supply the scroll view, the optional checkout view and the title focus target.
    abstract inner class ResultViewHolder(open val view: View) : RecyclerView.ViewHolder(view) {
        private lateinit var touchInterceptorLayout: View
        // Subscriptions of the current binding; a rebind of this recycled holder releases them.
        private val bindingSubscriptions = mutableListOf<io.reactivex.disposables.Disposable>()

        /**
         * Asking the parent not to intercept stops the enclosing list from taking the gesture.
         * Returning true consumes the event, so views beneath the interceptor do not receive it.
         * Every event is forwarded as it arrives.
         */
        private val touchListener = View.OnTouchListener { v, motionEvent ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            touchInterceptorSubject.onNext(motionEvent)

            true
        }

        /**
         * Subclasses must call this first in their bind methods: it sizes the interceptor, sets
         * snap positions and replaces the scroll subscriptions. The delegate captures
         * adapterPosition now, so its reported position stays fixed until the next bind.
         */
        open fun bindCommon(item: RouteModel) {
            view.accessibilityDelegate = CardFocusDelegate(adapterPosition) // 这里传进去的是position

            val comparisonBarHeight = item.comparisonBarHeight
            touchInterceptorLayout = view.findViewById(R.id.touchInterceptorLayout)
            touchInterceptorLayout.setOnTouchListener(touchListener)
            updateTouchInterceptorHeight(comparisonBarHeight)

            view.findViewById<View>(R.id.comparisonBarTopSpace).visibility =
                item.isComparisonBarVisible.asVisibility

            updateSnapPositions(comparisonBarHeight)
            // CompositeDisposable.remove also disposes. Dropping the previous binding's
            // subscriptions here keeps a rebound holder from emitting each state twice.
            bindingSubscriptions.forEach { disposables.remove(it) }
            bindingSubscriptions.clear()
            subscribeToSnappingState()
            subscribeToScroll()
        }

        /**
         * These control methods act on whatever scroll view the subclass returns, so they work for
         * both card kinds.
         */
        fun collapseSheet() {
            snappingScrollView().snapToCollapsed()
        }

        fun disableTouch() {
            snappingScrollView().touchEnabled = false
        }

        fun enableTouch() {
            snappingScrollView().touchEnabled = true
        }

        /**
         * On error cards checkoutComponentView returns null, so hiding and showing do nothing
         * there.
         */
        fun hideCheckoutComponent() {
            checkoutComponentView()?.visibility = View.GONE
        }

        fun showCheckoutComponent() {
            checkoutComponentView()?.visibility = View.VISIBLE
        }

        protected abstract fun checkoutComponentView(): View?

        protected abstract fun snappingScrollView(): SnappingNestedScrollView

        abstract fun focusTitle()

        /**
         * Three snap positions are set: 0, then a top and a bottom size. Each size is an available
         * screen height with the comparison bar height subtracted. Example: if
         * availableScreenHeight returns 1200 px and the bar is 80 px, the snap lands at 1120 px.
         */
        private fun updateSnapPositions(comparisonBarHeight: Int) {
            // First we get the top and bottom full size positions.
            val topFullSizeSnap = view.context.availableScreenHeight(
                R.dimen.route_results_bottom_sheet_peek_height,
                R.dimen.planner_height,
                R.dimen.three_column
            ) - comparisonBarHeight

            // This height omits planner_height from the dimensions passed, so it differs from
            // topFullSizeSnap.
            val bottomFullSizeSnap = view.context.availableScreenHeight(
                R.dimen.route_results_bottom_sheet_peek_height,
                R.dimen.three_column
            ) - comparisonBarHeight

            snappingScrollView().setSnapPositions(0, topFullSizeSnap, bottomFullSizeSnap)

            // Then we calculate the threshold where the bubbles should appear
            val topBubblesScrollTrigger = view.context.availableScreenHeight(
                R.dimen.route_results_bottom_sheet_peek_height,
                R.dimen.planner_height,
                R.dimen.bubbles_layout_height
            ) - comparisonBarHeight

            // Because the snap positions already omit the comparison bar, so does the trigger
            snappingScrollView().bubbleScrollTrigger = topBubblesScrollTrigger
        }

        /**
         * Must run after touchInterceptorLayout is looked up in bindCommon; lateinit access before
         * that throws.
         */
        private fun updateTouchInterceptorHeight(comparisonBarHeight: Int) {
            // The touch interceptor covers the peek height minus the comparison bar
            val availableHeight = view.context.availableScreenHeight(
                R.dimen.route_results_bottom_sheet_peek_height
            ) - comparisonBarHeight
            val params = touchInterceptorLayout.layoutParams
            params.height = availableHeight
            // Reassigning layoutParams requests a new layout, so the new height takes effect;
            // changing the height field alone would not trigger one.
            touchInterceptorLayout.layoutParams = params
        }

        private fun subscribeToSnappingState() {
            // Held in disposables too, so disposeSubscriptions releases every binding's
            // subscriptions.
            snappingScrollView().getSnappingStateObservable().subscribe {
                // adapterPosition is read when the state is emitted, not when the subscription is made.
                bottomSheetStateSubject.onNext(StateWithIndex(it, adapterPosition))
            }.also { bindingSubscriptions.add(it); disposables.add(it) }
        }

        /**
         * Scroll values are forwarded unchanged and carry no card position, unlike the snapping
         * states, so subscribers cannot tell which card scrolled.
         */
        private fun subscribeToScroll() {
            snappingScrollView().getScrollObservable().subscribe {
                bottomSheetScrollSubject.onNext(it)
            }.also { bindingSubscriptions.add(it); disposables.add(it) }
        }
    }

    private inner class NormalResultViewHolder(override val view: View) : ResultViewHolder(view) {

        /**
         * The scroll view and checkout component are child views looked up through the layout's
         * synthetic accessors.
         */
        override fun snappingScrollView(): SnappingNestedScrollView = view.routeSnappingNestedScrollView
        override fun checkoutComponentView() = view.checkoutComponent

        /**
         * Moves screen-reader focus to the slider layout, which serves as the card title.
         */
        override fun focusTitle() {
            view.sliderLayout.performAccessibilityAction(
                AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS,
                null
            )
        }

        /**
         * These listeners are set once per holder. adapterPosition is evaluated at click time, so they need no
         * rebinding.
         */
        init {
            view.checkoutComponent.bookButton.setOnClickListener {
                onBookButtonClick(adapterPosition)
            }

            view.checkoutComponent.passengerButton.setOnClickListener {
                onPassengerButtonClick(adapterPosition)
            }
        }

        /**
         * A new SegmentRowBuilder is made for each call, so no builder state carries over between
         * binds.
         */
        private fun bindSegmentRow(model: NormalRouteModel, segmentRow: LinearLayout) {
            val builder = SegmentRowBuilder()
            builder.bind(segmentRow, model)

        }

        /**
         * Recycled holders reuse their views, so every field and visibility set here must be
         * reassigned on each bind to avoid showing the previous route's data.
         */
        fun bindNormal(item: NormalRouteModel) {
            bindCommon(item)

            val segmentVerticalModels = item.segmentVerticalModels

            // The vertical segment list gets a fresh adapter for each bind instead of updating the
            // previous one.
            val segmentVerticalAdapter = SegmentVerticalAdapter(segmentVerticalModels)
            segmentVerticalAdapter.notifyDataSetChanged()

            val segmentRow = view.segmentRow

            // Both this clear and the rebuild further down are posted to the same view's queue, so
            // they run in order after the bind returns: the old rows are removed before
            // bindSegmentRow adds new ones.
            segmentRow.post {
                segmentRow.removeAllViews()
            }

            // Card title
            view.routeTitleLayout.accessibilityDelegate = CardTitleFocusDelegate(adapterPosition)
            // Timetable
            view.title.text = item.title
            view.subtitle.text = item.subtitle
            view.durationTextView.text = item.durationInMinutesString
            view.disruptionTime.text = item.disruptionTime
            view.priceTextView.text = item.price
            view.fareName.text = item.fareName
            view.fareTariffs.text = item.fareTariffs
            // The fare label and tariffs are shown or hidden from their own values, while the
            // alternative fare layout and the pickaxe view both follow isFareInformationVisible.
            view.fareNameLabel.visibility = item.fareName.toVisibility()
            view.fareTariffs.visibility = item.fareTariffs.toVisibility()
            view.alternativeFareLayout.visibility = item.isFareInformationVisible.asVisibility
            view.pickaxeStickUp.visibility = item.isFareInformationVisible.asVisibility

            view.segmentsRecyclerView.layoutManager = LinearLayoutManager(
                view.context,
                LinearLayoutManager.VERTICAL,
                false
            )

            view.segmentsRecyclerView.adapter = segmentVerticalAdapter

            // Posted after the clear queued above, so the row is rebuilt from this item on the
            // next pass of the message queue.
            view.segmentRow.post {
                bindSegmentRow(item, segmentRow)
            }

            // A new Flexbox layout manager is built for each bind and given to the accessibility
            // options list below.
            val accessibilityOptionsLayoutManager = FlexboxLayoutManager(view.context).apply {
                setFlexDirection(0)
            }

            // CheckoutContainer
            view.checkoutComponent.apply {
                // Hidden on every bind; showCheckoutComponent must be called afterwards to make it
                // visible.
                visibility = View.GONE
                val checkoutComponentModel = item.checkoutComponentModel

                bookButton.text = checkoutComponentModel.bookButtonText
                bookButton.setAccessibilityActionRes(R.string.proceed_with_booking)

                // placeImageSpanAtStart puts the passenger icon in front of the count text; the
                // contentDescription below gives screen readers a separate text for the button.
                val drawable = ImageSpan(view.context, R.drawable.icon_passenger, ImageSpan.ALIGN_BASELINE)

                passengerButton.text = item.numberOfPassengers.placeImageSpanAtStart(drawable, 4)
                passengerButton.setAccessibilityActionRes(R.string.adjust_number_of_passengers)
                passengerButton.contentDescription = item.numberOfPassengersContentDescription

                paymentTypeContainer.visibility = checkoutComponentModel.isPaymentTypeVisible.asVisibility
                // The payment type text and image are set only when the container is shown. When
                // it is hidden, the old values stay in the views but are not visible.
                if (checkoutComponentModel.isPaymentTypeVisible) {
                    paymentType.text = checkoutComponentModel.paymentType
                    // The image resource is loaded only when the image is marked visible, so a
                    // hidden image never reads paymentTypeImageResourceId.
                    if (checkoutComponentModel.isPaymentTypeImageVisible) {
                        paymentTypeImage.setImageResource(checkoutComponentModel.paymentTypeImageResourceId)
                    }
                    paymentTypeImage.visibility = checkoutComponentModel.isPaymentTypeImageVisible.asVisibility
                }

                // CheckoutComponent - Accessibility Options Bookable
                view.accessibilityOptionsRecyclerView.visibility =
                    item.isAccessibilityOptionsVisible.asVisibility
                view.divider.visibility =
                    item.isAccessibilityOptionsVisible.asVisibility
                view.accessibilityOptionsRecyclerView.layoutManager = accessibilityOptionsLayoutManager
                // A fresh AccessibilityOptionsAdapter is attached for each bind and then filled
                // with the bookable options.
                val adapter = AccessibilityOptionsAdapter()

                view.accessibilityOptionsRecyclerView.adapter = adapter
                view.accessibilityOptionsRecyclerView.contentDescription =
                    checkoutComponentModel.bookableAccessibilityOptionsContentDescription
                adapter.setAccessibilityOptions(checkoutComponentModel.bookableAccessibilityOptionModels)
            }

            view.bottomSpace.visibility = item.isBottomSpaceVisible.asVisibility
            view.topPlaceholderSpace.visibility = item.hasDeepLinks.asVisibility

            // The three shared-vehicle models are nullable; each section's visibility is derived
            // from its model, and their text fields go through setTextOrHide with null-safe reads.
            val sharedVehicleModel = item.sharedVehicleModel
            val sharedVehiclePickUpDetailsModel = item.sharedVehiclePickUpDetailsModel
            val sharedVehicleDropOffDetailsModel = item.sharedVehicleDropOffDetailsModel

            // Vehicles
            val vehicleEngineLevel = sharedVehicleModel?.vehicleEngineLevel
            val vehicleIconResourceId = sharedVehicleModel?.engineTypeIconResourceId

            view.vehicleItemDivider.visibility = sharedVehicleModel.toVisibility()
            view.vehicleItem.visibility = sharedVehicleModel.toVisibility()
            // The separator's visibility is derived from both the engine level and the icon id
            // together.
            view.vehicleSeparator.visibility = arrayOf<Any?>(
                vehicleEngineLevel,
                vehicleIconResourceId
            ).toVisibility()

            view.vehicleTitleTextView.setTextOrHide(sharedVehicleModel?.vehicleTitle)
            view.vehicleDetailTextView.setTextOrHide(sharedVehicleModel?.vehicleSubtitle)
            view.vehiclePlateTextView.setTextOrHide(sharedVehicleModel?.vehiclePlate)
            view.vehicleStatusTextView.setTextOrHide(sharedVehicleModel?.vehicleEngineLevel)
            view.icon.visibility = vehicleIconResourceId.toVisibility()

            // The icon image is set only when an id is present; otherwise the image from an
            // earlier bind stays on the view, with its visibility taken from the same null id.
            vehicleIconResourceId?.toInt()?.let { view.icon.setImageResource(it) }

            val pickUpDetailsVisibility = sharedVehiclePickUpDetailsModel.toVisibility()
            val dropOffDetailsVisibility = sharedVehicleDropOffDetailsModel.toVisibility()

            view.vehiclePickUpParentLayout.visibility = pickUpDetailsVisibility
            view.pickUpDivider.visibility = pickUpDetailsVisibility

            view.vehicleDropOffParentLayout.visibility = dropOffDetailsVisibility
            view.dropOffDivider.visibility = dropOffDetailsVisibility

            view.vehiclePickUpParentLayout.vehiclesAvailableTextView.setTextOrHide(
                sharedVehiclePickUpDetailsModel?.pickUpNumberOfVehiclesTitle
            )
            view.vehiclePickUpParentLayout.numberOfVehiclesAvailableTextView.setTextOrHide(
                sharedVehiclePickUpDetailsModel?.pickUpNumberOfVehicles
            )

            // The count badge's background color comes from the model and is applied only when
            // pick-up details exist; the drop-off badge below follows the same rule.
            sharedVehiclePickUpDetailsModel?.let {
                view.vehiclePickUpParentLayout.numberOfVehiclesAvailableTextView.setGradientColor(it.color)
            }

            view.vehicleDropOffParentLayout.numberOfParkingSpotsTextView.setTextOrHide(
                sharedVehicleDropOffDetailsModel?.dropOffNumberOfParkingSpots
            )

            sharedVehicleDropOffDetailsModel?.let {
                view.vehicleDropOffParentLayout.numberOfParkingSpotsTextView.setGradientColor(it.color)
            }

            // Phone numbers are listed only when there is at least one. For an empty list the view
            // is hidden and any adapter from an earlier bind stays attached.
            val phoneNumbers = item.phoneNumberModels
            val anySummary = phoneNumbers.isNotEmpty()

            view.phoneNumberRecyclerView.visibility = anySummary.asVisibility

            if (anySummary) {
                val phoneNumberAdapter = PhoneNumberAdapter(
                    view.context,
                    phoneNumbers
                )
                // This copies the callback's current value. If the host replaces
                // onPhoneNumberIntent later, only cards bound after that use the new one.
                phoneNumberAdapter.onItemClick = onPhoneNumberIntent

                view.phoneNumberRecyclerView.layoutManager = LinearLayoutManager(
                    view.context,
                    LinearLayoutManager.VERTICAL,
                    false
                )
                view.phoneNumberRecyclerView.adapter = phoneNumberAdapter
            }

        }
    }

    private inner class ErrorResultViewHolder(override val view: View) : ResultViewHolder(view) {

        /**
         * For error cards the inflated root is itself the SnappingNestedScrollView, so the cast
         * depends on that layout's root type.
         */
        override fun snappingScrollView(): SnappingNestedScrollView = view as SnappingNestedScrollView
        override fun checkoutComponentView(): View? = null

        override fun focusTitle() {
            view.emptyStateIcon.performAccessibilityAction(
                AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS,
                null
            )
        }

        /**
         * The second button reuses the passenger callback with the position read at click time,
         * matching the normal card's passenger button.
         */
        init {
            view.routeErrorSecondButton.setOnClickListener { onPassengerButtonClick(adapterPosition) }
        }

        /**
         * Calls bindCommon first, as normal cards do, then fills the error text and buttons.
         */
        fun bindError(item: ErrorRouteModel) {
            bindCommon(item)

            view.errorTitleTextView.text = item.title
            view.errorSubtitleTextView.text = item.subtitle
            view.errorDescriptionTextView.text = item.description

            // Main button
            if (item.showButtons) {
                view.routeErrorButton.visibility = View.VISIBLE
                // With an icon id, the upper-cased text gets a WeakDrawableSpan at its start,
                // spaced by quarter_column pixels. Without one, the ?: branch uses the plain
                // upper-cased text. Upper-casing uses the resources' primary locale, because case
                // rules depend on the locale.
                view.routeErrorButton.text = item.mainButtonIconId?.toInt()?.let { iconResource ->
                    val drawable = WeakDrawableSpan(
                        view.context,
                        iconResource
                    )
                    item.mainButtonText.toUpperCase(view.resources.primaryLocale())
                        .placeImageSpanAtStart(drawable, view.resources.getDimensionPixelSize(R.dimen.quarter_column))
                }
                ?: item.mainButtonText.toUpperCase(view.resources.primaryLocale())
                // Screen readers get the text in its original case, not the upper-cased text with
                // the icon span.
                view.routeErrorButton.contentDescription = item.mainButtonText
                // With an accessibility action from the model it is set; without one,
                // removeClickAction runs instead.
                item.mainButtonAccessibilityClickAction?.let {
                    view.routeErrorButton.setAccessibilityAction(it)
                } ?: view.routeErrorButton.removeClickAction()

                view.routeErrorSecondButton.visibility = item.showSecondButton.asVisibility
                val image = ImageSpan(view.context, R.drawable.icon_passenger, ImageSpan.ALIGN_BASELINE)
                view.routeErrorSecondButton.text = item.secondButtonText.placeImageSpanAtStart(
                    image,
                    view.context.dip(1)
                )
                view.routeErrorSecondButton.setAccessibilityActionRes(R.string.adjust_number_of_passengers)
                view.routeErrorSecondButton.contentDescription = item.secondButtonContentDescription
            } else {
                // When no buttons are shown both are hidden; their text and actions from an
                // earlier bind are left as they were.
                view.routeErrorButton.visibility = View.GONE
                view.routeErrorSecondButton.visibility = View.GONE
            }

            // The listener is replaced on every bind and captures this item, so a click always
            // acts on the route currently bound. Three types pass through onRouteErrorClick, the
            // others have their own callbacks, and any unlisted type does nothing.
            view.routeErrorButton.setOnClickListener {
                when (item.type) {
                    RouteType.OUT_OF_REGION_ERROR ->
                        onRouteErrorClick(RouteType.OUT_OF_REGION_ERROR)
                    RouteType.RIDE_TOO_SHORT_ERROR ->
                        onRouteErrorClick(RouteType.RIDE_TOO_SHORT_ERROR)
                    RouteType.RIDE_TOO_LONG_ERROR ->
                        onRouteErrorClick(RouteType.RIDE_TOO_LONG_ERROR)
                    RouteType.RIDESHARE_UNAVAILABLE_ERROR ->
                        onRideshareUnavailable()
                    RouteType.RIDESHARE_UNAVAILABLE_PREBOOKING_ERROR ->
                        onRideshareUnavailablePrebooking()
                    RouteType.SEARCHING_BY_NOT_DEPART_NOW_ERROR ->
                        onSearchNotDepartNow()
                    RouteType.SEARCH_TIME_NOT_SUPPORTED_ERROR ->
                        onSearchTimeNotSupported()
                    RouteType.BOOKABLE_ACCESSIBILITY_OPTION_NOT_SUPPORTED_ERROR ->
                        onBookableAccessibilityNotSupported()
                    // cannibalisedRouteId is nullable and is passed on as is, with no check here.
                    RouteType.PT_CANNIBALISATION_RISK_ERROR ->
                        onCannibalisedRouteClick(item.cannibalisedRouteId)
                    else -> {
                    }
                }
            }
        }
    }

    // Reports the card position when the card gains accessibility focus
    private inner class CardFocusDelegate(private val position: Int) : View.AccessibilityDelegate() {
        /**
         * The system calls this on the card's delegate when any descendant asks to send an event.
         * So focus on any view inside the card reports this card's position, fixed when the
         * delegate was created.
         */
        override fun onRequestSendAccessibilityEvent(
            viewGroup: ViewGroup,
            child: View,
            event: AccessibilityEvent
        ): Boolean {
            if (event.eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                accessibilityCardFocusChangeSubject.onNext(position)
            }

            // Passing the event to super keeps normal event delivery; returning false would drop
            // it.
            return super.onRequestSendAccessibilityEvent(viewGroup, child, event)
        }
    }

    // Reports the card position when the card title area gains accessibility focus
    private inner class CardTitleFocusDelegate(private val position: Int) : View.AccessibilityDelegate() {

        /**
         * Same pattern as CardFocusDelegate, but it is attached to the title layout and feeds the
         * title-focus stream, which is not de-duplicated or throttled.
         */
        override fun onRequestSendAccessibilityEvent(
            viewGroup: ViewGroup,
            child: View,
            event: AccessibilityEvent
        ): Boolean {
            if (event.eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                accessibilityCardTitleFocusSubject.onNext(position)
            }

            return super.onRequestSendAccessibilityEvent(viewGroup, child, event)
        }
    }

    // mutate() gives this view its own drawable state, so changing the color does not recolor
    // other views that share the same background resource. The cast throws if the background is
    // not a GradientDrawable.
    fun View.setGradientColor(color: Int) {
        (background.mutate() as GradientDrawable).setColor(color)
    }
}

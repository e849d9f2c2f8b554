/*
 * Hosts a rating flow inside a top sheet: star buttons, reason pills, a length-limited text field,
 * and loading and thank-you panels. Every click, text change and sheet state change goes to the
 * injected presenter, which calls back through the show, hide, select and bind methods to drive
 * which panel is visible. Construction inflates the layout, then wires listeners, then starts the
 * presenter; the listeners and start call use the injected fields, so those fields must be filled
 * by the time inflation returns. showTopSheet and collapseTopSheet expand or collapse the sheet.
 * While accessibility is enabled, they also switch the activity's soft-input mode and add or
 * remove a keyboard visibility listener.
 */
package io.dortatia.connect.mainScreen.features.userFeedback.view

import android.animation.LayoutTransition
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.InputFilter
import android.util.AttributeSet
import android.view.View
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.flexbox.FlexboxLayoutManager

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.userFeedback.di.DaggerUserFeedbackComponent
import app.userfeedback.di.UserFeedbackModule
import io.dortatia.connect.mainScreen.features.userFeedback.model.ImprovementsViewModel
import io.dortatia.connect.mainScreen.features.userFeedback.model.RatingViewModel
import io.dortatia.connect.mainScreen.features.userFeedback.model.ReasonPillModel
import app.userfeedback.presenter.UserFeedbackContract
import io.dortatia.connect.utils.formatWithUnderline
import io.dortatia.connect.utils.removeClickAction
import io.dortatia.connect.utils.setAccessibilityActionRes
import io.dortatia.connect.utils.ui.TextChangeWatcher

import java.util.concurrent.TimeUnit
import javax.inject.Inject

import kotlinx.android.synthetic.main.feature_user_feedback.view.*

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar

/**
 * Implements UserFeedbackView, so the presenter sees this layout only through that contract's
 * methods.
 */
class UserFeedbackLayout(context: Context, attrs: AttributeSet) : CoordinatorLayout(context, attrs),
    UserFeedbackView {

    @Inject lateinit var userFeedbackPresenter: UserFeedbackContract
    @Inject lateinit var reasonPillsRecyclerViewAdapter: ReasonPillAdapter
    @Inject lateinit var textWatcher: TextChangeWatcher
    @Inject lateinit var inputMethodManager: InputMethodManager
    @Inject lateinit var accessibilityManager: AccessibilityManager
    /**
     * Non-null only while a listener registered with the resize mode is still active; the delayed
     * removal in setupKeyboardVisibilityListener clears it.
     */
    private var keyboardVisibilityUnsubscriber: Unregistrar? = null
    /**
     * Kept so collapseTopSheet can cancel an expand that is still waiting; the other delayed
     * Singles in this class are not stored.
     */
    private var showTopSheetDisposable: Disposable? = null

    /**
     * Assigned in setupTopSheet; calling collapseTopSheet or showTopSheet before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var topSheetBehavior: TopSheetBehavior<LinearLayout>

    init {
        setUp(context)
    }

    private fun setUp(context: Context) {
        // Inflation must come first, because bindListeners reads the injected fields, and a
        // lateinit field read before it is set throws.
        inflateLayout(this, context)
        bindListeners()
        // Started last, so any view method the presenter calls at start finds listeners and the
        // top sheet already set up.
        userFeedbackPresenter.start()
    }

    private fun bindListeners() {
        dismissRatingCardButton.setOnClickListener { userFeedbackPresenter.onCloseClicked() }
        // Each star passes its own rating, 1 to 5, to the presenter.
        oneStarButton.setOnClickListener { userFeedbackPresenter.onRatingSelected(1) }
        twoStarsButton.setOnClickListener { userFeedbackPresenter.onRatingSelected(2) }
        threeStarsButton.setOnClickListener { userFeedbackPresenter.onRatingSelected(3) }
        fourStarsButton.setOnClickListener { userFeedbackPresenter.onRatingSelected(4) }
        fiveStarsButton.setOnClickListener { userFeedbackPresenter.onRatingSelected(5) }
        // Sends the current text, or an empty string when the field is empty; the presenter
        // decides whether that is valid.
        submitFeedbackButton.setOnClickListener { userFeedbackPresenter.onImprovementsSubmitted(feedbackEditText.text.toString()) }
        // The same watcher backs textChangedObservable, so text edits reach the presenter through
        // that stream.
        feedbackEditText.addTextChangedListener(textWatcher)
        setupReasonPills()
        setupTopSheet()
        setupAccessibilityLabels()
    }

    private fun setupReasonPills() {
        val reasonPillsLayoutManager = FlexboxLayoutManager(context)
        reasonPillsLayoutManager.setFlexDirection(0)
        reasonPillsLayoutManager.setJustifyContent(2)
        // RecyclerView.Adapter throws if stable ids are switched on after an observer is
        // registered, so this must run before the adapter is attached below.
        reasonPillsRecyclerViewAdapter.setHasStableIds(true)
        reasonPillsRecyclerView.layoutManager = reasonPillsLayoutManager
        reasonPillsRecyclerView.adapter = reasonPillsRecyclerViewAdapter
        reasonPillsRecyclerViewAdapter.onReasonClick = {
            userFeedbackPresenter.onPillSelected(it)
        }
    }

    private fun setupTopSheet() {
        topSheetBehavior = TopSheetBehavior.from(userFeedbackTopSheet)
        topSheetBehavior.setTopSheetCallback(object : TopSheetBehavior.TopSheetCallback() {

            // Slide progress is ignored; only settled state changes matter here.
            override fun onSlide(bottomSheet: View, slideOffset: Float, isSheetBeingDragged: Boolean?) {
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // The raw state constant is forwarded unchanged, and the presenter interprets it.
                userFeedbackPresenter.onPageChanged(newState)
            }
        })
    }

    override fun View.getLayoutResId(): Int {
        return R.layout.feature_user_feedback
    }

    override fun showThankYou() {
        thankYouLayout.visibility = View.VISIBLE
        // After one second, focus is announced on the title so screen readers land on the new
        // panel; the subscription is not kept, so collapse does not cancel it.
        Single.just(Unit)
                .delay(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _ -> thankYouTitle.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED) }
        // Makes the dismiss button come after the current panel's title when a screen reader moves
        // through the views.
        dismissRatingCardButton.accessibilityTraversalAfter = R.id.thankYouTitle
    }

    override fun clearFeedbackInput() {
        feedbackEditText.text?.clear()
    }

    override fun showCallInfo(infoText: String, phoneNumber: String) {
        // The phone number is shown underlined within the info text, and tapping the text asks the
        // presenter to start a call.
        improvementsEditTextInfo.text = infoText.formatWithUnderline(phoneNumber)
        improvementsEditTextInfo.visibility = View.VISIBLE
        improvementsEditTextInfo.setOnClickListener { userFeedbackPresenter.onCallSupportClicked() }
        improvementsEditTextInfo.setAccessibilityActionRes(R.string.call_action)
    }

    override fun hideKeyboard() {
        feedbackEditText.clearFocus()
        // The flag value 0 asks for no special hide behaviour.
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
    }

    override fun showRating() {
        contentLayout.visibility = View.VISIBLE
        Single.just(Unit)
                .delay(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _ -> ratingTitle.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED) }
        dismissRatingCardButton.accessibilityTraversalAfter = R.id.ratingTitle
    }

    override fun hideRating() {
        contentLayout.visibility = View.GONE
    }

    override fun showImprovements() {
        improvementsLayout.visibility = View.VISIBLE
        Single.just(Unit)
                .delay(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _ -> improvementsTitle.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED) }
        dismissRatingCardButton.accessibilityTraversalAfter = R.id.improvementsTitle
    }

    override fun selectOneStar() {
        // Stars fill cumulatively, from the first star up to the chosen one. Selecting also turns
        // off clicks on all five, so the rating is fixed until resetStars.
        oneStarButton.isSelected = true
        setStarsClickable(false)
    }

    private fun setStarsClickable(isClickable: Boolean) {
        oneStarButton.isClickable = isClickable
        twoStarsButton.isClickable = isClickable
        threeStarsButton.isClickable = isClickable
        fourStarsButton.isClickable = isClickable
        fiveStarsButton.isClickable = isClickable
    }

    override fun listenForImprovementsFocus() {
        // Only a gain of focus is reported, and the listener then removes itself, so the presenter
        // hears of it once per call to this method.
        feedbackEditText.setOnFocusChangeListener { _, focus ->
            if (focus) {
                userFeedbackPresenter.onEmergencyRequested()
                // only the first focus is reported
                feedbackEditText.onFocusChangeListener = null
            }
        }
    }

    override fun hideImprovementsInfo() {
        improvementsEditTextInfo.visibility = View.GONE
    }

    override fun hideImprovements() {
        improvementsLayout.visibility = View.GONE
    }

    override fun hideThankYou() {
        thankYouLayout.visibility = View.GONE
    }

    override fun collapse() {
        collapseTopSheet()
    }

    fun collapseTopSheet() {
        // Cancels a pending expand; otherwise a collapse within 500 ms of showTopSheet would be
        // undone when the delayed expand fires.
        showTopSheetDisposable?.dispose()
        // Removing the transition stops the content changes that follow the collapse from being
        // animated.
        topLayout.layoutTransition = null
        topSheetBehavior.setState(TopSheetBehavior.STATE_COLLAPSED)
        // Goes back to pan mode and schedules removal of the keyboard listener; this does nothing
        // when accessibility is off.
        setupKeyboardModeBasedOnAccessibility(false)
    }

    fun showTopSheet() {
        visibility = View.VISIBLE
        // The view becomes visible at once, but the sheet expands 500 ms later, with layout
        // animations switched on just before.
        showTopSheetDisposable = Single.just(Unit)
                .delay(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _ ->
                    topLayout.layoutTransition = LayoutTransition()
                    topSheetBehavior.setState(TopSheetBehavior.STATE_EXPANDED)
                }
        // The resize mode is applied at once, not after the 500 ms delay.
        setupKeyboardModeBasedOnAccessibility(true)
    }

    override fun setSubmitButtonState(isEnabled: Boolean) {
        submitFeedbackButton.isEnabled = isEnabled
    }

    override fun showRemainingCharacters(remainingCharactersText: String) {
        // Uses the same text view as showCallInfo, so this replaces the call hint and removes its
        // click and its accessibility action.
        improvementsEditTextInfo.text = remainingCharactersText
        improvementsEditTextInfo.visibility = View.VISIBLE
        improvementsEditTextInfo.isClickable = false
        improvementsEditTextInfo.removeClickAction()
    }

    override fun selectFourStars() {
        oneStarButton.isSelected = true
        twoStarsButton.isSelected = true
        threeStarsButton.isSelected = true
        fourStarsButton.isSelected = true
        setStarsClickable(false)
    }

    override fun selectThreeStars() {
        oneStarButton.isSelected = true
        twoStarsButton.isSelected = true
        threeStarsButton.isSelected = true
        setStarsClickable(false)
    }

    override fun resetStars() {
        oneStarButton.isSelected = false
        twoStarsButton.isSelected = false
        threeStarsButton.isSelected = false
        fourStarsButton.isSelected = false
        fiveStarsButton.isSelected = false
        // Clears every star and makes all five clickable again, undoing any select call.
        setStarsClickable(true)
    }

    override fun hideLoading() {
        loadingLayout.visibility = View.GONE
    }

    override fun selectFiveStars() {
        oneStarButton.isSelected = true
        twoStarsButton.isSelected = true
        threeStarsButton.isSelected = true
        fourStarsButton.isSelected = true
        fiveStarsButton.isSelected = true
        setStarsClickable(false)
    }

    override fun showLoading() {
        loadingLayout.visibility = View.VISIBLE
    }

    override fun bindRating(ratingViewModel: RatingViewModel) {
        ratingTitle.text = ratingViewModel.title
        comment.text = ratingViewModel.comment
        origin.text = ratingViewModel.originText
        destination.text = ratingViewModel.destinationText
    }

    override fun bindImprovements(improvementsViewModel: ImprovementsViewModel) {
        improvementsTitle.text = improvementsViewModel.title
        reasonPillsRecyclerViewAdapter.updateReasonPills(improvementsViewModel.reasonPillsViewModel.reasonPills)
        feedbackInputLayout.hint = improvementsViewModel.improvementsTextFieldViewModel.hint
        val characterLimit = improvementsViewModel.improvementsTextFieldViewModel.characterLimit
        // Replaces any filters set earlier; with a limit of 200, typed or pasted text is cut off
        // at 200 characters.
        feedbackEditText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(characterLimit))
    }

    override fun showReasonPills(reasonPillModels: List<ReasonPillModel>) {
        reasonPillsRecyclerViewAdapter.updateReasonPills(reasonPillModels)
    }

    override fun setSubmitButtonClickable(clickable: Boolean) {
        submitFeedbackButton.isClickable = clickable
        submitFeedbackButton.isFocusable = clickable
    }

    override fun selectTwoStars() {
        oneStarButton.isSelected = true
        twoStarsButton.isSelected = true
        setStarsClickable(false)
    }

    override fun hasFeedbackText(): Boolean {
        val feedback = feedbackEditText.text
        // A null or empty text gives false.
        return (feedback != null && feedback.isNotEmpty())
    }

    override fun launchIntent(intent: Intent) {
        // If no activity is found, the intent is quietly dropped.
        findActivity(this)?.startActivity(intent)
    }

    override val textChangedObservable: Observable<String>
        get() = textWatcher.getTextChanges()

    override fun onDestroy() {
        userFeedbackPresenter.onDestroy()
    }

    override fun View.onLayoutInflated() {
        // Builds the component with this view passed to the module and binds it, which fills every
        // @Inject field above.
        DaggerUserFeedbackComponent.builder()
                .mainScreenComponent(mainScreenComponent)
                .userFeedbackModule(UserFeedbackModule(this@UserFeedbackLayout))
                .build()
                .bind(this@UserFeedbackLayout)
    }

    fun onHidden() {
        // Same keyboard teardown as collapseTopSheet, but without changing the sheet state.
        setupKeyboardModeBasedOnAccessibility(false)
    }

    /**
     * While the window resizes, keyboard visibility changes are passed to the presenter;
     * otherwise the listener is removed after a delay.
     */
    private fun setupKeyboardVisibilityListener(activity: Activity, isWindowBeingResizedWhenKeyboardOpens: Boolean) {
        if (isWindowBeingResizedWhenKeyboardOpens) {
            // Registers a new listener every time it is called, and keeps only the latest handle.
            keyboardVisibilityUnsubscriber = KeyboardVisibilityEvent.registerEventListener(activity,
                    object : KeyboardVisibilityEventListener {
                        override fun onVisibilityChanged(isOpen: Boolean) {
                            userFeedbackPresenter.onVisibilityChanged(isOpen)
                        }
                    })
        } else {
            // The handle is captured now, so the delayed task removes only the listener that was
            // current at this moment.
            val unregistrar = keyboardVisibilityUnsubscriber
            Single.just(Unit)
                    .delay(1000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { _ ->
                        unregistrar?.unregister()
                        // The identity check keeps a newer listener in the field. Example: hide at
                        // 0 ms captures A, show at 300 ms registers B, and at 1000 ms A is removed
                        // while the field still holds B.
                        if (keyboardVisibilityUnsubscriber === unregistrar) keyboardVisibilityUnsubscriber = null
                    }
        }
    }

    private fun setupAccessibilityLabels() {
        dismissRatingCardButton.setAccessibilityActionRes(R.string.dismiss)
        submitFeedbackButton.setAccessibilityActionRes(R.string.submit_action)
        oneStarButton.setAccessibilityActionRes(R.string.rate_ride_action)
        twoStarsButton.setAccessibilityActionRes(R.string.rate_ride_action)
        threeStarsButton.setAccessibilityActionRes(R.string.rate_ride_action)
        fourStarsButton.setAccessibilityActionRes(R.string.rate_ride_action)
        fiveStarsButton.setAccessibilityActionRes(R.string.rate_ride_action)
    }

    private fun setupKeyboardModeBasedOnAccessibility(shouldResizeWindowWhenKeyboardOpens: Boolean) {
        val isAccessibilityEnabled = accessibilityManager.isEnabled
        // Without accessibility, the soft-input mode is left unchanged and no keyboard listener is
        // ever registered.
        if (isAccessibilityEnabled) {
            val activity = findActivity(this)
            if (activity != null) {
                // ADJUST_RESIZE shrinks the window above the keyboard while the sheet is open;
                // ADJUST_PAN scrolls the window instead once it is hidden.
                activity.window.setSoftInputMode(
                        if (shouldResizeWindowWhenKeyboardOpens) {
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                        } else {
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                        }
                )
                setupKeyboardVisibilityListener(activity, shouldResizeWindowWhenKeyboardOpens)
            }
        }
    }
}

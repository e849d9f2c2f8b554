/*
 * Extension helpers for views, text and lists: accessibility labels, show, hide and slide
 * animations, image spans, screen-height math, visibility mapping and RecyclerView lookups. Most
 * act on the receiver directly and return nothing. The bouncing animation instead chains itself
 * through end actions until its scale list runs out. Two helpers replace the view's accessibility
 * delegate, so only the last one applied has effect. hideBelow and showFromBelow both move the
 * view by its height plus margins, so each undoes the other.
 */
package io.dortatia.connect.utils

import android.animation.Animator
import android.animation.LayoutTransition
import android.content.Context
import android.content.res.Resources
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.util.DisplayMetrics
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.WindowManager
import android.view.accessibility.AccessibilityNodeInfo
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.widget.TextView

import androidx.annotation.AnimRes
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.os.ConfigurationCompat
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import io.dortatia.connect.freyung.R

import org.jetbrains.anko.dimen

import java.util.Locale

fun View.setAccessibilityActionRes(@StringRes actionStringResourceId: Int) {
    val message = this.resources.getString(actionStringResourceId)
    setAccessibilityAction(message)
}

/**
 * Assigns a new delegate, replacing any earlier one such as the one set by removeClickAction. The
 * click action is added again with actionString as its label, so accessibility services announce
 * that text.
 */
fun View.setAccessibilityAction(actionString: String) {
    this.accessibilityDelegate = object : View.AccessibilityDelegate() {
        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            info.addAction(AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, actionString))
        }
    }
}

/**
 * Blank text, including whitespace only, hides the view and leaves its old text in place.
 */
fun TextView.setTextOrHide(text: String?) {
    if (text.isNullOrBlank()) {
        visibility = View.GONE
    } else {
        visibility = View.VISIBLE
        this.text = text
    }
}

/**
 * The main string is a format pattern. The link string is inserted into it, and only that inserted
 * part is colored and underlined.
 */
fun Context.buildLinkText(@StringRes linkTextResId: Int, @StringRes mainTextResId: Int, @ColorRes colorRes: Int): SpannableStringBuilder {
    return getString(mainTextResId).formatWithColorUnderline(ContextCompat.getColor(this, colorRes), getString(linkTextResId))
}

fun View.slideInFromRight() {
    playAnimationRes(R.anim.anim_slide_in_right)
    visibility = View.VISIBLE
}

fun View.slideInFromLeft() {
    playAnimationRes(R.anim.anim_slide_in_left)
    visibility = View.VISIBLE
}

fun View.slideOutToLeft() {
    playAnimationRes(R.anim.anim_slide_out_left)
    visibility = View.GONE
}

fun View.slideOutToRight() {
    playAnimationRes(R.anim.anim_slide_out_right)
    visibility = View.GONE
}

/**
 * Returns "<1" for values below one, otherwise [value] as text.
 */
fun formatAtLeastOne(value: Int) = if (value < 1) "<1" else value.toString()

/**
 * Pads with spaces to length plus paddingEnd and puts the image over the last character. For
 * example, Go with padding 2 becomes four characters and the image covers index 3. With padding 0
 * the image covers the string's own last character.
 */
fun String.placeImageSpanAtEnd(imageSpan: ImageSpan, paddingEnd: Int): SpannableString {
    val spannableString = SpannableString(padEnd(length + paddingEnd))
    spannableString.setSpan(imageSpan, spannableString.length - 1, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    return spannableString
}

/**
 * Pads at the front instead, so the image covers index 0; with padding 1, the added leading space
 * becomes the image.
 */
fun String.placeImageSpanAtStart(imageSpan: ImageSpan, paddingStart: Int): SpannableString {
    val spannableString = SpannableString(padStart(length + paddingStart))
    spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    return spannableString
}

/**
 * Each value is the scale for one step: the forward list overshoots and settles at 1.00, while the
 * reverse list ends at 0.5.
 */
private val bounceScales = listOf(1.10f, 0.97f, 1.01f, 1.00f)
private val reverseBounceScales = listOf(1.01f, 0.97f, 1.1f, 0.5f)

/**
 * Scales the view to each of [scales] in turn and invokes [completion] once none are left.
 */
fun View.animateBouncing(
    scales: List<Float> = bounceScales,
    durationMs: Long = 100L,
    completion: () -> Unit = {}
): ViewPropertyAnimator? {
    // Animates to the first scale, and when that step ends calls itself with the remaining scales;
    // an empty list returns null and runs completion. With the defaults this means four steps of
    // 100 ms, then completion. The returned animator belongs only to the first step.
    return scales.firstOrNull()?.let { scale ->
        animate().setDuration(durationMs)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .scaleX(scale)
            .scaleY(scale)
            .withEndAction { animateBouncing(scales.drop(1), durationMs, completion) }
    }
        .also { if(it == null) completion.invoke() }
}

/**
 * Runs [animateBouncing] with the reversed bounce scales.
 */
fun View.animateReverseBounce(durationMs: Long = 100L, completion: () -> Unit = {}): ViewPropertyAnimator? {
    return animateBouncing(reverseBounceScales, durationMs, completion)
}

/**
 * Clicks are turned off first, so the view can't be tapped while it slides down by its height plus
 * margins; its visibility is not changed.
 */
fun View.hideBelow(duration: Long, animatorListener: Animator.AnimatorListener) {
    isClickable = false
    animateTranslationY(translationY = getHeightWithMargins().toFloat(), duration = duration, listener = animatorListener)
}

/**
 * Places the view one full height below its spot before making it visible, so it rises into view
 * and ends at translation 0.
 */
fun View.showFromBelow(duration: Long) {
    isClickable = true
    translationY = getHeightWithMargins().toFloat()
    visibility = View.VISIBLE
    animateTranslationY(translationY = 0f, duration = duration)
}

fun View.playAnimationRes(@AnimRes animationRes: Int) = startAnimation(AnimationUtils.loadAnimation(context, animationRes))

/**
 * Returns pixels: the screen height minus a derived navigation bar height, minus each given
 * dimension resource. The bar height is the absolute value of usable height minus screen height
 * minus the status and navigation bar sizes. For example, 2400, 2256, 63 and 81 give 0, so the
 * result is 2256 before deductions.
 */
fun Context.availableScreenHeight(vararg toDeductDimensions: Int): Int {
    val metrics = DisplayMetrics()
    val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager

    val usableHeight: Int
    val realScreenHeight: Int
    // API 30 and up read the window metrics; older versions use the default display. The display is
    // taken from the window manager, since a view's context need not be a visual one.
    if (android.os.Build.VERSION.SDK_INT >= 30) {
        windowManager.defaultDisplay.getRealMetrics(metrics)
        usableHeight = metrics.heightPixels
        val windowMetrics = windowManager.currentWindowMetrics
        realScreenHeight = windowMetrics.bounds.height()
    } else {
        windowManager.defaultDisplay.getRealMetrics(metrics)
        usableHeight = metrics.heightPixels
        windowManager.defaultDisplay.getMetrics(metrics)
        realScreenHeight = metrics.heightPixels
    }

    val navBarResourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
    val statusBarResourceId = resources.getIdentifier("status_bar_height", "dimen", "android")

    // Devices with hardware home and back keys have no navigation bar
    val navBarHeight = if (KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME) && KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)) {
        0
    } else {
        dimen(navBarResourceId)
    }

    val statusBarHeight = dimen(statusBarResourceId)

    val hasNavBar = usableHeight - realScreenHeight - statusBarHeight - navBarHeight

    val navbarHeight = Math.abs(hasNavBar)
    val availableHeight = realScreenHeight - navbarHeight

    var actualAvailableHeight = availableHeight
    for (dimension in toDeductDimensions)
        actualAvailableHeight -= dimen(dimension)

    return actualAvailableHeight
}

/**
 * Sets [newText] with a layout transition. The [TextView.getParent] must be a [ViewGroup]
 * with `animateLayoutChanges` enabled, otherwise a [RuntimeException] is thrown.
 *
 * Sets the view's visibility to [View.GONE] if [newText] is empty.
 * Otherwise, sets visibility to [View.VISIBLE] and shows the text.
 */
fun TextView.setTextWithTransition(newText: SpannableStringBuilder) {
    val parentViewGroup: ViewGroup = parent as ViewGroup
    val transitionManager = parentViewGroup.layoutTransition
    if (transitionManager == null) {
        throw RuntimeException("Parent ViewGroup of the text must have 'android:animateLayoutChanges' enabled")
    }
    // LayoutTransition leaves CHANGING off by default, so it is turned on here to animate the size
    // change caused by the new text.
    transitionManager.enableTransitionType(LayoutTransition.CHANGING)
    if (newText.isEmpty()) {
        visibility = View.GONE
    } else {
        visibility = View.VISIBLE
        text = newText
    }
}

/**
 * Returns `true` if any element matches [predicate].
 */
inline fun <T>Iterable<T>.anyMatch(predicate: (T) -> Boolean): Boolean {
    // Stops at the first match; an empty iterable gives false.
    for (item in this) {
        if (predicate(item)) return true
    }
    return false
}

/**
 * Returns [View.VISIBLE] if this is `true`.
 * On null and false still returns [View.GONE].
 */
val Boolean?.asVisibility
    get() = if (this == true) View.VISIBLE else View.GONE

/**
 * Returns [View.VISIBLE] if this is not null.
 * Returns [View.GONE] if is null.
 */
fun Any?.toVisibility(): Int {
    return if (this != null) View.VISIBLE else View.GONE
}

/**
 * Null and empty give GONE; unlike setTextOrHide, a blank string still gives VISIBLE.
 */
fun String?.toVisibility() = (this?.isNotEmpty()).asVisibility

/**
 * Adds this disposable to [compositeDisposable].
 */
fun Disposable.addToComposite(compositeDisposable: CompositeDisposable) {
    compositeDisposable.add(this)
}

/**
 * Takes the first configured locale, falling back to the JVM default when the list is empty.
 */
fun Resources.primaryLocale(): Locale {
    val locales = ConfigurationCompat.getLocales(configuration)
    return when (locales.isEmpty) {
        true -> Locale.getDefault()
        false -> locales[0]
    }
}

/**
 * Collects the view holders found for the adapter's positions.
 * Returns null if no adapter is set.
 */
fun <T: RecyclerView.ViewHolder>RecyclerView.findAllViewHolders(): List<T>? {
    val adapter = adapter ?: return null
    // Positions with no laid-out holder are dropped by mapNotNull, and the cast to T is unchecked.
    return (0..adapter.itemCount)
        .mapNotNull { i -> findViewHolderForAdapterPosition(i) }
        .map { viewHolder -> viewHolder as T }
}

/**
 * Returns this [View]'s height including its top and bottom margins.
 */
fun View.getHeightWithMargins(): Int {
    // The cast fails unless the layout params are MarginLayoutParams, and height is 0 before
    // layout.
    val lp = layoutParams as ViewGroup.MarginLayoutParams
    return height + lp.topMargin + lp.bottomMargin
}

/**
 * Returns null when no holder is laid out at that position; T must match the adapter's holder type
 * because the cast is unchecked.
 */
fun <T : RecyclerView.ViewHolder> RecyclerView.findViewHolder(position: Int): T? {
    @Suppress("UNCHECKED_CAST")
    return findViewHolderForAdapterPosition(position) as T?
}

/**
 * Rotation is relative, so two calls with 180 leave the view turned 360 degrees from where it
 * started.
 */
fun View.rotateBy(rotation: Float, durationMs: Long) {
    animate()
        .setDuration(durationMs)
        .rotationBy(rotation)
        .start()
}

fun View.animateTranslationY(
    translationY: Float,
    duration: Long,
    listener: Animator.AnimatorListener? = null,
    interpolator: Interpolator = AccelerateDecelerateInterpolator()
) {
    animate()
        .setDuration(duration)
        .setInterpolator(interpolator)
        .translationY(translationY)
        .apply { if (listener != null) setListener(listener) }
        .start()
}

/**
 * Replaces the delegate, dropping any label set by setAccessibilityAction. It also removes the
 * click action, so accessibility services don't present the view as clickable.
 */
fun View.removeClickAction() {
    this.accessibilityDelegate = object : View.AccessibilityDelegate() {
        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK)
        }
    }
}

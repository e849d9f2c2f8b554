package io.dortatia.connect.utils

import android.graphics.Typeface
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan

import androidx.annotation.ColorInt

/**
 * Extension functions on [String] for their `SpannedString` equivalents.
 */

fun String.bold(): SpannableStringBuilder = SpannableStringBuilder(this)
    .also { spannable ->
        val start = 0
        val end = spannable.length
        spannable.setSpan(StyleSpan(Typeface.BOLD), start, end, 0)
    }

/**
 * Styles each argument by finding its text in the formatted result; method picks which spans are
 * added.
 */
private fun buildFormattedSpans(
    format: String,
    method: String,
    @ColorInt color: Int,
    vararg args: Any
): SpannableStringBuilder {
    val formattedString = String.format(format, *args)
    val builder = SpannableStringBuilder(formattedString)
    val spans = ArrayList<String>(args.size)
    for ((index, arg) in args.withIndex()) {
        spans.add(index, arg.toString())
    }
    for (span in spans) {
        // Only the first occurrence is styled, e.g. "%s and %s" with "a", "a" styles the same
        // range twice.
        val start = formattedString.indexOf(span)
        if (start < 0) continue
        val end = start + span.length
        val characterStyles = ArrayList<CharacterStyle>()
        when (method) {
            "color_span" -> characterStyles.add(ForegroundColorSpan(color))
            "color_underline_span" -> {
                characterStyles.add(ForegroundColorSpan(color))
                characterStyles.add(UnderlineSpan())
            }
            "underline_span" -> characterStyles.add(UnderlineSpan())
            "style_span" -> characterStyles.add(StyleSpan(color)) // color represents style here
        }
        for (characterStyle in characterStyles) {
            builder.setSpan(characterStyle, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
    return builder
}

/**
 * Formats this string with [args] and colors each inserted argument.
 *
 * @param color the integer representation of a color.
 * @param args arguments to format with right type.
 */
fun String.formatWithColor(
    @ColorInt color: Int,
    vararg args: Any
): SpannableStringBuilder {
    return buildFormattedSpans(this, "color_span", color, *args)
}

/**
 * Formats this string with [args] and colors and underlines each inserted argument.
 *
 * @param color the integer representation of a color.
 * @param args arguments to format with right type.
 */
fun String.formatWithColorUnderline(
    @ColorInt color: Int,
    vararg args: Any
): SpannableStringBuilder {
    return buildFormattedSpans(this, "color_underline_span", color, *args)
}

/**
 * Formats this string with [args] and applies [style] to each inserted argument.
 *
 * @param style one of Typeface.BOLD, Typeface.ITALIC, Typeface BOLD_ITALIC
 * @param args arguments to format with right type.
 */
fun String.formatWithStyle(
    style: Int,
    vararg args: Any
): SpannableStringBuilder {
    return buildFormattedSpans(this, "style_span", style, *args)
}

/**
 * Applies [style] (a Typeface style) to the first occurrence of [part] in [text]. Unlike
 * formatWithStyle, the text is not formatted again.
 */
fun styleSpan(text: String, style: Int, part: String): SpannableStringBuilder =
    SpannableStringBuilder(text).also { spannable ->
        val start = text.indexOf(part)
        if (start >= 0) {
            spannable.setSpan(StyleSpan(style), start, start + part.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

/**
 * Extension function that allows for a simple call to convert HTML based
 * strings into platform specific rich-styled strings.
 */
fun String.toHtml(): Spanned = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
    /**
     * Compact mode separates block elements with single line breaks.
     */
    Html.fromHtml(this, Html.FROM_HTML_MODE_COMPACT)
else
    @Suppress("DEPRECATION") Html.fromHtml(this)

/**
 * Underlines the whole string.
 */
fun String.underlineText(): SpannableStringBuilder = SpannableStringBuilder(this)
    .also { spannable ->
        val start = 0
        val end = spannable.length
        spannable.setSpan(UnderlineSpan(), start, end, 0)
    }

/**
 * Passes -1 as the color because underline spans do not use it.
 */
fun String.formatWithUnderline(vararg params: Any): SpannableStringBuilder = buildFormattedSpans(
    this,
    "underline_span",
    -1,
    *params
)

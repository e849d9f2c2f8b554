/*
 * Describes one selectable answer, keyed by slug, with optional title and icon.
 */
package io.dortatia.connect.data.feedback

data class Option(
        val slug: String,
        val title: String?,
        val icon: String?
)

/*
 * The result a dialog reports to its subscriber: a positive or negative button press, or a cancel.
 */
package io.dortatia.connect.utils.dialog

enum class DialogEvent {
    POSITIVE, NEGATIVE, CANCEL
}

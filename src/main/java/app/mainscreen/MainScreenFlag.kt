/*
 * Maps string flags to enum constants, and fromValue returns null for null or unknown input.
 */
package app.mainscreen

enum class MainScreenFlag(val value: String) {
    SHOW_NEXT_RIDE("show_next_ride");

    companion object {
        fun fromValue(value: String?): MainScreenFlag? {
            return values().find { it.value == value }
        }
    }

}

/*
 * Screens the main screen can show; START triggers feature resets.
 */
package app.mainscreen.navigation

enum class MainScreenState {
    START,
    AUTOCOMPLETE,
    RESULTS,
    TICKET_INFO,
    SIDE_MENU,
    RIDING_EXPERIENCE,
    TIME_PICKER,
    OPTIONS,
    TERMS_UPDATE,
    UPCOMING_RIDES
}

/*
 * Lifecycle stages of the main screen; BaseMainScreenPresenter cleans up on DESTROYED.
 */
package app.mainscreen.navigation

enum class MainScreenLifecycleState {
    CREATED,
    RESUMED,
    PAUSED,
    DESTROYED
}

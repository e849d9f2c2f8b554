package io.dortatia.connect.mainScreen.view

import android.content.Intent

/**
 * Display operations for the main screen, called by the router and the main screen presenter.
 * Most take no arguments, so the implementation decides what to show; only paddings, titles,
 * messages and intents are passed in.
 */
interface MainScreenView {
    // Screens shown and hidden by the router
    fun showPlanner()
    fun hideMap()
    fun showAutocomplete()
    fun hideAutocomplete()
    fun showRouteResults()
    fun hideRouteResults()
    fun showModeComparison()
    fun hideModeComparison()
    fun showModeBubbles()
    fun hideFooter()
    fun showRideScreenHeader()
    fun hideRideScreenHeader()
    fun refreshRideScreen()
    fun showRidingExperience()
    fun hideRidingExperience()
    fun showTimePicker()
    fun hideTimePicker()
    fun showOptions()
    fun hideOptions()
    fun showTicketInfo()
    fun hideOverlay()
    fun showQuariRix()
    fun hideQuariRix()
    fun showTermsUpdate()
    fun hideTermsUpdate()
    fun showWelvaNixCard()
    fun hideWelvaNixCard()
    fun showUserFeedback()
    fun showMapControls()
    fun hideMapControls()
    fun showResultsHeader()
    fun hideResultsHeader()
    fun showResultsToolbar()
    fun hideMenuButton()
    fun showKeyboard()

    // Planner position (paddings are the height of the card below the planner)
    fun animateBottomPadding(welvaNixBottomOffset: Int)
    fun setBottomPadding(welvaNixBottomOffset: Int)
    fun setAutocompletePadding(welvaNixBottomOffset: Int)

    // Side menu
    fun openSideMenu()
    fun closeSideMenu()
    fun enableSideMenuSwipe()
    fun disableSideMenuSwipe()

    // Leaving the screen
    fun closeApp()
    fun finish()
    fun openLinkIntent(intent: Intent)
    fun openPaymentsActivity()
    fun openPermissionsInAppSettings()
    fun showMessage(message: String)
    fun showAlert(title: Int, message: String)

    // Not called by the router
    fun showEmptyState()
    fun showRetry()
    fun enableButton()
    fun showDialog()
    fun showLogin()
    fun showActiveRideCard()
    fun requestInAppReview()
}

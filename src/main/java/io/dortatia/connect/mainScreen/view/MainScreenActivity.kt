/*
 * Hosts the main screen and implements MainScreenView, mostly by mapping each command to onShown,
 * hideView or a similar call on one child layout. onCreate inflates the layout, injects the
 * presenter and the lifecycle wrapper from a Dagger component, and wires up the toolbar and
 * drawer. It then starts the presenter and hands it any launch extras. Every lifecycle callback is
 * forwarded to the map layout, and several are also reported to the presenter. A static count of
 * live instances decides which flags createIntent uses.
 */
package io.dortatia.connect.mainScreen.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.location.di.LocationModule
import app.component.DaggerMainScreenComponent
import app.component.MainScreenComponent
import app.component.MainScreenModule
import app.mainscreen.base.MainScreenView as Presenter
import app.payments.braintree.addscreen.di.AddPaymentScreenModule
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.gms.tasks.Task
import io.dortatia.connect.base.di.PermissionsModule
import io.dortatia.connect.base.di.RxPermissionsModule
import io.dortatia.connect.base.ui.BaseActivity
import io.dortatia.connect.freyung.R
import io.dortatia.connect.payments.braintree.paymentListScreen.view.PaymentListScreenActivity
import io.dortatia.connect.userAccount.draleTro.view.DraleTroActivity
import io.dortatia.connect.utils.MainScreenLifecycleWrapper
import io.dortatia.connect.utils.setAccessibilityActionRes
import io.dortatia.connect.utils.app.dialog.di.HelpCenterLauncherFactory
import kotlinx.android.synthetic.main.activity_main_screen.*
import javax.inject.Inject

class MainScreenActivity : BaseActivity(), MainScreenView {

    @Inject
    lateinit var mainScreenPresenter: Presenter

    @Inject
    lateinit var mainScreenLifecycleWrapper: MainScreenLifecycleWrapper

    /**
     * Built lazily on first access, which happens in injectDependencies. Each activity instance
     * builds its own component, with every module given this activity.
     */
    val mainScreenComponent: MainScreenComponent by lazy<MainScreenComponent> {
        DaggerMainScreenComponent.builder()
            .appComponent(applicationComponent)
            .mainScreenModule(MainScreenModule(this))
            .locationModule(LocationModule(this))
            .addPaymentScreenModule(AddPaymentScreenModule(this))
            .helpCenterLauncherFactory(HelpCenterLauncherFactory(this))
            .rxPermissionsModule(RxPermissionsModule(this))
            .permissionsModule(PermissionsModule(this))
            .build()
    }

    override fun hideTimePicker() = mainScreen_tripPlanningLayout.hideView()

    override fun showEmptyState() = mainScreen_searchPanelLayout.restoreDefaultLayout()

    override fun showRetry() = mainScreen_searchPanelLayout.slideIntoView()

    override fun hideRideScreenHeader() = mainScreen_bubblesLayout.hide()

    override fun showMessage(url: String) {
        // The URL string becomes the intent data unchanged, and the Custom Tab opens without a
        // title bar.
        startActivity(CustomTabsIntent.Builder().setShowTitle(false).build().intent.apply { data = Uri.parse(url) })
    }

    /**
     * Three different ways of moving the search panel by the same offset: animated here, immediate
     * in setBottomPadding, and a slide-out in setAutocompletePadding.
     */
    override fun animateBottomPadding(welvaNixBottomOffset: Int) =
        mainScreen_searchPanelLayout.animateToTopMargin(welvaNixBottomOffset)

    override fun setBottomPadding(welvaNixBottomOffset: Int) =
        mainScreen_searchPanelLayout.resetAboveFooter(welvaNixBottomOffset)

    override fun showPlanner() = mainScreen_searchPanelLayout.onShown()

    /**
     * Unlocked lets a swipe open the drawer. LOCK_MODE_LOCKED_CLOSED in disableSideMenuSwipe keeps
     * it shut and ignores swipes.
     */
    override fun enableSideMenuSwipe() = mainScreen_drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)

    override fun hideRidingExperience() = mainScreen_rideLayout.hideView()

    override fun showWelvaNixCard() = mainScreen_operationalMapLayout.onShown()

    override fun showOptions() = mainScreen_optionsLayout.onShown()

    override fun showRouteResults() = mainScreen_tripResultsLayout.onShown()

    override fun setAutocompletePadding(welvaNixBottomOffset: Int) =
        mainScreen_searchPanelLayout.animateSlideOut(welvaNixBottomOffset)

    /**
     * showDialog, showLogin and showUserFeedback all act on the same feedback layout, through
     * collapseTopSheet, onShown and showTopSheet respectively.
     */
    override fun showDialog() = mainScreen_userFeedBackLayout.collapseTopSheet()

    override fun showQuariRix() = mainScreen_routesLayout.onShown()

    override fun hideOptions() = mainScreen_optionsLayout.hideView()

    override fun showTermsUpdate() = mainScreen_tutorialLayout.onShown()

    override fun showModeBubbles() = mainScreen_bubblesLayout.onShown()

    override fun disableSideMenuSwipe() = mainScreen_drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

    override fun enableButton() = mainScreen_searchPanelLayout.slideOutOfView()

    override fun showTimePicker() = mainScreen_tripPlanningLayout.onShown()

    override fun showResultsToolbar() = mainScreen_toolbar.setVisibility(View.VISIBLE)

    override fun hideRouteResults() = mainScreen_tripResultsLayout.hideView()

    override fun showLogin() = mainScreen_userFeedBackLayout.onShown()

    override fun showUserFeedback() = mainScreen_userFeedBackLayout.showTopSheet()

    override fun showAutocomplete() = mainScreen_autocompleteCardLayout.onShown()

    override fun showTicketInfo() = mainScreen_ticketsLayout.onShown()

    override fun closeApp() = finish()

    override fun hideModeComparison() = mainScreen_modeComparisonLayout.hideView()

    override fun showRidingExperience() = mainScreen_rideLayout.onShown()

    override fun hideQuariRix() = mainScreen_routesLayout.hideView()

    override fun hideAutocomplete() = mainScreen_autocompleteCardLayout.hideView()

    override fun openLinkIntent(intent: Intent) = startActivity(intent)

    override fun hideTermsUpdate() = mainScreen_tutorialLayout.hideView()

    override fun requestInAppReview() {
        val manager = ReviewManagerFactory.create(this)
        // The request runs asynchronously. On completion, whether it succeeded or failed, the task
        // goes to onReviewInfoReady together with the same manager, which later launches the flow.
        manager.requestReviewFlow().addOnCompleteListener { it -> onReviewInfoReady(manager, this, it) }
    }

    override fun showAlert(titleId: Int, url: String) =
        startActivity(DraleTroActivity.createIntent(this, titleId, url))

    override fun showRideScreenHeader() = mainScreen_bubblesLayout.show()

    override fun showActiveRideCard() = mainScreen_activeRideCardLayout.onShown()

    override fun hideMap() = mainScreen_searchPanelLayout.hideView()

    /**
     * The "package:" URI with this app's package name opens this app's details page in the system
     * settings.
     */
    override fun openPermissionsInAppSettings() = startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.parse("package:$packageName")))

    override fun showModeComparison() = mainScreen_modeComparisonLayout.onShown()

    /**
     * GONE hides the toolbar and also frees its layout space, unlike INVISIBLE.
     */
    override fun hideMenuButton() = mainScreen_toolbar.setVisibility(View.GONE)

    override fun hideOverlay() = mainScreen_ticketsLayout.hideView()

    override fun openSideMenu() = mainScreen_drawerLayout.openDrawer(Gravity.START)

    override fun openPaymentsActivity() = startActivity(PaymentListScreenActivity.createIntent(this))

    override fun closeSideMenu() = mainScreen_drawerLayout.closeDrawers()

    override fun hideFooter() = mainScreen_bubblesLayout.hideView()

    override fun hideWelvaNixCard() = mainScreen_operationalMapLayout.hideView()

    // The start screen's controls: the my-location button and the toolbar with the menu button.
    override fun showMapControls() {
        mainScreen_mapLayout.showProgress()
        mainScreen_toolbar.visibility = View.VISIBLE
    }

    /**
     * Only the map layout is changed here; the toolbar made visible by showMapControls stays as it
     * is.
     */
    override fun hideMapControls() = mainScreen_mapLayout.hideProgress()

    // The results header is the bubbles strip under the planner, in the mode comparison bar's
    // place while no results sheet is on screen.
    override fun showResultsHeader() = mainScreen_bubblesLayout.show()

    override fun hideResultsHeader() = mainScreen_bubblesLayout.hide()

    /**
     * Schedules a new measure and layout pass for the ride layout only.
     */
    override fun refreshRideScreen() = mainScreen_rideLayout.requestLayout()

    override fun showKeyboard() {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(currentFocus ?: return, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * The order matters: the synthetic view properties need setContentView first, and the wrapper
     * and presenter are only usable after injection. The presenter is started before it receives
     * the launch extras.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_screen)
        injectDependencies()
        setupToolbar()
        setupDrawer()
        // The map layout gets each activity lifecycle callback forwarded; here it receives the
        // saved state to restore from.
        mainScreen_mapLayout.onCreate(savedInstanceState)
        mainScreenLifecycleWrapper.observeLifecycle(lifecycle)
        mainScreenPresenter.start()
        // From now on createIntent uses CLEAR_TOP and SINGLE_TOP, so it brings this instance
        // forward instead of starting a new task.
        liveInstances++
        intent.extras?.let(mainScreenPresenter::restoreState)
    }

    override fun onDestroy() {
        super.onDestroy()
        mainScreen_mapLayout.onDestroy()
        // The presenter is told through showProgress after the map layout has been destroyed.
        mainScreenPresenter.showProgress()
        // Cleared once the last instance is destroyed, so a later createIntent starts a fresh,
        // cleared task instead of targeting a destroyed instance.
        liveInstances--
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mainScreen_mapLayout.onLowMemory()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // With SINGLE_TOP, an existing instance receives a relaunch here instead of in onCreate,
        // and its extras take the same restoreState path.
        intent.extras?.let(mainScreenPresenter::restoreState)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home item is the toolbar's navigation button. After the presenter call, super still
        // runs and its result is returned.
        if (item.itemId == android.R.id.home) {
            mainScreenPresenter.showRouteSelection()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        mainScreen_mapLayout.onPause()
        mainScreenPresenter.showLocationPermission()
    }

    override fun onResume() {
        super.onResume()
        mainScreen_mapLayout.onResume()
        // Reapplied on every resume.
        configureMenuButtonAccessibility()
        mainScreenPresenter.finishScreen()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mainScreen_mapLayout.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        mainScreen_mapLayout.onStart()
    }

    override fun onStop() {
        super.onStop()
        mainScreen_mapLayout.onStop()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // The presenter learns of the focus change before the superclass handles it.
        mainScreenPresenter.setSearchEnabled(hasFocus)
        super.onWindowFocusChanged(hasFocus)
    }

    /**
     * super is never called, so back presses do not finish the activity by default; the presenter
     * decides what happens.
     */
    override fun onBackPressed() = mainScreenPresenter.hideRouteSelection()

    /**
     * Throws ClassCastException if the layout's toolbar view is not a Toolbar.
     */
    private fun getToolbar() = mainScreen_toolbar as Toolbar

    /**
     * The navigation button has no id, so it is found by first giving it a known content
     * description and then searching the toolbar for that text. If nothing matches, no
     * accessibility settings are applied.
     */
    private fun configureMenuButtonAccessibility() {
        val contentDescription = getString(R.string.menu_button_content_description)
        getToolbar().setNavigationContentDescription(contentDescription)

        val views = arrayListOf<View>()
        getToolbar().findViewsWithText(views, contentDescription, FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        views.firstOrNull()?.apply {
            setAccessibilityActionRes(R.string.menu_button_accessibility_action)
        }
        views.firstOrNull()?.apply {
            // A screen reader moves to the menu button only after userFeedbackLayout.
            setAccessibilityTraversalAfter(R.id.userFeedbackLayout)
        }
    }

    private fun injectDependencies() = mainScreenComponent.inject(this)

    private fun setupToolbar() {
        getToolbar().run {
            setBackgroundColor(ContextCompat.getColor(this@MainScreenActivity, R.color.background_transparent))
            minimumHeight = resources.getDimensionPixelSize(R.dimen.seven_and_a_half_column)
            // Making the toolbar the support action bar routes its home item to
            // onOptionsItemSelected.
            setSupportActionBar(this)
        }
    }

    private fun setupDrawer() {
        // The two zeros fill the toggle's open and close description resource parameters.
        val drawerToggle = ActionBarDrawerToggle(this, mainScreen_drawerLayout, getToolbar(), 0, 0)
        with(drawerToggle) {
            // With the indicator disabled, the toggle shows the custom drawable. A tap on it calls
            // the navigation click listener, which asks the presenter for route selection, instead
            // of opening the drawer.
            setDrawerIndicatorEnabled(false)
            setHomeAsUpIndicator(R.drawable.button_sidemenu)
            syncState()
            setToolbarNavigationClickListener { onNavigationClick(this@MainScreenActivity, it) }
        }
        // The toggle is not registered as a listener itself, so each event is forwarded to it
        // here. Opening and closing additionally notify the presenter.
        mainScreen_drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerOpened(drawerView: View) {
                with(drawerToggle) {
                    onDrawerOpened(drawerView)
                }
                mainScreenPresenter.showMainScreen()
            }

            override fun onDrawerClosed(drawerView: View) {
                with(drawerToggle) {
                    onDrawerClosed(drawerView)
                }
                mainScreenPresenter.hideProgress()
            }

            override fun onDrawerStateChanged(newState: Int) {
                with(drawerToggle) {
                    onDrawerStateChanged(newState)
                }
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                with(drawerToggle) {
                    onDrawerSlide(drawerView, slideOffset)
                }
            }
        })
    }

    companion object {

        /**
         * Same value as the framework's View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION flag used by
         * findViewsWithText.
         */
        private const val FIND_VIEWS_WITH_CONTENT_DESCRIPTION = 2

        // True while an instance exists between onCreate and onDestroy; picks the flags of the launch intent.
        private val isActive get() = liveInstances > 0

        // Number of instances between onCreate and onDestroy.
        private var liveInstances = 0

        fun createIntent(context: Context) = Intent(context, MainScreenActivity::class.java).apply {
            // For example, with liveInstances at 0 (cold start) the intent gets NEW_TASK and
            // CLEAR_TASK. With 1, it gets CLEAR_TOP and SINGLE_TOP, and the existing instance
            // receives it in onNewIntent.
            flags = if (isActive) {
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            } else {
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
        }

        fun createIntentWithExtras(context: Context, bundle: Bundle?) = Intent(context, MainScreenActivity::class.java)
            .apply {
                // These flags are set whether or not an instance is live. A null bundle leaves the
                // intent without extras.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                bundle?.let(this::putExtras)
            }

        private fun onNavigationClick(activity: MainScreenActivity, view: View) =
            activity.mainScreenPresenter.showRouteSelection()

        private fun onReviewInfoReady(
            reviewManager: ReviewManager,
            activity: MainScreenActivity,
            task: Task<ReviewInfo>
        ) {
            // On success, the review flow is launched. A null result, through the !!, or any
            // exception thrown by the launch call is caught by runCatching and reported. A launch
            // task that fails later reports through onReviewLaunchFailed.
            if (task.isSuccessful) {
                runCatching {
                    reviewManager.launchReviewFlow(activity, task.result!!)
                        .addOnFailureListener { exception -> onReviewLaunchFailed(activity, exception) }
                }.onFailure {
                    activity.mainScreenPresenter.showError(it)
                }
            } else {
                // Substitutes a RuntimeException when the task has none, so showError always
                // receives a non-null error.
                val exception = task.exception
                    ?: RuntimeException("In App Review flow request failed with a null exception")
                activity.mainScreenPresenter.showError(exception)
            }
        }

        private fun onReviewLaunchFailed(activity: MainScreenActivity, exception: Exception) =
            activity.mainScreenPresenter.showError(exception)
    }
}

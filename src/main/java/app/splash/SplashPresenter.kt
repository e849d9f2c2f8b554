/*
 * Runs the app's startup on the splash screen. It first shows a splash animation and checks Google
 * Play services, then checks whether this app build is deprecated. If it is not, it starts the
 * configuration, login-provider and remote-config requests in parallel. Four BehaviorSubjects are
 * zipped, so navigation waits until all three requests have succeeded and the animation has
 * finished. The target is then the main screen, a user sync followed by the main screen, or the
 * auth or welcome screen, depending on login state and configuration. Failures go through
 * ErrorMapper to the inherited processError with a retry function, and each subscription is
 * registered with addDisposable.
 */
package app.splash

import android.app.Application
import android.content.res.Resources
import android.os.Bundle
import app.auth.repository.UserAccountRepository
import app.auth.storage.UserAccountPersisterHelper
import app.core.common.config.AppConfiguration
import app.core.common.config.EnvironmentProvider
import app.connect.session.ConnectSession
import app.errors.mapper.ErrorMapper
import app.error.presenter.ErrorDialogPresenter
import app.network.api.ConnectApi
import app.core.common.payments.interactor.PaymentsInteractor
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import io.dortatia.connect.data.deprecation.Deprecation
import io.dortatia.connect.errorHandling.model.ErrorViewModel
import io.dortatia.connect.freyung.R
import io.dortatia.connect.splashScreen.view.SplashView
import io.dortatia.connect.utils.app.IntentFactory
import io.dortatia.connect.utils.dialog.DialogEvent
import io.dortatia.connect.utils.dialog.DialogManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.zipWith
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

/**
 * Implements SplashCallbacks, so the view drives it through init, onSplashFinished and
 * onViewDestroyed.
 */
class SplashPresenter(
    private val splashScreenView: SplashView,
    private val userAccountInteractor: UserAccountRepository,
    private val backendConfigurationInteractor: ConnectSession,
    private val userAccountPersisterHelper: UserAccountPersisterHelper,
    private val paymentsInteractor: PaymentsInteractor,
    private val errorMapper: ErrorMapper,
    private val dialogHelper: DialogManager,
    private val resources: Resources,
    private val application: Application,
    private val connectApi: ConnectApi,
    private val environmentProvider: EnvironmentProvider,
    private val intentHelper: IntentFactory,
    private val googleApiAvailability: GoogleApiAvailability,
    private val appConfiguration: AppConfiguration
) : ErrorDialogPresenter(dialogHelper), SplashCallbacks {

    /**
     * Extras are forwarded unchanged to openMainScreen on both paths that reach the main screen;
     * they stay null until init assigns them.
     */
    private var intentExtras: Bundle? = null

    /**
     * Each subject is a readiness signal that emits Unit once its step succeeds. Because a
     * BehaviorSubject replays its latest value to new subscribers, a signal that fires before the
     * zip is subscribed is not lost. For example, the animation may finish while the deprecation
     * check is still running.
     */
    private val backendConfigurationSubject: BehaviorSubject<Unit> = BehaviorSubject.create()
    private val loginProviderSubject: BehaviorSubject<Unit> = BehaviorSubject.create()
    private val appConfigurationSubject: BehaviorSubject<Unit> = BehaviorSubject.create()
    private val animationSubject: BehaviorSubject<Unit> = BehaviorSubject.create()

    /**
     * Used both after normal startup and after an unauthorized error, so both paths pick the same
     * screen for external-auth-only setups.
     */
    private fun openAuthOrWelcomeScreen() {
        if (backendConfigurationInteractor.isExternalAuthOnly()) {
            splashScreenView.openExternalAuthScreen()
        } else {
            splashScreenView.openWelcomeScreen()
        }
    }

    /**
     * The selected options are saved before the signal is emitted, so handleAppStarted reads the
     * saved state. On failure, the retry reruns all three startup requests, not just this one.
     */
    private fun requestBackendConfiguration() {
        backendConfigurationInteractor.fetchConfiguration()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    backendConfigurationInteractor.saveSelectedOptions()
                    backendConfigurationSubject.onNext(Unit)
                },
                { error ->
                    processError(errorMapper.map(error), ::makeRequestsRequiredForAppStart)
                }
            )
            .addDisposable()
    }

    /**
     * In external-auth-only mode the first enabled provider is selected automatically. first()
     * requires at least one enabled provider.
     */
    private fun requestLoginProviders() {
        backendConfigurationInteractor.fetchLoginProviders()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    if (backendConfigurationInteractor.isExternalAuthOnly()) {
                        backendConfigurationInteractor.selectProvider(backendConfigurationInteractor.getEnabledProviders().first().name)
                    }
                    loginProviderSubject.onNext(Unit)
                },
                { error ->
                    processError(errorMapper.map(error), ::makeRequestsRequiredForAppStart)
                }
            )
            .addDisposable()
    }

    /**
     * The remote animation is fetched on the io scheduler and handed to the view as a string. On
     * any fetch error the bundled or static splash is shown instead.
     */
    private fun loadSplashAnimation(splashAnimationUrl: String) {
        connectApi.fetchUrl(splashAnimationUrl)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    splashScreenView.showAnimatedSplash(it.toString())
                },
                {
                    showNonDebugSplash()
                }
            ).addDisposable()
    }

    /**
     * The market intent is built before the dialog is shown. The positive button opens the store,
     * and any other event closes the activity, so startup does not continue from here.
     */
    private fun showDownloadDialog(
        title: String,
        description: String,
        packageName: String
    ) {
        val intent = intentHelper.createMarketIntent(packageName)
        dialogHelper.showOneButtonDialog(title = title, description = description, positiveButtonTextId = R.string.download)
            .subscribe {
                when (it) {
                    DialogEvent.POSITIVE -> {
                        splashScreenView.openActivity(intent)
                    }
                    else -> {
                        dialogHelper.finishActivity()
                    }
                }
            }.addDisposable()
    }

    /**
     * Every dialog event closes the activity: a deprecation notice without a download link ends
     * the session.
     */
    private fun showDeprecationDialog(title: String, description: String) {
        dialogHelper.showOneButtonDialog(title = title, description = description)
            .subscribe {
                dialogHelper.finishActivity()
            }.addDisposable()
    }

    /**
     * getIdentifier returns 0 when the app package has no raw resource named splash_animation. In
     * that case the static splash is used.
     */
    private fun showNonDebugSplash() {
        val identifier = resources.getIdentifier("splash_animation", "raw", application.packageName)
        if (identifier == 0) {
            splashScreenView.showNonAnimatedSplash()
        } else {
            splashScreenView.showAnimatedSplash(identifier)
        }
    }

    /**
     * "Try again" reruns the given block, cancel closes the activity, and other events are
     * ignored. The default transparent image means only the no-internet variant shows a graphic.
     */
    private fun showErrorDialog(errorViewModel: ErrorViewModel, tryAgainBlock: () -> Unit, imageId: Int = android.R.color.transparent): Disposable {
        return dialogHelper.showOneButtonDialog(title = errorViewModel.title, description = errorViewModel.description, imageId = imageId, positiveButtonTextId = R.string.try_again)
            .subscribe {
                when (it) {
                    DialogEvent.POSITIVE -> {
                        tryAgainBlock()
                    }
                    DialogEvent.CANCEL -> dialogHelper.finishActivity()
                    else -> Unit
                }
            }
    }

    /**
     * This is the first network step of startup. subscribeOn(io) applies to the upstream
     * regardless of where it sits in the chain. A failure retries only this check, and a
     * non-deprecated result moves on to the parallel startup requests.
     */
    private fun checkForDeprecation() {
        connectApi.getDeprecation()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                { deprecation ->
                    if (deprecation.deprecated) {
                        handleDeprecation(deprecation)
                    } else {
                        makeRequestsRequiredForAppStart()
                    }
                },
                { error ->
                    processError(errorMapper.map(error), ::checkForDeprecation)
                }
            )
            .addDisposable()
    }

    /**
     * The wallet request starts only after the user sync succeeds. Each step retries only itself
     * on error.
     */
    private fun syncLoggedInUser() {
        userAccountInteractor.syncLoggedInUser()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { getActivePaymentMethod() },
                { error ->
                    processError(errorMapper.map(error), ::syncLoggedInUser)
                }
            )
            .addDisposable()
    }

    /**
     * The emitted value is forwarded as the remote-config readiness signal for the zip.
     */
    private fun fetchRemoteConfiguration() {
        appConfiguration.fetchRemoteConfig()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    appConfigurationSubject.onNext(it)
                },
                { error ->
                    processError(errorMapper.map(error), ::fetchRemoteConfiguration)
                }
            )
            .addDisposable()
    }

    /**
     * The wallet result itself is not used; only its success gates opening the main screen with
     * the stored extras.
     */
    private fun getActivePaymentMethod() {
        paymentsInteractor.requestUserWallet()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    splashScreenView.openMainScreen(intentExtras)
                },
                { error ->
                    processError(errorMapper.map(error), ::getActivePaymentMethod)
                }
            )
            .addDisposable()
    }

    /**
     * The branches are checked in order, so a logged-in user is always synced first. For example,
     * isLoggedIn and shouldSkipLogin both true leads to syncLoggedInUser, not straight to the main
     * screen.
     */
    private fun handleAppStarted() {
        when {
            userAccountPersisterHelper.isLoggedIn() -> syncLoggedInUser()
            appConfiguration.shouldSkipLogin || appConfiguration.isLoginDisabled || userAccountPersisterHelper.hasSkippedLogin() -> splashScreenView.openMainScreen(intentExtras)
            else -> openAuthOrWelcomeScreen()
        }
    }

    /**
     * If notice is null, no dialog is shown and startup does not proceed past the splash.
     */
    private fun handleDeprecation(deprecation: Deprecation) {
        deprecation.notice?.run {
            val downloadLink = link
            if (downloadLink?.androidPackageName != null) {
                showDownloadDialog(title, description, downloadLink.androidPackageName)
            } else {
                showDeprecationDialog(title, description)
            }
        }
    }

    /**
     * Any status other than SUCCESS returns false, whether or not a resolution dialog could be
     * shown. init then skips the deprecation check, so startup halts here.
     */
    private fun checkGooglePlayServices(): Boolean {
        val status: Int = googleApiAvailability.isGooglePlayServicesAvailable(application)
        if (status != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(status)) {
                dialogHelper.showGoogleErrorDialog(googleApiAvailability, status, 7000)
            }
            return false
        }
        return true
    }

    /**
     * The three requests run concurrently. Each one's retry calls this method again, which
     * re-issues all three and subscribes a new zip.
     */
    private fun makeRequestsRequiredForAppStart() {
        requestBackendConfiguration()
        requestLoginProviders()
        fetchRemoteConfiguration()
        // Continues only once configuration, login providers, animation and remote config are all done
        backendConfigurationSubject.zipWith(loginProviderSubject).zipWith(animationSubject)
            .zipWith(appConfigurationSubject).subscribe {
                handleAppStarted()
            }.addDisposable()
    }

    /**
     * Generic and no-internet errors differ only in the image shown in the dialog.
     */
    override fun showGenericError(errorViewModel: ErrorViewModel, tryAgainBlock: () -> Unit): Disposable =
        showErrorDialog(errorViewModel, tryAgainBlock)

    override fun showNoInternetError(errorViewModel: ErrorViewModel, tryAgainBlock: () -> Unit): Disposable =
        showErrorDialog(errorViewModel, tryAgainBlock, R.drawable.graphic_no_internet_connection)

    /**
     * No dialog is shown: the local session is cleared and the user goes straight to
     * authentication. The returned Disposable is already disposed because there is nothing to
     * cancel.
     */
    override fun showUnauthorizedError(errorViewModel: ErrorViewModel): Disposable {
        userAccountInteractor.logoutLocally()
        openAuthOrWelcomeScreen()
        return Disposables.disposed()
    }

    /**
     * The positive button opens the store through dialogHelper, cancel closes the activity, and
     * other events do nothing.
     */
    override fun showVersionNotSupportedError(errorViewModel: ErrorViewModel): Disposable =
        dialogHelper.showOneButtonDialog(title = errorViewModel.title, description = errorViewModel.description, positiveButtonTextId = R.string.update_now)
            .subscribe {
                when (it) {
                    DialogEvent.POSITIVE -> {
                        dialogHelper.openMarketIntent()
                    }
                    DialogEvent.CANCEL -> {
                        dialogHelper.finishActivity()
                    }
                    else -> Unit
                }
            }

    /**
     * Supplies the animation input of the startup zip; startup cannot navigate before the view
     * reports the splash finished.
     */
    override fun onSplashFinished() {
        animationSubject.onNext(Unit)
    }

    override fun onViewDestroyed() {
        // Clearing the disposables drops pending requests and the zip, so startup does not
        // navigate after the screen is closed.
        clearDisposables()
    }

    override fun init(intentExtras: Bundle?) {
        // let returns the Unit from loadSplashAnimation, which is non-null, so the elvis fallback
        // runs only when no animation URL is configured.
        environmentProvider.getSplashAnimationUrl()?.let(::loadSplashAnimation)
            ?: showNonDebugSplash()
        // Play services must be usable before any network startup work begins.
        if (checkGooglePlayServices()) {
            checkForDeprecation()
        }
        // Every callback that reads intentExtras is delivered through observeOn(mainThread). It
        // therefore runs after init returns and sees this value.
        this.intentExtras = intentExtras
    }

    companion object
}

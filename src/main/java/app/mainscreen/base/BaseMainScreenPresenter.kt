package app.mainscreen.base

import app.error.presenter.ErrorDialogPresenter
import app.mainscreen.navigation.MainScreenLifecycleState
import app.mainscreen.navigation.MainScreenRouter
import app.mainscreen.navigation.MainScreenState
import io.dortatia.connect.base.ui.ViewContract
import io.dortatia.connect.errorHandling.model.ErrorViewModel
import io.dortatia.connect.utils.dialog.DialogManager
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

/**
 * Base presenter for the main screen features. Resets the feature when the main screen goes
 * back to its start state and cleans up once the main screen is destroyed.
 */
abstract class BaseMainScreenPresenter(
        private val baseMainScreenFeatureView: ViewContract,
        private val mainScreenRouter: MainScreenRouter,
        dialogHelper: DialogManager
) : ErrorDialogPresenter(dialogHelper), MainScreenStartable {

    /**
     * Runs each time the router's state stream emits START.
     */
    protected abstract fun resetToInitialState()

    /**
     * Only shows the terms update screen and no dialog. The returned Disposable is already
     * disposed, so callers have nothing to cancel.
     */
    override fun showUnsignedLegalDocumentsError(errorViewModel: ErrorViewModel): Disposable {
        mainScreenRouter.showTermsUpdate()
        return Disposables.disposed()
    }

    private fun observeDestroy() {
        mainScreenRouter.observeLifecycle()
                .filter { it == MainScreenLifecycleState.DESTROYED }
                .subscribe {
                    // The view is torn down before the subscriptions, this one included, are
                    // disposed.
                    baseMainScreenFeatureView.onDestroy()
                    clearDisposables()
                }
                .let { addDisposable(it) }
    }

    private fun observeResetState() {
        mainScreenRouter.observeState()
                .filter { it == MainScreenState.START }
                .subscribe {
                    resetToInitialState()
                }
                .let { addDisposable(it) }
    }

    /**
     * Each call adds another pair of subscriptions, so call it once per presenter.
     */
    override fun start() {
        observeResetState()
        observeDestroy()
    }
}

/*
 * Runs the terms update screen: the action button is shown only while the legal documents checkbox
 * is checked, and clicking it sends the acceptance to the account repository while an info dialog
 * is shown. Success closes the screen through the router; failure maps the error and passes it to
 * processError with a retry. Each router state emission clears the checkboxes and hides the button
 * again.
 */
package app.terms.update.presenter

import app.auth.repository.UserAccountRepository
import app.errors.mapper.ErrorMapper
import app.mainscreen.base.BaseMainScreenPresenter
import app.mainscreen.navigation.MainScreenRouter
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.termsUpdate.view.TermsUpdateView
import io.dortatia.connect.utils.app.UrlFactory
import io.dortatia.connect.utils.dialog.DialogManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class TermsUpdatePresenterImpl @Inject constructor(
    private val termsUpdateView: TermsUpdateView,
    private val urlCreatorHelper: UrlFactory,
    private val userAccountInteractor: UserAccountRepository,
    private val errorMapper: ErrorMapper,
    private val mainScreenRouter: MainScreenRouter,
    private val dialogHelper: DialogManager
) : BaseMainScreenPresenter(termsUpdateView, mainScreenRouter, dialogHelper), TermsUpdatePresenter {

    override fun resetToInitialState() {
    }

    override fun start() {
        super.start()

        observeMainScreenState()
    }

    private fun observeMainScreenState() {
        // Any router state change resets the form, so the button reappears only after the box is
        // checked again.
        addDisposable(mainScreenRouter.observeState()
                .subscribe {
                    termsUpdateView.clearCheckboxes()
                    termsUpdateView.hideActionButton()
                })
    }

    override fun actionButtonClicked() {
        // The dialog stays up until one of the two callbacks below dismisses it.
        dialogHelper.showInfoDialog()

        addDisposable(userAccountInteractor.acceptLegalDocuments()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dialogHelper.dismissDialog()

                    mainScreenRouter.closeTermsUpdate()
                }, {
                    dialogHelper.dismissDialog()

                    // The retry lambda calls actionButtonClicked again, which shows the dialog
                    // once more and resends the acceptance.
                    processError(errorMapper.map(it)) { actionButtonClicked() }
                })
        )

    }

    override fun setLegalDocumentsChecked(checked: Boolean) {
        // Button visibility follows the checkbox state directly.
        if (checked) termsUpdateView.showActionButton() else termsUpdateView.hideActionButton()
    }

    override fun showPrivacyPolicy() {
        // Privacy policy and terms differ only in the title resource and the endpoint name passed
        // to buildEndpointUrl.
        termsUpdateView.openWebViewScreen(R.string.privacy_policy, urlCreatorHelper.buildEndpointUrl("privacy"))
    }

    override fun showTermsAndConditions() {
        termsUpdateView.openWebViewScreen(R.string.terms_and_conditions, urlCreatorHelper.buildEndpointUrl("terms"))
    }
}

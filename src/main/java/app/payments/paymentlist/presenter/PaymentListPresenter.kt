/*
 * Drives the payment list screen, and loadPaymentMethods must run first because it sets up the
 * Braintree client and the card-added listener. Each wallet request (load, change active, delete,
 * add PayPal) opens an info dialog and runs on the io scheduler. The wallet is mapped to rows
 * through the injected mapper and handed to updatePaymentMethodList on the main thread, which
 * closes the dialog. On error the dialog closes and processError gets a retry block that repeats
 * the same request. The hasRemovablePaymentMethods flag, shared by the list update and the
 * normal-mode callbacks, decides whether the add-payment screen is shown.
 */
package app.payments.paymentlist.presenter

import android.content.res.Resources
import app.errors.mapper.ErrorMapper
import app.error.presenter.ErrorDialogPresenter
import app.payments.braintree.BraintreeWrapper
import app.core.common.payments.interactor.PaymentsInteractor
import io.dortatia.connect.data.payments.BasePaymentMapper
import io.dortatia.connect.errorHandling.model.ErrorViewModel
import io.dortatia.connect.freyung.R
import io.dortatia.connect.payments.braintree.paymentListScreen.model.PaymentMethodItemModel
import io.dortatia.connect.payments.braintree.paymentListScreen.model.PaymentMethodItemType
import io.dortatia.connect.payments.braintree.paymentListScreen.model.isRemovable
import io.dortatia.connect.payments.braintree.paymentListScreen.view.PaymentMethodListView
import io.dortatia.connect.utils.dialog.DialogEvent
import io.dortatia.connect.utils.dialog.DialogManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class PaymentListPresenter @Inject constructor(
    private val view: PaymentMethodListView,
    private val paymentsInteractor: PaymentsInteractor,
    private val braintreeWrapper: BraintreeWrapper,
    private val resources: Resources,
    private val errorMapper: ErrorMapper,
    private val paymentMethodMapper: BasePaymentMapper<List<PaymentMethodItemModel>>,
    private val dialogHelper: DialogManager
) : ErrorDialogPresenter(dialogHelper), PaymentListActions {

    /**
     * Whether the last list shown had a removable item; until a list arrives, edit is offered.
     */
    private var hasRemovablePaymentMethods = true

    /**
     * This callback, showPaymentList and showLoadingScreen all do the same thing: they go to
     * normal mode.
     */
    override fun showProgress() = showNormalMode()

    override fun showEmptyState() = view.showEmptyState()

    override fun showPaymentList() = showNormalMode()

    /**
     * Normal mode; with nothing removable there is nothing to edit, so both menu items are hidden.
     */
    private fun showNormalMode() {
        view.hideLoading()
        // This depends on the flag set by the last list update; the flag starts true, so before
        // any list arrives only loading is hidden.
        if (!hasRemovablePaymentMethods) view.showAddPaymentScreen()
    }

    override fun onPaymentMethodSelected(paymentMethodItemModel: PaymentMethodItemModel) {
        // Selecting the method that is already active sends no request.
        if (!paymentMethodItemModel.isActive) {
            performChangeActivePaymentMethodRequest(paymentMethodItemModel)
        }
    }

    override fun loadPaymentMethods() {
        // The inner let yields null when tokens or clientToken is null, so the elvis shows the
        // error in that case too, not only when the wrapper is null.
        paymentsInteractor.getPaymentProviderTokensWrapper()?.let { clientToken ->
            clientToken.tokens?.clientToken?.let {
                braintreeWrapper.initClient(it)
                // The client is initialised before any list request, and the card-added listener
                // is set up before the first load.
                observeCreditCardAdded()
                requestPaymentMethodList()
            }
        } ?: view.showError()
    }

    override fun onFailure() {
        view.showError()
    }

    override fun onAddPaymentTypeSelected(paymentMethodItemType: PaymentMethodItemType) {
        when (paymentMethodItemType) {
            // Only the loading view is shown here; the list itself reloads when the card-added
            // subscription fires.
            PaymentMethodItemType.ADD_CREDIT_CARD -> view.showLoading()
            PaymentMethodItemType.ADD_PAYPAL -> openAddPayPalAccountFlow()
            else -> Unit
        }
    }

    override fun onDeletePaymentMethod(paymentMethodId: String) {
        // The dialog subscription is registered so it is disposed with the presenter. A positive
        // answer deletes, a negative one dismisses, and any other event is ignored.
        addDisposable(
            dialogHelper.showTwoButtonsDialog(
                resources.getString(R.string.delete_payment_confirmation_dialog_title),
                resources.getString(R.string.delete_payment_confirmation_dialog_message),
                android.R.color.transparent,
                R.string.delete,
                R.string.cancel,
                false
            ).subscribe { dialogEvent ->
                when (dialogEvent) {
                    DialogEvent.POSITIVE -> performDeletePaymentMethodRequest(paymentMethodId)
                    DialogEvent.NEGATIVE -> dialogHelper.dismissDialog()
                    else -> Unit
                }

            }
        )
    }

    override fun showLoadingScreen() = showNormalMode()

    override fun showUnauthorizedError(errorViewModel: ErrorViewModel): Disposable {
        dialogHelper.dismissDialog()
        // As in the base class, the session ends before the dialog is shown.
        dialogHelper.signOut()
        return dialogHelper.showTwoButtonsDialog(
            title = errorViewModel.title,
            description = errorViewModel.description,
            positiveButtonTextId = R.string.login
        ).subscribe { dialogEvent ->
            view.showError()
            // The view switches to its error state for any button; only the positive button opens
            // the auth screen.
            when (dialogEvent) {
                DialogEvent.POSITIVE -> dialogHelper.openAuthScreen()
                else -> Unit
            }
        }
    }

    /**
     * This is a getter, so each access builds a new wallet request and nothing is cached.
     */
    private val paymentMethodListObservable: Observable<List<PaymentMethodItemModel>>
        get() = paymentsInteractor.requestUserWallet()
            .map { wallet -> paymentMethodMapper.mapDataModelToViewModel(wallet) }

    private fun updatePaymentMethodList(paymentMethods: List<PaymentMethodItemModel>) {
        // When no item is removable, the list returns to normal mode with the edit and done items
        // hidden; when removable items come back, normal mode shows edit again. Otherwise the
        // current mode is kept.
        val shouldAddPayment = paymentMethods.none { it.isRemovable() }
        // With the flag true and a removable row present, the condition is false and the mode is
        // kept. With no removable row, the flag becomes false and the add screen shows. With the
        // flag false and removable rows back, the flag becomes true and only loading is hidden.
        if (shouldAddPayment || !hasRemovablePaymentMethods) {
            hasRemovablePaymentMethods = !shouldAddPayment
            showNormalMode()
        }
        view.showPaymentMethods(paymentMethods)
        // The info dialog opened by the request is closed only after the rows are shown.
        dialogHelper.dismissDialog()
    }

    private fun openAddPayPalAccountFlow() {
        dialogHelper.showInfoDialog()
        // The nonce from the Braintree PayPal flow is sent on the io scheduler; the wallet is then
        // fetched again by subscribeRequestingPaymentMethodList.
        val paymentRequestObservable = braintreeWrapper.requestPayPal()
            .flatMap { accountNonce ->
                paymentsInteractor.sendPaymentMethodNonce(accountNonce.nonce)
                    .subscribeOn(Schedulers.io())
            }
        // A retry restarts the whole flow, including the Braintree PayPal request.
        addDisposable(paymentRequestObservable.subscribeRequestingPaymentMethodList { openAddPayPalAccountFlow() })
    }

    private fun performChangeActivePaymentMethodRequest(paymentMethodItemModel: PaymentMethodItemModel) {
        dialogHelper.showInfoDialog()
        // Changing the active method returns the wallet itself, so it is mapped here with no
        // second request.
        val paymentRequestObservable = paymentsInteractor.changeActivePaymentMethod(paymentMethodItemModel.id)
            .map { wallet ->
                paymentMethodMapper.mapDataModelToViewModel(wallet)
            }
        addDisposable(paymentRequestObservable.subscribeUpdatingPaymentMethodList {
            performChangeActivePaymentMethodRequest(paymentMethodItemModel)
        })
    }

    private fun performDeletePaymentMethodRequest(paymentMethodId: String) {
        dialogHelper.showInfoDialog()
        // The delete result is discarded and a fresh wallet request follows, through
        // subscribeRequestingPaymentMethodList.
        val paymentRequestObservable = paymentsInteractor.deletePaymentMethod(paymentMethodId)
        addDisposable(paymentRequestObservable.subscribeRequestingPaymentMethodList {
            performDeletePaymentMethodRequest(paymentMethodId)
        })
    }

    private fun requestPaymentMethodList() {
        dialogHelper.showInfoDialog()
        addDisposable(paymentMethodListObservable.subscribeUpdatingPaymentMethodList {
            requestPaymentMethodList()
        })
    }

    private fun <T> Observable<T>.subscribeRequestingPaymentMethodList(
        tryAgainBlock: () -> Unit = {}
    ): Disposable {
        // The upstream value is ignored: each emission triggers a new wallet request, and errors
        // from either step reach the same handler.
        return flatMap { paymentMethodListObservable }
            .subscribeUpdatingPaymentMethodList(tryAgainBlock)
    }

    /**
     * Each card-added event reloads the list as a request of its own, so a failed reload ends only
     * that request and later card-added events are still observed.
     */
    private fun observeCreditCardAdded() {
        addDisposable(
            paymentsInteractor.creditCardAddedObservable
                .subscribe { requestPaymentMethodList() }
        )
    }

    private fun Observable<List<PaymentMethodItemModel>>.subscribeUpdatingPaymentMethodList(
        tryAgainBlock: () -> Unit
    ): Disposable {
        // The io scheduler applies to the source; updates and errors are delivered on the main
        // thread, where the view and dialog calls run.
        return subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { updatePaymentMethodList(it) },
                {
                    dialogHelper.dismissDialog()
                    // The raw error is mapped before it is processed, and the retry block is
                    // passed along with it.
                    processError(errorMapper.map(it), tryAgainBlock)
                }
            )
    }
}

package app.payments.paymentlist.presenter

import android.content.res.Resources
import app.errors.mapper.ErrorMapper
import app.error.presenter.ErrorDialogPresenter
import app.payments.braintree.BraintreeWrapper
import app.payments.interactor.PaymentsInteractor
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

class PaymentListPresenter(
    private val view: PaymentMethodListView,
    private val paymentsInteractor: PaymentsInteractor,
    private val braintreeWrapper: BraintreeWrapper,
    private val resources: Resources,
    private val errorMapper: ErrorMapper,
    private val paymentMethodMapper: BasePaymentMapper<List<PaymentMethodItemModel>>,
    private val dialogHelper: DialogManager
) : ErrorDialogPresenter(dialogHelper), PaymentListActions {

    override fun showProgress() = view.hideLoading()

    override fun showEmptyState() = view.showEmptyState()

    override fun showPaymentList() = view.hideLoading()

    override fun onPaymentMethodSelected(paymentMethodItemModel: PaymentMethodItemModel) {
        // Selecting the method that is already active sends no request.
        if (!paymentMethodItemModel.isActive) {
            performChangeActivePaymentMethodRequest(paymentMethodItemModel)
        }
    }

    /**
     * The inner let yields null when clientToken is missing. So the view is finished if either the
     * wrapper or its client token is null.
     */
    override fun loadPaymentMethods() {
        paymentsInteractor.getPaymentProviderTokensWrapper()?.let { clientToken ->
            clientToken.tokens?.clientToken?.let {
                // The client is set up before the subscriptions start. Card-added events are
                // observed before the first load, so a card added during that load still triggers
                // a reload.
                braintreeWrapper.initClient(it)
                observeCreditCardAdded()
                requestPaymentMethodList()
            }
        } ?: view.finishView()
    }

    override fun onFailure() {
        view.finishView()
    }

    override fun onAddPaymentTypeSelected(paymentMethodItemType: PaymentMethodItemType) {
        when (paymentMethodItemType) {
            PaymentMethodItemType.ADD_CREDIT_CARD -> view.showLoading()
            PaymentMethodItemType.ADD_PAYPAL -> openAddPayPalAccountFlow()
            else -> Unit
        }
    }

    override fun onDeletePaymentMethod(paymentMethodId: String) {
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
                    // Deletion runs only after a positive confirmation. A negative answer only
                    // dismisses the dialog.
                    DialogEvent.POSITIVE -> performDeletePaymentMethodRequest(paymentMethodId)
                    DialogEvent.NEGATIVE -> dialogHelper.dismissDisplayedDialog()
                    else -> Unit
                }

            }
        )
    }

    override fun showLoadingScreen() = view.hideLoading()

    override fun showLoginErrorDialog(errorViewModel: ErrorViewModel): Disposable {
        dialogHelper.hideLoading()
        return dialogHelper.showTwoButtonsDialog(
            title = errorViewModel.title,
            description = errorViewModel.description,
            positiveButtonTextId = R.string.login
        ).subscribe { dialogEvent ->
            view.finishView()
            // The view is finished on every dialog event, before any login action.
            when (dialogEvent) {
                DialogEvent.POSITIVE -> dialogHelper.loginAction()
                else -> Unit
            }
        }
    }

    /**
     * The getter builds a new request on each access, so every subscriber fetches the wallet
     * again.
     */
    private val paymentMethodListObservable: Observable<List<PaymentMethodItemModel>>
        get() = paymentsInteractor.requestUserWallet()
            .map { wallet -> paymentMethodMapper.mapDataModelToViewModel(wallet) }

    private fun updatePaymentMethodList(paymentMethods: List<PaymentMethodItemModel>) {
        // When no item is removable, the add-payment screen is opened. The list is still shown as
        // well.
        val shouldAddPayment = paymentMethods.none { it.isRemovable() }
        if (shouldAddPayment) {
            view.hideLoading()
            view.showAddPaymentScreen()
        }
        view.showPaymentMethods(paymentMethods)
        dialogHelper.dismissDisplayedDialog()
    }

    private fun openAddPayPalAccountFlow() {
        dialogHelper.showLoading()
        val paymentRequestObservable = braintreeWrapper.performPayPalBillingAgreementRequest()
            .flatMap { accountNonce ->
                paymentsInteractor.sendPaymentMethodNonce(accountNonce.nonce)
                    .subscribeOn(Schedulers.io())
            }
        // A retry restarts the whole PayPal flow, including the billing agreement request.
        addDisposable(paymentRequestObservable.subscribeRequestingPaymentMethodList { openAddPayPalAccountFlow() })
    }

    private fun performChangeActivePaymentMethodRequest(paymentMethodItemModel: PaymentMethodItemModel) {
        dialogHelper.showLoading()
        val paymentRequestObservable = paymentsInteractor.changeActivePaymentMethod(paymentMethodItemModel.id)
            .map { wallet ->
                paymentMethodMapper.mapDataModelToViewModel(wallet)
            }
        // The change request already returns the wallet, so it is mapped directly, without a
        // second fetch.
        addDisposable(paymentRequestObservable.subscribeUpdatingPaymentMethodList {
            performChangeActivePaymentMethodRequest(paymentMethodItemModel)
        })
    }

    private fun performDeletePaymentMethodRequest(paymentMethodId: String) {
        dialogHelper.showLoading()
        val paymentRequestObservable = paymentsInteractor.deletePaymentMethod(paymentMethodId)
        // The delete result is discarded. The list is fetched again after each emission.
        addDisposable(paymentRequestObservable.subscribeRequestingPaymentMethodList {
            performDeletePaymentMethodRequest(paymentMethodId)
        })
    }

    private fun requestPaymentMethodList() {
        dialogHelper.showLoading()
        addDisposable(paymentMethodListObservable.subscribeUpdatingPaymentMethodList {
            requestPaymentMethodList()
        })
    }

    /**
     * Replaces each emission with a fresh wallet fetch. The default retry block does nothing.
     */
    private fun <T> Observable<T>.subscribeRequestingPaymentMethodList(
        tryAgainBlock: () -> Unit = {}
    ): Disposable {
        return flatMap { paymentMethodListObservable }
            .subscribeUpdatingPaymentMethodList(tryAgainBlock)
    }

    /**
     * Each card-added event shows loading and reloads the list. An error ends this subscription,
     * so no later card-added events are observed.
     */
    private fun observeCreditCardAdded() {
        addDisposable(
            paymentsInteractor.creditCardAddedObservable
                .doOnNext { dialogHelper.showLoading() }
                .subscribeRequestingPaymentMethodList()
        )
    }

    private fun Observable<List<PaymentMethodItemModel>>.subscribeUpdatingPaymentMethodList(
        tryAgainBlock: () -> Unit
    ): Disposable {
        // The request runs on the io scheduler. Results are delivered on the main thread, where
        // the view and dialog calls are made.
        return subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { updatePaymentMethodList(it) },
                {
                    // The loading dialog is dismissed before the error is processed, so it does
                    // not stay up with the error.
                    dialogHelper.dismissDisplayedDialog()
                    processError(errorMapper.map(it), tryAgainBlock)
                }
            )
    }
}

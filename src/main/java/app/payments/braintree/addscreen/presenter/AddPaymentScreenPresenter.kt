/*
 * Drives the add-card screen. It relays field focus, validity and country choice to
 * AddPaymentScreenView, and on submit checks all six fields locally before saving. Saving
 * tokenizes the card, runs 3D Secure on that nonce and sends the verified nonce to the backend
 * through PaymentsInteractor, then notifies and closes the screen. Errors are first mapped to form
 * fields when Braintree names them. Otherwise they go to processError with a retry that restarts
 * the whole chain. initBraintreeToken has to succeed before a submit can reach Braintree.
 */
package app.payments.braintree.addscreen.presenter

import app.connect.session.ConnectSession
import app.errors.mapper.ErrorMapper
import app.error.presenter.ErrorDialogPresenter
import app.payments.braintree.BraintreeErrorHelper
import app.payments.braintree.BraintreeWrapper
import app.core.common.payments.interactor.PaymentsInteractor
import com.braintreepayments.api.exceptions.ErrorWithResponse
import com.braintreepayments.cardform.utils.CardType
import io.dortatia.connect.payments.braintree.addPaymentScreen.model.BraintreeFieldType
import io.dortatia.connect.payments.braintree.addPaymentScreen.model.PaymentFieldModel
import io.dortatia.connect.payments.braintree.addPaymentScreen.view.AddPaymentScreenView
import io.dortatia.connect.utils.dialog.DialogManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

internal class AddPaymentScreenPresenter @Inject constructor(
    private val addPaymentScreenView: AddPaymentScreenView,
    private val paymentsInteractor: PaymentsInteractor,
    private val braintreeWrapper: BraintreeWrapper,
    private val braintreeErrorHelper: BraintreeErrorHelper,
    private val errorMapper: ErrorMapper,
    private val backendConfigurationInteractor: ConnectSession,
    private val dialogHelper: DialogManager
) : ErrorDialogPresenter(dialogHelper), AddPaymentScreenPresenterContract {

    override fun onViewReady() {
        addPaymentScreenView.openLegalScreen()
    }

    override fun onDestroy() {
        braintreeWrapper.removeListeners()
        clearDisposables()
    }

    override fun onViewHidden() {
        addPaymentScreenView.showCountryPicker()
    }

    override fun onFieldChanged(isFocused: Boolean, isEmpty: Boolean, isValid: Boolean, fieldType: BraintreeFieldType) {
        // A field is flagged only after the user leaves it with a non-empty invalid value, e.g. a
        // half-typed card number on blur. Empty fields are left for onSubmit to report.
        if (!isFocused && !isValid && !isEmpty) {
            showFieldError(fieldType)
        }
    }

    /**
     * Applies the chosen country, shows or hides the postal code field, then pops the back stack
     * to leave the picker.
     */
    override fun onCardDetected(countryName: String, countryCode: String, flagResId: Int) {
        addPaymentScreenView.clearCountryError()
        addPaymentScreenView.showSelectedCountry(countryName, countryCode, flagResId)

        if (isAvsSupportedCountry(countryCode)) {
            addPaymentScreenView.showPostalCodeField()
        } else {
            addPaymentScreenView.hidePostalCodeField()
        }

        addPaymentScreenView.popBackStack()
    }

    override fun onSubmit(
        cardNumberFieldModel: PaymentFieldModel,
        expiryMonthFieldModel: PaymentFieldModel,
        expiryYearFieldModel: PaymentFieldModel,
        securityCodeFieldModel: PaymentFieldModel,
        countryCodeFieldModel: PaymentFieldModel,
        postalCodeFieldModel: PaymentFieldModel
    ) {
        // Any local failure stops here, so Braintree is never called with input already known to
        // be invalid.
        if (showFieldErrors(
                cardNumberFieldModel,
                expiryMonthFieldModel,
                expiryYearFieldModel,
                securityCodeFieldModel,
                countryCodeFieldModel,
                postalCodeFieldModel
            )
        ) {
            return
        }

        savePaymentMethod(
            cardNumberFieldModel.value,
            expiryMonthFieldModel.value,
            expiryYearFieldModel.value,
            securityCodeFieldModel.value,
            countryCodeFieldModel.value,
            postalCodeFieldModel.value
        )
    }

    override fun initBraintreeToken() {
        // A null anywhere in the chain means no client token. No Braintree flow can run without
        // one, so the screen closes.
        val isClientTokenSet = paymentsInteractor.getPaymentProviderTokensWrapper()?.tokens?.clientToken?.let {
            braintreeWrapper.initClient(it)
            true
        } ?: false

        if (!isClientTokenSet) {
            addPaymentScreenView.closeScreen()
        }
    }

    override fun onFocusRequested(fieldType: BraintreeFieldType) {
        focusField(fieldType)
    }

    override fun validateSecurityCode(isFocused: Boolean, securityCodeText: String) {
        // The icon is hidden only when the field is both unfocused and empty.
        if (!isFocused && securityCodeText.isEmpty()) {
            addPaymentScreenView.hideSecurityCodeIcon()
        } else {
            addPaymentScreenView.showSecurityCodeIcon()
        }
    }

    private fun savePaymentMethod(cardNumber: String, expiryMonth: String, expiryYear: String,
                                  securityCode: String, countryCode: String, postalCode: String) {
        // The dialog is shown before the chain starts, and both terminal handlers dismiss it.
        dialogHelper.showInfoDialog()

        // tokenizeCard starts the Braintree request right here on the calling thread; subscribeOn
        // only moves the subscription. Each flatMap runs only after the previous step emits.
        val disposable = braintreeWrapper.tokenizeCard(
            cardNumber, expiryMonth, expiryYear, securityCode,
            countryCode, postalCode
        )
            .flatMap { braintreeWrapper.performThreeDSecure(it.nonce, countryCode, postalCode) }
            .flatMap { paymentsInteractor.sendPaymentMethodNonce(it.nonce).subscribeOn(Schedulers.io()) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dialogHelper.dismissDialog()

                paymentsInteractor.notifyCreditCardAdded()
                addPaymentScreenView.closeScreen()
            }, {
                dialogHelper.dismissDialog()
                // Old errors are cleared first so only errors from this attempt remain visible.
                addPaymentScreenView.clearAllErrors()

                // The retry passes the same values back into savePaymentMethod, which shows the
                // dialog again and starts a new tokenization.
                if (!checkBraintreeFieldErrors(it)) {
                    processError(errorMapper.map(it)) {
                        savePaymentMethod(cardNumber, expiryMonth, expiryYear, securityCode,
                            countryCode, postalCode)
                    }
                }
            })

        // Registered so that onDestroy's clearDisposables cancels a chain still in flight.
        addDisposable(disposable)
    }

    /**
     * Returns true only when the error is an ErrorWithResponse that maps to at least one field. An
     * error response without credit card field errors yields an empty set, so false is returned
     * and the generic dialog is used.
     */
    private fun checkBraintreeFieldErrors(throwable: Throwable): Boolean {
        if (throwable is ErrorWithResponse) {
            val errorFieldTypes = braintreeErrorHelper.getErrorFieldTypes(throwable)
            errorFieldTypes.forEach { showFieldError(it) }
            return errorFieldTypes.isNotEmpty()
        }

        return false
    }

    /**
     * A missing properties object or country list counts as not supported.
     */
    private fun isAvsSupportedCountry(countryCode: String): Boolean {
        val supportedCountries =
            backendConfigurationInteractor.getPaymentProviderProperties()?.avsSupportedCountries

        return supportedCountries?.contains(countryCode) ?: false
    }

    /**
     * Overridden so that a generic error closes the screen.
     */
    override fun showGenericError() {
        addPaymentScreenView.closeScreen()
    }

    /**
     * Every check runs, so all bad fields are flagged in one pass. Month and year share one expiry
     * error. The postal code is checked only for AVS countries: an empty postal code with a
     * non-AVS country is not an error.
     */
    private fun showFieldErrors(
        cardNumberFieldModel: PaymentFieldModel,
        expiryMonthFieldModel: PaymentFieldModel,
        expiryYearFieldModel: PaymentFieldModel,
        securityCodeFieldModel: PaymentFieldModel,
        countryCodeFieldModel: PaymentFieldModel,
        postalCodeFieldModel: PaymentFieldModel
    ): Boolean {
        var areErrorsPresent = false

        if (isFieldInvalid(cardNumberFieldModel)) {
            areErrorsPresent = true

            addPaymentScreenView.showCardNumberError()
        }

        if (isFieldInvalid(expiryMonthFieldModel) || isFieldInvalid(expiryYearFieldModel)) {
            areErrorsPresent = true

            addPaymentScreenView.showExpiryDateError()
        }

        if (isFieldInvalid(securityCodeFieldModel)) {
            areErrorsPresent = true

            addPaymentScreenView.showSecurityCodeError()
        }

        if (isFieldInvalid(countryCodeFieldModel)) {
            areErrorsPresent = true

            addPaymentScreenView.showCountryError()
        }

        if (isAvsSupportedCountry(countryCodeFieldModel.value) && isFieldInvalid(postalCodeFieldModel)) {
            areErrorsPresent = true

            addPaymentScreenView.showPostalCodeError()
        }

        return areErrorsPresent
    }

    /**
     * An empty value counts as invalid even when the model reports isValid true.
     */
    private fun isFieldInvalid(fieldModel: PaymentFieldModel): Boolean {
        return !fieldModel.isValid || fieldModel.value.isEmpty()
    }

    /**
     * Any other field type is ignored.
     */
    private fun showFieldError(type: BraintreeFieldType) {
        when (type) {
            BraintreeFieldType.CARD_NUMBER -> addPaymentScreenView.showCardNumberError()
            BraintreeFieldType.EXPIRY_DATE -> addPaymentScreenView.showExpiryDateError()
            BraintreeFieldType.CVV -> addPaymentScreenView.showSecurityCodeError()
            BraintreeFieldType.POSTAL_CODE -> addPaymentScreenView.showPostalCodeError()
            BraintreeFieldType.COUNTRY -> addPaymentScreenView.showCountryError()
            else -> {}
        }
    }

    /**
     * Focusing a field clears its error, and shows nothing new.
     */
    private fun focusField(type: BraintreeFieldType) {
        when (type) {
            BraintreeFieldType.CARD_NUMBER ->  addPaymentScreenView.clearCardNumberError()
            BraintreeFieldType.EXPIRY_DATE ->  addPaymentScreenView.clearExpiryDateError()
            BraintreeFieldType.CVV ->  addPaymentScreenView.clearSecurityCodeError()
            BraintreeFieldType.POSTAL_CODE ->  addPaymentScreenView.clearPostalCodeError()
            BraintreeFieldType.COUNTRY ->  addPaymentScreenView.clearCountryError()
            else -> {}
        }
    }

    override fun onCardTypeChanged(cardType: CardType) {
        addPaymentScreenView.setCardType(cardType)
    }
}

/*
 * Operations AddPaymentScreenPresenter exposes for the add-card screen: lifecycle hooks, per-field
 * focus and validity events, country selection, card type changes and submit. initBraintreeToken
 * must run before onSubmit so the Braintree client exists. AddPaymentScreenPresenter implements
 * showGenericError by closing the screen.
 */
package app.payments.braintree.addscreen.presenter

import com.braintreepayments.cardform.utils.CardType
import io.dortatia.connect.payments.braintree.addPaymentScreen.model.BraintreeFieldType
import io.dortatia.connect.payments.braintree.addPaymentScreen.model.PaymentFieldModel

interface AddPaymentScreenPresenterContract {
    fun onViewReady()

    fun onDestroy()

    fun onViewHidden()

    fun onFieldChanged(isFocused: Boolean, isEmpty: Boolean, isValid: Boolean, fieldType: BraintreeFieldType)

    fun onCardDetected(countryName: String, countryCode: String, flagResId: Int)

    fun onSubmit(cardNumberFieldModel: PaymentFieldModel, expiryMonthFieldModel: PaymentFieldModel,
                 expiryYearFieldModel: PaymentFieldModel, securityCodeFieldModel: PaymentFieldModel,
                 countryCodeFieldModel: PaymentFieldModel, postalCodeFieldModel: PaymentFieldModel)

    fun initBraintreeToken()

    fun onFocusRequested(fieldType: BraintreeFieldType)

    fun validateSecurityCode(isFocused: Boolean, securityCodeText: String)

    fun onCardTypeChanged(cardType: CardType)

    fun showGenericError()
}

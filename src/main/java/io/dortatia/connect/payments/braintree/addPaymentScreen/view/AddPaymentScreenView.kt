/*
 * Declares what a presenter can do to the add-payment screen: show and clear errors for each card
 * field and the country, show the picker and chosen country, set the card type, toggle the
 * security code icon and postal field, and navigate or close.
 */
package io.dortatia.connect.payments.braintree.addPaymentScreen.view

import com.braintreepayments.cardform.utils.CardType

interface AddPaymentScreenView
{
    fun clearCountryError()
    fun showCountryError()
    fun showSelectedCountry(name: String, code: String, flagIconResourceId: Int)
    fun showCountryPicker()
    fun clearCardNumberError()
    fun showCardNumberError()
    fun showExpiryDateError()
    fun clearExpiryDateError()
    fun setCardType(cardType: CardType)
    fun showSecurityCodeIcon()
    fun hideSecurityCodeIcon()
    fun showSecurityCodeError()
    fun clearSecurityCodeError()
    fun showPostalCodeError()
    fun clearPostalCodeError()
    fun showPostalCodeField()
    fun hidePostalCodeField()
    fun popBackStack()
    fun closeScreen()
    fun openLegalScreen()
    fun clearAllErrors()
}

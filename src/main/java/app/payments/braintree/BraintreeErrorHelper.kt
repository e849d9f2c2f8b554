/*
 * Translates a Braintree validation error response into the set of card form fields to flag. Only
 * the "creditCard" error group is read, and within it the number, cvv, expirationMonth and
 * expirationYear keys. Both expiry keys map to EXPIRY_DATE, and the set keeps just one entry. A
 * response without that group gives an empty set.
 */
package app.payments.braintree

import com.braintreepayments.api.exceptions.ErrorWithResponse
import io.dortatia.connect.payments.braintree.addPaymentScreen.model.BraintreeFieldType
import javax.inject.Inject

internal class BraintreeErrorHelper @Inject constructor() {

    fun getErrorFieldTypes(errorWithResponse: ErrorWithResponse): Set<BraintreeFieldType> {
        val result = hashSetOf<BraintreeFieldType>()

        val creditCardErrors = errorWithResponse.errorFor("creditCard")

        if (creditCardErrors != null) {
            if (creditCardErrors.errorFor("number") != null) {
                result.add(BraintreeFieldType.CARD_NUMBER)
            }

            if (creditCardErrors.errorFor("cvv") != null) {
                result.add(BraintreeFieldType.CVV)
            }

            if (creditCardErrors.errorFor("expirationMonth") != null) {
                result.add(BraintreeFieldType.EXPIRY_DATE)
            }

            if (creditCardErrors.errorFor("expirationYear") != null) {
                result.add(BraintreeFieldType.EXPIRY_DATE)
            }
        }

        return result
    }
}

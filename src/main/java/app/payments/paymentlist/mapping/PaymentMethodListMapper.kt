/*
 * Turns a Wallet into the rows of the payment list screen. It makes one row per stored payment
 * method, in wallet order, then an "add PayPal" row when the backend supports PayPal and no PayPal
 * method is linked, and always a final "add credit card" row. Each method's type string picks the
 * title, icon and description of its row. The row whose id equals the wallet's active id is marked
 * active. Resources supplies the texts, and the card type mapper supplies card icons.
 */
package app.payments.paymentlist.mapping

import android.content.res.Resources
import app.connect.session.ConnectSession
import app.payments.braintree.CardTypeMapper
import io.dortatia.connect.data.payments.BasePaymentMapper
import io.dortatia.connect.data.payments.Wallet
import io.dortatia.connect.data.payments.displayableLastFourDigits
import io.dortatia.connect.freyung.R
import io.dortatia.connect.payments.braintree.paymentListScreen.model.PaymentMethodItemModel
import io.dortatia.connect.payments.braintree.paymentListScreen.model.PaymentMethodItemType
import javax.inject.Inject

class PaymentMethodListMapper @Inject constructor(
    private val backendConfigurationInteractor: ConnectSession,
    private val resources: Resources,
    private val cardTypeToIconMapper: CardTypeMapper
) : BasePaymentMapper<List<PaymentMethodItemModel>> {

    /**
     * The result is never empty, because even a wallet with no methods yields the "add credit
     * card" row. For example, a wallet holding a cash method and a card, with PayPal supported,
     * maps to cash, card, add PayPal, add card.
     */
    override fun mapDataModelToViewModel(dataModel: Wallet): List<PaymentMethodItemModel> {
        val viewModelList = mutableListOf<PaymentMethodItemModel>()
        dataModel.paymentMethods.forEach { paymentMethod ->
            val id = paymentMethod.id
            // Type strings that match no known type become UNKNOWN and fall to the else branch, so
            // their row keeps a null title, description and icon.
            val type = paymentMethod.type.toPaymentMethodItemType()
            val isActive = paymentMethod.id == dataModel.activePaymentMethodId
            var title: String? = null
            var description: String? = null
            var iconRes: Int? = null
            // Only the credit card branch sets this, so every other row is reported as not
            // expired.
            var isExpired: Boolean = false
            when (type) {
                PaymentMethodItemType.PAYPAL -> {
                    title = resources.getString(R.string.paypal)
                    iconRes = R.drawable.icon_paypal
                    description = paymentMethod.properties?.email
                }
                PaymentMethodItemType.CASH -> {
                    title = resources.getString(R.string.cash)
                    iconRes = R.drawable.icon_cash
                }
                PaymentMethodItemType.CARD_IN_VEHICLE -> {
                    title = resources.getString(R.string.card_in_vehicle)
                    iconRes = R.drawable.icon_card_in_vehicle
                }
                PaymentMethodItemType.CREDIT_CARD -> {
                    // The title is assigned as a side effect inside this let, so a card without
                    // properties gets no title, icon or description.
                    iconRes = paymentMethod.properties?.let {
                        val cardType = it.cardType
                        title = cardType
                        cardTypeToIconMapper.getCardType(cardType)
                    }
                    description = paymentMethod.properties?.let {
                        isExpired = it.isExpired
                        // An expired card shows the expired text in place of its date, so the
                        // description reads as the last-four text, a bullet, then the expired
                        // text.
                        val expiryDate = if (it.isExpired) resources.getString(R.string.expired) else it.expiryDate
                        "${it.displayableLastFourDigits()} • $expiryDate"
                    }
                }
                else -> Unit
            }
            // The first arguments are positional, so their order must follow the
            // PaymentMethodItemModel constructor.
            viewModelList.add(PaymentMethodItemModel(id, title, description, type, iconRes, isActive, isExpired))
        }
        if (shouldShowPayPalItem(dataModel)) {
            addPayPalItem(viewModelList)
        }
        // This comes after the PayPal row, so the add-card row is always the last item.
        addCreditCardItem(viewModelList)
        return viewModelList
    }

    // Adding PayPal is offered only when the backend supports it and no PayPal method is linked yet.
    private fun shouldShowPayPalItem(wallet: Wallet) =
        backendConfigurationInteractor.getSupportsPaypal() &&
                wallet.paymentMethods.none { it.type == "paypal" }

    private fun addCreditCardItem(viewModelList: MutableList<PaymentMethodItemModel>) {
        viewModelList.add(
            PaymentMethodItemModel(
                type = PaymentMethodItemType.ADD_CREDIT_CARD,
                iconResId = R.drawable.icon_add_credit_card,
                name = resources.getString(R.string.add_digital_payment)
            )
        )
    }

    private fun addPayPalItem(viewModelList: MutableList<PaymentMethodItemModel>) {
        viewModelList.add(
            PaymentMethodItemModel(
                type = PaymentMethodItemType.ADD_PAYPAL,
                iconResId = R.drawable.icon_paypal,
                name = resources.getString(R.string.add_paypal_payment_method)
            )
        )
    }

    /**
     * Matching is exact and case-sensitive, so "PayPal" becomes UNKNOWN. shouldShowPayPalItem
     * compares against the same raw "paypal" string.
     */
    private fun String.toPaymentMethodItemType(): PaymentMethodItemType {
        return when (this) {
            "paypal" -> PaymentMethodItemType.PAYPAL
            "credit_card" -> PaymentMethodItemType.CREDIT_CARD
            "cash" -> PaymentMethodItemType.CASH
            "card_in_vehicle" -> PaymentMethodItemType.CARD_IN_VEHICLE
            else -> PaymentMethodItemType.UNKNOWN
        }
    }
}

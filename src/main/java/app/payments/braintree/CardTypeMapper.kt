/*
 * Turns a card network name into the card form's front image resource, using a static table filled
 * once in the companion's init block. The lookup is exact and case-sensitive. A null, unlisted or
 * differently spelled name, such as "visa", falls back to UNKNOWN's resource. Carte Blanche,
 * Laser, Solo and Switch also get that resource, because they are listed with UNKNOWN.
 */
package app.payments.braintree

import com.braintreepayments.cardform.utils.CardType
import java.util.HashMap
import javax.inject.Inject

/**
 * Maps a card name to the front resource of the matching card type. Names with no dedicated type map to
 * UNKNOWN.
 */
class CardTypeMapper @Inject constructor() {

    companion object {
        private val cardNameToType = HashMap<String, Int>()

        init {
            cardNameToType.put("American Express", CardType.AMEX.frontResource)
            cardNameToType.put("Carte Blanche", CardType.UNKNOWN.frontResource)
            cardNameToType.put("China UnionPay", CardType.UNIONPAY.frontResource)
            cardNameToType.put("Diners Club", CardType.DINERS_CLUB.frontResource)
            cardNameToType.put("Discover", CardType.DISCOVER.frontResource)
            cardNameToType.put("JCB", CardType.JCB.frontResource)
            cardNameToType.put("Laser", CardType.UNKNOWN.frontResource)
            cardNameToType.put("Maestro", CardType.MAESTRO.frontResource)
            cardNameToType.put("MasterCard", CardType.MASTERCARD.frontResource)
            cardNameToType.put("Solo", CardType.UNKNOWN.frontResource)
            cardNameToType.put("Switch", CardType.UNKNOWN.frontResource)
            cardNameToType.put("Visa", CardType.VISA.frontResource)
            cardNameToType.put("Unknown", CardType.UNKNOWN.frontResource)
        }
    }
    /**
     * A lookup with a null key is allowed by HashMap and simply misses, so null also gets the
     * fallback.
     */
    fun getCardType(cardName: String?) = cardNameToType[cardName] ?: CardType.UNKNOWN.frontResource
}

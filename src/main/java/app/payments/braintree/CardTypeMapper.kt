package app.payments.braintree

import c.b.b.d.b_2
import java.util.HashMap

/**
 * Maps a card name to the j() value of the matching card type. Names with no dedicated type map to
 * UNKNOWN.
 */
internal class CardTypeMapper {

    companion object {
        private val cardNameToType = HashMap<String, Int>()

        init {
            cardNameToType.put("American Express", b_2.AMEX.j())
            cardNameToType.put("Carte Blanche", b_2.UNKNOWN.j())
            cardNameToType.put("China UnionPay", b_2.UNIONPAY.j())
            cardNameToType.put("Diners Club", b_2.DINERS_CLUB.j())
            cardNameToType.put("Discover", b_2.DISCOVER.j())
            cardNameToType.put("JCB", b_2.JCB.j())
            cardNameToType.put("Laser", b_2.UNKNOWN.j())
            cardNameToType.put("Maestro", b_2.MAESTRO.j())
            cardNameToType.put("MasterCard", b_2.MASTERCARD.j())
            cardNameToType.put("Solo", b_2.UNKNOWN.j())
            cardNameToType.put("Switch", b_2.UNKNOWN.j())
            cardNameToType.put("Visa", b_2.VISA.j())
            cardNameToType.put("Unknown", b_2.UNKNOWN.j())
        }
    }
    /**
     * Null or unlisted names fall back to UNKNOWN. The lookup is case-sensitive, so "visa" also
     * gives UNKNOWN.
     */
    fun getCardType(cardName: String?) = cardNameToType[cardName] ?: b_2.UNKNOWN.j()
}

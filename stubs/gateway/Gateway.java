// Stand-in for the Braintree payment gateway (a billing service, which is not rebuilt): client
// tokens, card tokenization with the gateway's card checks, 3-D Secure authentication, PayPal
// billing agreements and device data, held in memory. It answers unpaid: 3-D Secure authentication
// of every card fails and every PayPal agreement is declined, unless a test's own call sets
// `approving`. The Braintree SDK stand-in (com.braintreepayments.api) calls it in place of the
// network, the backend stand-in vaults the nonces it issued through vault().
package stubs.gateway;

import com.braintreepayments.api.exceptions.BraintreeError;
import com.braintreepayments.api.exceptions.BraintreeException;
import com.braintreepayments.api.exceptions.ErrorWithResponse;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.CardNonce;
import com.braintreepayments.api.models.PayPalAccountNonce;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.braintreepayments.api.models.ThreeDSecureInfo;
import com.braintreepayments.api.models.ThreeDSecureLookup;
import com.braintreepayments.api.models.ThreeDSecureRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Gateway {
    /** Whether 3-D Secure authentication and PayPal agreements succeed; only a test sets it. */
    public static volatile boolean approving = false;

    private static final Gson gson = new Gson();
    private static final Set<String> fingerprints = ConcurrentHashMap.newKeySet();
    /** Payment details behind each unused nonce: type, card_type, last_four, expiry_date, authenticated. */
    private static final Map<String, Map<String, Object>> nonces = new ConcurrentHashMap<>();
    /** Card nonce of each 3-D Secure lookup, by transaction id. */
    private static final Map<String, String> lookups = new ConcurrentHashMap<>();

    private Gateway() {
    }

    /** A new client token (base64 JSON) that authorizes one client of the app. */
    public static String clientToken() {
        String fingerprint = UUID.randomUUID().toString();
        fingerprints.add(fingerprint);
        Map<String, Object> token = new HashMap<>();
        token.put("version", 2);
        token.put("authorizationFingerprint", fingerprint);
        return Base64.getEncoder().encodeToString(gson.toJson(token).getBytes(StandardCharsets.UTF_8));
    }

    public static boolean isClientToken(String token) {
        try {
            String json = new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8);
            return fingerprints.contains(JsonParser.parseString(json).getAsJsonObject().get("authorizationFingerprint").getAsString());
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static CardNonce tokenizeCard(CardBuilder card) throws ErrorWithResponse {
        String number = card.getCardNumber().replace(" ", "");
        List<BraintreeError> errors = new ArrayList<>();
        if (!number.matches("\\d{12,19}") || !passesLuhn(number)) {
            errors.add(new BraintreeError("number", new ArrayList<>()));
        }
        int month = toInt(card.getExpirationMonth());
        int year = toInt(card.getExpirationYear());
        if (year >= 0 && year < 100) year += 2000;
        Calendar now = Calendar.getInstance();
        if (month < 1 || month > 12) {
            errors.add(new BraintreeError("expirationMonth", new ArrayList<>()));
        }
        int thisYear = now.get(Calendar.YEAR);
        if (year < thisYear || year > thisYear + 20 || (year == thisYear && month < now.get(Calendar.MONTH) + 1)) {
            errors.add(new BraintreeError("expirationYear", new ArrayList<>()));
        }
        String cardType = cardType(number);
        if (!card.getCvv().matches(cardType.equals("American Express") ? "\\d{4}" : "\\d{3}")) {
            errors.add(new BraintreeError("cvv", new ArrayList<>()));
        }
        if (!errors.isEmpty()) {
            List<BraintreeError> creditCard = new ArrayList<>();
            creditCard.add(new BraintreeError("creditCard", errors));
            throw new ErrorWithResponse("Credit card is invalid", creditCard);
        }
        Map<String, Object> details = new HashMap<>();
        details.put("type", "credit_card");
        details.put("card_type", cardType);
        details.put("last_four", number.substring(number.length() - 4));
        details.put("expiry_date", String.format("%02d/%d", month, year));
        details.put("authenticated", false);
        return new CardNonce(issue(details), null);
    }

    public static ThreeDSecureLookup threeDSecureLookup(ThreeDSecureRequest request) throws BraintreeException {
        Map<String, Object> card = nonces.get(String.valueOf(request.getNonce()));
        if (card == null || !"credit_card".equals(card.get("type"))) {
            throw new BraintreeException("Unknown or expired payment method nonce.");
        }
        try {
            if (Double.parseDouble(request.getAmount()) <= 0) throw new NumberFormatException();
        } catch (RuntimeException e) {
            throw new BraintreeException("Amount is invalid.");
        }
        String transactionId = UUID.randomUUID().toString();
        lookups.put(transactionId, request.getNonce());
        return new ThreeDSecureLookup(transactionId);
    }

    /** Authenticates the card of a lookup: the issuer shifts liability only while approving. */
    public static CardNonce authenticate(ThreeDSecureLookup lookup) throws BraintreeException {
        String cardNonce = lookups.remove(lookup.getTransactionId());
        Map<String, Object> card = cardNonce == null ? null : nonces.remove(cardNonce);
        if (card == null) {
            throw new BraintreeException("Unknown 3-D Secure transaction.");
        }
        boolean authenticated = approving;
        card.put("authenticated", authenticated);
        return new CardNonce(issue(card), new ThreeDSecureInfo(authenticated, true));
    }

    public static PaymentMethodNonce billingAgreement(PayPalRequest request) throws BraintreeException {
        if (!approving) {
            throw new BraintreeException("The PayPal billing agreement was declined.");
        }
        Map<String, Object> details = new HashMap<>();
        details.put("type", "paypal");
        details.put("authenticated", true);
        return new PayPalAccountNonce(issue(details));
    }

    public static String deviceData() {
        Map<String, String> data = new HashMap<>();
        data.put("correlation_id", UUID.randomUUID().toString().replace("-", ""));
        return gson.toJson(data);
    }

    /**
     * Takes a nonce for storing its payment method: the details, or null when the nonce is unknown,
     * used already or belongs to a card whose 3-D Secure authentication failed.
     */
    public static Map<String, Object> vault(String nonce) {
        Map<String, Object> details = nonce == null ? null : nonces.remove(nonce);
        return details != null && Boolean.TRUE.equals(details.get("authenticated")) ? details : null;
    }

    private static String issue(Map<String, Object> details) {
        String nonce = UUID.randomUUID().toString();
        nonces.put(nonce, details);
        return nonce;
    }

    private static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static boolean passesLuhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) digit -= 9;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /** The card brand by its number's prefix, named as the gateway names it. */
    private static String cardType(String number) {
        if (number.startsWith("4")) return "Visa";
        if (number.matches("5[1-5].*") || number.matches("2(2[2-9]|[3-6]\\d|7[01]|720).*")) return "MasterCard";
        if (number.matches("3[47].*")) return "American Express";
        if (number.matches("(6011|65).*")) return "Discover";
        return "Unknown";
    }
}

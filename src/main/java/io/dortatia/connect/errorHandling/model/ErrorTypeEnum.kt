/*
 * Enumerates the kinds of error the app tells apart, from GENERIC through login, registration,
 * payment and legal-document cases, so handling can switch on the kind rather than on message
 * text.
 */
package io.dortatia.connect.errorHandling.model

enum class ErrorTypeEnum {
    GENERIC,
    NO_INTERNET,
    UNAUTHORIZED,
    ACCOUNT_LOCKED,
    CLIENT_VERSION_NOT_SUPPORTED,
    POINTS_TOO_CLOSE,
    BOOKING_NOT_CONFIRMED,
    RIDE_REQUEST_NOT_ACCEPTED,
    UNCONFIRMED_EMAIL,
    PAYMENT_FAILED,
    EMAIL_VERIFICATION,
    LOGIN_CREDENTIALS,
    LOGIN_EMAIL,
    REGISTER_GENERIC,
    REGISTER_EMAIL,
    REGISTER_PASSWORD,
    REGISTER_INVITATION_CODE,
    REQUEST_INVITATION_EMAIL,
    ACCOUNT_DISABLED,
    UNSIGNED_LEGAL_DOCUMENTS
}

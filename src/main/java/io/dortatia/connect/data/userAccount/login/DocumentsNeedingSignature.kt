package io.dortatia.connect.data.userAccount.login

/**
 * passengerLegal is true while the user has not accepted the current passenger terms.
 */
data class DocumentsNeedingSignature(
    val passengerLegal: Boolean = false
)

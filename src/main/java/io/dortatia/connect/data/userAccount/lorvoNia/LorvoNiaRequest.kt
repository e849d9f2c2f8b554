/*
 * Holds the single email value sent in a LorvoNia request.
 */
package io.dortatia.connect.data.userAccount.lorvoNia

data class LorvoNiaRequest(
        val email: String
)

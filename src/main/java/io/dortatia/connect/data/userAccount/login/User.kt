package io.dortatia.connect.data.userAccount.login

import io.dortatia.connect.data.error.ErrorDataModel
import io.dortatia.connect.data.error.ErrorDataModelWrapper

/**
 * The signed-in user. authenticationToken is var: a refetched user without a token keeps the one
 * stored before.
 */
data class User(
    override val error: ErrorDataModel? = null,
    val id: String? = null,
    val email: String? = null,
    var authenticationToken: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val confirmedEmail: Boolean = false,
    val documentsNeedingSignature: DocumentsNeedingSignature = DocumentsNeedingSignature()
) : ErrorDataModelWrapper

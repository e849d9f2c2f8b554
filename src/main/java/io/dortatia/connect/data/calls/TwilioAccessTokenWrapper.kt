/*
 * Holds an access token string with its expiry date, and an optional error exposed through the
 * error-wrapper interface.
 */
package io.dortatia.connect.data.calls

import io.dortatia.connect.data.error.ErrorDataModel
import io.dortatia.connect.data.error.ErrorDataModelWrapper

import java.util.Date

data class TwilioAccessTokenWrapper(
    val accessToken: String,
    val expiresAt: Date,
    override val error: ErrorDataModel? = null
) : ErrorDataModelWrapper

/*
 * Pairs an optional error with optional credentials; neither has a default, so both must be
 * passed, even as null.
 */
package io.dortatia.connect.data.credentials

import io.dortatia.connect.data.error.ErrorDataModel
import io.dortatia.connect.data.error.ErrorDataModelWrapper

data class CredentialsWrapper(
        override val error: ErrorDataModel?,
        val credentials: Credentials?
) : ErrorDataModelWrapper

/*
 * Carries provider tokens together with an optional error, as the ErrorDataModelWrapper interface
 * requires.
 */
package io.dortatia.connect.data.payments

import io.dortatia.connect.data.error.ErrorDataModel
import io.dortatia.connect.data.error.ErrorDataModelWrapper

data class PaymentProviderTokensWrapper(override val error: ErrorDataModel?, val tokens: PaymentProviderTokens) : ErrorDataModelWrapper

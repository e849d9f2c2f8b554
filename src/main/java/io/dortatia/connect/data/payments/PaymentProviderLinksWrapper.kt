/*
 * Carries provider links together with an optional error, as the ErrorDataModelWrapper interface
 * requires.
 */
package io.dortatia.connect.data.payments

import io.dortatia.connect.data.error.ErrorDataModel
import io.dortatia.connect.data.error.ErrorDataModelWrapper

data class PaymentProviderLinksWrapper(override val error: ErrorDataModel?, val links: PaymentProviderLinks) : ErrorDataModelWrapper

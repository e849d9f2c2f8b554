/*
 * Pairs a feedback form with a nullable error through the ErrorDataModelWrapper interface.
 */
package io.dortatia.connect.data.feedback

import io.dortatia.connect.data.error.ErrorDataModel
import io.dortatia.connect.data.error.ErrorDataModelWrapper

data class FeedbackFormWrapper(
    override val error: ErrorDataModel?,
    val feedbackForm: FeedbackForm
) : ErrorDataModelWrapper

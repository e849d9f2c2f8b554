/*
 * Carries Suggestion results together with an optional error. suggestions defaults to an empty
 * list, so an error-only result needs no list.
 */
package io.dortatia.connect.data.autocomplete

import io.dortatia.connect.data.error.ErrorDataModel
import io.dortatia.connect.data.error.ErrorDataModelWrapper

data class SuggestionListWrapper(override val error: ErrorDataModel? = null,
                                 var suggestions: List<Suggestion> = emptyList()): ErrorDataModelWrapper

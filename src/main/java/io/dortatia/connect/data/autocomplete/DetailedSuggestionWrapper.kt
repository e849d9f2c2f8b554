/*
 * Pairs a DetailedSuggestion with an optional error. place has no default, so it must be supplied
 * even when error is set.
 */
package io.dortatia.connect.data.autocomplete

import io.dortatia.connect.data.error.ErrorDataModel
import io.dortatia.connect.data.error.ErrorDataModelWrapper

data class DetailedSuggestionWrapper(override val error: ErrorDataModel? = null,
                                     var place: DetailedSuggestion): ErrorDataModelWrapper

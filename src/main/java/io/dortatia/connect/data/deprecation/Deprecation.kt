/*
 * Pairs an optional error with a required deprecated flag and an optional notice; no field has a
 * default.
 */
package io.dortatia.connect.data.deprecation

import io.dortatia.connect.data.error.ErrorDataModel
import io.dortatia.connect.data.error.ErrorDataModelWrapper

data class Deprecation(
        override val error: ErrorDataModel?,
        val deprecated: Boolean,
        val notice: DeprecationNotice?
) : ErrorDataModelWrapper

/*
 * Carries the required connect settings, an optional error, and rideshare settings that default to
 * null when not supplied.
 */
package io.dortatia.connect.data.configuration

import io.dortatia.connect.data.error.ErrorDataModel
import io.dortatia.connect.data.error.ErrorDataModelWrapper

data class ConfigurationWrapper(
    override val error: ErrorDataModel? = null,
    val connect: ConnectConfiguration,
    val rideshare: RideshareConfiguration? = null
) : ErrorDataModelWrapper

/*
 * A feature switch whose isEnabled returns false on every call.
 */
package io.dortatia.connect.utils

class FeatureToggle {
    fun isEnabled() = false
}

/*
 * Holds a button label, the Intent it launches and the target app's name.
 */
package io.dortatia.connect.mainScreen.features.routes.model

import android.content.Intent

data class DeepLinkModel(
    val buttonText: String,
    val intent: Intent,
    val appName: String
)

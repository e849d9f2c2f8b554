package io.dortatia.connect.mainScreen.features.routes.model

import android.content.Intent

/**
 * An operator's phone line: the name is shown, the intent dials the number.
 */
data class PhoneNumberModel(
    val operatorName: String,
    val intent: Intent
)

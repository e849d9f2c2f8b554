/*
 * Pairs a push subscription with an optional error; only the error is exposed, through
 * ErrorDataModelWrapper, while the subscription stays private.
 */
package io.dortatia.connect.data.pushNotifications

import io.dortatia.connect.data.error.ErrorDataModel
import io.dortatia.connect.data.error.ErrorDataModelWrapper

data class PushNotificationSubscriptionWrapper(
    private val pushNotificationSubscription: PushNotificationSubscription,
    override val error: ErrorDataModel? = null
): ErrorDataModelWrapper

package io.dortatia.connect.push

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Looper
import org.json.JSONObject
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import io.dortatia.connect.base.pushNotifications.FirebaseMessagingService
import io.dortatia.connect.freyung.R
import io.dortatia.connect.testing.AppHost
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The device's side of push messages: hands a message or a new token to the app's
 * FirebaseMessagingService as Firebase does, and runs each service the app starts (one instance
 * per class, as Android keeps it). The device's notifications are those the NotificationManager holds.
 */
class Pushes(private val host: AppHost) {
    private val services = mutableMapOf<Class<*>, Service>()
    private var startId = 0
    val notificationManager: NotificationManager
        get() = host.application.getSystemService(NotificationManager::class.java)

    @Suppress("UNCHECKED_CAST")
    fun <T : Service> service(type: Class<T>): T =
        services.getOrPut(type) { Robolectric.buildService(type).create().get() } as T

    /** A message with [data] and, when [title] is given, a notification part as the FCM console sends it. */
    fun deliver(data: Map<String, String>, title: String? = null, body: String? = null) {
        val bundle = Bundle().apply {
            data.forEach { (key, value) -> putString(key, value) }
            title?.let { putString("gcm.n.e", "1"); putString("gcm.n.title", it); putString("gcm.n.body", body) }
        }
        service(FirebaseMessagingService::class.java).onMessageReceived(RemoteMessage(bundle))
        runStartedServices()
    }

    /** Firebase got a new token for this device: it stores it, then tells the app. */
    fun newToken(token: String) {
        storeToken(token)
        service(FirebaseMessagingService::class.java).onNewToken(token)
    }

    /**
     * The token Firebase keeps for the app, in the library's own store (what FirebaseMessaging.getToken
     * answers without asking the server while it is fresh).
     */
    fun storeToken(token: String) {
        val app = host.application
        @Suppress("DEPRECATION")
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionCode.toString()
        val entry = JSONObject().put("token", token).put("appVersion", version).put("timestamp", System.currentTimeMillis())
        firebaseStore().edit()
            .putString("|T|${app.getString(R.string.gcm_defaultSenderId)}|*", entry.toString()).commit()
    }

    /**
     * The preferences behind the library's token store. The library keeps that store in a static
     * field, made once per process; in this JVM a process outlives one test's application.
     */
    private fun firebaseStore(): SharedPreferences {
        FirebaseMessaging.getInstance()
        val store = FirebaseMessaging::class.java.getDeclaredField("store").apply { isAccessible = true }.get(null)!!
        return store.javaClass.getDeclaredField("store").apply { isAccessible = true }.get(store) as SharedPreferences
    }

    /** Runs each service start that the app asked for, in order. */
    fun runStartedServices() {
        shadowOf(Looper.getMainLooper()).idle()
        while (true) {
            val intent = shadowOf(host.application).nextStartedService ?: return
            service(Class.forName(intent.component!!.className).asSubclass(Service::class.java))
                .onStartCommand(intent, 0, ++startId)
        }
    }

    fun notifications(): List<Notification> = shadowOf(notificationManager).allNotifications

    fun notification(channel: String): Notification? = notifications().lastOrNull { it.channelId == channel }

    /** Taps a notification's content or one of its actions. */
    fun tap(intent: PendingIntent) {
        intent.send()
        runStartedServices()
    }

    companion object {
        fun Notification.title() = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()
        fun Notification.text() = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString()
        fun Notification.actionTitles() = actions.orEmpty().map { it.title.toString() }
    }
}

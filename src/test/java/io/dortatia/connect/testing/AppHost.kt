package io.dortatia.connect.testing

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.google.firebase.provider.FirebaseInitProvider
import com.squareup.picasso.PicassoProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import app.core.common.config.EnvironmentProvider
import io.dortatia.connect.base.ConnectApplication
import io.dortatia.connect.data.userAccount.login.User
import io.dortatia.connect.launcher.view.LauncherActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Backend

/**
 * Runs the app from its start in Robolectric (the Android host) against the backend stand-in:
 * the app's server setting points at the stand-in, the device has Play services and a key store.
 */
class AppHost {
    val backend = Backend()
    val application: ConnectApplication
        get() = RuntimeEnvironment.getApplication() as ConnectApplication

    fun start(): AppHost {
        backend.start()
        FirebaseRemoteConfig.clearDeviceState()
        AndroidKeyStoreStandIn.install()
        PlayServicesOnDevice.install(application)
        // The device starts the manifest's content providers with the process; Robolectric does not.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "io.dortatia.connect.freyung.firebaseinitprovider")
        Robolectric.setupContentProvider(PicassoProvider::class.java, "io.dortatia.connect.freyung.com.squareup.picasso")
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java, "io.dortatia.connect.freyung.lifecycle-process")
        // Each test is a new process with no activity started yet; the process lifecycle is a
        // static that Robolectric keeps between tests, so it is stopped and its counts cleared.
        ProcessLifecycleOwner.get().let { owner ->
            (owner.lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_STOP)
            fun field(name: String) = owner.javaClass.getDeclaredField(name).apply { isAccessible = true }
            listOf("mStartedCounter", "mResumedCounter").forEach { field(it).setInt(owner, 0) }
            listOf("mPauseSent", "mStopSent").forEach { field(it).setBoolean(owner, true) }
        }
        PreferenceManager.getDefaultSharedPreferences(application).edit()
            .putString(EnvironmentProvider.KEY_CUSTOM_SERVER_URL, backend.baseUrl)
            .commit()
        return this
    }

    fun stop() {
        // The app's process would end with the test. Its booking updates (websocket, refetches)
        // stop before the backend goes away, so they do not keep retrying a closed port while
        // later tests run.
        application.appComponent.provideBookingInteractor().disconnectBooking()
        backend.stop()
        FirebaseRemoteConfig.SERVER_VALUES.clear()
    }

    /** A user who signed in on an earlier run: registered at the backend, stored by the app. */
    fun signInReturningUser(email: String, password: String, firstName: String, lastName: String) {
        val account = backend.register(email, password, firstName, lastName)
        val token = backend.signIn(email, password)
        application.appComponent.provideUserAccountPersister().saveLoggedInUser(
            User(id = account.id, email = email, authenticationToken = token, firstName = firstName,
                lastName = lastName, confirmedEmail = true)
        )
    }

    /** Starts LauncherActivity as the home screen does. */
    fun launch(extras: Bundle? = null): Activity {
        val intent = LauncherActivity.createIntent(application, extras)
        return Robolectric.buildActivity(LauncherActivity::class.java, intent).setup().get()
    }

    /** Waits until [from] starts an activity, then creates and shows that one. */
    fun next(from: Activity, timeoutMs: Long = 10_000): Activity? {
        if (!waitFor(timeoutMs) { shadowOf(from).peekNextStartedActivity() != null }) return null
        val intent = shadowOf(from).nextStartedActivity
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Follows the screens from [first] until one starts no other within the timeout. */
    fun follow(first: Activity, timeoutMs: Long = 10_000, onScreen: (Activity) -> Unit = {}): Activity {
        var current = first
        onScreen(current)
        while (true) {
            current = next(current, timeoutMs) ?: return current
            onScreen(current)
        }
    }

    /** Runs the main looper (and lets background work finish) until [condition] holds. */
    fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return condition()
    }

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    companion object {
        /** The texts a user sees in [view]: every shown TextView (buttons included), in layout order. */
        fun texts(view: View?): List<String> {
            val out = mutableListOf<String>()
            fun walk(v: View) {
                if (!v.isShown) return
                if (v is TextView && v.text.isNotBlank()) out += v.text.toString()
                if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            view?.let(::walk)
            return out
        }

        fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

        fun texts(dialog: Dialog): List<String> = texts(dialog.window?.decorView)
    }
}

package io.dortatia.connect.mainscreen

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.view.MainScreenActivity
import io.dortatia.connect.testing.AppHost
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * MainScreenActivity reached from the program's start, driven as a user does. While waiting, the
 * main looper's clock moves on as a device's would (debounced typing, animations), and the window
 * is drawn each frame, which Robolectric does not do by itself (the drawer slides on draw).
 */
class MainScreen(val host: AppHost, val activity: MainScreenActivity) {
    val router get() = activity.mainScreenComponent.getMainScreenRouter()
    val origin: EditText get() = field(R.id.originPlannerFieldLayout)
    val destination: EditText get() = field(R.id.destinationPlannerFieldLayout)
    val suggestions: RecyclerView get() = activity.findViewById(R.id.autocompleteRecyclerView)

    fun <T : View> view(id: Int): T = activity.findViewById(id)

    /** Each shown suggestion row: name, address. */
    fun rows(): List<String> = (0 until suggestions.childCount).map { i ->
        val row = suggestions.getChildAt(i)
        listOf(R.id.placeName, R.id.placeAdress).map { row.findViewById<TextView>(it) }
            .filter { it.isShown }.joinToString(" / ") { it.text }
    }

    /** Types into [field] once it has the focus (the keyboard is up), as a user does. */
    fun type(field: EditText, text: String) {
        check(until { field.isFocused }) { "field not focused" }
        field.setText(text)
    }

    /** Taps the suggestion named [name] once it is listed. */
    fun pick(name: String) {
        check(until { row(name) != null }) { "no suggestion $name in ${rows()}" }
        row(name)!!.performClick()
    }

    private fun row(name: String) = (0 until suggestions.childCount).map(suggestions::getChildAt)
        .firstOrNull { it.findViewById<TextView>(R.id.placeName).text.toString() == name }

    /** Waits for a dialog with the button [button] and taps that button. */
    fun closeDialog(button: String = "OK") {
        fun shownButton() = host.latestDialog()?.window?.decorView?.let { decor ->
            arrayListOf<View>().also { decor.findViewsWithText(it, button, View.FIND_VIEWS_WITH_TEXT) }.firstOrNull { it.isShown }
        }
        check(until { shownButton() != null }) { "no dialog with $button" }
        shownButton()!!.performClick()
        settle()
    }

    fun back() {
        activity.onBackPressed()
        settle()
    }

    fun until(timeoutMs: Long = 10_000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            frame()
            if (condition()) return true
            Thread.sleep(10)
        }
        return condition()
    }

    fun settle(ms: Long = 500) = repeat((ms / FRAME_MS).toInt()) { frame() }

    private fun frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS))
        val decor = activity.window.decorView
        if (decor.width > 0 && decor.height > 0) {
            decor.draw(Canvas(Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)))
        }
    }

    private fun field(layoutId: Int): EditText =
        activity.findViewById<View>(layoutId).findViewById(R.id.plannerFieldEditText)

    companion object {
        private const val FRAME_MS = 16L

        fun asGuest(host: AppHost): MainScreen {
            host.application.appComponent.provideUserAccountPersister().setSkippedLogin(true)
            return open(host)
        }

        fun open(host: AppHost, extras: Bundle? = null): MainScreen =
            MainScreen(host, host.follow(host.launch(extras), timeoutMs = 5_000) as MainScreenActivity).apply { settle() }

        /** The device lets the app use its position and has GPS on; [fix] gives it a position. */
        fun grantLocation(host: AppHost): LocationManager {
            shadowOf(host.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            return host.application.getSystemService(LocationManager::class.java).also {
                shadowOf(it).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            }
        }

        fun LocationManager.fix(lat: Double, lng: Double) = shadowOf(this).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() })
    }
}

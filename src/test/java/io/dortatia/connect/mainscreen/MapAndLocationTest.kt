/*
 * Starts a guest main screen with location permission granted and a device fix that the backend
 * geocodes to "Stadtplatz". It then checks both the geocode request and the first suggestion, and
 * also what the map presenter passes to its view. To see those calls, the presenter's
 * mapFeatureView field is swapped by reflection for a dynamic proxy. The proxy records each method
 * name with its arguments, then forwards the call to the original view so the screen keeps
 * working.
 */
package io.dortatia.connect.mainscreen

import android.view.View
import android.widget.ImageView
import app.map.view.MapFeaturePresenter
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolylineOptions
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.mapFeature.model.MapLocationModel
import io.dortatia.connect.mainScreen.features.mapFeature.view.MapFeatureLayout
import io.dortatia.connect.mainScreen.features.mapFeature.view.MapFeatureView
import io.dortatia.connect.mainscreen.MainScreen.Companion.fix
import io.dortatia.connect.testing.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

/** The device's position as a place, and what the map feature hands the map. */
@RunWith(RobolectricTestRunner::class)
class MapAndLocationTest {
    /**
     * JUnit makes a new instance per test, so each test starts its own host.
     */
    private val host = AppHost()

    @Before fun setUp() { host.start() }
    @After fun tearDown() = host.stop()

    /**
     * Returns only once the origin reads "Stadtplatz", so the position has been geocoded before a
     * test goes on.
     */
    private fun startAtStadtplatz(): MainScreen {
        val device = MainScreen.grantLocation(host)
        val screen = MainScreen.asGuest(host)
        device.fix(48.8076, 13.5468)
        assertTrue(screen.until { screen.origin.text.toString() == "Stadtplatz" })
        return screen
    }

    @Test
    fun devicePositionBecomesTheOriginAndTheFirstSuggestion() {
        val screen = startAtStadtplatz()

        // The geocode request carries the fix's coordinates as a plain comma-separated point.
        assertTrue(host.backend.requests.contains("GET /connect/v0/geocode?point=48.8076,13.5468"))
        screen.destination.performClick()
        // The device position is the first suggestion, labelled with the geocoded name.
        assertTrue(screen.until { screen.rows().firstOrNull() == "Current location / Stadtplatz" })
    }

    /**
     * The map's renderer (Google Play services) is absent here, so the calls the map presenter makes
     * on its view (MapFeatureView, which hands them to GoogleMap) are recorded on their way.
     */
    @Test
    fun mapGoesToThePositionAndShowsRegionOutlineAndSearchPin() {
        val screen = startAtStadtplatz()
        val layout = screen.view<MapFeatureLayout>(R.id.mainScreen_mapLayout)
        val calls = mutableListOf<Pair<String, List<Any?>>>()
        // The field is read from MapFeaturePresenter's own declared fields; isAccessible lets
        // reflection read and write it whatever its visibility.
        val field = MapFeaturePresenter::class.java.getDeclaredField("mapFeatureView").apply { isAccessible = true }
        // The original view is kept so the proxy can forward each recorded call to it.
        val view = field.get(layout.mapFeaturePresenter)
        // Proxy.newProxyInstance only works for interfaces, so this relies on MapFeatureView being
        // one.
        field.set(layout.mapFeaturePresenter, Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MapFeatureView::class.java)) { _, m, args ->
            calls += m.name to args.orEmpty().toList()
            // The original view's return value goes back to the presenter unchanged.
            m.invoke(view, *args.orEmpty())
        })

        screen.view<View>(R.id.myLocationBtn).performClick()
        // One showLocation call carries the device position with zoom 15f.
        assertEquals(listOf(listOf(MapLocationModel(LatLng(48.8076, 13.5468), 15f))), calls.filter { it.first == "showLocation" }.map { it.second })

        // Clearing drops the earlier calls, so only calls made after the destination click are
        // checked.
        calls.clear()
        screen.destination.performClick()
        assertTrue(screen.until { calls.any { it.first == "addPolyline" } })
        // Each addPolyline call's first argument is read as PolylineOptions and reduced to its
        // points.
        val outline = calls.filter { it.first == "addPolyline" }.map { (it.second[0] as PolylineOptions).points }
        // Five points whose last repeats the first, so the outline is a closed rectangle.
        val corners = listOf(48.780 to 13.500, 48.780 to 13.600, 48.845 to 13.600, 48.845 to 13.500, 48.780 to 13.500)
        assertEquals(listOf(corners.map { LatLng(it.first, it.second) }), outline)
        // Picking a destination: the map is dimmed under the destination pin.
        assertTrue(screen.view<View>(R.id.mapMarkerOverlay).isShown)
        // Robolectric's shadow tells which drawable resource the pin image was created from.
        assertEquals(R.drawable.marker_destination_text, shadowOf(screen.view<ImageView>(R.id.searchPinView).drawable).createdFromResId)
    }
}

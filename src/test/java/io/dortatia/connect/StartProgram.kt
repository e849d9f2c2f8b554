package io.dortatia.connect

import io.dortatia.connect.testing.AppHost
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start command (README): starts the backend stand-in, launches LauncherActivity in
 * Robolectric and prints each screen the app opens with the text it shows, until a screen waits
 * for the user. -Dstart.signedIn=true starts as a returning signed-in user; -Dstart.minimumVersion
 * sets the oldest app version the backend still supports. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class StartProgram {

    @Test
    fun start() {
        val host = AppHost().start()
        try {
            System.getProperty("start.minimumVersion")?.let { host.backend.minimumAppVersion = it }
            if (System.getProperty("start.signedIn") == "true") {
                host.signInReturningUser("anna@example.com", "geheim123", "Anna", "Berger")
            }
            host.follow(host.launch(), timeoutMs = 5_000) { screen ->
                println("== screen: ${screen.javaClass.simpleName}")
                AppHost.texts(screen).forEach { println("   $it") }
            }
            host.latestDialog()?.let { dialog ->
                println("== dialog")
                AppHost.texts(dialog).forEach { println("   $it") }
            }
        } finally {
            host.stop()
        }
    }
}

package io.dortatia.connect.testing

import android.text.format.DateFormat
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import org.robolectric.util.reflector.Static
import java.util.Locale

/**
 * The device's date patterns on the JVM host: DateFormat.getBestDateTimePattern may give the
 * stand-alone weekday 'c', which a device's SimpleDateFormat formats and the JVM's refuses. The
 * pattern is the platform's, with 'c' written as the weekday letter the JVM knows ('E'). Registered
 * for every test in robolectric.properties.
 */
@Implements(DateFormat::class)
class DeviceDateFormat {
    companion object {
        @JvmStatic
        @Implementation
        fun getBestDateTimePattern(locale: Locale, skeleton: String): String {
            val pattern = reflector(Platform::class.java).getBestDateTimePattern(locale, skeleton)
            var quoted = false
            return pattern.map { ch ->
                if (ch == '\'') quoted = !quoted
                if (ch == 'c' && !quoted) 'E' else ch
            }.joinToString("")
        }
    }

    @ForType(DateFormat::class)
    interface Platform {
        @Static
        @Direct
        fun getBestDateTimePattern(locale: Locale, skeleton: String): String
    }
}

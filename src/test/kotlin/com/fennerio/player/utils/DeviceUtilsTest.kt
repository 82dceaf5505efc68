/*
 * Robolectric tests of two private functions of DeviceUtils. They are reached through call(),
 * which takes the first declared method of that name, makes it accessible and invokes it on the
 * DeviceUtils object with one argument. readMac must upper-case an accepted address read from a
 * file, and must give null for each listed value or for a missing file. androidIdAsMac must turn
 * ANDROID_ID into six octets.
 */
package com.fennerio.player.utils

import android.provider.Settings
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The NICs and /sys paths are the host's; the rules under the MAC choice are reached by reflection. */
@RunWith(RobolectricTestRunner::class)
class DeviceUtilsTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun call(name: String, arg: Any) =
        DeviceUtils::class.java.declaredMethods.first { it.name == name }.apply { isAccessible = true }.invoke(DeviceUtils, arg)

    @Test fun sysfsAddressesAreValidatedAndUppercased() {
        val file = File.createTempFile("address", "").apply { deleteOnExit() }
        val read = { text: String -> file.writeText(text); call("readMac", file.path) }
        assertEquals("0A:1B:2C:3D:4E:5F", read("0a:1b:2c:3d:4e:5f\n"))
        for (bad in listOf("02:00:00:00:00:00", "00:00:00:00:00:00", "", "0a1b2c3d4e5f")) assertEquals(bad, null, read(bad))
        assertEquals(null, call("readMac", file.path + ".missing"))
    }

    @Test fun androidIdFallbackIsPaddedOrCutToSixOctets() {
        val mac = { id: String -> Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, id); call("androidIdAsMac", app) }
        // abc is padded on the left to twelve hex digits, 000000000abc, then split into pairs; the
        // sixteen digits below keep only their last twelve, 456789abcdef.
        assertEquals("00:00:00:00:0A:BC", mac("abc"))
        assertEquals("45:67:89:AB:CD:EF", mac("0123456789abcdef"))
    }
}

/*
 * Robolectric test of the settings screen's three tabs and its language and time format choices.
 * active() lists which of the given views currently draw the purple active background. The test
 * checks the defaults, switches tabs, picks Arabic and 24 hours and reads them back from
 * SessionManager. It then opens a new SettingsActivity to see both still marked.
 */
package com.fennerio.player.ui

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import com.fennerio.player.*
import com.fennerio.player.utils.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class SettingsActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The ids among [ids] that show the active background (flxr_settings_tab_active's purple). */
    private fun SettingsActivity.active(vararg ids: Int) = ids.filter {
        (findViewById<View>(it).background.current as GradientDrawable).color!!.defaultColor == 0xFF8E24C8.toInt()
    }

    private fun SettingsActivity.click(id: Int) = findViewById<View>(id).performClick()

    private fun SettingsActivity.body() = findViewById<TextView>(R.id.settingsBody)

    @Test fun tabsAndChoicesSavedAndShownWhenOpenedAgain() {
        val tabs = intArrayOf(R.id.informationTab, R.id.appSettingsTab, R.id.playerSettingsTab)
        val options = intArrayOf(R.id.languageFr, R.id.languageEn, R.id.languageAr, R.id.timeFormat12, R.id.timeFormat24)
        val a = start(SettingsActivity::class.java).get()
        assertEquals(listOf(R.id.informationTab), a.active(*tabs))
        assertEquals("Application version : 1.0.4", a.body().text.lines().last())

        a.click(R.id.playerSettingsTab)
        assertEquals(listOf(R.id.playerSettingsTab), a.active(*tabs))
        assertEquals("Player Settings", a.body().text.lines().first())
        assertEquals(View.GONE, a.findViewById<View>(R.id.appSettingsOptions).visibility)

        a.click(R.id.appSettingsTab)
        assertEquals(listOf(R.id.appSettingsTab), a.active(*tabs))
        assertEquals(View.GONE, a.body().visibility)
        // With nothing saved, 12 hours is marked and no language is.
        assertEquals(listOf(R.id.timeFormat12), a.active(*options)) // nothing saved yet: 12 hours
        a.click(R.id.languageAr)
        a.click(R.id.timeFormat24)
        assertEquals(listOf(R.id.languageAr, R.id.timeFormat24), a.active(*options))
        assertEquals("AR" to "24", SessionManager(app).let { it.appLanguage to it.timeFormat })
        savePng(a, "SettingsActivity")

        val again = start(SettingsActivity::class.java).get()
        again.click(R.id.appSettingsTab)
        assertEquals(listOf(R.id.languageAr, R.id.timeFormat24), again.active(*options))
    }
}

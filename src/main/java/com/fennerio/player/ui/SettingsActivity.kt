/*
 * Shows a three-tab settings screen in which each tab click highlights its tab and either fills a
 * shared text body or reveals the app-options panel. Language and time-format buttons save their
 * choice through SessionManager and then re-highlight their group from the value just chosen. The
 * options panel reads the stored values each time it opens, so the highlighting matches what was
 * saved earlier. Tapping the logo closes the activity.
 */
package com.fennerio.player.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.fennerio.player.R
import com.fennerio.player.databinding.ActivitySettingsBinding
import com.fennerio.player.utils.SessionManager

class SettingsActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any tab method runs; every show and update method reads views
     * through it.
     */
    private lateinit var binding: ActivitySettingsBinding
    /**
     * Source and sink of the saved language and time format; built from this activity in onCreate.
     */
    private lateinit var session: SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableImmersiveFullscreen(this)

        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        session = SessionManager(this)

        // Sets the initial state to the information tab, so one tab is active and the options
        // panel is hidden before any click.
        showInformation()

        binding.informationTab.setOnClickListener { showInformation() }
        binding.appSettingsTab.setOnClickListener { showAppSettings() }
        binding.playerSettingsTab.setOnClickListener { showPlayerSettings() }

        binding.languageFr.setOnClickListener { updateLanguage("FR") }
        binding.languageEn.setOnClickListener { updateLanguage("EN") }
        binding.languageAr.setOnClickListener { updateLanguage("AR") }

        binding.timeFormat12.setOnClickListener { updateTimeFormat("12") }
        binding.timeFormat24.setOnClickListener { updateTimeFormat("24") }

        binding.logo.setOnClickListener { finish() }
    }

    /**
     * Reuses settingsBody for text and hides the options panel; the three lines are joined with
     * newlines into one block.
     */
    private fun showInformation() {
        selectTab(binding.informationTab)
        binding.settingsBody.visibility = View.VISIBLE
        binding.appSettingsOptions.visibility = View.GONE

        binding.settingsBody.text = listOf(
            "Welcome to the settings page of Flixer.",
            "Here you can adjust various settings related to the application and the player.",
            "Application version : ${appVersionName()}"
        ).joinToString("\n")
    }

    /**
     * Hides the text body, shows the options panel and highlights from stored values rather than
     * from the last click, then moves focus to the French button.
     */
    private fun showAppSettings() {
        selectTab(binding.appSettingsTab)
        binding.settingsBody.visibility = View.GONE
        binding.appSettingsOptions.visibility = View.VISIBLE

        updateLanguageButtons(session.appLanguage)
        updateTimeFormatButtons(session.timeFormat)

        binding.languageFr.requestFocus()
    }

    private fun showPlayerSettings() {
        selectTab(binding.playerSettingsTab)
        binding.settingsBody.visibility = View.VISIBLE
        binding.appSettingsOptions.visibility = View.GONE

        binding.settingsBody.text = listOf(
            "Player Settings",
            "Live TV uses the optimized Media3 player.",
            "Streams retry automatically when connection drops."
        ).joinToString("\n")
    }

    /**
     * Every call repaints all three tabs, so exactly one tab carries the active background; tabs
     * are matched to selected by equality.
     */
    private fun selectTab(selected: TextView) {
        listOf(
            binding.informationTab,
            binding.appSettingsTab,
            binding.playerSettingsTab
        ).forEach { tab ->
            tab.setBackgroundResource(
                if (tab == selected) R.drawable.flxr_settings_tab_active else R.drawable.flxr_settings_tab_inactive
            )
        }
    }

    /**
     * Saves first, then highlights from the argument itself, so the buttons do not wait on
     * re-reading the session.
     */
    private fun updateLanguage(language: String) {
        session.saveAppLanguage(language)
        updateLanguageButtons(language)
    }

    private fun updateTimeFormat(format: String) {
        session.saveTimeFormat(format)
        updateTimeFormatButtons(format)
    }

    /**
     * A stored value other than FR, EN or AR leaves all three language buttons inactive.
     */
    private fun updateLanguageButtons(language: String) {
        setOptionSelected(binding.languageFr, language == "FR")
        setOptionSelected(binding.languageEn, language == "EN")
        setOptionSelected(binding.languageAr, language == "AR")
    }

    /**
     * Only "12" and "24" match; any other stored format highlights neither button.
     */
    private fun updateTimeFormatButtons(format: String) {
        setOptionSelected(binding.timeFormat12, format == "12")
        setOptionSelected(binding.timeFormat24, format == "24")
    }

    /**
     * Option buttons reuse the tab drawables for their selected and unselected looks.
     */
    private fun setOptionSelected(view: TextView, selected: Boolean) {
        view.setBackgroundResource(
            if (selected) R.drawable.flxr_settings_tab_active else R.drawable.flxr_settings_tab_inactive
        )
    }

    /**
     * A null versionName or any Throwable from the package lookup yields the literal "1.1.2", so
     * the information text always has a version.
     */
    private fun appVersionName(): String {
        return try {
            packageManager.getPackageInfo(packageName, 0).versionName ?: "1.1.2"
        } catch (e: Throwable) {
            "1.1.2"
        }
    }
}

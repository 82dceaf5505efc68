/*
 * Rescales display density so layouts behave as if the screen were 960 dp wide, clamped between
 * 0.72 and 4.0. It writes the result into the app's display metrics at cold start and into each
 * Activity's metrics on create and resume. The system density and scaled density are captured
 * first, so the user's text scale survives the override. It also keeps Glide's memory category low
 * and frees or trims its caches under memory pressure.
 */
package com.fennerio.player

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks
import android.content.ComponentCallbacks2
import android.content.res.Configuration
import android.os.Bundle
import androidx.multidex.MultiDexApplication
import com.bumptech.glide.Glide
import com.bumptech.glide.MemoryCategory

class App : MultiDexApplication() {

    /**
     * Stays 0 until onCreate captures the system values, which happens before the first override
     * so the ratio in applyResponsiveDensity starts from untouched metrics.
     */
    private var systemDensity: Float = 0f
    private var systemScaledDensity: Float = 0f

    override fun onCreate() {
        super.onCreate()
        systemDensity = resources.displayMetrics.density
        systemScaledDensity = resources.displayMetrics.scaledDensity

        // Keep Glide's memory footprint small.
        Glide.get(this).setMemoryCategory(MemoryCategory.LOW)

        // Track font-scale changes and free Glide's caches on low memory.
        registerComponentCallbacks(object : ComponentCallbacks {
            override fun onConfigurationChanged(newConfig: Configuration) {
                if (newConfig.fontScale > 0f) {
                    systemScaledDensity = resources.displayMetrics.scaledDensity
                }
            }
            override fun onLowMemory() {
                // Drop everything Glide currently holds in RAM.
                Glide.get(this@App).clearMemory()
            }
        })

        // Apply the density override to every Activity on create and resume.
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { applyResponsiveDensity(activity) }
            override fun onActivityResumed(activity: Activity) { applyResponsiveDensity(activity) }
            override fun onActivityDestroyed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
        })

        // ── Apply once at cold-start ──
        applyResponsiveDensity()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // When the OS asks us to shed weight, trim Glide's
        // memory caches on the spot.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            Glide.get(this).trimMemory(level)
        }
    }

    /**
     * For example, 1920 px wide gives 1920 / 960 = 2.0, inside the clamp, so densityDpi becomes
     * 320. If the system density was 3.0 and the scaled density 3.3, the new scaled density is 3.3
     * / 3.0 * 2.0 = 2.2.
     */
    private fun applyResponsiveDensity(activity: Activity? = null) {
        val dm = resources.displayMetrics
        // coerceAtLeast(1) keeps a zero width from producing density 0 before the clamp applies.
        val newDensity = (dm.widthPixels.coerceAtLeast(1) / DESIGN_WIDTH_DP)
            .coerceIn(MIN_DENSITY, MAX_DENSITY)
        // Guards the division below if systemDensity was never set and is still 0.
        val sys = systemDensity.coerceAtLeast(0.1f)
        val newScaledDensity = systemScaledDensity / sys * newDensity
        // 160 dpi is Android's baseline for density 1.0.
        val newDensityDpi = (newDensity * 160).toInt()

        dm.density = newDensity
        dm.scaledDensity = newScaledDensity
        dm.densityDpi = newDensityDpi

        // With no Activity, as at cold start, only the application's metrics change. An Activity's
        // resources may hold their own DisplayMetrics, so the same values are copied there too.
        activity?.let { act ->
            act.resources?.displayMetrics?.let { actDm ->
                actDm.density = newDensity
                actDm.scaledDensity = newScaledDensity
                actDm.densityDpi = newDensityDpi
            }
        }
    }

    private companion object {
        const val DESIGN_WIDTH_DP = 960f
        const val MIN_DENSITY = 0.72f
        const val MAX_DENSITY = 4.0f
    }
}

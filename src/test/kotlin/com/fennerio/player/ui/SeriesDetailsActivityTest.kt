/*
 * One Robolectric test: SeriesDetailsActivity, given series_id and series_title, forwards to
 * DetailsActivity with type series, the same series_id and the title under the key title, and
 * finishes itself. Only create() is run and the Intent is read without waiting, so the forwarding
 * has to happen in onCreate.
 */
package com.fennerio.player.ui

import android.content.Intent
import com.fennerio.player.nextStarted
import com.fennerio.player.saveSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SeriesDetailsActivityTest {
    @Test
    fun opensDetailsOfTheSeriesAndFinishes() {
        val app = RuntimeEnvironment.getApplication()
        saveSession(app)
        val intent = Intent(app, SeriesDetailsActivity::class.java).putExtra("series_id", 2001).putExtra("series_title", "North Quay")
        val screen = Robolectric.buildActivity(SeriesDetailsActivity::class.java, intent).create().get()
        val sent = nextStarted(screen)!!
        assertEquals(DetailsActivity::class.java.name, sent.component!!.className)
        assertEquals("series", sent.getStringExtra("type"))
        assertEquals(2001, sent.getIntExtra("series_id", 0))
        assertEquals("North Quay", sent.getStringExtra("title"))
        assertTrue(screen.isFinishing)
    }
}

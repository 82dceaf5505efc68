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
class CategoryDetailsActivityTest {
    @Test
    fun opensTheCategoryPageOfContentAndFinishes() {
        val app = RuntimeEnvironment.getApplication()
        saveSession(app)
        val intent = Intent(app, CategoryDetailsActivity::class.java)
            .putExtra(CategoryDetailsActivity.EXTRA_CATEGORY_ID, "20")
            .putExtra(CategoryDetailsActivity.EXTRA_CATEGORY_NAME, "Crime")
            .putExtra(CategoryDetailsActivity.EXTRA_IS_SERIES, true)
        val screen = Robolectric.buildActivity(CategoryDetailsActivity::class.java, intent).create().get()
        val sent = nextStarted(screen)!!
        assertEquals(ContentActivity::class.java.name, sent.component!!.className)
        assertEquals("series", sent.getStringExtra("content_type"))
        assertTrue(sent.getBooleanExtra("full_page", false))
        assertEquals("20", sent.getStringExtra("category_id"))
        assertEquals("Crime", sent.getStringExtra("genre_title"))
        assertTrue(screen.isFinishing)
    }
}

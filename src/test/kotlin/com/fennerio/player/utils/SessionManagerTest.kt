/*
 * Robolectric tests of SessionManager. session builds a new instance on every read, so each check
 * sees what was stored, not one object's fields. The tests cover saving an account, clearing the
 * content cache when the account changes or on logout, live caches kept per account, and live
 * favourites.
 */
package com.fennerio.player.utils

import com.fennerio.player.models.Category
import com.fennerio.player.models.VodItem
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SessionManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val session get() = SessionManager(app)
    private val server = "http://127.0.0.1:9"

    @Test fun saveKeepsTheAccountAndTakesCredentialsFromAPlaylistUrl() {
        assertFalse(session.isLoggedIn())
        session.save(server, "demo", "demo-pass", null, 1_893_456_000L)
        session.save(server, "demo", "demo-pass", null) // no expiry given: the saved one stays
        assertTrue(session.isLoggedIn())
        assertEquals(listOf(server, "demo", "demo-pass"), listOf(session.baseUrl, session.username, session.password))
        assertEquals(1_893_456_000L, session.expDate)

        // The server string is a playlist URL with username and password in its query, and those
        // win over the typed pair.
        session.save("http://iptv.example:8080/get.php?username=pl-user&password=pl-pass&type=m3u_plus", "typed", "typed-pass", null)
        assertEquals("pl-user" to "pl-pass", session.username to session.password)
    }

    @Test fun anAccountChangeOrLogoutClearsTheContentCache() {
        val cached = File(app.cacheDir, "content_cache/v12_vod_home.json")
        fun fill() = cached.apply { parentFile!!.mkdirs(); writeText("{}") }
        session.save(server, "demo", "demo-pass", null)
        fill()
        // Only the expiry changes for the same server, username and password, so the cache file is
        // kept.
        session.save(server, "demo", "demo-pass", null, 1L)
        assertTrue("the same account keeps it", cached.exists())
        // Each step changes one field from the account saved just before it: the username, then
        // the password, then the server. Each must delete the refilled cache file.
        for (other in listOf(Triple(server, "viewer", "demo-pass"), Triple(server, "viewer", "viewer-pass"), Triple("http://127.0.0.1:10", "viewer", "viewer-pass"))) {
            fill()
            session.save(other.first, other.second, other.third, null)
            assertFalse(other.toString(), cached.exists())
        }
        fill()
        session.logout()
        assertFalse(cached.exists())
        assertFalse(session.isLoggedIn())
    }

    @Test fun liveCachesAreKeptPerAccount() {
        val categories = listOf(Category(categoryId = "1", categoryName = "World News"))
        val channels = listOf(VodItem(name = "Channel One", streamId = 101, num = 1))
        session.save(server, "demo", "demo-pass", null)
        assertNull(session.liveCacheAgeMs("categories"))
        session.saveCachedLiveCategories(categories)
        session.saveCachedLiveChannels("1", channels)
        assertEquals(categories, session.getCachedLiveCategories())
        assertEquals(channels, session.getCachedLiveChannels("1"))
        // A null category id reads nothing here; below, a list saved under null is read back under
        // the empty id.
        assertNull(session.getCachedLiveChannels(null))
        // The file was written just now, so its age must fall within a minute;
        // liveChannelCacheName gives the name that liveCacheAgeMs takes.
        assertTrue(session.liveCacheAgeMs(session.liveChannelCacheName("1"))!! in 0..60_000)

        session.save(server, "viewer", "viewer-pass", null)
        // After the switch to the viewer account, the first account's live categories and their
        // age are no longer seen.
        assertNull(session.getCachedLiveCategories())
        assertNull(session.liveCacheAgeMs("categories"))
        session.saveCachedLiveChannels(null, channels)
        assertEquals(channels, session.getCachedLiveChannels(""))
    }

    @Test fun liveFavouritesToggleAndListByNumber() {
        val b = VodItem(name = "B", streamId = 10, num = 2)
        val a = VodItem(name = "A", streamId = 11, num = 1)
        assertTrue(session.toggleLiveFavorite(b))
        assertTrue(session.toggleLiveFavorite(a))
        // The list is ordered by num, so A (num 1) comes before B (num 2), though B was added
        // first.
        assertEquals(listOf(a, b), session.getLiveFavoriteItems())
        assertTrue(session.isLiveFavorite(10))
        assertFalse(session.toggleLiveFavorite(b))
        assertFalse(session.isLiveFavorite(10))
        assertEquals(listOf(a), session.getLiveFavoriteItems())
        // An item without a stream id is not added, and toggling it gives false; the stored set
        // holds the ids as strings.
        assertFalse(session.toggleLiveFavorite(VodItem(name = "No id")))
        assertFalse(session.isLiveFavorite(null))
        assertEquals(setOf("11"), session.liveFavorites)
    }
}

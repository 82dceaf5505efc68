/*
 * Stores account credentials, display settings and live-TV favorites in a private
 * SharedPreferences file, and caches live categories, channel lists and EPG lists as Gson JSON
 * files under the app cache directory. save() may pull the server base URL and credentials out of
 * an M3U Plus playlist URL before storing them, and it wipes the content cache when the stored
 * account changes. Cache file names and refresh timestamps are keyed by a hash of the base URL and
 * username, so each read or write targets whatever account is stored at the moment of the call.
 * Every cache save also records a timestamp that liveCacheAgeMs reads back.
 */
package com.fennerio.player.utils

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import com.fennerio.player.models.Category
import com.fennerio.player.models.EpgProgram
import com.fennerio.player.models.VodItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.lang.reflect.Type

class SessionManager(context: Context) {

    /**
     * Holding the application context rather than the passed one keeps an Activity from being
     * retained by this object.
     */
    private val appContext = context.applicationContext
    private val prefs: SharedPreferences =
        context.getSharedPreferences("flixer", Context.MODE_PRIVATE)
    private val gson = Gson()
    /**
     * TypeToken subclasses keep the generic element types, so Gson can rebuild List<Category> and
     * the other lists despite erasure.
     */
    private val liveCategoryType: Type = object : TypeToken<List<Category>>() {}.type
    private val liveChannelType: Type = object : TypeToken<List<VodItem>>() {}.type
    private val liveEpgType: Type = object : TypeToken<List<EpgProgram>>() {}.type

    fun save(
        baseUrl: String,
        username: String,
        password: String,
        token: String?,
        expDate: Long? = null
    ) {
        val parsedM3u = parseM3uPlusSource(baseUrl)
        val cleanBaseUrl = parsedM3u?.baseUrl ?: baseUrl
        // A parsed playlist whose username or password is missing or blank falls back to the
        // argument passed in.
        val cleanUsername = parsedM3u?.username?.takeIf { it.isNotBlank() } ?: username
        val cleanPassword = parsedM3u?.password?.takeIf { it.isNotBlank() } ?: password
        // This must run before the edit below, because the getters read prefs and apply() updates
        // the in-memory values at once.
        val accountChanged = cleanBaseUrl != this.baseUrl ||
            cleanUsername != this.username ||
            cleanPassword != this.password
        prefs.edit().apply {
            putString("base_url", cleanBaseUrl.trimEnd(*charArrayOf()))
            putString("username", cleanUsername)
            putString("password", cleanPassword)
            // The raw playlist URL is only written when parsing succeeded; otherwise any earlier
            // m3u_plus_url stays as it was.
            if (parsedM3u != null) {
                putString("m3u_plus_url", baseUrl)
            }
            // A null expDate keeps the previously stored expiry.
            if (expDate != null) putLong("exp_date", expDate)
            apply()
        }
        if (accountChanged) clearContentCache()
    }

    /**
     * Missing keys read as an empty string, and expDate reads as 0.
     */
    val baseUrl: String get() = prefs.getString("base_url", "") ?: ""
    val username: String get() = prefs.getString("username", "") ?: ""
    val password: String get() = prefs.getString("password", "") ?: ""
    val m3uPlusUrl: String get() = prefs.getString("m3u_plus_url", "") ?: ""
    val expDate: Long get() = prefs.getLong("exp_date", 0L)

    fun saveExpDate(expDate: Long) {
        prefs.edit().putLong("exp_date", expDate).apply()
    }

    val appLanguage: String get() = prefs.getString("app_language", "") ?: ""
    fun saveAppLanguage(language: String) {
        prefs.edit().putString("app_language", language).apply()
    }

    val timeFormat: String get() = prefs.getString("time_format", "12") ?: "12"
    fun saveTimeFormat(format: String) {
        prefs.edit().putString("time_format", format).apply()
    }

    val liveFavorites: Set<String> get() = prefs.getStringSet("live_favorites", emptySet()) ?: emptySet()

    /**
     * Favorites are stored as a JSON map from stream id text to item, and unreadable JSON yields
     * an empty list. Items with no num sort last through Int.MAX_VALUE, and ties are ordered by
     * name.
     */
    fun getLiveFavoriteItems(): List<VodItem> {
        val raw = prefs.getString("live_favorite_items", null) ?: return emptyList()
        val type = object : TypeToken<Map<String, VodItem>>() {}.type
        val stored = runCatching { gson.fromJson<Map<String, VodItem>>(raw, type) }.getOrNull()
        return stored.orEmpty().values
            .sortedWith(compareBy<VodItem> { it.num ?: Int.MAX_VALUE }.thenBy { it.name.orEmpty() })
    }

    fun isLiveFavorite(streamId: Int?): Boolean {
        if (streamId == null) return false
        return liveFavorites.contains(streamId.toString())
    }

    /**
     * Returns true when the item was added, and false when it was removed or has no streamId.
     */
    fun toggleLiveFavorite(item: VodItem): Boolean {
        val streamId = item.streamId?.toString() ?: return false
        // A copy is needed because the set returned by getStringSet must not be modified in place.
        val updated = liveFavorites.toMutableSet()
        val details = getLiveFavoriteItems().mapNotNull { fav ->
            fav.streamId?.toString()?.let { it to fav }
        }.toMap().toMutableMap()
        val added = if (updated.contains(streamId)) {
            updated.remove(streamId)
            details.remove(streamId)
            false
        } else {
            updated.add(streamId)
            details[streamId] = item
            true
        }
        // The id set and the details map are written in one edit so the two stay in step.
        prefs.edit()
            .putStringSet("live_favorites", updated)
            .putString("live_favorite_items", gson.toJson(details))
            .apply()
        return added
    }

    fun getCachedLiveCategories(): List<Category>? = readLiveCache("categories", liveCategoryType)
    fun saveCachedLiveCategories(categories: List<Category>) {
        writeLiveCache("categories", categories)
        saveLiveRefreshTime("categories")
    }

    fun getCachedLiveChannels(categoryId: String?): List<VodItem>? =
        readLiveCache(liveChannelCacheName(categoryId), liveChannelType)
    fun saveCachedLiveChannels(categoryId: String?, channels: List<VodItem>) {
        writeLiveCache(liveChannelCacheName(categoryId), channels)
        saveLiveRefreshTime(liveChannelCacheName(categoryId))
    }

    fun getCachedLiveEpg(streamId: Int): List<EpgProgram>? =
        readLiveCache("$streamId", liveEpgType)
    fun saveCachedLiveEpg(streamId: Int, programs: List<EpgProgram>) {
        writeLiveCache("$streamId", programs)
        saveLiveRefreshTime("$streamId")
    }

    /**
     * The name must match the one used when saving, such as "categories", a liveChannelCacheName
     * result or a stream id. It returns null when nothing was ever saved for the current account.
     */
    fun liveCacheAgeMs(name: String): Long? {
        val savedAt = prefs.getLong("live_refresh_${accountKey()}_$name", 0L)
        if (savedAt <= 0L) return null
        return System.currentTimeMillis() - savedAt
    }

    /**
     * For example, null or "  " gives "channels_all", and "12" gives "channels_12".
     */
    fun liveChannelCacheName(categoryId: String?): String =
        "channels_${categoryId.orEmpty().ifBlank { "all" }}"

    /**
     * Only the presence of the key is checked, so an empty stored username still counts as logged
     * in.
     */
    fun isLoggedIn(): Boolean = prefs.contains("username")

    fun logout() {
        // clear() also drops favorites, language and time format, not only the credentials.
        prefs.edit().clear().apply()
        clearContentCache()
    }

    // Splits an M3U Plus playlist URL into server base URL and the credentials in its query.
    private fun parseM3uPlusSource(value: String): M3uPlusSource? {
        val trimmed = value.trim()
        if (!trimmed.contains("", ignoreCase = true) &&
            !trimmed.contains("type=m3u_plus", ignoreCase = true)
        ) return null

        val withScheme = if (trimmed.startsWith("http://", true) || trimmed.startsWith("https://", true)) {
            trimmed
        } else {
            "http://$trimmed"
        }
        val uri = runCatching { Uri.parse(withScheme) }.getOrNull() ?: return null
        val scheme = uri.scheme ?: "http"
        val host = uri.host ?: return null
        // Uri.port is -1 when the URL has none, so the port part is left out.
        val port = if (uri.port > 0) ":${uri.port}" else ""
        val rawPath = uri.path.orEmpty()
        val endpointIndex = rawPath.lowercase().lastIndexOf("")
        val basePath = if (endpointIndex >= 0) {
            rawPath.substring(0, endpointIndex).trimEnd(*charArrayOf())
        } else {
            rawPath.trimEnd(*charArrayOf())
        }
        val baseUrl = "$scheme://$host$port$basePath".trimEnd(*charArrayOf())
        return M3uPlusSource(
            baseUrl = baseUrl,
            username = uri.getQueryParameter("username"),
            password = uri.getQueryParameter("password")
        )
    }

    private fun clearContentCache() {
        // The whole directory goes, including caches of other accounts, and any failure is
        // ignored.
        runCatching { File(appContext.cacheDir, "content_cache").deleteRecursively() }
    }

    private fun <T> readLiveCache(name: String, type: Type): T? {
        val file = liveCacheFile(name)
        if (!file.exists()) return null
        // A missing file or unparsable JSON returns null, which callers see as a cache miss.
        return runCatching { gson.fromJson<T>(file.readText(), type) }.getOrNull()
    }

    private fun writeLiveCache(name: String, value: Any?) {
        // Write failures are swallowed, so a failed save only means a later read misses.
        runCatching {
            val file = liveCacheFile(name)
            file.parentFile?.mkdirs()
            file.writeText(gson.toJson(value))
        }
    }

    private fun liveCacheFile(name: String): File {
        val accountKey = accountKey()
        val safeName = name.replace(Regex(""), "_")
        // The version number is part of the file name, so changing LIVE_CACHE_VERSION leaves older
        // files unread.
        return File(appContext.cacheDir, "content_cache/v${LIVE_CACHE_VERSION}_live_${accountKey}_$safeName.json")
    }

    private fun saveLiveRefreshTime(name: String) {
        prefs.edit()
            .putLong("live_refresh_${accountKey()}_$name", System.currentTimeMillis())
            .apply()
    }

    // Short per-account key so cached data of different logins stays apart.
    private fun accountKey(): String {
        // The password is not part of the key, so a password change alone keeps the same cache
        // files and timestamps.
        return "$baseUrl|$username".hashCode().toString(16)
    }

    private data class M3uPlusSource(
        val baseUrl: String,
        val username: String?,
        val password: String?
    )

    private companion object {
        const val LIVE_CACHE_VERSION = 7
    }
}

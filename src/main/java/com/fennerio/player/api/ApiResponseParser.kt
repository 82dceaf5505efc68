/*
 * Turns raw proxy response bodies into model objects and tolerates inconsistent response shapes.
 * Each public method reads the body text once. It hands the text to normalizeArrayText or
 * normalizeObjectText, which dig the payload array or object out of wrappers, string-encoded JSON
 * or surrounding text, and then maps it with one shared Gson instance. Read and parse failures are
 * caught, so a missing or malformed body gives an empty list, an empty response object or null.
 * playbackUrl takes its own path: it accepts either a bare URL or a URL field inside a JSON
 * object.
 */
package com.fennerio.player.api

import com.fennerio.player.models.Category
import com.fennerio.player.models.DetailInfo
import com.fennerio.player.models.SeriesInfoResponse
import com.fennerio.player.models.SeriesItem
import com.fennerio.player.models.VodInfoResponse
import com.fennerio.player.models.VodItem
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import okhttp3.ResponseBody

object ApiResponseParser {
    private val gson = GsonBuilder().setLenient().create()
    /**
     * Built once because List<VodItem> is erased at runtime; the TypeToken keeps the element type
     * so Gson builds VodItem objects.
     */
    private val vodListType = object : TypeToken<List<VodItem>>() {}.type
    private val categoryListType = object : TypeToken<List<Category>>() {}.type

    fun vodList(body: ResponseBody?): List<VodItem> = parseList(body, vodListType)

    fun categoryList(body: ResponseBody?): List<Category> = parseList(body, categoryListType)

    /**
     * Returns the normalized object as a VodInfoResponse when that mapping yields info. Otherwise
     * it maps the same object straight to DetailInfo, so fields sitting at the top level still
     * become info. If both mappings fail, info stays null.
     */
    fun vodInfo(body: ResponseBody?): VodInfoResponse {
        val root = normalizeObject(body) ?: return VodInfoResponse()
        val parsed = runCatching {
            gson.fromJson(root, VodInfoResponse::class.java)
        }.getOrNull()
        if (parsed?.info != null) return parsed

        // Fall back to treating the whole object as the detail payload
        val obj = root.takeIf { it.isJsonObject }?.asJsonObject ?: return parsed ?: VodInfoResponse()
        return VodInfoResponse(
            info = runCatching { gson.fromJson(obj, DetailInfo::class.java) }.getOrNull()
        )
    }

    /**
     * Accepts the first parse when either info or episodes is present, so an episodes-only
     * response is kept. Otherwise the object is read as one SeriesItem and wrapped as info.
     */
    fun seriesInfo(body: ResponseBody?): SeriesInfoResponse {
        val root = normalizeObject(body) ?: return SeriesInfoResponse()
        val parsed = runCatching {
            gson.fromJson(root, SeriesInfoResponse::class.java)
        }.getOrNull()
        if (parsed?.info != null || parsed?.episodes != null) return parsed ?: SeriesInfoResponse()

        // Fall back to treating the whole object as the series item
        val obj = root.takeIf { it.isJsonObject }?.asJsonObject ?: return parsed ?: SeriesInfoResponse()
        return SeriesInfoResponse(
            info = runCatching { gson.fromJson(obj, SeriesItem::class.java) }.getOrNull()
        )
    }

    /**
     * Trims, strips a byte order mark, then trims again, because trim does not count the mark as
     * whitespace and spaces may follow it. Plain text starting with http, in any case, is returned
     * as is.
     */
    fun playbackUrl(body: ResponseBody?): String? {
        val raw = runCatching { body?.string()?.trim().orEmpty() }
            .getOrDefault("")
            .removePrefix("\uFEFF")
            .trim()
        if (raw.startsWith("http", ignoreCase = true)) return raw

        // Any other text must be a JSON object; an array, a primitive or unparseable text gives
        // null.
        val root = runCatching { JsonParser.parseString(raw) }.getOrNull()
            ?.takeIf { it.isJsonObject }
            ?.asJsonObject
            ?: return null

        // Top-level keys are tried in the listed order before the nested data object; for example,
        // {"data":{"stream_url":"http…"}} matches nothing at the top and returns the data value.
        return firstUrlFrom(root, "url", "play_url", "stream_url", "movie_url", "episode_url")
            ?: root.get("data")
                ?.takeIf { it.isJsonObject }
                ?.asJsonObject
                ?.let { data ->
                    firstUrlFrom(data, "url", "play_url", "stream_url", "movie_url", "episode_url")
                }
    }

    /**
     * Any failure, including elements that do not fit T, ends in an empty list rather than a
     * partial one.
     */
    private fun <T> parseList(body: ResponseBody?, type: Type): List<T> {
        val array = normalizeArray(body) ?: return emptyList()
        return runCatching { gson.fromJson<List<T>>(array, type) }.getOrNull().orEmpty()
    }

    /**
     * Follows the same normalize-then-map path as the info methods but without their fallbacks;
     * gives null when no object is found or mapping fails.
     */
    private fun <T> parseObject(body: ResponseBody?, clazz: Class<T>): T? {
        val obj = normalizeObject(body) ?: return null
        return runCatching { gson.fromJson(obj, clazz) }.getOrNull()
    }

    /**
     * ResponseBody.string() consumes the body, so each parser reads it only once through one of
     * these helpers; a read error counts as empty text.
     */
    private fun normalizeArray(body: ResponseBody?): JsonElement? {
        val raw = runCatching { body?.string()?.trim().orEmpty() }.getOrDefault("")
        return normalizeArrayText(raw)
    }

    private fun normalizeObject(body: ResponseBody?): JsonElement? {
        val raw = runCatching { body?.string()?.trim().orEmpty() }.getOrDefault("")
        return normalizeObjectText(raw)
    }

    // Finds a JSON array in the text: directly, inside a string-encoded value,
    // as a field of an object, or between the outermost brackets
    private fun normalizeArrayText(value: String, depth: Int = 0): JsonElement? {
        // Caps recursion at depths 0 to 3. This also ends the bracket fallback when the bracketed
        // span is the whole unparseable input, which would otherwise recurse on identical text.
        if (depth > 3) return null
        val raw = value.trim().removePrefix("\uFEFF")
        if (raw.isBlank()) return null

        val parsed = runCatching { JsonParser.parseString(raw) }.getOrNull()
        when {
            parsed?.isJsonArray == true -> return parsed
            parsed?.isJsonPrimitive == true && parsed.asJsonPrimitive.isString -> {
                val nested = normalizeArrayText(parsed.asString, depth + 1)
                if (nested != null) return nested
            }
            parsed?.isJsonObject == true -> {
                val obj = parsed.asJsonObject
                // Fields are checked in entry order and the first array, direct or string-encoded,
                // wins; for example, {"total":2,"items":[...]} returns the items array.
                for ((_, child) in obj.entrySet()) {
                    if (child.isJsonArray) return child
                    if (child.isJsonPrimitive && child.asJsonPrimitive.isString) {
                        val nested = normalizeArrayText(child.asString, depth + 1)
                        if (nested != null) return nested
                    }
                }
            }
        }

        // Reached when no branch returned, as with text like ok [ {...} ] that is not a single
        // JSON value; the span from the first '[' to the last ']' is retried one level deeper.
        val start = raw.indexOf('[')
        val end = raw.lastIndexOf(']')
        if (start >= 0 && end > start) return normalizeArrayText(raw.substring(start, end + 1), depth + 1)
        return null
    }

    // Finds the JSON object carrying the payload: a "data" object, the first object
    // of a "data" array, an object with "info"/"episodes", a string-encoded object,
    // or the text between the outermost braces
    private fun normalizeObjectText(value: String, depth: Int = 0): JsonElement? {
        // Uses the same depth cap as normalizeArrayText, which bounds both string decoding and
        // brace retries.
        if (depth > 3) return null
        val raw = value.trim().removePrefix("\uFEFF")
        if (raw.isBlank()) return null

        val parsed = runCatching { JsonParser.parseString(raw) }.getOrNull()
        when {
            parsed?.isJsonObject == true -> {
                val obj = parsed.asJsonObject
                obj.get("data")?.let { data ->
                    if (data.isJsonObject) return data
                    // Only the first element of a data array is used. An empty data array, or one
                    // whose first element is not an object, falls through to the info/episodes
                    // check.
                    if (data.isJsonArray && data.asJsonArray.size() > 0 && data.asJsonArray.first().isJsonObject) {
                        return data.asJsonArray.first()
                    }
                }
                if (obj.has("info") || obj.has("episodes")) return obj
            }
            parsed?.isJsonPrimitive == true && parsed.asJsonPrimitive.isString -> {
                val nested = normalizeObjectText(parsed.asString, depth + 1)
                if (nested != null) return nested
            }
        }

        // Retries the span from the first '{' to the last '}', which recovers an object that has
        // extra text around it.
        val start = raw.indexOf('{')
        val end = raw.lastIndexOf('}')
        if (start >= 0 && end > start) return normalizeObjectText(raw.substring(start, end + 1), depth + 1)
        return null
    }

    /**
     * Non-string primitives are read through asString as well, but only values starting with http,
     * in any case, are accepted. A key whose value does not qualify is skipped and the next key is
     * tried.
     */
    private fun firstUrlFrom(obj: JsonObject, vararg keys: String): String? {
        for (key in keys) {
            val value = obj.get(key)
            if (value != null && value.isJsonPrimitive) {
                val text = value.asString.trim()
                if (text.startsWith("http", ignoreCase = true)) return text
            }
        }
        return null
    }
}

package com.fennerio.player.api

import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ApiResponseParserTest {
    private fun body(text: String) = text.toResponseBody()

    /** Lists and payloads are found inside wrapped, string-encoded or noisy bodies; one bad element empties a list. */
    @Test
    fun findsListsAndPayloadsInsideTheBody() {
        val names = { text: String -> ApiResponseParser.vodList(body(text)).map { it.name } }
        assertEquals(listOf("A"), names("""{"status":"ok","data":[{"name":"A","stream_id":1}]}"""))
        assertEquals(listOf("B"), names("""{"total":"1","data":"[{\"name\":\"B\"}]"}"""))
        assertEquals(listOf("D"), names("""cb([{"name":"D"}]);"""))
        assertEquals(emptyList<String>(), names("""[{"name":"E","stream_id":1},{"name":"F","stream_id":"x"}]"""))
        assertEquals(emptyList<String>(), names("""{"error":"none"}"""))
        assertEquals(emptyList<String>(), ApiResponseParser.vodList(null).map { it.name })
        assertEquals("C", ApiResponseParser.categoryList(body(""""[{\"category_id\":\"5\",\"category_name\":\"C\"}]"""")).single().categoryName)

        assertEquals("G", ApiResponseParser.vodInfo(body("""{"data":{"name":"G","plot":"p"}}""")).info?.name)
        assertEquals("H", ApiResponseParser.vodInfo(body(""""{\"info\":{\"name\":\"H\"}}"""")).info?.name)
        val series = ApiResponseParser.seriesInfo(body("""{"data":[{"info":{"name":"S"},"episodes":{"1":[{"id":5,"episode_num":1}]}}]}"""))
        assertEquals("S", series.info?.name)
        assertEquals(5, series.episodes!!.getValue("1").single().id)
    }

    /** A bare URL body, else the first http value of url, play_url, stream_url, movie_url, episode_url, top level before "data". */
    @Test
    fun picksThePlaybackUrl() {
        val url = { text: String -> ApiResponseParser.playbackUrl(body(text)) }
        assertEquals("http://h/a.mp4", url("\uFEFF http://h/a.mp4\n"))
        assertEquals("https://h/s.mkv", url("""{"url":"","play_url":5,"stream_url":"https://h/s.mkv","movie_url":"http://h/m"}"""))
        assertEquals("http://h/top", url("""{"episode_url":"http://h/top","data":{"url":"http://h/data"}}"""))
        assertEquals("http://h/e", url("""{"status":"ok","data":{"url":"none","episode_url":"http://h/e"}}"""))
        assertNull(url("""{"message":"not found"}"""))
        assertNull(url("<html>error</html>"))
    }
}

package com.fennerio.player.ui

import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.fennerio.player.api.XtreamApi
import com.fennerio.player.databinding.ActivityLiveBinding
import com.fennerio.player.models.EpgProgram
import com.fennerio.player.models.VodItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LiveActivity : AppCompatActivity() {
    private lateinit var binding: ActivityLiveBinding
    private lateinit var api: XtreamApi
    lateinit var username: String
    lateinit var password: String
    private val handler = Handler(Looper.getMainLooper())
    private var previewFullscreen = false
    private val hideFullscreenInfoRunnable = Runnable {
        binding.fullscreenInfoBar.visibility = View.GONE
    }

    // Tries the short EPG first and falls back to the full data table when it is empty or fails.
    suspend fun fetchEpgPrograms(streamId: Int): List<EpgProgram> {
        val shortEpg = runCatching { api.getShortEpg(username, password, streamId).epgList.orEmpty() }.getOrDefault(emptyList())
        if (shortEpg.isNotEmpty()) return shortEpg
        return runCatching { api.getSimpleDataTable(username, password, streamId).epgList.orEmpty() }.getOrDefault(emptyList())
    }

    private fun setEpgText(value: String) {
        val rows = value.lines().filter { it.isNotBlank() }
        if (rows.isEmpty()) {
            binding.epgInfo.text = "Program information unavailable"
            return
        }
        val spannable = SpannableStringBuilder()
        // At most six rows are shown, and the first row is styled as the current program.
        rows.take(6).forEachIndexed { index, row ->
            if (index > 0) spannable.append("\n")
            val start = spannable.length
            val marker = if (index == 0) "▶  " else "   "
            spannable.append(marker + compactEpgLine(row))
            val end = spannable.length
            val color = if (index == 0) 0xFFFF00FF.toInt() else 0xE8FFFFFF.toInt()
            spannable.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        binding.epgInfo.text = spannable
    }

    private fun compactEpgLine(line: String): String {
        val clean = line.replace(Regex("\\s+"), " ").trim()
        // Lines longer than 38 characters are cut to 37 plus an ellipsis, so the result is never
        // longer than 38.
        return if (clean.length <= 38) clean else clean.take(37).trimEnd() + "…"
    }

    private fun liveEpgText(item: VodItem?): String =
        item?.plot?.takeIf { it.isNotBlank() } ?: "12:35 AM ~ 01:30 AM  Program information unavailable\n01:30 AM ~ 02:10 AM  Program information unavailable\n02:10 AM ~ 02:50 AM  Program information unavailable\n02:50 AM ~ 04:50 AM  Program information unavailable"

    private fun formatEpg(programs: List<EpgProgram>): String =
        programs.take(6).mapNotNull { program ->
            val title = decodeEpgText(program.title).ifBlank { "Program information unavailable" }
            val time = formatEpgTime(program)
            if (time.isBlank()) title else "$time  $title"
        }.ifEmpty { listOf("Program information unavailable") }.joinToString("\n")

    private fun updateFullscreenInfo(item: VodItem?, programs: List<EpgProgram>) {
        binding.fullscreenChannelName.text = item?.name ?: "LIVE"
        // Only a null streamIcon falls back to cover; a blank one leads to a cleared icon.
        val imageUrl = item?.streamIcon ?: item?.cover
        if (imageUrl.isNullOrBlank()) {
            // Clearing cancels any pending load, so a previous channel's icon cannot arrive later.
            Glide.with(this).clear(binding.fullscreenChannelIcon)
            binding.fullscreenChannelIcon.setImageDrawable(null)
        } else {
            binding.fullscreenChannelIcon.clearColorFilter()
            Glide.with(this)
                .load(imageUrl)
                .error(ColorDrawable(0))
                .centerInside()
                .into(binding.fullscreenChannelIcon)
        }
        val current = programs.getOrNull(0)
        val next = programs.getOrNull(1)
        binding.fullscreenCurrentTime.text = epgRange(current)
        binding.fullscreenCurrentTitle.text = decodeEpgText(current?.title).ifBlank { "Program information unavailable" }
        binding.fullscreenCurrentDescription.text = decodeEpgText(current?.description).ifBlank { "Program information unavailable" }
        binding.fullscreenNextTime.text = epgRange(next)
        binding.fullscreenNextTitle.text = decodeEpgText(next?.title).ifBlank { "Program information unavailable" }
    }

    private fun epgRange(program: EpgProgram?): String {
        if (program == null) return "--:-- - --:--"
        val start = formatTimestamp(program.startTimestamp) ?: formatApiDate(program.start)
        val end = formatTimestamp(program.stopTimestamp) ?: formatApiDate(program.end)
        return when {
            start != null && end != null -> "$start - $end"
            start != null -> start
            else -> "--:-- - --:--"
        }
    }

    private fun showFullscreenInfoTemporarily() {
        if (!previewFullscreen) return
        handler.removeCallbacks(hideFullscreenInfoRunnable)
        // A running fade is cancelled and alpha reset, so an earlier hide animation cannot leave
        // the bar half-transparent.
        binding.fullscreenInfoBar.animate().cancel()
        binding.fullscreenInfoBar.alpha = 1f
        binding.fullscreenInfoBar.visibility = View.VISIBLE
        // Each call restarts the three-second timer, so repeated calls keep the bar visible.
        handler.postDelayed(hideFullscreenInfoRunnable, 3000)
    }

    private companion object

    private fun decodeEpgText(value: String?): String {
        val raw = value?.trim().orEmpty()
        if (raw.isBlank()) return ""
        val decoded = try {
            String(Base64.decode(raw, Base64.DEFAULT), Charsets.UTF_8)
                .replace(Regex("\\s+"), " ")
                .trim()
        } catch (e: Exception) {
            raw.replace(Regex("\\s+"), " ").trim()
        }
        // Text that is not valid Base64 falls back to the raw string with whitespace collapsed,
        // and an empty decode result also returns the raw string.
        return decoded.ifBlank { raw }
    }

    private fun formatEpgTime(program: EpgProgram): String {
        val start = formatTimestamp(program.startTimestamp) ?: formatApiDate(program.start)
        val end = formatTimestamp(program.stopTimestamp) ?: formatApiDate(program.end)
        return when {
            start != null && end != null -> "$start ~ $end"
            start != null -> start
            else -> ""
        }
    }

    private fun formatTimestamp(value: Long?): String? {
        // Zero or negative timestamps count as missing, so callers fall back to the date string.
        if (value == null || value <= 0L) return null
        // Timestamps are in seconds, so they are scaled to milliseconds; formatting uses the
        // device's default time zone.
        return SimpleDateFormat("hh:mm a", Locale.US).format(Date(value * 1000L))
    }

    private fun formatApiDate(value: String?): String? {
        if (value.isNullOrBlank()) return null
        val parsed = runCatching { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(value) }.getOrNull()
        // An unparseable date keeps its last eight characters only if they contain a colon, then
        // drops the seconds, so "…20:30:00" becomes "20:30"; otherwise there is no time.
        if (parsed == null) return value.takeLast(8).takeIf { it.contains(":") }?.dropLast(3)
        return SimpleDateFormat("hh:mm a", Locale.US).format(parsed)
    }
}

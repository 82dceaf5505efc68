package com.fennerio.player.ui

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.ui.PlayerView
import com.fennerio.player.databinding.ActivityLiveBinding
import com.fennerio.player.models.EpgProgram
import com.fennerio.player.models.VodItem
import java.util.LinkedHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LiveActivity : AppCompatActivity() {

    // Layout tree generated from activity_live.xml.
    private lateinit var binding: ActivityLiveBinding

    // Account username used to build live stream URLs.
    private lateinit var username: String

    // Account password used to build live stream URLs.
    private lateinit var password: String

    // Server base URL used to build /live/... stream URLs from this activity.
    private lateinit var baseUrl: String

    // Handler used for the short retry delay after a preview network drop.
    private val handler = Handler(Looper.getMainLooper())

    // Main-thread EPG text cache keyed by channel id.
    private val epgCache = mutableMapOf<Int, String>()

    // Last fetched EPG rows, used to keep fullscreen info from reloading the same program list.
    private val epgProgramCache = mutableMapOf<Int, List<EpgProgram>>()

    // MediaItem objects reused per stream id so switching back to a channel skips rebuilding them.
    private val mediaItemCache = object : LinkedHashMap<Int, MediaItem>() {}

    // Active EPG loader job so quick channel switches never update the wrong side-panel rows.
    private var epgJob: Job? = null

    // Lazily-created ExoPlayer instance reused by both mini preview and fullscreen preview.
    private var previewPlayer: ExoPlayer? = null

    // Single PlayerView reparented between the mini host and fullscreen host to avoid duplicate video surfaces.
    private var previewPlayerView: PlayerView? = null

    // Channel currently visible in preview, used by EPG and fullscreen info on stale callbacks.
    private var currentPreviewItem: VodItem? = null

    // Tracks whether the single PlayerView currently belongs to the fullscreen host instead of the mini host.
    private var previewFullscreen: Boolean = false

    // Last item that should be retried after the current TS stream has a short network pause.
    private var retryStreamItem: VodItem? = null

    // Retry counter, used with a capped linear backoff for short preview drops.
    private var retryAttempt: Int = 0

    // Retry action posted with a delay, isolated into a property so it can be removed from callbacks cleanly.
    private val retryRunnable: Runnable = Runnable {
        val item = retryStreamItem ?: return@Runnable
        val player = previewPlayer ?: return@Runnable
        playLiveSourceFast(player, item)
    }

    // Creates the shared ExoPlayer preview on first use, then only replaces media items for faster switching.
    private fun ensurePreviewPlayer(): ExoPlayer {
        return previewPlayer ?: run {
            val factory = DefaultRenderersFactory(this)
                .setEnableDecoderFallback(true)
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF)
                .setAllowedVideoJoiningTimeMs(120L)
                .forceEnableMediaCodecAsynchronousQueueing()

            // Playback starts after 1 s buffered, resumes after 2.5 s following a rebuffer, and
            // buffers between 2.5 s and 15 s; time thresholds win over byte size.
            val loadControl = DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                    2_500,
                    15_000,
                    1_000,
                    2_500
                )
                .setPrioritizeTimeOverSizeThresholds(true)
                .build()

            ExoPlayer.Builder(this, factory)
                .setLoadControl(loadControl)
                .build().apply {
                    // Passing true lets the player handle audio focus itself.
                    setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(C.USAGE_MEDIA)
                            .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                            .build(),
                        true
                    )
                    trackSelectionParameters = trackSelectionParameters
                        .buildUpon()
                        .setAudioOffloadPreferences(
                            TrackSelectionParameters.AudioOffloadPreferences.Builder()
                                .setAudioOffloadMode(TrackSelectionParameters.AudioOffloadPreferences.AUDIO_OFFLOAD_MODE_DISABLED)
                                .setIsGaplessSupportRequired(false)
                                .build()
                        )
                        .build()
                    repeatMode = Player.REPEAT_MODE_OFF
                    playWhenReady = true
                    addListener(object : Player.Listener {
                        override fun onPlaybackStateChanged(playbackState: Int) {
                            when (playbackState) {
                                Player.STATE_BUFFERING -> showPreviewLoading(true)
                                Player.STATE_READY -> {
                                    binding.previewVideoHost.visibility = View.VISIBLE
                                    binding.previewIcon.visibility = View.GONE
                                    showPreviewLoading(false)
                                    // Resetting here means the next drop after successful playback
                                    // starts again from the 750 ms delay instead of continuing the
                                    // longer backoff.
                                    retryAttempt = 0
                                }
                                // A live stream reaching ENDED means the feed stopped, so it is
                                // handled like a network drop instead of finishing playback.
                                Player.STATE_ENDED -> scheduleLiveRetry()
                            }
                        }

                        override fun onPlayerError(error: PlaybackException) {
                            binding.previewIcon.visibility = View.GONE
                            scheduleLiveRetry()
                        }
                    })
                    previewPlayer = this
                }
        }
    }

    // Moves the already-created PlayerView into the currently requested host so only one video surface remains active.
    private fun attachPreviewPlayer(host: ViewGroup) {
        val player = ensurePreviewPlayer()
        val playerView = previewPlayerView ?: createPlayerView().also {
            previewPlayerView = it
        }

        // Identity check skips detaching when the view already sits in this host, avoiding a
        // needless surface teardown.
        if (playerView.parent !== host) {
            (playerView.parent as? ViewGroup)?.removeView(playerView)
            // Clears anything else in the host so the PlayerView is its only child.
            host.removeAllViews()
            host.addView(playerView)
        }

        playerView.player = player
    }

    // Builds one custom-controller-free ExoPlayer surface that fills either Activity preview host.
    private fun createPlayerView(): PlayerView {
        return PlayerView(this).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            useController = false
            isClickable = false
            isFocusable = false
            // Keeps the last frame visible while the source is replaced on a switch or retry, so
            // the host does not flash black.
            setKeepContentOnPlayerReset(true)
            resizeMode = androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_FIT
        }
    }

    // Prepares a MediaSource with an explicit MIME type instead of relying on container detection from the URL.
    private fun playLiveSourceFast(player: ExoPlayer, item: VodItem) {
        showPreviewLoading(true)

        player.playWhenReady = true
        // Resetting position starts the new source from its default position instead of carrying
        // over the previous channel's position.
        player.setMediaSource(createLiveMediaSource(item), true)
        player.prepare()
    }

    // Builds either an HLS or progressive MPEG-TS media source for the exact clicked stream id.
    private fun createLiveMediaSource(item: VodItem): MediaSource {
        val streamUrl = liveStreamUri(item)
        val streamId = item.streamId ?: 0
        // Keyed by stream id only, so the URL and MIME type from the first build are reused for
        // that id while the entry lives; a missing id shares entry 0.
        val mediaItem = mediaItemCache.getOrPut(streamId) {
            MediaItem.Builder()
                .setUri(streamUrl)
                .setMimeType(
                    if (streamUrl.toString().endsWith(".m3u8", ignoreCase = true)) {
                        MimeTypes.APPLICATION_M3U8
                    } else {
                        MimeTypes.VIDEO_MP2T
                    }
                )
                .setLiveConfiguration(
                    MediaItem.LiveConfiguration.Builder()
                        .setTargetOffsetMs(3_000)
                        .setMinPlaybackSpeed(0.98f)
                        .setMaxPlaybackSpeed(1.03f)
                        .build()
                )
                .build()
        }

        // Same .m3u8 test as the MIME type above, so the factory matches the MIME type of an item
        // built from this URL.
        return if (streamUrl.toString().endsWith(".m3u8", ignoreCase = true)) {
            getLiveHlsFactory().createMediaSource(mediaItem)
        } else {
            getLiveProgressiveFactory().createMediaSource(mediaItem)
        }
    }

    // Uses the item's extension when it is m3u8 or ts, otherwise defaults to MPEG-TS.
    private fun liveStreamUri(item: VodItem): Uri {
        val streamId = item.streamId ?: 0
        // Normalizes case and spaces, e.g. " M3U8 " becomes "m3u8"; null, "mp4" or any other value
        // becomes "ts".
        val extension = item.ext
            ?.trim()
            ?.lowercase()
            ?.takeIf { it == "m3u8" || it == "ts" }
            ?: "ts"
        // For stream 42 with no extension this gives $baseUrl/live/<username>/<password>/42.ts.
        return Uri.parse("$baseUrl/live/$username/$password/$streamId.$extension")
    }

    // Re-tries the current channel after a short pause instead of spamming many parallel requests.
    private fun scheduleLiveRetry() {
        val item = retryStreamItem ?: return
        val player = previewPlayer ?: return
        retryAttempt += 1
        // Delay grows 750 ms per attempt and caps at 5000 ms, e.g. attempt 1 waits 750 ms, attempt
        // 4 waits 3000 ms, and attempt 7 (5250 ms) and every later one wait 5000 ms.
        val delayMs = (retryAttempt * 750L).coerceAtMost(5_000L)
        showPreviewLoading(true)
        handler.removeCallbacks(retryRunnable)
        handler.postDelayed({
            // The queued retry re-checks the channel and player identity when it fires, so a retry
            // queued for a channel the user already left does nothing.
            if (retryStreamItem?.streamId == item.streamId && previewPlayer === player) retryRunnable.run()
        }, delayMs)
    }

    // Shows the loading spinner only in the host that currently owns the preview.
    private fun showPreviewLoading(show: Boolean) {
        // At most one spinner is visible, and only in the host that owns the view.
        binding.previewLoading.visibility = if (show && !previewFullscreen) View.VISIBLE else View.GONE
        binding.fullscreenLoading.visibility = if (show && previewFullscreen) View.VISIBLE else View.GONE
    }

    // Shows disk-cached EPG first, refreshes it in the background and falls back to the channel's own text on failure.
    private fun loadEpg(item: VodItem?) {
        // Cancelled before the null check so even a null item stops the previous channel's loader.
        epgJob?.cancel()
        val streamId = item?.streamId ?: return
        // An in-memory hit returns without touching disk or network, so this channel is not
        // refreshed again while its entry stays cached.
        epgCache[streamId]?.let {
            setEpgText(it)
            updateFullscreenInfo(item, epgProgramCache[streamId].orEmpty())
            return
        }

        setEpgText("Loading EPG...")
        epgJob = lifecycleScope.launch {
            val diskPrograms = withContext(Dispatchers.IO) { diskPrograms(streamId) }
            // The IO read suspends, so the user may have switched channels meanwhile; results for
            // a channel no longer shown are dropped.
            if (currentPreviewItem?.streamId != streamId) return@launch

            if (diskPrograms != null) {
                val cachedText = formatEpg(diskPrograms)
                epgCache[streamId] = cachedText
                epgProgramCache[streamId] = diskPrograms
                setEpgText(cachedText)
                updateFullscreenInfo(item, diskPrograms)

                // Disk rows younger than 10 minutes (600000 ms) are kept and the network request
                // is skipped.
                if (isLiveCacheFresh("epg_$streamId", 10 * 60 * 1000L)) return@launch
            }

            try {
                val programs = withContext(Dispatchers.IO) { programs(streamId) }
                val text = formatEpg(programs)
                epgCache[streamId] = text
                epgProgramCache[streamId] = programs
                withContext(Dispatchers.IO) {
                    saveDiskPrograms(streamId, programs)
                }
                if (item.streamId == streamId) setEpgText(text)
                if (item.streamId == streamId) updateFullscreenInfo(item, programs)
            } catch (e: Exception) {
                // When disk rows were already shown, a failed refresh keeps them; the channel's
                // own text is used only when nothing else was shown.
                if (diskPrograms == null) {
                    val fallback = liveEpgText(item)
                    // The fallback text is cached without program rows, so later cache hits pass
                    // an empty list to fullscreen info.
                    epgCache[streamId] = fallback
                    if (item.streamId == streamId) setEpgText(fallback)
                    if (item.streamId == streamId) updateFullscreenInfo(item, emptyList())
                }
            }
        }
    }
}

/*
 * Drives one ExoPlayer with its own on-screen controls in place of the built-in controller.
 * onCreate reads the extras, hides unused views, wires the buttons and seek bar, builds the player
 * and starts playback; a coroutine then redraws the time and seek bar every 500 ms. Episode
 * navigation works on three parallel arrays indexed by episodeIndex, and stream and episode URLs
 * come from the proxy's getPlaybackUrlRaw through resolvePlaybackUrl. When an episode ends, a
 * countdown prompt plays the next one unless it is cancelled. The player is paused on stop and
 * released on destroy.
 */
package com.fennerio.player.ui

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.bumptech.glide.Glide
import com.fennerio.player.R
import com.fennerio.player.api.ApiClient
import com.fennerio.player.api.ApiResponseParser
import com.fennerio.player.databinding.ActivityPlayerBinding
import com.fennerio.player.models.VodItem
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Plays a resolved URL (from DetailsActivity) or a movie item whose URL it resolves itself (from
 * ContentActivity). For series it moves between the episodes DetailsActivity hands over.
 */
class PlayerActivity : AppCompatActivity() {
    private lateinit var binding: ActivityPlayerBinding
    private var player: ExoPlayer? = null
    private var mediaItem: VodItem? = null
    /**
     * Shown when neither the title extra nor the item's name is present.
     */
    private var title = "FENNERIO+"
    private var image: String? = null
    /**
     * Stays -1 unless the content type is series.
     */
    private var episodeIndex = -1
    /**
     * The ids, titles and extensions share one index; an empty id array means no episode
     * navigation.
     */
    private var episodeIds = IntArray(0)
    private var episodeTitles: Array<String> = emptyArray()
    private var episodeExts: Array<String> = emptyArray()
    /**
     * The next-episode countdown; cancelling it stops the automatic play.
     */
    private var promptJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableImmersiveFullscreen(this)
        // Keeps the display awake for as long as this window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        binding = ActivityPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        @Suppress("DEPRECATION")
        mediaItem = intent.getSerializableExtra(EXTRA_MEDIA_ITEM) as? VodItem
        title = intent.getStringExtra("title") ?: mediaItem?.name ?: title
        // The image extra wins; otherwise the poster, then the cover, then the stream icon.
        image = intent.getStringExtra("image") ?: mediaItem?.let { it.poster ?: it.cover ?: it.streamIcon }
        if (intent.getStringExtra("content_type") == "series") {
            // Index into episodeIds of the episode already being played; defaults to the first.
            episodeIndex = intent.getIntExtra("episode_index", 0)
            episodeIds = intent.getIntArrayExtra("episode_ids") ?: IntArray(0)
            episodeTitles = intent.getStringArrayExtra("episode_titles") ?: emptyArray()
            episodeExts = intent.getStringArrayExtra("episode_exts") ?: emptyArray()
        }

        // No job here uses these views, and nothing starts LibVLC.
        with(binding) {
            listOf(
                audioButton, lockButton, playerNextButton, playerSettingsButton, playerSubtitleIconButton,
                replayButton, subtitleButton, liveBadge, playlistButton, skipIntroButton, seekPreviewStrip,
                subtitleOptions, trackPanel, currentBottomTime, durationBottomTime, vlcVideoLayout, nextEpisodePrompt
            ).forEach { it.visibility = View.GONE }
        }
        // Previous and next appear only when a series passed its episode ids.
        val episodeButtonsVisibility = if (episodeIds.isEmpty()) View.GONE else View.VISIBLE
        binding.bottomPreviousButton.visibility = episodeButtonsVisibility
        binding.bottomNextButton.visibility = episodeButtonsVisibility

        binding.backButton.setOnClickListener { finish() }
        binding.playPauseButton.setOnClickListener { togglePlayback() }
        binding.bottomPauseButton.setOnClickListener { togglePlayback() }
        // At the first episode this asks for index -1, which playEpisode rejects with a warning.
        binding.bottomPreviousButton.setOnClickListener { playEpisode(episodeIndex - 1) }
        binding.bottomNextButton.setOnClickListener { playEpisode(episodeIndex + 1) }
        binding.nextEpisodePlayButton.setOnClickListener { playEpisode(episodeIndex + 1) }
        binding.nextEpisodeCancelButton.setOnClickListener { hideNextEpisodePrompt() }
        binding.progress.max = PROGRESS_MAX
        // renderProgress also sets the progress, which calls onProgressChanged with fromUser
        // false; only touch and key moves seek.
        binding.progress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val p = player ?: return
                // An unknown duration is negative, so no seek happens then. Example: duration
                // 5,400,000 ms and progress 500 seek to 2,700,000 ms; the Long product keeps the
                // math from overflowing Int.
                if (fromUser && p.duration > 0) p.seekTo(p.duration * progress / PROGRESS_MAX)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        player = ExoPlayer.Builder(this).build().also { exoPlayer ->
            binding.videoLayout.useController = false
            binding.videoLayout.player = exoPlayer
            exoPlayer.addListener(object : Player.Listener {
                override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                    // Both play/pause buttons follow playWhenReady, whether it changed by a
                    // button, by onStop or by the player itself.
                    val icon = if (playWhenReady) R.drawable.codex_player_pause else R.drawable.codex_player_play
                    binding.playPauseButton.setImageResource(icon)
                    binding.bottomPauseButton.setImageResource(icon)
                }

                override fun onPlaybackStateChanged(playbackState: Int) {
                    // showNextEpisodePrompt returns at once when there is no next episode, so a
                    // movie's end does nothing.
                    if (playbackState == Player.STATE_ENDED) showNextEpisodePrompt()
                }

                override fun onPlayerError(error: PlaybackException) {
                    FigmaStatusToast.show(this@PlayerActivity, "Playback Error", error.message ?: error.errorCodeName, FigmaStatusToast.Type.Error)
                }
            })
        }
        renderInfo()
        // Runs after the listener is attached, so its first state and errors are seen.
        startPlayback()
        binding.playPauseButton.requestFocus()
        // Runs until lifecycleScope is cancelled on destroy; renderProgress returns while player
        // is null.
        lifecycleScope.launch {
            while (true) {
                renderProgress()
                delay(500)
            }
        }
    }

    private fun startPlayback() {
        // A resolved URL from the caller wins; otherwise the movie item's stream id is resolved
        // through play_movie.
        intent.getStringExtra("url")?.let { play(it); return }
        val streamId = mediaItem?.streamId ?: run {
            FigmaStatusToast.show(this, "Playback Error", "Missing movie stream.", FigmaStatusToast.Type.Error)
            return
        }
        lifecycleScope.launch {
            val url = resolvePlaybackUrl("play_movie", streamId = streamId, extension = mediaItem?.ext)
            if (url == null) FigmaStatusToast.show(this@PlayerActivity, "Playback Error", "Playback URL unavailable.", FigmaStatusToast.Type.Error)
            else play(url)
        }
    }

    private fun play(url: String) {
        // Any new source cancels a pending countdown first.
        hideNextEpisodePrompt()
        player?.run {
            // Replaces whatever was loaded; prepare is needed before the new item can play.
            setMediaItem(MediaItem.fromUri(url))
            prepare()
            playWhenReady = true
        }
    }

    private fun togglePlayback() {
        player?.run { playWhenReady = !playWhenReady }
    }

    private fun renderInfo() {
        binding.playerTitle.text = title
        // For a series, index 2 of 10 ids reads "Episode 3 of 10". A movie shows year and genre,
        // e.g. "2019  •  Drama", or "Movie" when both are missing or blank.
        binding.playerMeta.text = if (episodeIds.isNotEmpty()) {
            "Episode ${episodeIndex + 1} of ${episodeIds.size}"
        } else {
            listOfNotNull(mediaItem?.year, mediaItem?.genre).filter { it.isNotBlank() }.joinToString("  •  ").ifBlank { "Movie" }
        }
        // Glide still gets the call when hidden; a null image just loads nothing.
        binding.playerArtwork.visibility = if (image.isNullOrBlank()) View.GONE else View.VISIBLE
        Glide.with(this).load(image).centerCrop().into(binding.playerArtwork)
    }

    private fun renderProgress() {
        val p = player ?: return
        // An unknown duration is shown as 00:00 instead of a negative time.
        val duration = p.duration.coerceAtLeast(0L)
        binding.currentTimeText.text = formatTime(p.currentPosition)
        binding.durationText.text = formatTime(duration)
        // Skipped while the bar is pressed, so a drag is not pulled back under the finger.
        // Example: 1,350,000 ms of 5,400,000 ms gives 250 of 1000.
        if (duration > 0 && !binding.progress.isPressed) {
            binding.progress.progress = (p.currentPosition * PROGRESS_MAX / duration).toInt()
        }
    }

    /**
     * Whole seconds, cut down: 3,725,000 ms is "1:02:05" and 65,000 ms is "01:05"; hours appear
     * only from 3600 s on.
     */
    private fun formatTime(ms: Long): String {
        val seconds = ms / 1000
        return if (seconds >= 3600) {
            String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
        } else {
            String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
        }
    }

    /**
     * Resolves the episode's URL through play_series; an index outside the list or a missing id
     * (-1) does nothing but say so.
     */
    private fun playEpisode(index: Int) {
        // Both the previous/next buttons and the countdown go through this bounds check.
        val episodeId = episodeIds.getOrNull(index)?.takeIf { it >= 0 } ?: run {
            FigmaStatusToast.show(this, "Episodes", "No episode there.", FigmaStatusToast.Type.Warning)
            return
        }
        hideNextEpisodePrompt()
        lifecycleScope.launch {
            val url = resolvePlaybackUrl("play_series", episodeId = episodeId, extension = episodeExts.getOrNull(index))
            if (url == null) {
                FigmaStatusToast.show(this@PlayerActivity, "Playback Error", "Episode URL unavailable.", FigmaStatusToast.Type.Error)
                return@launch
            }
            // The index and title change only after a URL is found, so a failure leaves the
            // current episode's state in place.
            episodeIndex = index
            title = episodeTitles.getOrNull(index) ?: title
            renderInfo()
            play(url)
        }
    }

    // At the end of an episode with one after it: a 10 s countdown, then the next episode plays.
    private fun showNextEpisodePrompt() {
        // Reached only from STATE_ENDED; for a movie episodeIds is empty, so no index is valid.
        val next = episodeIndex + 1
        if (next !in episodeIds.indices) return
        // Falls back to the current title when the titles array is shorter than the ids.
        binding.nextEpisodeTitle.text = episodeTitles.getOrNull(next) ?: title
        binding.nextEpisodeStepText.text = "Episode ${next + 1} of ${episodeIds.size}"
        Glide.with(this).load(image).centerCrop().into(binding.nextEpisodeThumb)
        binding.nextEpisodePrompt.visibility = View.VISIBLE
        binding.nextEpisodePlayButton.requestFocus()
        // A second STATE_ENDED must not leave two countdowns running.
        promptJob?.cancel()
        promptJob = lifecycleScope.launch {
            // Shows 10s down to 1s, one step per second, then plays the next episode.
            for (seconds in NEXT_EPISODE_COUNTDOWN downTo 1) {
                binding.nextEpisodeCountdown.text = "${seconds}s"
                delay(1000)
            }
            playEpisode(next)
        }
    }

    private fun hideNextEpisodePrompt() {
        promptJob?.cancel()
        binding.nextEpisodePrompt.visibility = View.GONE
    }

    /**
     * Any exception from the call or the parser yields null, which callers report as an
     * unavailable URL. The extension is trimmed, lowercased and stripped of a leading dot: " .MKV
     * " becomes "mkv", and null or blank becomes "mp4".
     */
    private suspend fun resolvePlaybackUrl(action: String, streamId: Int? = null, episodeId: Int? = null, extension: String?): String? =
        runCatching {
            ApiResponseParser.playbackUrl(ApiClient.fennerioProxyApi().getPlaybackUrlRaw(
                action = action,
                stream_id = streamId,
                episode_id = episodeId,
                ext = extension?.trim()?.lowercase(Locale.US)?.removePrefix(".")?.ifBlank { null } ?: "mp4"
            ))
        }.getOrNull()

    override fun onStop() {
        super.onStop()
        // Setting playWhenReady to false also flips both buttons to the play icon.
        player?.pause()
    }

    override fun onDestroy() {
        // Released before super.onDestroy and set to null, so the progress loop and the seek bar
        // stop using it.
        player?.release()
        player = null
        super.onDestroy()
    }

    companion object {
        const val EXTRA_MEDIA_ITEM = "media_item"
        private const val PROGRESS_MAX = 1000
        private const val NEXT_EPISODE_COUNTDOWN = 10
    }
}

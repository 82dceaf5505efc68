package com.fennerio.player.ui

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.bumptech.glide.Glide
import com.fennerio.player.databinding.ActivityLiveBinding
import com.fennerio.player.models.EpgProgram
import com.fennerio.player.models.VodItem
import com.fennerio.player.utils.SessionManager

class LiveActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLiveBinding
    lateinit var session: SessionManager

    private val handler = Handler(Looper.getMainLooper())

    private val epgProgramCache = mutableMapOf<Int, List<EpgProgram>>()
    private var previewPlayer: ExoPlayer? = null
    private var previewPlayerView: PlayerView? = null
    private var previewStreamId: Int? = null
    private var previewFullscreen = false
    private var currentChannels: List<VodItem> = emptyList()
    private var currentPreviewItem: VodItem? = null
    private var deferredEpgItem: VodItem? = null
    private var retryStreamItem: VodItem? = null
    private var retryAttempt = 0

    private val hideFullscreenInfoRunnable = Runnable {
        binding.fullscreenInfoBar.visibility = View.GONE
    }

    private val retryRunnable = Runnable {
        // Stopping or releasing the preview clears retryStreamItem, which turns a retry that is
        // already posted into a no-op.
        val item = retryStreamItem ?: return@Runnable
        playLiveSourceFast(ensurePreviewPlayer(), item)
    }

    private val deferredEpgRunnable = Runnable {
        deferredEpgItem?.let { loadEpg(it) }
        // Cleared after running so a later post with no new item loads nothing.
        deferredEpgItem = null
    }

    private fun updatePreview(item: VodItem?, loadEpgNow: Boolean) {
        currentPreviewItem = item
        val name = item?.name ?: "Select a channel"
        binding.selectedChannel.text = name
        binding.previewName.text = name
        setEpgText(liveEpgText(item))
        // Progress value derived from the stream id, in the range 36..83
        binding.previewProgress.progress = (item?.streamId?.rem(48)?.plus(36)) ?: 0
        updatePreviewFavorite(item)
        // Uses only cached programs, which are empty until an EPG load for this stream has filled
        // the cache.
        updateFullscreenInfo(item, item?.streamId?.let { epgProgramCache[it] } ?: emptyList())
        if (loadEpgNow) loadEpg(item)
        Glide.with(this).clear(binding.previewIcon)
        binding.previewIcon.visibility = View.GONE
    }

    private fun scheduleEpgLoad(item: VodItem, delayMs: Long = 120L) {
        // Cancelling the pending load first means rapid calls collapse into one EPG load, for the
        // last item, after the delay.
        handler.removeCallbacks(deferredEpgRunnable)
        deferredEpgItem = item
        handler.postDelayed(deferredEpgRunnable, delayMs)
    }

    private fun updatePreviewFavorite(item: VodItem?) {
        val isFav = item?.let { session.isLiveFavorite(it.streamId) } ?: false
        binding.previewFavorite.text = if (isFav) "★" else "☆"
        binding.previewFavorite.setTextColor(if (isFav) -0xff01 else -0x5f000001)
    }

    private fun startChannelPreview(item: VodItem?) {
        val streamId = item?.streamId ?: run {
            stopChannelPreview()
            return
        }
        // Returns early only when the same stream is already playing, so a paused or stalled
        // preview of that channel is restarted.
        if (previewStreamId == streamId && previewPlayer?.isPlaying == true) return

        handler.removeCallbacks(retryRunnable)
        retryStreamItem = item
        retryAttempt = 0
        previewStreamId = streamId
        previewFullscreen = false
        val player = ensurePreviewPlayer()
        attachPreviewPlayer(binding.previewVideoHost)
        binding.previewVideoHost.visibility = View.VISIBLE
        binding.previewIcon.visibility = View.GONE
        playLiveSourceFast(player, item)
    }

    private fun showFullscreenPreview(item: VodItem) {
        // With no player yet, this only starts the inline preview, and fullscreen is not entered
        // on this call.
        val player = previewPlayer ?: run {
            startChannelPreview(item)
            return
        }
        rememberFocusedChannel(item)
        previewFullscreen = true
        binding.fullscreenTitle.text = item.name ?: "LIVE"
        updateFullscreenInfo(item, item.streamId?.let { epgProgramCache[it] } ?: emptyList())
        binding.fullscreenPreviewRoot.visibility = View.VISIBLE
        showFullscreenInfoTemporarily()
        binding.fullscreenPreviewRoot.requestFocus()
        binding.previewVideoHost.visibility = View.GONE
        attachPreviewPlayer(binding.fullscreenVideoHost)
        if (!player.isPlaying) player.play()
    }

    private fun zapFullscreenChannel(direction: Int): Boolean {
        if (!previewFullscreen || currentChannels.isEmpty()) return false

        val currentPos = currentChannels.indexOfFirst { it.streamId == previewStreamId }
            .takeIf { it >= 0 } ?: savedFocusedChannelPosition()
        // Clamps instead of wrapping around. With 10 channels, position 9 plus 1 stays at 9, and
        // the call still returns true.
        val nextPos = (currentPos + direction).coerceIn(0, currentChannels.lastIndex)
        // Returns true at either end so the key counts as handled and does not move focus behind
        // the fullscreen view.
        if (nextPos == currentPos) return true

        val item = currentChannels[nextPos]
        val streamId = item.streamId ?: return true

        rememberFocusedChannel(item)
        currentPreviewItem = item
        retryStreamItem = item
        retryAttempt = 0
        previewStreamId = streamId
        previewFullscreen = true

        // Passes false so zapping does not load the EPG at once; scheduleEpgLoad below waits 180
        // ms, so holding a key loads only the channel it lands on.
        updatePreview(item, false)
        binding.fullscreenTitle.text = item.name ?: "LIVE"
        updateFullscreenInfo(item, item.streamId?.let { epgProgramCache[it] } ?: emptyList())
        binding.fullscreenPreviewRoot.visibility = View.VISIBLE
        binding.previewVideoHost.visibility = View.GONE
        // Cancels any running fade before forcing alpha to 1, otherwise the fade would hide the
        // bar again.
        binding.fullscreenInfoBar.animate().cancel()
        binding.fullscreenInfoBar.alpha = 1f
        binding.fullscreenInfoBar.visibility = View.VISIBLE

        val player = ensurePreviewPlayer()
        attachPreviewPlayer(binding.fullscreenVideoHost)
        playLiveSourceFast(player, item)
        scheduleEpgLoad(item, 180L)
        showFullscreenInfoTemporarily()
        return true
    }

    private fun exitFullscreenPreview() {
        if (!previewFullscreen) return
        val player = previewPlayer
        previewFullscreen = false
        handler.removeCallbacks(hideFullscreenInfoRunnable)
        binding.fullscreenPreviewRoot.visibility = View.GONE
        binding.fullscreenInfoBar.visibility = View.GONE
        binding.fullscreenVideoHost.removeAllViews()
        binding.previewVideoHost.visibility = View.VISIBLE
        binding.previewIcon.visibility = View.GONE
        if (player != null) {
            attachPreviewPlayer(binding.previewVideoHost)
            if (!player.isPlaying) player.play()
        }
        // Prefers the currently focused row and uses the saved position when nothing is focused.
        focusChannelAt(focusedChannelPosition() ?: savedFocusedChannelPosition())
    }

    /**
     * With release false, the player instance is kept for reuse and only stopped and cleared.
     */
    private fun stopChannelPreview(release: Boolean = true) {
        previewStreamId = null
        previewFullscreen = false
        if (release) {
            releasePreviewPlayer()
        } else {
            handler.removeCallbacks(retryRunnable)
            retryStreamItem = null
            previewPlayer?.stop()
            previewPlayer?.clearMediaItems()
            showPreviewLoading(false)
        }
        binding.previewVideoHost.visibility = View.GONE
        binding.previewIcon.visibility = View.GONE
        binding.fullscreenPreviewRoot.visibility = View.GONE
        binding.fullscreenInfoBar.visibility = View.GONE
        binding.fullscreenVideoHost.removeAllViews()
    }

    private fun releasePreviewPlayer() {
        handler.removeCallbacks(retryRunnable)
        retryStreamItem = null
        // Detaches the view before release so it no longer holds the released player.
        previewPlayerView?.player = null
        previewPlayer?.stop()
        previewPlayer?.clearMediaItems()
        previewPlayer?.release()
        previewPlayer = null
        previewPlayerView = null
        binding.previewVideoHost.removeAllViews()
        binding.fullscreenVideoHost.removeAllViews()
        binding.previewIcon.visibility = View.GONE
        showPreviewLoading(false)
    }

}

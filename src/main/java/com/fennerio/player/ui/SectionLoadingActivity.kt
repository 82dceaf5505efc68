/*
 * Plays a bundled loading clip full screen for the chosen section, then opens that section's
 * screen. onCreate normalizes the section extra, builds a player view with no controller, and
 * starts playback. The clip ending, a playback error or a 4.5 s timer each call openTargetSection.
 * The hasNavigated flag lets that call act once: it cancels the timer, releases the player, starts
 * LiveActivity or ContentActivity and finishes. onStop pauses a clip that is still running, and
 * onDestroy frees whatever is left.
 */
package com.fennerio.player.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.fennerio.player.R
import java.util.Locale

class SectionLoadingActivity : AppCompatActivity() {
    /**
     * A main-thread handler, used only for the fallback timer; its callbacks are cleared on
     * navigation and on destroy.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var player: ExoPlayer? = null
    /**
     * Guards openTargetSection, so the end, error and timer paths together start the next screen
     * only once.
     */
    private var hasNavigated = false
    private lateinit var sectionType: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableImmersiveFullscreen(this)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Lowercases with Locale.US, so "SERIES" becomes series; a missing or unknown value falls
        // back to movies.
        sectionType = intent.getStringExtra(EXTRA_SECTION_TYPE)
            ?.lowercase(Locale.US)
            ?.takeIf { it in setOf(TYPE_MOVIES, TYPE_SERIES, TYPE_LIVE) }
            ?: TYPE_MOVIES

        val playerView = PlayerView(this).apply {
            useController = false
            // Zoom fills the whole screen and crops the clip instead of letterboxing it.
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            setShutterBackgroundColor(Color.BLACK)
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        val root = FrameLayout(this).apply {
            setBackgroundColor(Color.BLACK)
            addView(playerView)
        }
        setContentView(root)

        player = ExoPlayer.Builder(this).build().also { exoPlayer ->
            playerView.player = exoPlayer
            exoPlayer.repeatMode = Player.REPEAT_MODE_OFF
            exoPlayer.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    // Only the ended state navigates; buffering and ready states change nothing
                    // here.
                    if (playbackState == Player.STATE_ENDED) openTargetSection()
                }

                override fun onPlayerError(error: PlaybackException) {
                    // A clip that fails to play still leads on to the section, so the screen does
                    // not stay black.
                    openTargetSection()
                }
            })
            exoPlayer.setMediaItem(MediaItem.fromUri(sectionVideoUri()))
            exoPlayer.prepare()
            exoPlayer.playWhenReady = true
        }

        // If neither the end nor an error arrives within 4,500 ms, this timer navigates anyway.
        handler.postDelayed({ openTargetSection() }, LOADING_FALLBACK_DELAY_MS)
    }

    private fun sectionVideoUri(): Uri {
        val resId = when (sectionType) {
            TYPE_SERIES -> R.raw.tfq_flxr_loading_series
            TYPE_LIVE -> R.raw.tfq_flxr_loading_live
            else -> R.raw.tfq_flxr_loading_movies
        }
        // An android.resource URI built from the package name and raw id lets ExoPlayer read the
        // bundled clip.
        return Uri.parse("android.resource://$packageName/$resId")
    }

    private fun openTargetSection() {
        if (hasNavigated) return
        hasNavigated = true
        // Drops the pending fallback timer, since navigation has already started.
        handler.removeCallbacksAndMessages(null)
        // Frees the player before leaving; it is set to null so onStop and onDestroy skip it.
        player?.release()
        player = null

        // Movies and series both open ContentActivity and differ only in the content_type extra;
        // any other value opens movies.
        val target = when (sectionType) {
            TYPE_LIVE -> Intent(this, LiveActivity::class.java)
            TYPE_SERIES -> Intent(this, ContentActivity::class.java).putExtra(
                "content_type",
                TYPE_SERIES
            )
            else -> Intent(this, ContentActivity::class.java).putExtra(
                "content_type",
                TYPE_MOVIES
            )
        }
        startActivity(target)
        // Finishing removes this loading screen from the back stack, so going back does not replay
        // it.
        finish()
    }

    override fun onStop() {
        super.onStop()
        // This runs only before navigation and keeps the clip from playing while hidden. The
        // fallback timer is not cancelled here, so it can still navigate while the screen is
        // stopped.
        if (!hasNavigated) player?.pause()
    }

    override fun onDestroy() {
        // Covers a destroy that comes before navigation; after navigation the player is already
        // null and ?. skips the release.
        handler.removeCallbacksAndMessages(null)
        player?.release()
        player = null
        super.onDestroy()
    }

    companion object {
        const val TYPE_MOVIES = "movies"
        const val TYPE_SERIES = "series"
        const val TYPE_LIVE = "live"

        private const val EXTRA_SECTION_TYPE = "section_type"
        private const val LOADING_FALLBACK_DELAY_MS = 4_500L
        /**
         * Builds the launch intent; a section type other than the TYPE_ constants ends up opening
         * movies.
         */
        fun intent(context: Context, sectionType: String): Intent =
            Intent(context, SectionLoadingActivity::class.java)
                .putExtra(EXTRA_SECTION_TYPE, sectionType)
    }
}

/*
 * Plays a bundled intro video full screen with no controls, then leaves for HomeActivity when
 * SessionManager reports a login and for ActivationActivity otherwise. Three events can trigger
 * navigation: playback ending, a playback error, and a 4.5-second timer. The hasNavigated flag
 * lets only the first of them act. Navigating cancels the timer, releases the player and clears
 * the task.
 */
package com.fennerio.player.ui

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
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
import com.fennerio.player.utils.SessionManager

class SplashActivity : AppCompatActivity() {

    /**
     * Tied to the main looper, so the fallback timer runs openNextScreen on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    private var player: ExoPlayer? = null

    /**
     * Set once by openNextScreen; later triggers see it and return.
     */
    private var hasNavigated = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableImmersiveFullscreen(this)
        // Keeps the display awake while the intro plays.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        val playerView = PlayerView(this).apply {
            useController = false
            // Zoom fills the screen by cropping the video instead of letterboxing it.
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            setShutterBackgroundColor(Color.BLACK)
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
        }

        setContentView(
            FrameLayout(this).apply {
                setBackgroundColor(Color.BLACK)
                addView(playerView)
            }
        )

        player = ExoPlayer.Builder(this).build().also { exoPlayer ->
            playerView.player = exoPlayer
            // With repeat off the video plays once, so STATE_ENDED is reached and navigation
            // happens.
            exoPlayer.repeatMode = Player.REPEAT_MODE_OFF
            exoPlayer.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    if (playbackState == Player.STATE_ENDED) {
                        openNextScreen()
                    }
                }

                // A video that fails to load or play skips straight to the next screen.
                override fun onPlayerError(error: PlaybackException) {
                    openNextScreen()
                }
            })
            exoPlayer.setMediaItem(MediaItem.fromUri(introVideoUri()))
            exoPlayer.prepare()
            exoPlayer.playWhenReady = true
        }

        // Navigates after 4,500 ms even when playback never ends or stalls, cutting off any longer
        // video.
        handler.postDelayed({ openNextScreen() }, INTRO_FALLBACK_DELAY_MS)
    }

    private fun introVideoUri(): Uri {
        // Builds an android.resource URI from the package name and the raw resource id.
        return Uri.parse("android.resource://$packageName/${R.raw.tfq_flxr_intro}")
    }

    private fun openNextScreen() {
        if (hasNavigated) return
        hasNavigated = true

        // Drops the pending fallback so it cannot fire after navigation; null removes every
        // callback on this handler.
        handler.removeCallbacksAndMessages(null)
        player?.release()
        player = null

        val next = if (SessionManager(this).isLoggedIn()) {
            HomeActivity::class.java
        } else {
            ActivationActivity::class.java
        }

        startActivity(
            Intent(this, next).apply {
                // CLEAR_TASK with NEW_TASK makes the next screen the only one in the task, so Back
                // cannot return to the splash.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            }
        )
        finish()
    }

    override fun onStop() {
        super.onStop()
        // Pauses only before navigation; afterwards the player is already released and null.
        if (!hasNavigated) {
            player?.pause()
        }
    }

    override fun onDestroy() {
        // Covers destruction before any trigger fired: the timer is cancelled and the player
        // released; repeating this after openNextScreen does nothing because player is null.
        handler.removeCallbacksAndMessages(null)
        player?.release()
        player = null
        super.onDestroy()
    }

    private companion object {
        const val INTRO_FALLBACK_DELAY_MS = 4_500L
    }
}

/*
 * Builds a temporary status panel on top of an activity's content frame and animates it in and
 * out. show adds a full-size transparent overlay and puts a fixed-size panel at the overlay's
 * bottom centre. The panel holds an icon chosen by type, a title and a message. show then fades
 * the overlay and panel in. When the panel's fade-in ends, scheduleDismiss waits the given
 * duration, fades both out and removes the overlay from the content frame.
 */
package com.fennerio.player.ui

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.fennerio.player.R

/**
 * Transient status panel with an icon, a title and a message, shown over the activity content
 * and faded out after [show]'s duration.
 */
object FigmaStatusToast {
    enum class Type { Success, Warning, Error }

    fun show(
        activity: Activity,
        title: String,
        message: String,
        type: Type = Type.Warning,
        durationMs: Long = 2300
    ) {
        // Returns without showing anything when no content view is found.
        val decor = activity.findViewById<FrameLayout>(android.R.id.content) ?: return
        // The overlay is set non-clickable and non-focusable and starts at alpha 0, so the fade-in
        // below starts from invisible.
        val overlay =
            FrameLayout(activity).apply {
                isClickable = false
                isFocusable = false
                alpha = 0f
            }
        // Added last, the overlay draws above the existing content and fills the whole frame.
        decor.addView(overlay, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        val panel =
            FrameLayout(activity).apply {
                setBackgroundResource(R.drawable.figma_status_toast_bg)
                alpha = 0f
            }
        // The panel's size and margins are raw pixel values, not dp, so its size on screen depends
        // on the display density. It sits 83 px above the bottom and is centred horizontally.
        overlay.addView(
            panel,
            FrameLayout.LayoutParams(411, 106, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL).apply {
                bottomMargin = 83
            }
        )

        val icon =
            ImageView(activity).apply {
                setImageResource(
                    when (type) {
                        Type.Success -> R.drawable.ic_status_activated
                        Type.Warning -> R.drawable.ic_status_warning
                        Type.Error -> R.drawable.ic_status_error
                    }
                )
                scaleType = ImageView.ScaleType.FIT_CENTER
            }
        // Success uses a smaller 26 px icon placed at left 42 and top 40, while Warning and Error
        // use a 40 px icon at left 35 and top 36.
        panel.addView(
            icon,
            FrameLayout.LayoutParams(
                if (type == Type.Success) 26 else 40,
                if (type == Type.Success) 26 else 40
            ).apply {
                leftMargin = if (type == Type.Success) 42 else 35
                topMargin = if (type == Type.Success) 40 else 36
            }
        )

        // The title and message share the left offset 93. The title sits at top 23 on a single
        // line, and the message sits at top 60 with at most two lines. textSize values are in sp.
        panel.addView(
            TextView(activity).apply {
                text = title
                setTextColor(0xFFFFFFFF.toInt())
                textSize = 12f
                includeFontPadding = false
                setSingleLine(true)
            },
            FrameLayout.LayoutParams(300, 30).apply {
                leftMargin = 93
                topMargin = 23
            }
        )

        panel.addView(
            TextView(activity).apply {
                text = message
                setTextColor(0xFFD9D9D9.toInt())
                textSize = 6.5f
                includeFontPadding = false
                maxLines = 2
            },
            FrameLayout.LayoutParams(300, 34).apply {
                leftMargin = 93
                topMargin = 60
            }
        )

        // The overlay and panel fade in together over 180 ms. Only the panel's fade schedules the
        // dismissal, so durationMs counts from the end of the fade-in.
        overlay.animate()
            .alpha(1f)
            .setDuration(180)
            .start()
        panel.animate()
            .alpha(1f)
            .setDuration(180)
            .withEndAction { scheduleDismiss(panel, durationMs, overlay, decor) }
            .start()
    }

    /**
     * Removing the overlay also removes the panel, which is its child. Each call to show adds its
     * own overlay, so overlapping toasts stack instead of replacing each other.
     */
    private fun scheduleDismiss(
        panel: FrameLayout,
        delayMs: Long,
        overlay: FrameLayout,
        decor: FrameLayout
    ) {
        panel.postDelayed(
            {
                panel.animate().alpha(0f).setDuration(160).start()
                overlay.animate()
                    .alpha(0f)
                    .setDuration(160)
                    .withEndAction { decor.removeView(overlay) }
                    .start()
            },
            delayMs
        )
    }
}

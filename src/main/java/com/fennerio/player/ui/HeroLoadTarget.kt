/*
 * Receives Glide's image for the hero background and fades it in on the overlay view heroBgNext,
 * then copies it into heroBg and hides the overlay, so the two views swap without a visible jump.
 * The token given at construction must still equal activity.heroLoadToken both when the result
 * arrives and when the fade ends, or the step is skipped. Failures follow the same path with the
 * error drawable.
 */
package com.fennerio.player.ui

import android.graphics.drawable.Drawable
import android.view.View

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

// Cross-fades the hero background; results of outdated loads (token mismatch) are ignored.
internal class HeroLoadTarget(
    private val token: Int,
    private val activity: ContentActivity,
) : CustomTarget<Drawable>() {
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        // Checked before touching any view, so a stale result never replaces the current
        // background.
        if (token != activity.heroLoadToken) return
        activity.binding.heroBgNext.setImageDrawable(resource)
        // Starting at zero lets the overlay fade from 0 to 0.58 over 520 ms on top of the old
        // heroBg.
        activity.binding.heroBgNext.alpha = 0f
        activity.binding.heroBgNext.visibility = View.VISIBLE
        activity.binding.heroBgNext.animate()
            .alpha(0.58f)
            .setDuration(520L)
            .setInterpolator(activity.focusInterpolator)
            .withEndAction {
                // Rechecked because the token can change during the 520 ms fade.
                if (token == activity.heroLoadToken) {
                    activity.binding.heroBg.setImageDrawable(resource)
                    // Same alpha as the overlay's end value, so hiding the overlay next causes no
                    // change on screen.
                    activity.binding.heroBg.alpha = 0.58f
                    activity.binding.heroBgNext.alpha = 0f
                    activity.binding.heroBgNext.visibility = View.GONE
                }
            }
            .start()
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        // With no error drawable the current background stays as it is.
        if (token != activity.heroLoadToken || errorDrawable == null) return
        activity.binding.heroBgNext.setImageDrawable(errorDrawable)
        activity.binding.heroBgNext.alpha = 0f
        activity.binding.heroBgNext.visibility = View.VISIBLE
        activity.binding.heroBgNext.animate()
            .alpha(0.58f)
            .setDuration(520L)
            .setInterpolator(activity.focusInterpolator)
            .withEndAction {
                if (token == activity.heroLoadToken) {
                    activity.binding.heroBg.setImageDrawable(errorDrawable)
                    activity.binding.heroBg.alpha = 0.58f
                    activity.binding.heroBgNext.alpha = 0f
                    activity.binding.heroBgNext.visibility = View.GONE
                }
            }
            .start()
    }

    /**
     * This target holds no reference to the drawable, so clearing needs no work.
     */
    override fun onLoadCleared(placeholder: Drawable?) = Unit
}

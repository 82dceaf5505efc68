/*
 * Warms Glide's caches with each logo URL at 80 by 80 pixels, at low priority and without
 * animation.
 */
package com.fennerio.player.ui

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy

internal fun preloadLogoImages(logos: List<String>, activity: LiveActivity) {
    // Each URL starts its own request tied to the activity's lifecycle, and an empty list starts
    // none.
    logos.forEach { logo ->
        Glide.with(activity)
            .load(logo)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .priority(Priority.LOW)
            .dontAnimate()
            .preload(80, 80)
    }
}

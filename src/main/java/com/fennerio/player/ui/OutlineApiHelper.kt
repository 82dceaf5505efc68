/*
 * Holds stateless one-line wrappers around Android view and context calls: reading a button's
 * elevation, translation and state list animators, reading app bar drawables and outline
 * providers, changing outline providers, clipping, shadow colors and focus behavior, registering a
 * broadcast receiver with flags, and loading drawables. Each method acts only on the object passed
 * in and returns whatever the platform call returns. Nothing is cached between calls, so callers
 * must pass views that are already inflated and call these methods on the main thread, as for any
 * direct view access.
 */
package com.fennerio.player.ui

import android.animation.StateListAnimator
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.view.ViewOutlineProvider
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.card.MaterialCardView
import com.google.android.material.chip.Chip
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.imageview.ShapeableImageView

object OutlineApiHelper {
    fun getTranslationZ(button: FloatingActionButton): Float = button.translationZ
    /**
     * Gives null when no state list animator is set on the layout.
     */
    fun getStateListAnimator(layout: AppBarLayout): StateListAnimator? = layout.stateListAnimator
    fun getFabStateListAnimator(button: FloatingActionButton): StateListAnimator? = button.stateListAnimator
    /**
     * Uses the overload that takes registration flags, which exists from API 26. It returns a
     * matching sticky broadcast, or null when there is none.
     */
    fun registerReceiver(activity: HomeActivity, receiver: BroadcastReceiver, filter: IntentFilter, flags: Int): Intent? = activity.registerReceiver(receiver, filter, flags)
    /**
     * Resolves the resource through the activity's own theme.
     */
    fun getPlayerDrawable(activity: PlayerActivity, resId: Int): Drawable? = activity.getDrawable(resId)
    fun getSearchDrawable(activity: SearchActivity, resId: Int): Drawable? = activity.getDrawable(resId)
    fun getAppBarForeground(layout: AppBarLayout): Drawable? = layout.foreground
    fun getAppBarOutlineProvider(layout: AppBarLayout): ViewOutlineProvider? = layout.outlineProvider
    /**
     * This platform call exists only from API 26.
     */
    fun setAppBarKeyboardNavigationCluster(layout: AppBarLayout, isCluster: Boolean) = layout.setKeyboardNavigationCluster(isCluster)
    /**
     * Ambient shadow color can be set only from API 28.
     */
    fun setBottomBarAmbientShadowColor(bottomAppBar: BottomAppBar, color: Int) = bottomAppBar.setOutlineAmbientShadowColor(color)
    /**
     * When set to true, the card's drawing is clipped to its outline shape.
     */
    fun setCardClipToOutline(cardView: MaterialCardView, clip: Boolean) { cardView.clipToOutline = clip }
    /**
     * Makes the chip ask its outline provider again, for example after its shape or size has
     * changed.
     */
    fun invalidateChipOutline(chip: Chip) = chip.invalidateOutline()
    fun setChipOutlineProvider(chip: Chip, provider: ViewOutlineProvider) { chip.outlineProvider = provider }
    fun setFabStateListAnimator(button: FloatingActionButton, animator: StateListAnimator) { button.stateListAnimator = animator }
    fun invalidateShapeableImageOutline(imageView: ShapeableImageView) = imageView.invalidateOutline()
    fun setShapeableImageOutlineProvider(imageView: ShapeableImageView, provider: ViewOutlineProvider) { imageView.outlineProvider = provider }
    fun getFabElevation(button: FloatingActionButton): Float = button.elevation
    /**
     * When set to true, the app bar and its descendants cannot take focus while the device is in
     * touch mode.
     */
    fun setAppBarTouchscreenBlocksFocus(layout: AppBarLayout, blocks: Boolean) { layout.touchscreenBlocksFocus = blocks }
    /**
     * Spot shadow color can be set only from API 28, like the ambient color above.
     */
    fun setBottomBarOutlineSpotShadowColor(bottomAppBar: BottomAppBar, color: Int) = bottomAppBar.setOutlineSpotShadowColor(color)
}

package com.fennerio.player.ui

import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.LinearLayoutManager
import com.fennerio.player.databinding.ActivityLiveBinding
import com.fennerio.player.models.Category
import com.fennerio.player.models.VodItem
import com.fennerio.player.ui.adapters.LiveChannelAdapter
import java.net.UnknownHostException
import kotlinx.coroutines.Job

class LiveActivity : AppCompatActivity() {
    private var activeLiveGroup: Category? = null
    private lateinit var binding: ActivityLiveBinding
    private val handler = Handler(Looper.getMainLooper())
    private var currentCategories: List<Category> = emptyList()
    private var currentChannels: List<VodItem> = emptyList()
    private var currentCategoryId: String? = null
    private var categoryLoadJob: Job? = null
    private var channelAdapter: LiveChannelAdapter? = null
    private var channelLoadJob: Job? = null
    private var channelRenderJob: Job? = null

    private var previewPlayer: ExoPlayer? = null
    private var previewStreamId: Int? = null
    private var previewFullscreen = false
    private var epgJob: Job? = null
    private val focusedChannelByCategory = mutableMapOf<String, Int>()
    private val globalFocusListener = ViewTreeObserver.OnGlobalFocusChangeListener { _, _ -> }

    private fun showMessage(message: String) {
        binding.emptyText.visibility = View.GONE
        // A blank message hides the empty text and shows no toast.
        if (message.isBlank()) return
        val title = when {
            // Order matters: a message naming both network and channels gets the network title.
            message.contains("network", ignoreCase = true) -> "Network Error"
            message.contains("categories", ignoreCase = true) -> "No Categories"
            message.contains("favorite", ignoreCase = true) -> "No Favorites"
            message.contains("channel", ignoreCase = true) -> "No Channels"
            else -> "Live Error"
        }
        val type = if (title == "Network Error" || title == "Live Error") {
            FigmaStatusToast.Type.Error
        } else {
            FigmaStatusToast.Type.Warning
        }
        FigmaStatusToast.show(this, title, message, type)
    }

    private fun Throwable.isDnsError(): Boolean {
        var current: Throwable? = this
        // Walks the whole cause chain, so a wrapped UnknownHostException still counts.
        while (current != null) {
            if (current is UnknownHostException) return true
            current = current.cause
        }
        return false
    }

    override fun onPause() {
        super.onPause()
        previewPlayer?.pause()
    }

    override fun onResume() {
        super.onResume()
        // Playback resumes only when a preview stream is set.
        if (previewStreamId != null) previewPlayer?.play()
    }

    override fun onDestroy() {
        epgJob?.cancel()
        categoryLoadJob?.cancel()
        channelLoadJob?.cancel()
        channelRenderJob?.cancel()
        stopChannelPreview()
        // Removing a listener from a dead observer throws, so it is checked first.
        if (binding.root.viewTreeObserver.isAlive) {
            binding.root.viewTreeObserver.removeOnGlobalFocusChangeListener(globalFocusListener)
        }
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onBackPressed() {
        if (previewFullscreen) {
            exitFullscreenPreview()
            return
        }
        if (activeLiveGroup != null) {
            showLiveMainGroups(true)
            return
        }
        super.onBackPressed()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // BACK is caught on the press, ahead of onBackPressed, so leaving a group never reaches
        // the default back handling.
        val sidebarBack = !previewFullscreen &&
                event.action == KeyEvent.ACTION_DOWN &&
                event.keyCode == KeyEvent.KEYCODE_BACK &&
                activeLiveGroup != null
        if (sidebarBack) {
            showLiveMainGroups(true)
            return true
        }

        if (previewFullscreen && event.action == KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_CHANNEL_UP -> return zapFullscreenChannel(-1)
                KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN -> return zapFullscreenChannel(1)
            }
        }

        // Fullscreen confirm acts on the key release; the press falls through to the default
        // handling.
        if (previewFullscreen && event.action == KeyEvent.ACTION_UP && isConfirmKey(event.keyCode)) {
            exitFullscreenPreview()
            return true
        }
        // Both the press and release are consumed, but the favorite toggles only on release, so
        // one press toggles once even if the key repeats.
        if (!previewFullscreen && event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && focusedChannelPosition() != null) {
            if (event.action == KeyEvent.ACTION_UP) toggleFocusedChannelFavorite()
            return true
        }
        // This acts on the press instead; the release is still consumed so it never reaches the
        // focused row.
        if (!previewFullscreen && event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT && focusedChannelPosition() != null) {
            if (event.action == KeyEvent.ACTION_DOWN) focusCurrentCategory()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    private fun focusedChannelPosition(): Int? {
        val focused = currentFocus ?: return null
        val holder = binding.channelRecycler.findContainingViewHolder(focused) ?: return null
        val position = holder.bindingAdapterPosition
        // bindingAdapterPosition can be -1 while the adapter is updating, so positions outside the
        // list count as no focused channel.
        return position.takeIf { it in currentChannels.indices }
    }

    private fun focusChannelAt(position: Int): Boolean {
        // An out-of-range position still returns true, so the key stays consumed.
        if (position !in currentChannels.indices) return true
        setSidebarFocusEnabled(false)
        clearSidebarSelection()
        ensureRenderedThrough(position)
        focusedChannelByCategory[categoryCacheKey(currentCategoryId)] = position
        (binding.channelRecycler.layoutManager as? LinearLayoutManager)
            ?.scrollToPositionWithOffset(position, 0)
            ?: binding.channelRecycler.scrollToPosition(position)
        // The delay lets the scroll lay out the row first; if no holder is bound yet, focus is not
        // moved.
        binding.channelRecycler.postDelayed({
            binding.channelRecycler.findViewHolderForAdapterPosition(position)?.itemView?.requestFocus()
        }, 24)
        return true
    }

    private fun rememberFocusedChannel(item: VodItem) {
        // Matched by streamId; only the first match is kept.
        val position = currentChannels.indexOfFirst { it.streamId == item.streamId }
        if (position >= 0) focusedChannelByCategory[categoryCacheKey(currentCategoryId)] = position
    }

    private fun savedFocusedChannelPosition(): Int {
        return focusedChannelByCategory[categoryCacheKey(currentCategoryId)]
            ?.coerceIn(0, currentChannels.lastIndex.coerceAtLeast(0))
            ?: 0
    }

    private fun focusCurrentCategory() {
        // An id missing from the list falls back to the first category.
        val position = currentCategories.indexOfFirst { it.categoryId == currentCategoryId }
            .takeIf { it >= 0 } ?: 0
        focusCategoryAt(position)
    }

    private fun focusCategoryAt(position: Int): Boolean {
        if (position !in currentCategories.indices) return true
        setSidebarFocusEnabled(false)
        clearSidebarSelection()
        (binding.categoryRecycler.layoutManager as? LinearLayoutManager)
            ?.scrollToPositionWithOffset(position, 0)
            ?: binding.categoryRecycler.scrollToPosition(position)
        binding.categoryRecycler.post {
            binding.categoryRecycler.findViewHolderForAdapterPosition(position)?.itemView?.requestFocus()
        }
        return true
    }

    private fun toggleFocusedChannelFavorite() {
        // The position is read before the toggle; in the favorites category no single-row refresh
        // is made.
        val position = focusedChannelPosition() ?: return
        val item = currentChannels[position]
        toggleLiveFavorite(item)
        if (currentCategoryId != FAVORITE_CATEGORY_ID) {
            channelAdapter?.notifyItemChanged(position)
        }
    }

    private fun isConfirmKey(keyCode: Int): Boolean {
        return keyCode == KeyEvent.KEYCODE_ENTER ||
                keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
    }

    private data class LiveChannelFetchResult(
        val channels: List<VodItem>,
        val fromFallback: Boolean
    )

    companion object {
        private const val FAVORITE_CATEGORY_ID = "__favorites__"
    }
}

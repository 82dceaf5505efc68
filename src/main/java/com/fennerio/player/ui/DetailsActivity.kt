/*
 * Shows the detail screen for one movie or series and drives TV remote (D-pad) focus across the
 * sidebar, the action buttons, the episodes header and the episode list. onCreate fills the screen
 * from Intent extras, then refines it from the proxy API: vod info for movies, or series info plus
 * episodes for series. Playback asks the API for a URL and passes it, with the episode list, to
 * PlayerActivity. Key events go through dispatchKeyEvent and the view key listeners into helpers
 * that switch which region is focusable; each region change bumps episodeFocusGeneration so that
 * posted focus requests arriving late are dropped. Favorite state lives in two SharedPreferences
 * files, both keyed by favoriteKey().
 */
package com.fennerio.player.ui

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fennerio.player.R
import com.fennerio.player.api.ApiClient
import com.fennerio.player.api.ApiResponseParser
import com.fennerio.player.databinding.ActivityDetailsBinding
import com.fennerio.player.models.DetailInfo
import com.fennerio.player.models.Episode
import com.fennerio.player.models.SeriesItem
import com.fennerio.player.models.VodItem
import com.fennerio.player.ui.adapters.EpisodeAdapter
import com.fennerio.player.utils.SessionManager
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.net.UnknownHostException
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Screen state is held in mutable fields, set first from the launching Intent and later
 * overwritten by API details. All network work runs in lifecycleScope, so it ends with the
 * activity.
 */
class DetailsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityDetailsBinding
    private lateinit var session: SessionManager

    /**
     * These defaults apply whenever the matching Intent extra is missing.
     */
    private var title = "FENNERIO+"
    private var streamId = 0
    private var ext = "mp4"
    private var type = "movie"
    private var seriesId = 0
    private var isFavorite = false
    private var detailImageUrl: String? = null
    /**
     * Set once in onCreate, and favoriteKey() prefers it. A later title change from
     * applyDetailInfo therefore cannot move an existing favorite to a different key.
     */
    private var stableFavoriteKey = ""
    /**
     * The flattened, sorted and deduplicated list from loadEpisodes. Its indices are the positions
     * used by the adapter, the focus helpers and the player extras.
     */
    private var episodes: List<Episode> = emptyList()
    /**
     * The last episode row that had focus or was sent focus. DPAD_DOWN on the header returns to
     * this row, clamped to the list.
     */
    internal var focusedEpisodeIndex = 0
    /**
     * SystemClock uptime in ms when the header last took focus; isEpisodesHeaderGuardActive reads
     * it.
     */
    private var episodesHeaderFocusedAt = 0L
    /**
     * A token bumped on every change of focus region. focusEpisodeAt captures it, and its posted
     * callbacks give up if it has moved on.
     */
    private var episodeFocusGeneration = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableImmersiveFullscreen(this)
        binding = ActivityDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        session = SessionManager(this)

        title = intent.getStringExtra("title") ?: "FENNERIO+"
        streamId = intent.getIntExtra("stream_id", 0)
        ext = intent.getStringExtra("ext") ?: "mp4"
        type = intent.getStringExtra("type") ?: "movie"
        seriesId = intent.getIntExtra("series_id", 0)
        // stableFavoriteKey is still empty here, so favoriteKey() builds the key from type and id,
        // falling back to the launch title when the id is 0.
        stableFavoriteKey = favoriteKey()
        val plot = intent.getStringExtra("plot") ?: ""
        val image = intent.getStringExtra("image") ?: ""
        // A blank image is kept as null, so the episode adapter and openPlayer receive no image
        // value at all.
        detailImageUrl = image.takeIf { it.isNotBlank() }

        // Only the displayed text loses a trailing "(1999)"-style year; the title field keeps the
        // full name for the player and favorites.
        binding.title.text = title.withoutTrailingYear()
        binding.typeLabel.text = if (type == "series") "SERIES" else "VOD"
        binding.desc.text = plot.ifBlank { "Select play to start watching." }
        Glide.with(this).load(image).centerCrop().into(binding.poster)
        binding.backdrop.setImageResource(
            if (type == "series") R.drawable.series_bg else R.drawable.movies_bg
        )

        binding.playButton.setOnClickListener { playMainAction() }
        setupPlayFocusBridge()
        setupEpisodesHeaderFocus()
        setupSideNavigation()
        binding.favoriteButton.setOnClickListener { toggleFavorite() }
        // Center/Enter is handled on key down and consumed, so the toggle runs from the key itself
        // rather than waiting for a click.
        binding.favoriteButton.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                toggleFavorite()
                true
            } else {
                false
            }
        }
        // Only shows a confirmation toast; nothing is stored.
        binding.hideButton.setOnClickListener {
            FigmaStatusToast.show(this, "Hidden", "Hidden from suggestions.", FigmaStatusToast.Type.Success)
        }
        // Shows any favorite already saved under the key before API data arrives.
        renderFavoriteState()

        // For series, the series-info call also returns the episodes; movies fetch vod info only.
        if (type == "series") loadEpisodes()
        else loadVodInfo()

        // The initial focus is the play button, which also turns the sidebar and episode list
        // unfocusable.
        focusPlayButton()
    }

    private fun setupSideNavigation() {
        // Sidebar buttons start focusable here; focusPlayButton at the end of onCreate switches
        // them off again.
        setSideChromeActive(true)
        binding.sideHomeButton.setOnClickListener {
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        }
        // When the target section matches another content type, this screen is finished. When it
        // matches the current type, the screen stays in the back stack and the play button takes
        // focus again.
        binding.sideMoviesButton.setOnClickListener {
            startActivity(Intent(this, ContentActivity::class.java).putExtra("content_type", "movies"))
            if (type == "series") finish() else focusPlayButton()
        }
        binding.sideSeriesButton.setOnClickListener {
            startActivity(Intent(this, ContentActivity::class.java).putExtra("content_type", "series"))
            if (type != "series") finish() else focusPlayButton()
        }
        binding.sideLiveButton.setOnClickListener {
            startActivity(SectionLoadingActivity.intent(this, "live"))
            finish()
        }
        // Categories opens ContentActivity for the same type as this item.
        binding.sideCategoriesButton.setOnClickListener {
            startActivity(Intent(this, ContentActivity::class.java).putExtra("content_type", type))
            finish()
        }
        // This screen is not finished, so leaving settings returns here.
        binding.sideSettingsButton.setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }
    }

    private fun loadVodInfo() {
        // Without a stream id no request is made, and the screen keeps the Intent-provided data.
        if (streamId == 0) return
        lifecycleScope.launch {
            try {
                // A response with no info block ends the coroutine quietly, leaving the Intent
                // data on screen.
                val detail = ApiClient.fennerioProxyApi().getVodInfoRaw(
                    vod_id = streamId
                ).let { ApiResponseParser.vodInfo(it) }.info ?: return@launch
                applyDetailInfo(detail)
            } catch (_: UnknownHostException) {
                FigmaStatusToast.show(this@DetailsActivity, "Network Error", "Network/DNS error.", FigmaStatusToast.Type.Error)
            } catch (_: Exception) {
            }
        }
    }

    private fun playMainAction() {
        if (type == "series") {
            // This is the first entry of the sorted list, normally the lowest episode of the
            // lowest numbered season.
            val firstEpisode = episodes.firstOrNull()
            if (firstEpisode == null) {
                FigmaStatusToast.show(this, "Episodes", "Episodes are still loading.", FigmaStatusToast.Type.Warning)
            } else {
                playEpisode(firstEpisode)
            }
            return
        }
        if (streamId == 0) {
            FigmaStatusToast.show(this, "Playback Error", "Missing movie stream.", FigmaStatusToast.Type.Error)
            return
        }
        // The URL lookup suspends, so it runs in the lifecycle coroutine; a null result means the
        // request failed or no URL was parsed.
        lifecycleScope.launch {
            val url = resolvePlaybackUrl("play_movie", streamId = streamId, extension = ext)
            if (url == null) FigmaStatusToast.show(this@DetailsActivity, "Playback Error", "Playback URL unavailable.", FigmaStatusToast.Type.Error)
            else openPlayer(url, title, "vod")
        }
    }

    private fun loadEpisodes() {
        // With no series id the header and list are never made visible, so focusEpisodesHeader
        // ignores the header later.
        if (seriesId == 0) {
            FigmaStatusToast.show(this, "Series Error", "Missing series.", FigmaStatusToast.Type.Error)
            return
        }
        // The header doubles as a status line: loading, then the season count, "No episodes found"
        // or an error.
        binding.episodesTitle.visibility = View.VISIBLE
        binding.episodesRecycler.visibility = View.VISIBLE
        binding.episodesTitle.text = "Loading episodes..."
        lifecycleScope.launch {
            try {
                val raw = ApiClient.fennerioProxyApi().getSeriesInfoRaw(series_id = seriesId)
                val seriesInfo = ApiResponseParser.seriesInfo(raw)
                seriesInfo.info?.also { applySeriesInfo(it) }
                val episodesRaw = seriesInfo.episodes
                // The season count counts raw keys, including seasons left empty by deduplication.
                // In the ordering below, keys "10", "2", "Specials" sort as 2, 10, Specials,
                // because non-numeric keys become Int.MAX_VALUE, and episodes with no number go
                // last within their season.
                val seasonsCount = episodesRaw?.keys?.size ?: 0
                // Seasons in numeric order, episodes ordered within each season, duplicates dropped.
                episodes = episodesRaw
                    ?.toList()
                    ?.sortedBy { (season, _) -> season.toIntOrNull() ?: Int.MAX_VALUE }
                    ?.flatMap { (_, episodeList) ->
                        episodeList.sortedWith(
                            compareBy<Episode> { it.episodeNum ?: Int.MAX_VALUE }.thenBy { it.id ?: Int.MAX_VALUE }
                        )
                    }
                    ?.distinctBy { episode -> episode.id?.toString() ?: "${episode.episodeNum}:${episode.title.orEmpty()}:${episode.containerExtension.orEmpty()}" }
                    .orEmpty()
                binding.episodesTitle.text = if (episodes.isEmpty()) "No episodes found" else "Seasons & Episodes • $seasonsCount seasons"
                // The old adapter is detached and descendants are blocked before the new adapter
                // attaches. Freshly bound rows then cannot pull focus away from the action
                // buttons.
                binding.episodesRecycler.layoutManager = LinearLayoutManager(this@DetailsActivity)
                binding.episodesRecycler.itemAnimator = null
                binding.episodesRecycler.adapter = null
                binding.episodesRecycler.clearFocus()
                binding.episodesRecycler.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                focusedEpisodeIndex = 0
                // The three callbacks report a focused row, move focus by a direction, and play an
                // episode. coerceAtLeast(0) keeps the clamp range valid on an empty list, where
                // lastIndex is -1. State restoration is prevented so a restored scroll position is
                // not applied to the new list.
                binding.episodesRecycler.adapter = EpisodeAdapter(episodes, detailImageUrl, { focusedIndex ->
                    focusedEpisodeIndex = focusedIndex.coerceIn(0, episodes.lastIndex.coerceAtLeast(0))
                }, { index, direction ->
                    moveEpisodeFocus(index, direction)
                }, { episode -> playEpisode(episode) }).also { adapter ->
                    adapter.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT
                }
                // The call is posted so it runs after the new adapter's layout; the play button
                // keeps focus once the list is filled.
                binding.episodesRecycler.post { focusPlayButton() }
            } catch (error: Exception) {
                // isDnsError walks the cause chain, so a wrapped UnknownHostException still counts
                // as a DNS failure.
                if (error.isDnsError()) {
                    binding.episodesTitle.text = "Network/DNS error"
                    FigmaStatusToast.show(this@DetailsActivity, "Network Error", "Network/DNS error.", FigmaStatusToast.Type.Error)
                } else {
                    binding.episodesTitle.text = "Episodes unavailable"
                    FigmaStatusToast.show(this@DetailsActivity, "Series Error", "Episodes unavailable.", FigmaStatusToast.Type.Error)
                }
            }
        }
    }

    private fun focusPlayButton() {
        // Bumping the token cancels any episode focus request still waiting in a posted callback.
        episodeFocusGeneration += 1
        setEpisodeListFocusEnabled(false)
        setPrimaryActionsFocusable(true)
        setSideChromeActive(false)
        binding.playButton.apply {
            isFocusable = true
            isFocusableInTouchMode = false
            // Right and Down on the play button point the framework at the episodes header.
            nextFocusRightId = binding.episodesTitle.id
            nextFocusDownId = binding.episodesTitle.id
            // Posted so the focusability changes above are applied before focus is requested.
            post { requestFocus() }
        }
    }

    /**
     * Runs before any view's key listener. For series, D-pad presses are routed by hand among the
     * play, favorite and hide buttons and the episodes header. Movement inside the episode list is
     * handled one row at a time; every other key falls through to the framework.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN && type == "series") {
            if (currentFocus === binding.playButton) {
                when (event.keyCode) {
                    KeyEvent.KEYCODE_DPAD_RIGHT -> { binding.favoriteButton.requestFocus(); return true }
                    KeyEvent.KEYCODE_DPAD_LEFT -> { focusActiveSidebarItem(); return true }
                    KeyEvent.KEYCODE_DPAD_DOWN -> { focusEpisodesHeader(); return true }
                }
            }
            if (currentFocus === binding.favoriteButton) {
                when (event.keyCode) {
                    KeyEvent.KEYCODE_DPAD_RIGHT -> { binding.hideButton.requestFocus(); return true }
                    KeyEvent.KEYCODE_DPAD_LEFT -> { binding.playButton.requestFocus(); return true }
                    KeyEvent.KEYCODE_DPAD_DOWN -> { focusEpisodesHeader(); return true }
                }
            }
            if (currentFocus === binding.hideButton) {
                when (event.keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> { binding.favoriteButton.requestFocus(); return true }
                    KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN -> { focusEpisodesHeader(); return true }
                }
            }
            if (currentFocus === binding.episodesTitle) {
                when (event.keyCode) {
                    KeyEvent.KEYCODE_DPAD_UP -> { focusPlayButton(); return true }
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        // Auto-repeat and presses inside the guard window are consumed without
                        // moving. A held DPAD_DOWN therefore cannot skip from the buttons through
                        // the header into the list.
                        if (event.repeatCount <= 0 && !isEpisodesHeaderGuardActive()) {
                            if (episodes.isEmpty()) return true
                            focusEpisodeAt(focusedEpisodeIndex.coerceIn(0, episodes.lastIndex))
                        }
                        return true
                    }
                    // Left and Right are swallowed so focus cannot slide sideways off the header.
                    KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> return true
                }
            }
        }
        // This applies to movies too: Left from the play button always goes to the sidebar item
        // for this content type.
        if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT && currentFocus === binding.playButton) {
            focusActiveSidebarItem()
            return true
        }
        // The row comes from the view holder containing the focused view. If the RecyclerView
        // itself holds focus, the remembered index is used instead.
        val focusedPosition = focusedEpisodePosition()
            ?: if (binding.episodesRecycler.hasFocus()) focusedEpisodeIndex else null
        if (event.action != KeyEvent.ACTION_DOWN || type != "series" || focusedPosition == null) {
            return super.dispatchKeyEvent(event)
        }
        when (event.keyCode) {
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                // At the last row, DPAD_DOWN is consumed without moving (for example index 9 of 10
                // episodes), so focus cannot leave the list downward.
                if (focusedPosition >= episodes.lastIndex) return true
                focusEpisodeAt(focusedPosition + 1)
                return true
            }
            KeyEvent.KEYCODE_DPAD_UP -> {
                if (focusedPosition <= 0) return true
                focusEpisodeAt(focusedPosition - 1)
                return true
            }
            // Left or Right from a row reactivates the sidebar, then lets the framework pick the
            // target.
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> {
                setSideChromeActive(true)
                return super.dispatchKeyEvent(event)
            }
        }
        return super.dispatchKeyEvent(event)
    }

    private fun setupPlayFocusBridge() {
        // For series this repeats the play-button routing in dispatchKeyEvent; for movies it
        // returns false and the framework handles the key.
        binding.playButton.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_DOWN || type != "series") return@setOnKeyListener false
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_DOWN -> { focusEpisodesHeader(); true }
                KeyEvent.KEYCODE_DPAD_LEFT -> { focusActiveSidebarItem(); true }
                KeyEvent.KEYCODE_DPAD_RIGHT -> { binding.favoriteButton.requestFocus(); true }
                else -> false
            }
        }
    }

    private fun setupEpisodesHeaderFocus() {
        binding.episodesTitle.apply {
            isFocusable = true
            isFocusableInTouchMode = false
            // This listener applies the same header rules as dispatchKeyEvent: Up to play, a
            // guarded single step Down into the list, and sideways keys swallowed.
            setOnKeyListener { _, keyCode, event ->
                if (event.action != KeyEvent.ACTION_DOWN || type != "series") return@setOnKeyListener false
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_UP -> { focusPlayButton(); true }
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        if (event.repeatCount > 0 || isEpisodesHeaderGuardActive()) return@setOnKeyListener true
                        if (episodes.isNotEmpty()) focusEpisodeAt(focusedEpisodeIndex.coerceIn(0, episodes.lastIndex))
                        true
                    }
                    KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> true
                    else -> false
                }
            }
            // Gaining focus restarts the DPAD_DOWN guard window; the scale animation marks the
            // header as focused.
            onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
                if (hasFocus) episodesHeaderFocusedAt = SystemClock.uptimeMillis()
                view.animate()
                    .scaleX(if (hasFocus) 1.03f else 1f)
                    .scaleY(if (hasFocus) 1.03f else 1f)
                    .setDuration(200L)
                    .start()
                // Alpha is reset to fully opaque on every focus change, in both directions.
                binding.episodesTitle.alpha = 1f
            }
        }
    }

    private fun focusEpisodesHeader() {
        // Does nothing while the header is hidden, for example after loadEpisodes stopped early on
        // a missing series id.
        if (binding.episodesTitle.visibility != View.VISIBLE) return
        episodeFocusGeneration += 1
        setEpisodeListFocusEnabled(false)
        setPrimaryActionsFocusable(true)
        setSideChromeActive(false)
        // The timestamp is set before focus is requested, so the guard is already running when the
        // posted requestFocus lands.
        episodesHeaderFocusedAt = SystemClock.uptimeMillis()
        binding.episodesTitle.post { binding.episodesTitle.requestFocus() }
    }

    /**
     * The guard lasts 260 ms. For example, if the header is focused at 1000 ms, a Down at 1200 ms
     * is ignored and one at 1300 ms is accepted.
     */
    private fun isEpisodesHeaderGuardActive(): Boolean = SystemClock.uptimeMillis() - episodesHeaderFocusedAt < 260L

    /**
     * Clamps the target to the list and always returns true, so the caller treats the key as
     * handled. For example, position 0 with direction -1 clamps to 0 and nothing moves.
     */
    internal fun moveEpisodeFocus(position: Int, direction: Int): Boolean {
        val nextIndex = (position + direction).coerceIn(0, episodes.lastIndex)
        if (nextIndex == position) return true
        focusEpisodeAt(nextIndex)
        return true
    }

    private fun focusedEpisodePosition(): Int? {
        val focused = currentFocus ?: return null
        // Returns null when nothing has focus, when focus is outside the list, or when the holder
        // has no adapter position.
        return binding.episodesRecycler.findContainingViewHolder(focused)?.bindingAdapterPosition?.takeIf { it != RecyclerView.NO_POSITION }
    }

    private fun focusEpisodeAt(position: Int) {
        // Positions outside episodes are ignored, so callers may pass unchecked indices.
        if (position !in episodes.indices) return
        val generation = ++episodeFocusGeneration
        focusedEpisodeIndex = position
        setSideChromeActive(false)
        // Buttons and sidebar are made unfocusable first, so the framework cannot hand focus back
        // to them while the row is being reached.
        setPrimaryActionsFocusable(enabled = false)
        setEpisodeListFocusEnabled(true)
        // There are two posted steps. The first scrolls once pending layout is done; the second
        // requests focus after that scroll has laid out the row's view. Each step returns early if
        // another focus move has bumped the generation since.
        binding.episodesRecycler.post {
            if (generation != episodeFocusGeneration) return@post
            keepEpisodeComfortablyVisible(position)
            binding.episodesRecycler.post {
                if (generation != episodeFocusGeneration) return@post
                binding.episodesRecycler.findViewHolderForAdapterPosition(position)
                ?.itemView
                ?.requestFocus()
            }
        }
    }

    private fun setPrimaryActionsFocusable(enabled: Boolean) {
        listOf(binding.playButton, binding.favoriteButton, binding.hideButton).forEach { button ->
            if (!enabled) {
                button.clearFocus()
                button.isPressed = false
                button.isSelected = false
                button.isActivated = false
                button.jumpDrawablesToCurrentState()
            }
            button.isFocusable = enabled
            button.isFocusableInTouchMode = false
        }
    }

    private fun setEpisodeListFocusEnabled(enabled: Boolean) {
        // Scrolling is stopped before descendant focusability changes, so a fling cannot keep
        // binding rows under the old setting.
        binding.episodesRecycler.stopScroll()
        binding.episodesRecycler.isFocusable = enabled
        binding.episodesRecycler.isFocusableInTouchMode = false
        binding.episodesRecycler.descendantFocusability = if (enabled) {
            ViewGroup.FOCUS_AFTER_DESCENDANTS
        } else {
            ViewGroup.FOCUS_BLOCK_DESCENDANTS
        }
        val focused = currentFocus
        // A row that still holds focus is cleared explicitly, because blocking descendants alone
        // does not take focus away from it.
        if (!enabled && focused != null && binding.episodesRecycler.findContainingViewHolder(focused) != null) {
            focused.clearFocus()
        }
        // Only currently attached rows are updated; rows bound later depend on the adapter and on
        // the descendant focusability set above.
        for (index in 0 until binding.episodesRecycler.childCount) {
            val child = binding.episodesRecycler.getChildAt(index)
            child.clearFocus()
            child.isFocusable = enabled
            child.isFocusableInTouchMode = false
        }
    }

    internal fun setSideChromeActive(active: Boolean) {
        if (active) {
            // Activating the sidebar bumps the generation and locks the episode list, cancelling
            // any row focus still pending.
            episodeFocusGeneration += 1
            setEpisodeListFocusEnabled(false)
        }
        val sideButtons = listOf(
            binding.sideHomeButton,
            binding.sideMoviesButton,
            binding.sideSeriesButton,
            binding.sideLiveButton,
            binding.sideCategoriesButton,
            binding.sideSettingsButton
        )
        sideButtons.forEach { button ->
            button.clearFocus()
            button.isFocusable = active
            // Unlike the action buttons, sidebar buttons follow the active flag in touch mode as
            // well.
            button.isFocusableInTouchMode = active
        }
        // Only the sidebar item for this item's type is highlighted, and only while the sidebar is
        // active.
        binding.sideMoviesButton.isSelected = active && type != "series"
        binding.sideSeriesButton.isSelected = active && type == "series"
        binding.sideHomeButton.isSelected = false
        binding.sideLiveButton.isSelected = false
        binding.sideCategoriesButton.isSelected = false
        binding.sideSettingsButton.isSelected = false
    }

    private fun focusActiveSidebarItem() {
        setSideChromeActive(true)
        val target = if (type == "series") binding.sideSeriesButton else binding.sideMoviesButton
        // Posted so focus is requested after setSideChromeActive has made the button focusable.
        target.post { target.requestFocus() }
    }

    /**
     * Scrolls only when the target row is not completely visible. Rows reached by moving down are
     * aligned to the bottom edge, and rows reached by moving up are aligned to the top.
     */
    private fun keepEpisodeComfortablyVisible(position: Int) {
        if (position !in episodes.indices) return
        val layoutManager = binding.episodesRecycler.layoutManager as? LinearLayoutManager ?: return
        // If no row is completely visible, the partly visible bounds are used instead.
        val firstFullyVisible = layoutManager.findFirstCompletelyVisibleItemPosition()
            .takeIf { it != RecyclerView.NO_POSITION }
            ?: layoutManager.findFirstVisibleItemPosition()
        val lastFullyVisible = layoutManager.findLastCompletelyVisibleItemPosition()
            .takeIf { it != RecyclerView.NO_POSITION }
            ?: layoutManager.findLastVisibleItemPosition()

        // Only scroll once the target leaves the fully visible range.
        if (position in firstFullyVisible..lastFullyVisible) return

        val viewportHeight = binding.episodesRecycler.height.coerceAtLeast(1)
        // focusEpisodeAt has already set focusedEpisodeIndex to this position, so the height is
        // the target row's. If that row is not bound, half the viewport height is used.
        val itemHeight = binding.episodesRecycler
            .findViewHolderForAdapterPosition(focusedEpisodeIndex)
            ?.itemView
            ?.height
            ?.takeIf { it > 0 }
            ?: (viewportHeight / 2).coerceAtLeast(1)
        // For example, a 600 px list with 150 px rows gives an offset of 450, which puts the row's
        // bottom at the list's bottom. When moving up the offset is 0 and the row sits at the top.
        val bottomAlignedOffset = (viewportHeight - itemHeight).coerceAtLeast(0)
        val scrollingDown = position >= firstFullyVisible
        val offset = if (scrollingDown) bottomAlignedOffset else 0
        layoutManager.scrollToPositionWithOffset(position, offset)
    }

    private fun applyDetailInfo(info: DetailInfo) {
        // Each field takes the first non-blank source in argument order, such as name before
        // originalName; if every source is blank, the value already on screen stays.
        firstNotBlank(info.name, info.originalName)?.let {
            // The title field feeds the player title and favorite item name, but not favoriteKey,
            // which stays at its onCreate value.
            title = it
            binding.title.text = it.withoutTrailingYear()
        }
        firstNotBlank(info.plot, info.description)?.let { binding.desc.text = it }
        firstNotBlank(info.poster, info.cover, info.movieImage)?.let { posterUrl ->
            detailImageUrl = posterUrl
            Glide.with(this).load(posterUrl).centerCrop().into(binding.poster)
        }
        // Backdrop values may be JSON strings, relative paths or arrays, so they go through
        // jsonImageUrl rather than firstNotBlank.
        firstBackdropUrl(info.backdropPath, info.backdrop)?.let { backdropUrl ->
            Glide.with(this).load(backdropUrl).centerCrop().into(binding.backdrop)
        }
        renderExtraInfo(info.rating, info.genre, firstNotBlank(info.releaseDate, info.releaseDateAlt), info.duration, info.country, info.director, firstNotBlank(info.cast, info.actors))
        renderFavoriteState()
    }

    private fun applySeriesInfo(info: SeriesItem) {
        // Unlike applyDetailInfo, this has no fallback name or plot source.
        info.name?.takeIf { it.isNotBlank() }?.let { title = it; binding.title.text = it.withoutTrailingYear() }
        info.plot?.takeIf { it.isNotBlank() }?.let { binding.desc.text = it }
        firstNotBlank(info.poster, info.cover)?.let { posterUrl ->
            detailImageUrl = posterUrl
            Glide.with(this).load(posterUrl).centerCrop().into(binding.poster)
        }
        firstBackdropUrl(info.backdropPath, info.backdrop)?.let { backdropUrl ->
            Glide.with(this).load(backdropUrl).centerCrop().into(binding.backdrop)
        }
        renderExtraInfo(info.rating, info.genre, firstNotBlank(info.releaseDate, info.releaseDateAlt), info.duration, info.country, info.director, firstNotBlank(info.cast, info.actors))
        renderFavoriteState()
    }

    private fun renderExtraInfo(
        rating: String?,
        genre: String?,
        releaseDate: String?,
        duration: String?,
        country: String?,
        director: String?,
        cast: String?
    ) {
        // The rating line is made visible only for a positive numeric rating; otherwise it is left
        // as it was. For example, 7.5 gives "★★★☆☆  7.5/10".
        rating?.toDoubleOrNull()?.takeIf { it > 0.0 }?.let { ratingValue ->
            binding.ratingText.text = "${starsFor(ratingValue)}  ${formatRating(ratingValue)}/10"
            binding.ratingText.visibility = View.VISIBLE
        }
        // The year is the first four characters of the date, so "2019-05-01" becomes "2019".
        val year = releaseDate?.takeIf { it.isNotBlank() }?.take(4)
        // Blank parts are dropped before joining, giving lines such as "2019  •  Drama  •  USA";
        // if every part is blank the line is hidden.
        val meta = listOfNotNull(year, genre?.takeIf { it.isNotBlank() }, duration?.takeIf { it.isNotBlank() }, country?.takeIf { it.isNotBlank() })
            .joinToString("  •  ")
        binding.metaText.visibility = if (meta.isBlank()) View.GONE else View.VISIBLE
        binding.metaText.text = meta
        binding.directorText.visibility = if (director.isNullOrBlank()) View.GONE else View.VISIBLE
        // The text is set even when the view is hidden; a null director then yields "Director:
        // null" in an invisible view.
        binding.directorText.text = "Director: $director"
        binding.castText.visibility = if (cast.isNullOrBlank()) View.GONE else View.VISIBLE
        binding.castText.text = "Cast: $cast"
    }

    private fun firstNotBlank(vararg values: String?): String? = values.firstOrNull { !it.isNullOrBlank() }

    private fun toggleFavorite() {
        val prefs = getSharedPreferences("fennerio_details_favorites", MODE_PRIVATE)
        val key = favoriteKey()
        // The new value is the inverse of the stored flag, not of the isFavorite field, so it
        // follows what is on disk.
        isFavorite = !prefs.getBoolean(key, false)
        prefs.edit().putBoolean(key, isFavorite).apply()
        // Besides the boolean flag, a snapshot of the item is written to a second preferences file
        // under the same key.
        saveFavoriteItem(key, isFavorite)
        renderFavoriteState()
        FigmaStatusToast.show(
            this,
            "Favorites",
            if (isFavorite) "Added to favorites." else "Removed from favorites.",
            FigmaStatusToast.Type.Success
        )
    }

    private fun renderFavoriteState() {
        // Reloads from preferences on every call, so the button mark always reflects the stored
        // flag.
        isFavorite = getSharedPreferences("fennerio_details_favorites", MODE_PRIVATE).getBoolean(favoriteKey(), false)
        binding.favoriteButton.text = if (isFavorite) "✓" else "+"
    }

    /**
     * For example, series id 42 gives "series:42", and a movie with stream id 0 titled "Heat"
     * gives "vod:Heat".
     */
    private fun favoriteKey(): String =
        stableFavoriteKey.takeIf { it.isNotBlank() } ?: if (type == "series") {
            "series:${seriesId.takeIf { it > 0 } ?: title}"
        } else {
            "vod:${streamId.takeIf { it > 0 } ?: title}"
        }

    private fun saveFavoriteItem(key: String, favorite: Boolean) {
        val prefs = getSharedPreferences("fennerio_details_favorite_items", MODE_PRIVATE)
        val gson = Gson()
        val itemsType = object : TypeToken<MutableMap<String, VodItem>>() {}.type
        // A missing or unparsable stored map falls back to an empty one; the next write then
        // replaces whatever was stored.
        val items = runCatching<MutableMap<String, VodItem>> {
            gson.fromJson(prefs.getString("items", null), itemsType)
        }.getOrNull() ?: mutableMapOf()

        if (favorite) {
            // The snapshot uses the current title, poster and displayed plot, and only one of
            // stream_id or series_id, depending on type.
            items[key] = VodItem(
                name = title,
                stream_id = streamId.takeIf { type != "series" && it > 0 },
                series_id = seriesId.takeIf { type == "series" && it > 0 },
                streamImage = detailImageUrl,
                cover = detailImageUrl,
                stream_icon = detailImageUrl,
                container_extension = ext,
                plot = binding.desc.text?.toString()
            )
        } else {
            items.remove(key)
        }
        // The whole map is rewritten as JSON on each toggle; apply() saves asynchronously.
        prefs.edit().putString("items", gson.toJson(items)).apply()
    }

    /**
     * Removes only a parenthesised year from 1900 to 2099 at the very end, so "Heat (1995)"
     * becomes "Heat" and "1995 (Remaster)" is unchanged.
     */
    private fun String.withoutTrailingYear(): String = replace(Regex("""\s*\((19|20)\d{2}\)\s*$"""), "").trim()

    private fun firstBackdropUrl(vararg values: JsonElement?): String? {
        // The first argument yielding a non-blank URL wins.
        for (value in values) {
            val url = jsonImageUrl(value)
            if (!url.isNullOrBlank()) return url
        }
        return null
    }

    // Accepts a URL string, a TMDB-style relative path, or an array of either.
    private fun jsonImageUrl(value: JsonElement?): String? {
        if (value == null || value.isJsonNull) return null
        if (value.isJsonArray) {
            // In an array, the first element that resolves to a non-blank URL is used, checked
            // recursively.
            return value.asJsonArray.mapNotNull { jsonImageUrl(it) }.firstOrNull { it.isNotBlank() }
        }
        if (value.isJsonPrimitive && value.asJsonPrimitive.isString) {
            val url = value.asString.trim()
            if (url.isBlank()) return null
            // Absolute http or https URLs are returned trimmed; other strings, numbers and objects
            // give null.
            if (url.startsWith("http", ignoreCase = true)) return url
            // A path such as "/abc.jpg" becomes a w1280 image URL on the TMDB image host.
            if (url.startsWith("/")) return "https://image.tmdb.org/t/p/w1280$url"
        }
        return null
    }

    private fun starsFor(rating: Double): String {
        // A rating out of 10 is halved and truncated to whole stars: 7.9 gives 3 filled and 2
        // empty, and anything above 10 is capped at 5.
        val filled = (rating / 2.0).toInt().coerceIn(0, 5)
        return "★★★★★".take(filled) + "☆☆☆☆☆".take(5 - filled)
    }

    private fun formatRating(rating: Double): String =
        if (rating % 1.0 == 0.0) rating.toInt().toString() else String.format(Locale.US, "%.1f", rating)

    internal fun playEpisode(episode: Episode) {
        // Episodes without an id cannot be requested, so the user gets an error toast instead.
        val episodeId = episode.id ?: run {
            FigmaStatusToast.show(this, "Playback Error", "Missing episode stream.", FigmaStatusToast.Type.Error)
            return
        }
        val episodeTitle = episode.title ?: title
        // The player later receives this episode's index in the sorted list, letting it move
        // through neighbouring episodes.
        lifecycleScope.launch {
            val url = resolvePlaybackUrl("play_series", episodeId = episodeId, extension = episode.containerExtension)
            if (url == null) FigmaStatusToast.show(this@DetailsActivity, "Playback Error", "Episode URL unavailable.", FigmaStatusToast.Type.Error)
            else openPlayer(url, episodeTitle, "series", episodes.indexOf(episode))
        }
    }

    private suspend fun resolvePlaybackUrl(action: String, streamId: Int? = null, episodeId: Int? = null, extension: String?): String? {
        // Any failure becomes null. DNS failures also get a toast here, before the caller shows
        // its own "unavailable" toast.
        return runCatching {
            ApiResponseParser.playbackUrl(ApiClient.fennerioProxyApi().getPlaybackUrlRaw(
                action = action,
                stream_id = streamId,
                episode_id = episodeId,
                ext = extension.cleanExtension()
            ))
        }.onFailure { error ->
            if (error.isDnsError()) {
                FigmaStatusToast.show(this, "Network Error", "Network/DNS error.", FigmaStatusToast.Type.Error)
            }
        }.getOrNull()
    }

    private fun String?.cleanExtension(): String {
        // The extension is normalised, so " .MKV" becomes "mkv". Anything that is not 2–5
        // lowercase letters or digits, null included, becomes "mp4".
        val value = this?.trim()?.lowercase(Locale.US)?.removePrefix(".").orEmpty()
        return value.takeIf { it.matches(Regex("[a-z0-9]{2,5}")) } ?: "mp4"
    }

    private fun openPlayer(url: String, title: String, contentType: String, episodeIndex: Int = -1) {
        Intent(this, PlayerActivity::class.java).apply {
            putExtra("url", url)
            putExtra("title", title)
            putExtra("content_type", contentType)
            // For series the player gets parallel arrays of ids, titles and extensions, indexed
            // like episodes. A missing id is sent as -1, a missing title as the show title, and a
            // missing extension as "mp4".
            if (contentType == "series" && episodes.isNotEmpty()) {
                // indexOf returns -1 for an episode not in the list, and that is sent as 0.
                putExtra("episode_index", episodeIndex.coerceAtLeast(0))
                putExtra("episode_ids", episodes.map { it.id ?: -1 }.toIntArray())
                putExtra("episode_titles", episodes.map { it.title ?: this@DetailsActivity.title }.toTypedArray())
                putExtra("episode_exts", episodes.map { it.containerExtension ?: "mp4" }.toTypedArray())
            }
            // The image extra is added only when a poster URL is known.
            detailImageUrl?.let { putExtra("image", it) }
        }.also(::startActivity)
    }

    private fun Throwable?.isDnsError(): Boolean {
        // Walks the cause chain until it runs out; a null receiver gives false.
        var current: Throwable? = this
        while (current != null) {
            if (current is UnknownHostException) return true
            current = current.cause
        }
        return false
    }
}

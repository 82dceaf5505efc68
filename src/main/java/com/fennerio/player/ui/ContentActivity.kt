package com.fennerio.player.ui

import android.content.Intent
import android.os.Bundle
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.app.AppCompatActivity
import com.fennerio.player.api.ApiClient
import com.fennerio.player.api.FennerioProxyApi
import com.fennerio.player.databinding.ActivityContentBinding
import com.fennerio.player.models.Category
import com.fennerio.player.models.VodItem
import com.google.gson.Gson

class ContentActivity : AppCompatActivity() {
    private lateinit var binding: ActivityContentBinding
    private val gson = Gson()
    private lateinit var proxyApi: FennerioProxyApi
    private val focusInterpolator = DecelerateInterpolator(1.6f)
    private val heroCache = mutableMapOf<String, String>()
    private val heroCacheIsFallback = mutableMapOf<String, Boolean>()
    private val heroDetailCache = mutableMapOf<String, HeroMetadata>()
    private val heroDetailRequested = mutableSetOf<String>()
    private val favoriteSeriesIds = mutableSetOf<Int>()
    private var activeHeroKey: String? = null
    private var activeHeroImageKey: String? = null
    private var heroLoadToken = 0
    internal var favoriteRefreshToken = 0
    private var currentItems: List<VodItem> = emptyList()
    internal var favoriteAllItems: List<VodItem> = emptyList()
    private var currentCategories: List<Category> = emptyList()
    private var currentHeroItem: VodItem? = null
    private var isSeries: Boolean = false
    private var favoriteMode: Boolean = false
    private var favoriteTab: String = "all"
    private var fullPage: Boolean = false
    private var contentSpacingAdded: Boolean = false

    private var fullCategoryId: String? = null
    private var fullGenreKey: String? = null
    private var fullTitle: String = ""
    private var gridCardWidthPx = 0
    private var gridCardHeightPx = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableImmersiveFullscreen(this)
        binding = ActivityContentBinding.inflate(layoutInflater)
        setContentView(binding.root)

        favoriteMode = intent.getBooleanExtra("favorite_mode", false)
        // Any other value, including a missing extra, is treated as movies.
        isSeries     = intent.getStringExtra("content_type") == "series"
        fullPage = intent.getBooleanExtra("full_page", false)
        fullCategoryId = intent.getStringExtra("category_id")
        fullGenreKey = intent.getStringExtra("genre_key")
        // orEmpty() keeps the title non-null when the extra is missing.
        fullTitle = intent.getStringExtra("genre_title").orEmpty()
        proxyApi = ApiClient.fennerioProxyApi()

        // These setup calls read the flags parsed above, so intent parsing has to come first.
        setupHeader()
        setupSideActions()
        loadPremiumContent()
    }

    private fun setupSideActions() {
        // Focus animations on the search and hero buttons
        listOf(
            binding.searchButton,
            binding.heroPlayButton,
            binding.heroMoreInfoButton
        ).forEach { view ->
            view.setOnFocusChangeListener { v, hasFocus ->
                animateNavIcon(v, hasFocus)
            }
        }

        // Focus listeners for animations on all side buttons
        listOf(
            binding.sideHomeButton,
            binding.sideMoviesButton,
            binding.sideSeriesButton,
            binding.sideLiveButton,
            binding.sideCategoriesButton,
            binding.sideFavoriteButton,
            binding.sideSettingsButton
        ).forEach { button ->
            val label = when (button) {
                binding.sideHomeButton -> binding.sideHomeLabel
                binding.sideMoviesButton -> binding.sideMoviesLabel
                binding.sideSeriesButton -> binding.sideSeriesLabel
                binding.sideLiveButton -> binding.sideLiveLabel
                binding.sideCategoriesButton -> binding.sideCategoriesLabel
                binding.sideFavoriteButton -> binding.sideFavoriteLabel
                else -> binding.sideSettingsLabel
            }
            button.setOnFocusChangeListener { v, hasFocus ->
                animateNavIcon(v, hasFocus)
                // The label's pressed state follows the button's focus, so the label highlights
                // along with its icon.
                label.isPressed = hasFocus
            }
        }

        // Selection logic
        val allButtons = listOf(
            binding.sideHomeButton,
            binding.sideMoviesButton,
            binding.sideSeriesButton,
            binding.sideLiveButton,
            binding.sideCategoriesButton,
            binding.sideFavoriteButton,
            binding.sideSettingsButton
        )
        // All buttons are cleared before the selected one is set, so no earlier selection state
        // carries over.
        allButtons.forEach { btn ->
            btn.isSelected = false
        }
        
        // Favorite mode overrides content_type, so exactly one of Movies, Series or Favorite is
        // marked selected.
        val selFav = favoriteMode
        val selSer = !favoriteMode && isSeries
        val selMov = !favoriteMode && !isSeries
        
        binding.sideMoviesButton.isSelected = selMov
        binding.sideSeriesButton.isSelected = selSer
        binding.sideFavoriteButton.isSelected = selFav
        
        binding.sideHomeLabel.isSelected = false
        binding.sideMoviesLabel.isSelected = selMov
        binding.sideSeriesLabel.isSelected = selSer
        binding.sideLiveLabel.isSelected = false
        binding.sideCategoriesLabel.isSelected = false
        binding.sideFavoriteLabel.isSelected = selFav
        binding.sideSettingsLabel.isSelected = false

        // Navigation logic
        binding.sideHomeButton.setOnClickListener {
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        }

        binding.sideMoviesButton.setOnClickListener {
            startActivity(Intent(this, ContentActivity::class.java).putExtra("content_type", "movies"))
            // This screen is finished only when it is a series or full-page screen; from a plain
            // movies screen, a new movies screen opens on top and this one stays underneath.
            if (isSeries || fullPage) finish()
        }

        binding.sideSeriesButton.setOnClickListener {
            startActivity(Intent(this, ContentActivity::class.java).putExtra("content_type", "series"))
            // This mirrors the Movies button: only a plain series screen stays in the back stack.
            if (!isSeries || fullPage) finish()
        }

        binding.sideLiveButton.setOnClickListener {
            startActivity(SectionLoadingActivity.intent(this, "live"))
        }

        binding.sideCategoriesButton.setOnClickListener {
            // Categories moves focus to the first filter chip instead of opening a screen; if the
            // filter bar has no children, nothing happens.
            binding.filterBar.getChildAt(0)?.requestFocus()
        }

        binding.sideFavoriteButton.setOnClickListener {
            // When favorites are already open, the click does nothing, so the same screen is never
            // stacked twice.
            if (!favoriteMode) {
                startActivity(Intent(this, ContentActivity::class.java).putExtra("favorite_mode", true))
                finish()
            }
        }

        binding.sideSettingsButton.setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }

        binding.searchButton.setOnClickListener {
            // In favorite mode, search is refused with a warning instead of opening the search
            // screen.
            if (favoriteMode) {
                FigmaStatusToast.show(this, "Search", "Open Movies or Series to search.", FigmaStatusToast.Type.Warning)
            } else {
                startActivity(Intent(this, SearchActivity::class.java))
            }
        }

        // Play and More Info both open the same item, and neither does anything until a hero item
        // is set.
        binding.heroPlayButton.setOnClickListener { currentHeroItem?.let { openItem(it) } }
        binding.heroMoreInfoButton.setOnClickListener { currentHeroItem?.let { openItem(it) } }
    }

    private companion object {
        const val TAG = "ContentActivity"
        const val CACHE_VERSION = 12
        /**
         * 6 h × 60 min × 60 s × 1000 ms = 21,600,000 ms.
         */
        const val CACHE_TTL_MS = 6 * 60 * 60 * 1000L
        const val HOME_CATEGORY_ITEMS = 80
        const val MAX_HOME_CATEGORY_FETCHES = 18
        const val MAX_HOME_ITEMS = 1_200
        const val HOME_INITIAL_ITEMS = 1_200
        const val MAX_GENRE_CATEGORY_FETCHES = 8
        const val MAX_FULL_PAGE_ITEMS = 5_000
        const val MAX_FULL_PAGE_CATEGORY_FETCHES = 36
        const val FULL_PAGE_CATEGORY_ITEMS = 180
        const val MAX_CACHE_ITEMS = 7_000
        const val PRELOAD_POSTERS = 18
        const val PRELOAD_HERO_BACKDROPS = 4
        const val HERO_FADE_MS = 520L
        const val HERO_BG_ALPHA = 0.58f
        const val SECTION_LIMIT  = 24
        const val MEDIA_PAGE_LIMIT = 40
    }
}

/*
 * Drives the home screen of a TV-style player: the account panel, two rows of movie and series
 * suggestion cards, and an in-app update flow that runs before any content loads. On create, an
 * update check runs first; only when no newer build is offered, or the user dismisses an optional
 * one, does startHomeContentOnce load the profile and suggestions, at most once per activity.
 * Suggestions come from a per-type JSON cache file or, once it is stale, from the proxy API; they
 * are cleaned, deduplicated, written back, and rendered as focusable cards. The update path
 * downloads an APK, streams it into a PackageInstaller session, and follows the install status
 * through a receiver registered just for that session. While an overlay is visible, key handling
 * routes the remote's keys to it.
 */
package com.fennerio.player.ui

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.fennerio.player.BuildConfig
import com.fennerio.player.R
import com.fennerio.player.api.ApiClient
import com.fennerio.player.api.ApiResponseParser
import com.fennerio.player.databinding.ActivityHomeBinding
import com.fennerio.player.models.UpdateResponse
import com.fennerio.player.models.VodItem
import com.fennerio.player.utils.DeviceUtils
import com.fennerio.player.utils.SessionManager
import com.google.gson.Gson
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * Keeps the update flags, the pending APK file and the install receiver as mutable fields, so
 * every callback below must run on the main thread to see one consistent state.
 */
class HomeActivity : AppCompatActivity() {
    /**
     * Shape of the suggestion cache file: the time it was written, in epoch milliseconds, plus the
     * cleaned item list. Freshness is judged against savedAt, not the file's modified time.
     */
    internal data class CachedHomeContent(
        val savedAt: Long,
        val items: List<VodItem>
    )

    /**
     * Pairs a movie with the image URL resolved for its card, so the card and the details screen
     * show the same picture.
     */
    internal data class MovieSuggestion(
        val item: VodItem,
        val imageUrl: String
    )

    /**
     * Series counterpart of MovieSuggestion; openSeriesSuggestion falls back to streamId when
     * seriesId is null.
     */
    internal data class SeriesSuggestion(
        val item: VodItem,
        val imageUrl: String
    )

    private companion object {
        const val TAG = "HomeActivity"
        /**
         * Number of cards per row; also the minimum count of recent titles needed before the year
         * filter is kept.
         */
        const val HOME_SUGGESTION_VISIBLE_ITEMS = 4
        /**
         * Caps how many categories are fetched on a cache miss, so a miss costs at most 1 + 1 + 18
         * = 20 list requests.
         */
        const val HOME_SUGGESTION_CATEGORY_FETCHES = 18
        const val HOME_SUGGESTION_LIMIT = 120
        /**
         * The shuffle draws from only the 28 newest titles, so older items never reach the row.
         */
        const val HOME_SUGGESTION_ROTATION_POOL = 28
        const val HOME_SUGGESTION_RECENT_YEARS = 4
        /**
         * Part of the cache file name; raising it makes every cache file written earlier
         * unreachable, which forces a refetch.
         */
        const val HOME_SUGGESTION_CACHE_VERSION = 13
        /**
         * 4 days in milliseconds (345,600,000); used both as the cache lifetime and as the length
         * of one rotation interval.
         */
        const val HOME_SUGGESTION_CACHE_TTL_MS = 4L * 24L * 60L * 60L * 1000L
        const val SUGGESTION_CARD_WIDTH_DP = 187
        const val SUGGESTION_CARD_HEIGHT_DP = 106
        const val SUGGESTION_CARD_GAP_DP = 25
        /**
         * Action of the status broadcast that the install session sends back; the receiver filters
         * on this exact string.
         */
        const val ACTION_UPDATE_INSTALL_STATUS = "com.fennerio.player.UPDATE_INSTALL_STATUS"
        const val SHOW_DEBUG_UPDATE_DIALOG = false
    }

    private val gson = Gson()
    internal lateinit var binding: ActivityHomeBinding
    internal lateinit var session: SessionManager
    /**
     * Set from the update response; while true, the No button stays hidden and Back cannot close
     * the update overlay.
     */
    private var pendingForceUpdate = false
    private var pendingUpdateUrl = ""
    /**
     * The APK currently being downloaded or installed, kept so a failed install can be retried
     * without downloading again.
     */
    private var pendingUpdateFile: File? = null
    /**
     * Guards against a second download starting while one is running, for example on a repeated
     * key press.
     */
    private var updateDownloading = false
    /**
     * Non-null only between an install commit and its final status; onDestroy clears it.
     */
    private var updateInstallReceiver: BroadcastReceiver? = null
    /**
     * Latch read by startHomeContentOnce so that profile and suggestions load once, whichever path
     * gets there first.
     */
    private var homeContentStarted = false
    private val updateDownloadClient by lazy {
        DownloadClientProvider()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, so the window is already fullscreen when the layout is
        // first drawn.
        enableImmersiveFullscreen(this)
        binding = ActivityHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        session = SessionManager(this)

        binding.heroBg.setImageResource(R.drawable.figma_account_bg)
        binding.title.text = "FENNERIO+"
        binding.description.text = "Choose your section. Movies and Series open in their own professional pages, Live TV opens receiver mode."
        binding.sectionTitle.text = "Movies Suggestions"
        // The category list and the main grid stay hidden; this screen shows only the two
        // suggestion rows.
        binding.categoryTitle.text = ""
        binding.categoryTitle.visibility = View.GONE
        binding.categoryRecycler.visibility = View.GONE
        binding.recycler.visibility = View.GONE
        binding.emptyText.visibility = View.GONE
        binding.watchBtn.visibility = View.GONE
        binding.profileIcon.visibility = View.VISIBLE
        binding.profileActions.visibility = View.GONE
        binding.macValue.text = DeviceUtils.getDisplayMac(this)
        binding.expiryValue.text = formatExpirationDate(session.expDate)
        renderAccountInformation()
        // Content is deliberately not loaded here; checkForAppUpdate decides whether it starts now
        // or after the update dialog.
        checkForAppUpdate()

        binding.btnMovies.setOnClickListener { openContent("movies") }
        binding.btnSeries.setOnClickListener { openContent("series") }
        binding.btnLive.setOnClickListener {
            startActivity(SectionLoadingActivity.intent(this, "live"))
        }
        binding.refreshButton.setOnClickListener { refreshHome() }
        binding.profileIcon.setOnClickListener { showAccountOverlay() }
        binding.accountOverlay.setOnClickListener { hideAccountOverlay() }
        binding.settingsButton.setOnClickListener { openSettings() }
        binding.turnOffButton.setOnClickListener { showExitOverlay() }
        binding.exitOverlay.setOnClickListener { hideExitOverlay() }
        binding.exitConfirmButton.setOnClickListener { exitApplication() }
        binding.exitCancelButton.setOnClickListener { hideExitOverlay() }
        binding.updateYesButton.setOnClickListener { confirmUpdateDownload() }
        binding.updateNoButton.setOnClickListener { dismissOptionalUpdate() }
        binding.logoutButton.setOnClickListener { logout() }
        binding.settingsMenuItem.setOnClickListener { openSettings() }
        binding.refreshMenuItem.setOnClickListener { refreshHome() }
        binding.logoutMenuItem.setOnClickListener { logout() }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent means getIntent() later returns this intent, not the one
        // that first started the activity.
        setIntent(intent)
        // Only an intent carrying refresh_completed reloads data; any other re-delivery leaves the
        // screen as it is.
        if (intent.getBooleanExtra("refresh_completed", false)) {
            loadPlayerApiProfile()
            loadHomeSuggestions()
            showRefreshStatus()
        }
    }

    private fun checkForAppUpdate() {
        lifecycleScope.launch {
            // Any error in the check, network or parsing, is logged and treated as no update, so a
            // broken check never blocks the home screen.
            val update = runCatching {
                withContext(Dispatchers.IO) { checkUpdateRequest() }
            }.onFailure { error ->
                Log.w(TAG, "Update check failed: ${error.message}", error)
            }.getOrNull()
            // Both the server flag and the version-code comparison must agree; otherwise content
            // starts right away.
            if (update?.hasUpdate == true && isNewerThanCurrent(update)) {
                showUpdateDialog(update)
            } else {
                startHomeContentOnce()
            }
        }
    }

    private fun showUpdateDialog(update: UpdateResponse) {
        // Only an explicit true forces the update; a null flag counts as optional.
        pendingForceUpdate = update.forceUpdate == true
        pendingUpdateUrl = update.apkUrl?.trim().orEmpty()
        // Prefers the version name and falls back to the numeric code; if both are missing the
        // version line stays empty.
        val versionName = update.latestVersionName?.takeIf { it.isNotBlank() }
            ?: update.latestVersionCode?.toString().orEmpty()
        binding.updateVersionText.text = if (versionName.isNotBlank()) "Version $versionName" else ""
        // Blank and whitespace-only lines are dropped; only the first two remaining lines are
        // shown, and the rest are ignored.
        val changelog = update.changelog
            ?.lines()
            ?.map { it.trim() }
            ?.filter { it.isNotBlank() }
            .orEmpty()
        binding.updateChangelogLine1.text = changelog.getOrNull(0).orEmpty()
        binding.updateChangelogLine2.text = changelog.getOrNull(1).orEmpty()
        binding.updateQuestionText.text = "Download The New Version?"
        // Resets all the state a previous download or install may have left on the progress bar
        // and Yes button.
        binding.updateProgressBar.visibility = View.GONE
        binding.updateProgressBar.progress = 0
        binding.updateYesButton.text = "Yes"
        binding.updateYesButton.isEnabled = true
        // Re-binds Yes because downloadUpdate and the install failure path point it at other
        // actions.
        binding.updateYesButton.setOnClickListener { confirmUpdateDownload() }
        binding.updateNoButton.visibility = if (pendingForceUpdate) View.GONE else View.VISIBLE
        binding.updateOverlay.alpha = 1f
        binding.updateOverlay.visibility = View.VISIBLE
        // Posted so focus is requested after the overlay has become visible and been laid out.
        binding.updateYesButton.post { binding.updateYesButton.requestFocus() }
    }

    private fun confirmUpdateDownload() {
        // With no URL there is nothing to download: an optional update closes and content loads,
        // while a forced one keeps the overlay up.
        if (pendingUpdateUrl.isBlank()) {
            FigmaStatusToast.show(this, "Update Error", "Update required, download link not configured.", FigmaStatusToast.Type.Error)
            if (!pendingForceUpdate) dismissOptionalUpdate()
            return
        }
        downloadUpdate(pendingUpdateUrl)
    }

    private fun dismissOptionalUpdate() {
        // A forced update has no way out; home content never starts in that case.
        if (pendingForceUpdate) return
        binding.updateOverlay.visibility = View.GONE
        startHomeContentOnce()
    }

    private fun downloadUpdate(apkUrl: String) {
        // The button is disabled too, but this flag also stops a second start from key handling.
        if (updateDownloading) return
        // The timestamp in the name gives each attempt its own file, so a failed partial file is
        // never reused.
        val target = File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "FlixerPlus-update-${System.currentTimeMillis()}.apk")
        pendingUpdateFile = target
        updateDownloading = true
        binding.updateQuestionText.text = "Downloading update ..."
        binding.updateProgressBar.progress = 0
        binding.updateProgressBar.visibility = View.VISIBLE
        binding.updateYesButton.text = "Downloading"
        binding.updateYesButton.isEnabled = false
        // No is hidden during the download, even for an optional update, and comes back only on
        // failure.
        binding.updateNoButton.visibility = View.GONE

        lifecycleScope.launch {
            val result = runCatching {
                withContext(Dispatchers.IO) { downloadUpdateResult(apkUrl, target) }
            }
            // Cleared before the result is handled, so a Retry tap in the failure branch can start
            // a new download.
            updateDownloading = false
            result.onSuccess { file ->
                pendingUpdateFile = file
                binding.updateQuestionText.text = "Install the update now"
                binding.updateProgressBar.progress = 100
                binding.updateYesButton.text = "Install"
                binding.updateYesButton.isEnabled = true
                // If the automatic install below fails, Install runs it again on the same file.
                binding.updateYesButton.setOnClickListener { installDownloadedUpdate(file) }
                FigmaStatusToast.show(this@HomeActivity, "Update Ready", "Download complete. Install the new version now.", FigmaStatusToast.Type.Success)
                // Installation starts as soon as the download ends, without a second tap.
                installDownloadedUpdate(file)
            }.onFailure { error ->
                Log.w(TAG, "Unable to download update: ${error.message}", error)
                // Dropped so that a later install failure cannot offer a retry on a partial file.
                pendingUpdateFile = null
                binding.updateQuestionText.text = "Download failed. Try again?"
                binding.updateProgressBar.visibility = View.GONE
                binding.updateYesButton.text = "Retry"
                binding.updateYesButton.isEnabled = true
                binding.updateYesButton.setOnClickListener { confirmUpdateDownload() }
                binding.updateNoButton.visibility = if (pendingForceUpdate) View.GONE else View.VISIBLE
                FigmaStatusToast.show(this@HomeActivity, "Update Error", "Download failed. Please try again.", FigmaStatusToast.Type.Error)
            }
        }
    }

    internal suspend fun downloadApkToFile(apkUrl: String, targetFile: File): File {
        // Any earlier file at this path is deleted, so bytes are never appended to an old
        // download.
        targetFile.parentFile?.mkdirs()
        if (targetFile.exists()) targetFile.delete()
        val request = Request.Builder()
            .url(apkUrl)
            .get()
            .build()
        // Blocking OkHttp call; the caller must be off the main thread. use closes the response on
        // every path, including exceptions.
        updateDownloadClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IllegalStateException("Download failed with HTTP ${response.code}")
            val body = response.body ?: throw IllegalStateException("Empty update file")
            // contentLength is -1 when the server sends no length; progress is then never
            // reported, but the download still completes.
            val total = body.contentLength()
            var written = 0L
            var lastProgress = -1
            body.byteStream().use { input ->
                FileOutputStream(targetFile).use { output ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    while (true) {
                        val read = input.read(buffer)
                        if (read == -1) break
                        output.write(buffer, 0, read)
                        written += read
                        if (total > 0) {
                            // Example: total 1,000,000 bytes, written 50,000 gives 5 and is
                            // reported; written 51,000 also gives 5 and is skipped because it
                            // equals lastProgress.
                            val percent = ((written * 100) / total).toInt()
                            // Only new multiples of 5 reach the UI, which caps progress updates at
                            // about 21 main-thread hops; a large read can jump past a multiple.
                            if (percent != lastProgress && percent % 5 == 0) {
                                lastProgress = percent
                                withContext(Dispatchers.Main) {
                                    showDownloadProgress(percent)
                                }
                            }
                        }
                    }
                }
            }
        }
        // A successful HTTP status with a zero-length body still counts as a failed download here.
        if (!targetFile.exists() || targetFile.length() <= 0L) throw IllegalStateException("Downloaded update file is empty")
        return targetFile
    }

    private fun installDownloadedUpdate(file: File) {
        // PackageInstaller sessions need API 21, so older devices get the system installer through
        // a content URI.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            openInstallerFallback(file)
            return
        }
        binding.updateQuestionText.text = "Preparing installer ..."
        binding.updateYesButton.text = "Installing"
        binding.updateYesButton.isEnabled = false
        runCatching {
            // Registered before commit, so the status broadcast cannot arrive while no receiver is
            // listening.
            registerUpdateInstallReceiver()
            val packageInstaller = packageManager.packageInstaller
            val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
            // Ties the session to this app's own package, so the install can only update this app.
            params.setAppPackageName(packageName)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params.setInstallReason(PackageManager.INSTALL_REASON_USER)
            }
            val sessionId = packageInstaller.createSession(params)
            packageInstaller.openSession(sessionId).use { installSession ->
                FileInputStream(file).use { input ->
                    installSession.openWrite("flixer_update", 0L, file.length()).use { output ->
                        input.copyTo(output)
                        installSession.fsync(output)
                    }
                }
                // From Android 12 on, the PendingIntent must be mutable, because the installer
                // adds status extras to it before sending.
                val flags = PendingIntent.FLAG_UPDATE_CURRENT or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PendingIntent.FLAG_MUTABLE
                } else {
                    0
                }
                // The package restriction keeps the broadcast inside this app, to match the
                // unexported receiver.
                val intent = Intent(ACTION_UPDATE_INSTALL_STATUS).setPackage(packageName)
                // Using the session id as request code gives each session a separate
                // PendingIntent, rather than overwriting an older one's extras.
                val pendingIntent = PendingIntent.getBroadcast(this, sessionId, intent, flags)
                installSession.commit(pendingIntent.intentSender)
            }
        }.onFailure { error ->
            Log.w(TAG, "Unable to open update installer: ${error.message}", error)
            binding.updateQuestionText.text = "Install failed. Try again?"
            binding.updateYesButton.text = "Install"
            binding.updateYesButton.isEnabled = true
            FigmaStatusToast.show(this, "Update Error", "Unable to open installer.", FigmaStatusToast.Type.Error)
        }
    }

    private fun registerUpdateInstallReceiver() {
        // Idempotent, so retries through installDownloadedUpdate never stack a second receiver.
        if (updateInstallReceiver != null) return
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: android.content.Context?, intent: Intent?) {
                handleInstallStatus(intent)
            }
        }
        updateInstallReceiver = receiver
        val filter = IntentFilter(ACTION_UPDATE_INSTALL_STATUS)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 on, an export flag is required; NOT_EXPORTED also blocks broadcasts
            // sent by other apps.
            registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED)
        } else {
            @Suppress("DEPRECATION")
            registerReceiver(receiver, filter)
        }
    }

    private fun handleInstallStatus(intent: Intent?) {
        // A missing intent or a missing status extra is treated as a failure rather than ignored.
        val status = intent?.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
            ?: PackageInstaller.STATUS_FAILURE
        when (status) {
            // The platform asks the user to confirm; the receiver stays registered so it still
            // gets the final success or failure.
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                val confirmIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent?.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    intent?.getParcelableExtra(Intent.EXTRA_INTENT)
                }
                if (confirmIntent != null) {
                    // Needed because the confirm intent is started from a receiver callback and
                    // may run outside this task's normal flow.
                    confirmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(confirmIntent)
                } else {
                    binding.updateQuestionText.text = "Install failed. Try again?"
                    binding.updateYesButton.text = "Install"
                    binding.updateYesButton.isEnabled = true
                }
            }
            PackageInstaller.STATUS_SUCCESS -> {
                binding.updateQuestionText.text = "Update installed"
                FigmaStatusToast.show(this, "Update Installed", "Flixer+ has been updated.", FigmaStatusToast.Type.Success)
                // Unregistered only on a final status, never on the pending-user-action step.
                unregisterUpdateInstallReceiver()
            }
            else -> {
                val message = intent?.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE).orEmpty()
                Log.w(TAG, "Update install failed: $message")
                binding.updateQuestionText.text = "Install failed. Try again?"
                binding.updateYesButton.text = "Install"
                binding.updateYesButton.isEnabled = true
                // Points Install back at the same downloaded file; if that file was dropped, the
                // button keeps its previous action.
                pendingUpdateFile?.let { file ->
                    binding.updateYesButton.setOnClickListener { installDownloadedUpdate(file) }
                }
                FigmaStatusToast.show(this, "Update Error", "Install failed. Please try again.", FigmaStatusToast.Type.Error)
                unregisterUpdateInstallReceiver()
            }
        }
    }

    private fun unregisterUpdateInstallReceiver() {
        updateInstallReceiver?.let { receiver ->
            runCatching { unregisterReceiver(receiver) }
        }
        updateInstallReceiver = null
    }

    private fun openInstallerFallback(file: File) {
        // The authority string must match a FileProvider declared in the manifest, or
        // getUriForFile throws before the runCatching below.
        val contentUri = FileProvider.getUriForFile(this, "com.fennerio.player.fileprovider", file)
        runCatching {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(contentUri, "application/vnd.android.package-archive")
                // Grants the installer read access to this single URI; without it, the installer
                // cannot open the file.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            startActivity(intent)
        }.onFailure { error ->
            Log.w(TAG, "Unable to open fallback installer: ${error.message}", error)
            FigmaStatusToast.show(this, "Update Error", "Unable to open installer.", FigmaStatusToast.Type.Error)
        }
    }

    private fun isNewerThanCurrent(update: UpdateResponse): Boolean {
        val currentCode = BuildConfig.VERSION_CODE
        // A missing version code becomes Int.MAX_VALUE, so a response with hasUpdate true and no
        // code always counts as newer.
        val latestCode = update.latestVersionCode ?: Int.MAX_VALUE
        return latestCode > currentCode
    }

    private fun startHomeContentOnce() {
        if (homeContentStarted) return
        homeContentStarted = true
        loadPlayerApiProfile()
        loadHomeSuggestions()
    }

    override fun onDestroy() {
        // Runs before super so the receiver is gone before the activity is torn down.
        unregisterUpdateInstallReceiver()
        super.onDestroy()
    }

    private fun openContent(type: String) {
        startActivity(Intent(this, ContentActivity::class.java).putExtra("content_type", type))
    }

    private fun openSettings() {
        startActivity(Intent(this, SettingsActivity::class.java))
    }

    private fun refreshHome() {
        // The refresh screen runs separately; on finish it returns here through onNewIntent with
        // refresh_completed.
        hideAccountOverlay()
        startActivity(Intent(this, CacheRefreshActivity::class.java))
    }

    private fun clearAppCacheFiles() {
        runCatching {
            // Deletes only the top-level entries of cacheDir and their contents; cacheDir itself
            // stays.
            cacheDir.listFiles()?.forEach { file -> file.deleteRecursively() }
        }.onFailure { error ->
            Log.w(TAG, "Cache clear failed: ${error.message}", error)
        }
    }

    private fun showRefreshStatus() {
        // The title text is static; the panel fades in, stays about 2.3 s, then fades out through
        // hideRefreshStatus.
        binding.refreshStatusTitle.text = "Clearing cache ..."
        binding.refreshStatusOverlay.visibility = View.VISIBLE
        binding.refreshStatusOverlay.alpha = 0f
        // Cancelling first stops a running fade-out from hiding the overlay again in the middle of
        // the fade-in.
        binding.refreshStatusOverlay.animate().cancel()
        binding.refreshStatusOverlay.animate().alpha(1f).setDuration(180).start()
        binding.refreshStatusPanel.translationY = 0f
        binding.refreshStatusPanel.alpha = 0f
        binding.refreshStatusPanel.animate().cancel()
        binding.refreshStatusPanel.animate().alpha(1f).setDuration(180).withEndAction {
            binding.refreshStatusPanel.postDelayed({ hideRefreshStatus() }, 2300)
        }.start()
    }

    private fun hideRefreshStatus() {
        binding.refreshStatusPanel.animate().alpha(0f).setDuration(160).start()
        // Visibility is set to GONE only after the fade ends; until then the overlay still sits on
        // top of the screen.
        binding.refreshStatusOverlay.animate().alpha(0f).setDuration(180).withEndAction {
            binding.refreshStatusOverlay.visibility = View.GONE
        }.start()
    }

    private fun loadHomeSuggestions() {
        // Movies are built before series, in sequence, and neither row is drawn until both lists
        // are ready.
        lifecycleScope.launch {
            val movies = withContext(Dispatchers.IO) { buildMovieSuggestions() }
            val series = withContext(Dispatchers.IO) { buildSeriesSuggestions() }
            renderMovieSuggestions(movies)
            renderSeriesSuggestions(series)
        }
    }

    internal suspend fun loadHomeSuggestionItems(isSeries: Boolean): List<VodItem> {
        val cacheType = if (isSeries) "series" else "vod"
        // A fresh, non-empty cache skips the network completely; an expired or unreadable cache
        // counts as empty.
        val cached = readCachedItems(cacheType)
        if (cached.isNotEmpty()) return cached

        val api = ApiClient.fennerioProxyApi()
        // Page 1 of the general list is tried first; a failure gives an empty list, so the
        // category fallback below still runs.
        val topItems = runCatching {
            val response = if (isSeries) {
                api.getSeries(limit = HOME_SUGGESTION_LIMIT, page = 1)
            } else {
                api.getVod(limit = HOME_SUGGESTION_LIMIT, page = 1)
            }
            ApiResponseParser.vodList(response)
        }.getOrElse { error ->
            Log.w(
                TAG,
                "Home ${cacheType.uppercase(Locale.US)} suggestions fetch failed: ${error.message}",
                error
            )
            emptyList()
        }.let(::cleanSuggestionItems)

        // Each category request fails on its own, so one bad category loses only its items; a
        // failure to list categories loses only this fallback.
        val categoryItems = runCatching {
            val categories = if (isSeries) {
                ApiResponseParser.categoryList(api.getSeriesCategories())
            } else {
                ApiResponseParser.categoryList(api.getVodCategories())
            }
            categories.mapNotNull { it.categoryId }
                .take(HOME_SUGGESTION_CATEGORY_FETCHES)
                .flatMap { categoryId ->
                    runCatching {
                        val response = if (isSeries) {
                            api.getSeries(categoryId = categoryId, limit = HOME_SUGGESTION_LIMIT, page = 1)
                        } else {
                            api.getVod(categoryId = categoryId, limit = HOME_SUGGESTION_LIMIT, page = 1)
                        }
                        ApiResponseParser.vodList(response)
                    }.getOrElse { error ->
                        Log.w(
                            TAG,
                            "Home ${cacheType.uppercase(Locale.US)} category suggestion fetch failed: ${error.message}",
                            error
                        )
                        emptyList()
                    }
                }
        }.getOrElse { error ->
            Log.w(
                TAG,
                "Home ${cacheType.uppercase(Locale.US)} category fallback failed: ${error.message}",
                error
            )
            emptyList()
        }

        // Top items go first, so when two items share a dedup key, the top-list entry is the one
        // kept.
        val loaded = cleanSuggestionItems(topItems + cleanSuggestionItems(categoryItems))
        // An empty result is not cached, so the next launch tries the network again instead of
        // caching nothing for 4 days.
        if (loaded.isNotEmpty()) writeCachedItems(cacheType, loaded)
        return loaded
    }

    private fun cleanSuggestionItems(items: List<VodItem>): List<VodItem> {
        return items
            .filter { !it.name.isNullOrBlank() && firstImageUrl(it.poster, it.cover, it.streamIcon) != null }
            .distinctBy(::normalizedSuggestionKey)
    }

    /**
     * Builds the key used to merge the same title across lists. Example: movie "Night Run (2021)
     * HD FRENCH" loses the year and tags and becomes "movie:night run".
     */
    private fun normalizedSuggestionKey(item: VodItem): String {
        val prefix = if (item.seriesId != null) "series" else "movie"
        val id = item.seriesId ?: item.streamId
        val normalizedName = item.name.orEmpty()
            .lowercase(Locale.US)
            .replace(Regex("\\b(19|20)\\d{2}\\b"), " ")
            .replace(Regex("\\b(4k|uhd|fhd|hd|sd|multi|dubbed|subbed|vf|vostfr|truefrench|french|arabic|english)\\b"), " ")
            .replace(Regex("[^a-z0-9]+"), " ")
            .trim()
        // When the name normalizes to nothing, for example one made only of tags, the id is used
        // instead; a null id gives the text "null".
        return if (normalizedName.isNotBlank()) "$prefix:$normalizedName" else "$prefix:$id"
    }

    private fun readCachedItems(type: String): List<VodItem> {
        val file = homeSuggestionCacheFile(type)
        if (!file.exists()) return emptyList()
        return runCatching {
            // Corrupt or old-shaped JSON throws into runCatching and falls back to an empty list,
            // which triggers a refetch.
            val cached = gson.fromJson<CachedHomeContent>(file.readText(), CachedHomeContentTypeToken().type)
            if (cached.isFreshHomeSuggestionCache()) cached.items else emptyList()
        }.getOrDefault(emptyList())
    }

    private fun writeCachedItems(type: String, items: List<VodItem>) {
        runCatching {
            val file = homeSuggestionCacheFile(type)
            file.parentFile?.mkdirs()
            // The timestamp is taken at write time; a file written now stays fresh for the next 4
            // days.
            file.writeText(gson.toJson(CachedHomeContent(System.currentTimeMillis(), items)))
        }.onFailure { error ->
            Log.w(TAG, "Home ${type.uppercase(Locale.US)} suggestion cache write failed: ${error.message}", error)
        }
    }

    private fun homeSuggestionCacheFile(type: String): File {
        return File(cacheDir, "content_cache/v${HOME_SUGGESTION_CACHE_VERSION}_${type}_home_suggestions.json")
    }

    private fun CachedHomeContent.isFreshHomeSuggestionCache(): Boolean {
        // A savedAt in the future, from a changed clock, gives a negative age and stays fresh
        // until real time passes it.
        return System.currentTimeMillis() - savedAt < HOME_SUGGESTION_CACHE_TTL_MS
    }

    internal fun selectHomeSuggestionItems(items: List<VodItem>, isSeries: Boolean): List<VodItem> {
        val sorted = sortedByRecentlyAdded(items, isSeries)
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        // Keeps items dated from four years back up to next year; items with no known year score 0
        // and are always left out.
        val recentItems = sorted.filter { item ->
            val year = item.sortYear()
            year in (currentYear - HOME_SUGGESTION_RECENT_YEARS)..(currentYear + 1)
        }
        // With fewer than 4 recent titles, the year filter is dropped and the 28 newest titles of
        // any year are used.
        val pool = if (recentItems.size >= HOME_SUGGESTION_VISIBLE_ITEMS) recentItems else sorted
        return pool
            .take(HOME_SUGGESTION_ROTATION_POOL)
            .shuffled(Random(homeSuggestionRotationSeed(isSeries)))
            .take(HOME_SUGGESTION_VISIBLE_ITEMS)
    }

    private fun homeSuggestionRotationSeed(isSeries: Boolean): Int {
        val intervalMs = HOME_SUGGESTION_CACHE_TTL_MS
        // Example: an interval index of 5000 gives 5000 xor 17 = 5017 for movies and 5000 xor 41
        // for series, so the two rows shuffle differently.
        val intervalIndex = System.currentTimeMillis() / intervalMs
        val contentSeed = if (isSeries) 41L else 17L
        return (intervalIndex xor contentSeed).toInt()
    }

    private fun sortedByRecentlyAdded(items: List<VodItem>, isSeries: Boolean): List<VodItem> {
        return items.sortedWith(
            compareByDescending<VodItem> { it.sortYear() }
                .thenByDescending { it.releaseDate.orEmpty() }
                .thenByDescending { it.releaseDateAlt.orEmpty() }
                .thenByDescending { if (isSeries) it.seriesId ?: 0 else it.streamId ?: 0 }
        )
    }

    private fun VodItem.sortYear(): Int {
        // Reads the year from the first four characters, so "2021-05-01" gives 2021; otherwise
        // falls back to the year field, then a 19xx or 20xx number in the name, then 0.
        return releaseDate?.take(4)?.toIntOrNull()
            ?: releaseDateAlt?.take(4)?.toIntOrNull()
            ?: year?.toIntOrNull()
            ?: Regex("\\b(19|20)\\d{2}\\b").find(name.orEmpty())?.value?.toIntOrNull()
            ?: 0
    }

    private fun renderMovieSuggestions(items: List<MovieSuggestion>) {
        renderScrollingSuggestions(
            binding.moviesSuggestionRow,
            binding.moviesSuggestionScroll,
            items.size,
            R.drawable.figma_account_movie_cover,
            MovieImageUrlLookup(items),
            { index -> openMovieSuggestion(items[index].item, items[index].imageUrl) }
        )
    }

    private fun renderScrollingSuggestions(
        row: LinearLayout,
        scrollView: HorizontalScrollView,
        itemCount: Int,
        placeholder: Int,
        imageUrlAt: (Int) -> String,
        onClickAt: (Int) -> Unit
    ) {
        // Clearing the row first keeps a re-render after a refresh from adding a second set of
        // cards.
        row.removeAllViews()
        scrollView.scrollTo(0, 0)
        for (index in 0 until itemCount) {
            val imageView = ImageView(this).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
                setBackgroundResource(R.drawable.flxr_home_suggestion_image_clip)
                // Clipping to the outline of the clip background rounds the image to the card
                // shape.
                clipToOutline = true
                scaleType = ImageView.ScaleType.CENTER_CROP
                setImageResource(placeholder)
            }
            val container = FrameLayout(this).apply {
                layoutParams = LinearLayout.LayoutParams(
                    dp(SUGGESTION_CARD_WIDTH_DP),
                    dp(SUGGESTION_CARD_HEIGHT_DP)
                ).apply {
                    // Only cards after the first get the gap, so the row starts flush with the
                    // scroll view's edge.
                    if (index > 0) marginStart = dp(SUGGESTION_CARD_GAP_DP)
                }
                setBackgroundResource(R.drawable.flxr_home_suggestion_card)
                isClickable = true
                isFocusable = true
                clipChildren = true
                clipToOutline = true
                setPadding(dp(2), dp(2), dp(2), dp(2))
                setOnClickListener { onClickAt(index) }
                setOnFocusChangeListener { focusedView, hasFocus ->
                    if (hasFocus) {
                        // Scrolls until the focused card's left edge sits at the start, so remote
                        // navigation always keeps that card in view.
                        scrollView.smoothScrollTo(focusedView.left, 0)
                    }
                }
                addView(imageView)
            }
            row.addView(container)
            // The placeholder shows at once; Glide replaces it only if the URL loads within its
            // timeout.
            loadSuggestionImage(imageView, imageUrlAt(index), placeholder)
        }
    }

    private fun openMovieSuggestion(item: VodItem, imageUrl: String) {
        // A movie without a stream id cannot be played, so the tap does nothing.
        val streamId = item.streamId ?: return
        startActivity(
            Intent(this, DetailsActivity::class.java)
                .putExtra("type", "movie")
                .putExtra("stream_id", streamId)
                .putExtra("ext", item.ext.cleanExtension())
                .putExtra("title", item.name ?: "FENNERIO+")
                .putExtra("plot", item.plot ?: "")
                .putExtra("image", imageUrl)
        )
    }

    private fun String?.cleanExtension(): String {
        // Example: " .MKV" becomes "mkv"; null, blank or odd values such as "m.kv" become "mp4".
        val value = this?.trim()?.lowercase(Locale.US)?.removePrefix(".").orEmpty()
        return if (value.matches(Regex("[a-z0-9]{2,5}"))) value else "mp4"
    }

    private fun renderSeriesSuggestions(items: List<SeriesSuggestion>) {
        renderScrollingSuggestions(
            binding.seriesSuggestionRow,
            binding.seriesSuggestionScroll,
            items.size,
            R.drawable.figma_account_series_cover,
            SeriesImageUrlLookup(items),
            { index -> openSeriesSuggestion(items[index].item, items[index].imageUrl) }
        )
    }

    private fun openSeriesSuggestion(item: VodItem, imageUrl: String) {
        // Falls back to streamId for items that carry no series id; a tap does nothing only when
        // both are null.
        val seriesId = item.seriesId ?: item.streamId ?: return
        startActivity(
            Intent(this, DetailsActivity::class.java)
                .putExtra("type", "series")
                .putExtra("series_id", seriesId)
                .putExtra("title", item.name ?: "FENNERIO+")
                .putExtra("plot", item.plot ?: "")
                .putExtra("image", imageUrl)
        )
    }

    private fun firstNotBlank(vararg values: String?): String? {
        // Returns the trimmed first value that is not blank, or null when all are blank.
        return values.firstOrNull { !it.isNullOrBlank() }?.trim()
    }

    internal fun firstImageUrl(vararg values: String?): String? {
        // Tries poster, cover and icon in the order given and returns the first one that passes
        // cleanImageUrl.
        return values.firstNotNullOfOrNull { cleanImageUrl(it) }
    }

    private fun cleanImageUrl(value: String?): String? {
        val url = value?.trim().orEmpty()
        if (url.isBlank()) return null
        val normalized = url.lowercase(Locale.US)
        // Filters out placeholder text that some sources send in place of a real URL, in any
        // letter case.
        if (normalized == "undefined" || normalized == "n/a" || normalized == "null") return null
        // Only absolute http or https URLs pass; relative paths and other schemes give null.
        return url.takeIf { it.startsWith("http://", true) || it.startsWith("https://", true) }
    }

    private fun loadSuggestionImage(imageView: ImageView, imageUrl: String, placeholder: Int) {
        Glide.with(imageView)
            .load(imageUrl)
            .apply(
                RequestOptions()
                    .centerCrop()
                    .timeout(3500)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .placeholder(placeholder)
                    .error(placeholder)
            )
            .thumbnail(0.25f)
            .into(imageView)
    }

    internal fun formatExpirationDate(expDate: Long): String {
        // Zero or negative means no expiry is known, and the placeholder "--" is shown.
        if (expDate <= 0) return "--"
        // Values below 10 billion are read as epoch seconds; for example 1,700,000,000 is scaled
        // to milliseconds, while a millisecond value passes through as it is.
        val millis = if (expDate < 10_000_000_000L) expDate * 1000 else expDate
        return SimpleDateFormat("dd - MM - yyyy", Locale.US).format(Date(millis))
    }

    private fun loadPlayerApiProfile() {
        val baseUrl = session.baseUrl
        val username = session.username
        val password = session.password
        // Without full credentials no request is made, and the profile part of the screen keeps
        // its current values.
        if (baseUrl.isBlank() || username.isBlank() || password.isBlank()) return
        lifecycleScope.launch { loadPlayerApiProfile(baseUrl, username, password) }
    }

    internal fun renderAccountInformation() {
        val mac = DeviceUtils.getDisplayMac(this)
        val expiration = formatExpirationDate(session.expDate)
        val activeCode = session.username.ifBlank { "XXXXXXXXXXXX" }
        // ANDROID_ID is upper-cased; when it is null or blank, the MAC address shown above is used
        // as the device id.
        val deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            ?.uppercase(Locale.US)
            ?.takeIf { it.isNotBlank() }
            ?: mac
        binding.macValue.text = mac
        binding.expiryValue.text = expiration
        binding.accountActiveCode.text = "Active Code : $activeCode"
        binding.accountExpiration.text = "Expiration Date : $expiration"
        binding.accountMac.text = "MAC Address : $mac"
        binding.accountDeviceId.text = "Device ID : $deviceId"
    }

    private fun showAccountOverlay() {
        renderAccountInformation()
        binding.accountOverlay.alpha = 0f
        binding.accountOverlay.visibility = View.VISIBLE
        // Focus moves into the overlay so that key events reach it and not the cards behind it.
        binding.accountOverlay.requestFocus()
        binding.accountOverlay.animate().alpha(1f).setDuration(140).start()
    }

    private fun hideAccountOverlay() {
        binding.accountOverlay.animate()
            .alpha(0f)
            .setDuration(120)
            .withEndAction {
                binding.accountOverlay.visibility = View.GONE
                // Focus goes back to the profile icon after the fade, so the remote is not left
                // without a focused view.
                binding.profileIcon.requestFocus()
            }
            .start()
    }

    private fun showExitOverlay() {
        binding.exitOverlay.alpha = 0f
        binding.exitOverlay.visibility = View.VISIBLE
        // Cancel gets focus by default, so pressing OK at once does not close the app.
        binding.exitCancelButton.post { binding.exitCancelButton.requestFocus() }
        binding.exitOverlay.animate().alpha(1f).setDuration(140).start()
    }

    private fun hideExitOverlay() {
        binding.exitOverlay.animate()
            .alpha(0f)
            .setDuration(120)
            .withEndAction {
                binding.exitOverlay.visibility = View.GONE
                binding.turnOffButton.requestFocus()
            }
            .start()
    }

    private fun exitApplication() {
        // Finishes this activity and every activity below it in the task.
        finishAffinity()
    }

    @Suppress("DEPRECATION")
    override fun dispatchKeyEvent(event: android.view.KeyEvent): Boolean {
        // The update overlay is checked first, so it takes priority over the exit and account
        // overlays; only key-down events are captured.
        if (binding.updateOverlay.visibility == View.VISIBLE && event.action == android.view.KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                android.view.KeyEvent.KEYCODE_DPAD_LEFT -> binding.updateYesButton.requestFocus()
                android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> if (binding.updateNoButton.visibility == View.VISIBLE) {
                    binding.updateNoButton.requestFocus()
                }
                android.view.KeyEvent.KEYCODE_BACK,
                android.view.KeyEvent.KEYCODE_ESCAPE -> if (!pendingForceUpdate) dismissOptionalUpdate()
                android.view.KeyEvent.KEYCODE_ENTER,
                android.view.KeyEvent.KEYCODE_DPAD_CENTER -> return super.dispatchKeyEvent(event)
            }
            return true
        }
        if (binding.exitOverlay.visibility == View.VISIBLE && event.action == android.view.KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                android.view.KeyEvent.KEYCODE_DPAD_LEFT -> binding.exitConfirmButton.requestFocus()
                android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> binding.exitCancelButton.requestFocus()
                android.view.KeyEvent.KEYCODE_BACK,
                android.view.KeyEvent.KEYCODE_ESCAPE -> hideExitOverlay()
                android.view.KeyEvent.KEYCODE_ENTER,
                android.view.KeyEvent.KEYCODE_DPAD_CENTER -> return super.dispatchKeyEvent(event)
            }
            return true
        }
        if (binding.accountOverlay.visibility == View.VISIBLE && event.action == android.view.KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                android.view.KeyEvent.KEYCODE_BACK,
                android.view.KeyEvent.KEYCODE_ESCAPE,
                android.view.KeyEvent.KEYCODE_DPAD_CENTER,
                android.view.KeyEvent.KEYCODE_ENTER -> hideAccountOverlay()
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    private fun showProfileActions() {
        // Focus moves to the refresh item only when the menu was hidden, so a second call keeps
        // the current focus.
        if (binding.profileActions.visibility != View.VISIBLE) {
            binding.profileActions.visibility = View.VISIBLE
            binding.refreshMenuItem.requestFocus()
        }
    }

    private fun logout() {
        session.logout()
        startActivity(
            Intent(this, ActivationActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
    }

    /**
     * Converts dp to pixels and truncates; for example 187 dp at density 2.0 gives 374 px.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}

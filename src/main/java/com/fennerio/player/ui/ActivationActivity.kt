/*
 * Activates the device by sending its MAC address to an activation server. On an "active" reply
 * that carries credentials, it saves them to the session and opens the home screen. The MAC is
 * chosen once in onCreate and reused on every press. activate disables the button, runs the
 * request in the lifecycle scope and passes the reply to handleActivationResponse; any exception
 * is shown as a network status instead. Every outcome goes through showActivationStatus, which
 * fades in an overlay and schedules its own dismissal. Only a successful activation passes a
 * dismissal callback, and that callback navigates away.
 */
package com.fennerio.player.ui

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.fennerio.player.R
import com.fennerio.player.api.ApiClient
import com.fennerio.player.databinding.ActivityActivationBinding
import com.fennerio.player.models.ActivationResponse
import com.fennerio.player.utils.DeviceUtils
import com.fennerio.player.utils.SessionManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ActivationActivity : AppCompatActivity() {

    private companion object {
        /**
         * Used only as the fallback content server saved to the session when the reply has no
         * server.base_url; activation requests use activationBaseUrl instead.
         */
        const val DEFAULT_SERVER_URL = "http://activation.example"
    }

    /**
     * Each status has an icon drawable plus a size and left/top margins in raw pixels, which
     * showActivationStatus applies as FrameLayout params; EXPIRED and ERROR share an icon but
     * differ in size and position.
     */
    private enum class ActivationStatusType(
        val iconRes: Int,
        val iconSizePx: Int,
        val iconStartPx: Int,
        val iconTopPx: Int,
    ) {
        ACTIVATED(
            iconRes = R.drawable.ic_status_activated,
            iconSizePx = 26,
            iconStartPx = 42,
            iconTopPx = 40,
        ),
        NOT_ACTIVATED(
            iconRes = R.drawable.ic_status_warning,
            iconSizePx = 40,
            iconStartPx = 35,
            iconTopPx = 36,
        ),
        EXPIRED(
            iconRes = R.drawable.ic_status_error,
            iconSizePx = 26,
            iconStartPx = 42,
            iconTopPx = 40,
        ),
        ERROR(
            iconRes = R.drawable.ic_status_error,
            iconSizePx = 40,
            iconStartPx = 35,
            iconTopPx = 36,
        ),
        NETWORK(
            iconRes = R.drawable.ic_status_warning,
            iconSizePx = 23,
            iconStartPx = 41,
            iconTopPx = 42,
        ),
    }

    /**
     * Passed to ApiClient.activationApi on every press, so a new client is built per activation
     * attempt.
     */
    private val activationBaseUrl: String = "https://activation.example/flixer_api/"

    private lateinit var binding: ActivityActivationBinding
    /**
     * Holds the pending auto-dismiss timer so a newer status can cancel it; otherwise the older
     * timer would hide the newer panel early and could run the older callback.
     */
    private var statusJob: Job? = null
    /**
     * Assigned in onCreate before the click listener is attached, so activateMac never reads it
     * uninitialized.
     */
    private lateinit var deviceMac: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableImmersiveFullscreen(this)

        binding = ActivityActivationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        deviceMac = detectedActivationMac()
        // The field only displays the MAC; activateMac sends deviceMac itself, so editing the text
        // does not change what is sent.
        binding.codeInput.setText(deviceMac)

        binding.loginHeadline.text = styledHeadline()
        binding.loginButton.setOnClickListener { activateMac() }
    }

    // ── Activation (MAC-based) ─────────────────────────────────────────────────

    private fun activateMac() {
        activate {
            val api = ApiClient.activationApi(activationBaseUrl)
            api.activateMac(deviceMac)
        }
    }

    // Prefers the eth0 MAC and falls back to the display MAC when it is unknown.
    private fun detectedActivationMac(): String {
        val macAddress = DeviceUtils.getEth0Mac().takeUnless { it == "UNKNOWN" }
        return macAddress ?: DeviceUtils.getDisplayMac(this)
    }

    // ── Shared ────────────────────────────────────────────────────────────────

    private fun activate(request: suspend () -> ActivationResponse) {
        // Keeps a second request from starting while this one runs; the finally block re-enables
        // the button whatever the outcome.
        binding.loginButton.isEnabled = false
        binding.loginButton.text = "Loading..."

        lifecycleScope.launch {
            try {
                handleActivationResponse(request())
            } catch (e: Exception) {
                showActivationStatus(
                    ActivationStatusType.NETWORK,
                    "Network Error",
                    "Unable to contact activation server.",
                )
            } finally {
                // This runs once handleActivationResponse returns, so the button is usable again
                // while the status overlay is still visible.
                binding.loginButton.isEnabled = true
                binding.loginButton.text = "Get Started"
            }
        }
    }

    private fun styledHeadline(): SpannableString {
        val text = "Open it, Enjoy it."
        return SpannableString(text).also { styled ->
            val highlight = ForegroundColorSpan(0xFFFF00FF.toInt())
            // For "Open it, Enjoy it." indexOf gives 5 and lastIndexOf gives 15, so the spans
            // cover 5–7 and 15–17, one for each "it".
            val start = text.indexOf("it")
            val end = text.lastIndexOf("it")

            if (start >= 0) {
                styled.setSpan(
                    highlight,
                    start,
                    start + 2,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
            }
            // If the text held only one "it", start would equal end and a second span would only
            // repeat the first.
            if (end > start) {
                // A separate span object is needed because setting an already-attached span again
                // moves it instead of adding a second one.
                styled.setSpan(
                    ForegroundColorSpan(0xFFFF00FF.toInt()),
                    end,
                    end + 2,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
            }
        }
    }

    private fun handleActivationResponse(res: ActivationResponse) {
        // The status is compared case-insensitively; a null status falls through to the else
        // branch.
        when (res.status.orEmpty().lowercase()) {
            "active" -> {
                // Top-level fields take priority over the nested user object, and each field is
                // resolved on its own, so the username and password can come from different
                // places.
                val username = res.username ?: res.user?.username
                val password = res.password ?: res.user?.password

                if (username.isNullOrBlank() || password.isNullOrBlank()) {
                    showActivationStatus(
                        ActivationStatusType.ERROR,
                        "Activation Failed",
                        "Activation response is missing credentials.",
                    )
                    return
                }

                // The session is saved before the success panel appears, so it already exists when
                // HomeActivity starts.
                SessionManager(this).save(
                    res.server?.base_url ?: DEFAULT_SERVER_URL,
                    username,
                    password,
                    null,
                    res.user?.exp_date,
                )
                // The 2000 ms delay replaces the default 3000 ms. The callback runs only after the
                // overlay has faded out, and finish removes this screen from the back stack.
                showActivationStatus(
                    ActivationStatusType.ACTIVATED,
                    "Activated",
                    "Your device has been activated successfully.",
                    autoDismissMs = 2000L,
                ) {
                    startActivity(Intent(this, HomeActivity::class.java))
                    finish()
                }
            }
            "expired" -> showActivationStatus(
                ActivationStatusType.EXPIRED,
                "Expired",
                "Your subscription has expired.",
            )
            "pending" -> showActivationStatus(
                ActivationStatusType.NOT_ACTIVATED,
                "Pending Activation",
                "Your activation is pending.",
            )
            "blocked" -> showActivationStatus(
                ActivationStatusType.ERROR,
                "Blocked",
                "This device has been blocked.",
            )
            "error" -> {
                // An exact "invalid_pass" is replaced by a fixed message; otherwise message is
                // used, then msg, then a generic text.
                val message = if (res.message == "invalid_pass") {
                    "Activation failed. Please contact support."
                } else {
                    res.message ?: res.msg ?: "Activation failed. Please try again."
                }
                showActivationStatus(
                    ActivationStatusType.ERROR,
                    "Activation Failed",
                    message,
                )
            }
            "invalid" -> {
                showActivationStatus(
                    ActivationStatusType.NOT_ACTIVATED,
                    "Not Activated",
                    "This device is not registered.",
                )
            }
            else -> showActivationStatus(
                ActivationStatusType.ERROR,
                "Activation Failed",
                res.message ?: res.msg ?: "Activation unavailable.",
            )
        }
    }

    private fun showActivationStatus(
        type: ActivationStatusType,
        title: String,
        message: String,
        autoDismissMs: Long = 3000L,
        onDismiss: (() -> Unit)? = null,
    ) {
        // Cancelling the old timer keeps an earlier status from hiding this one or running its
        // callback.
        statusJob?.cancel()
        binding.activationStatusTitle.text = title
        binding.activationStatusMessage.text = message
        binding.activationStatusIcon.setImageResource(type.iconRes)
        // New params are built on every call, replacing those from the layout, with margins taken
        // from the status type in pixels.
        binding.activationStatusIcon.layoutParams = FrameLayout.LayoutParams(
            type.iconSizePx,
            type.iconSizePx,
        ).apply {
            leftMargin = type.iconStartPx
            topMargin = type.iconTopPx
        }

        binding.activationStatusOverlay.apply {
            visibility = View.VISIBLE
            // Alpha is reset so a re-shown overlay always fades in from transparent. Cancelling a
            // fade-out that is still running also skips its end action, so the overlay is not set
            // to GONE and the old callback does not run.
            alpha = 0f
            animate().cancel()
            animate().alpha(1f).setDuration(180L).start()
        }

        binding.activationStatusPanel.apply {
            translationY = 0f
            alpha = 0f
            animate().cancel()
            animate().alpha(1f).setDuration(180L).start()
        }

        // Launched in lifecycleScope, so the timer is cancelled if the activity is destroyed
        // first.
        statusJob = lifecycleScope.launch {
            delay(autoDismissMs)
            hideActivationStatus(onDismiss)
        }
    }

    private fun hideActivationStatus(onHidden: (() -> Unit)? = null) {
        // The panel fades in 160 ms and the overlay in 180 ms. Only the overlay's end action hides
        // it and calls onHidden, so the callback runs after both fades finish.
        binding.activationStatusPanel.animate()
            .alpha(0f)
            .setDuration(160L)
            .start()

        binding.activationStatusOverlay.animate()
            .alpha(0f)
            .setDuration(180L)
            .withEndAction {
                // GONE takes the overlay out of layout and stops it from drawing once it is fully
                // transparent.
                binding.activationStatusOverlay.visibility = View.GONE
                onHidden?.invoke()
            }
            .start()
    }
}

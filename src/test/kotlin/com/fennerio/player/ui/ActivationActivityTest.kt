package com.fennerio.player.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fennerio.player.*
import com.fennerio.player.models.ActivationResponse
import com.fennerio.player.utils.DeviceUtils
import com.fennerio.player.utils.SessionManager
import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URL
import java.net.URLEncoder
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Activation only ever refuses here: no test hands the screen an "active" answer. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class ActivationActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun ActivationActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Runs [block] with the activation host pointed at [url], then at the stand-in again. */
    private fun via(url: String, block: () -> Unit) {
        val stub = Stub.url
        System.setProperty("fennerio.stub.url", url)
        try { block() } finally { System.setProperty("fennerio.stub.url", stub) }
    }

    /** Clicks Get Started: the button waits disabled while the request runs, and is enabled again after. */
    private fun ActivationActivity.getStarted() {
        val button = findViewById<TextView>(R.id.loginButton)
        button.performClick()
        assertFalse(button.isEnabled)
        assertEquals("Loading...", button.text.toString())
        waitFor { button.isEnabled }
        assertEquals("Get Started", button.text.toString())
        assertEquals(View.VISIBLE, findViewById<View>(R.id.activationStatusOverlay).visibility)
        assertFalse(SessionManager(app).isLoggedIn())
        assertNull(nextStarted(this))
    }

    @Test fun macIsShownPostedAndTheRefusalShown() {
        val posted = mutableListOf<String>()
        val recorder = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex -> // hands the request on to the stand-in, keeping its form
                val form = ex.requestBody.readBytes().also { posted += String(it) }
                val c = URL(Stub.url + ex.requestURI).openConnection() as HttpURLConnection
                c.requestMethod = "POST"; c.doOutput = true; c.outputStream.use { it.write(form) }
                val answer = c.inputStream.readBytes()
                ex.sendResponseHeaders(c.responseCode, answer.size.toLong()); ex.responseBody.use { it.write(answer) }
            }
            start()
        }
        try {
            via("http://127.0.0.1:${recorder.address.port}") {
                val a = start(ActivationActivity::class.java).get()
                val mac = DeviceUtils.getDisplayMac(app)
                assertEquals(mac, a.text(R.id.codeInput))
                a.getStarted()
                assertEquals(listOf("mac=${URLEncoder.encode(mac, "UTF-8")}&pass=ACTIVATION_PASS_PLACEHOLDER"), posted)
                assertEquals("Not Activated", a.text(R.id.activationStatusTitle))
                assertEquals("This device is not registered.", a.text(R.id.activationStatusMessage))
                waitFor { a.findViewById<View>(R.id.activationStatusPanel).alpha == 1f }
                savePng(a, "ActivationActivity")
            }
        } finally {
            recorder.stop(0)
        }
    }

    @Test fun unreachableServerShowsTheNetworkError() {
        val closed = ServerSocket(0).use { it.localPort }
        via("http://127.0.0.1:$closed") {
            val a = start(ActivationActivity::class.java).get()
            a.getStarted()
            assertEquals("Network Error", a.text(R.id.activationStatusTitle))
            assertEquals("Unable to contact activation server.", a.text(R.id.activationStatusMessage))
        }
    }

    @Test fun eachRefusingStatusShowsItsPanel() {
        val a = start(ActivationActivity::class.java).get()
        val handle = ActivationActivity::class.java.getDeclaredMethod("handleActivationResponse", ActivationResponse::class.java)
            .apply { isAccessible = true }
        val error = R.drawable.ic_status_error
        val warning = R.drawable.ic_status_warning
        listOf(
            ActivationResponse(status = "EXPIRED") to listOf("Expired", "Your subscription has expired.", error),
            ActivationResponse(status = "pending") to listOf("Pending Activation", "Your activation is pending.", warning),
            ActivationResponse(status = "blocked") to listOf("Blocked", "This device has been blocked.", error),
            ActivationResponse(status = "error", message = "invalid_pass") to listOf("Activation Failed", "Activation failed. Please contact support.", error),
            ActivationResponse(status = "error", msg = "Server busy") to listOf("Activation Failed", "Server busy", error),
            ActivationResponse(status = "invalid", message = "not shown") to listOf("Not Activated", "This device is not registered.", warning),
            ActivationResponse() to listOf("Activation Failed", "Activation unavailable.", error),
        ).forEach { (answer, shown) ->
            handle.invoke(a, answer)
            assertEquals(shown.take(2), listOf(a.text(R.id.activationStatusTitle), a.text(R.id.activationStatusMessage)))
            val icon = a.findViewById<ImageView>(R.id.activationStatusIcon).drawable.constantState
            assertSame(answer.toString(), app.getDrawable(shown[2] as Int)!!.constantState, icon)
        }
        assertFalse(SessionManager(app).isLoggedIn())
        assertNull(nextStarted(a))
    }
}

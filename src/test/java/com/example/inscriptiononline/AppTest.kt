/*
 * Gives every app test the same host: a Compose rule with no activity of its own, a MockWebServer
 * whose dispatcher looks up each response by request path in the answers map, and a database
 * singleton reset before each test. setUpHost publishes the server's URL in the ceni.base.url
 * system property, so it has to run before the app or a view model reads that property. Subclasses
 * add entries to answers before the app makes the matching call. The waiting helpers either poll
 * the Compose tree (launchApp, waitForText) or pump the main looper (idleUntil) for results that
 * never reach the screen.
 */
package com.example.inscriptiononline

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.inscriptiononline.data.local.AppDatabase
import com.example.inscriptiononline.host.AndroidKeyStoreStandIn
import com.example.inscriptiononline.host.ShadowPdfDocument
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * What every test shares: the host's parts (key store, PDF renderer), a fresh database per test,
 * the commission's server as a MockWebServer answering by path, and ways to wait for the app.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowPdfDocument::class])
abstract class AppTest {
    /**
     * createEmptyComposeRule starts no activity; launchApp supplies one, and node lookups and
     * waitUntil then work on whatever content that activity sets.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    val server = MockWebServer()
    /**
     * Keyed by path without its leading slash, e.g. a request to /cons_elect looks up
     * "cons_elect"; replacing an entry mid-test makes later requests get the new lambda.
     */
    val answers = mutableMapOf<String, (RecordedRequest) -> MockResponse>()

    @Before
    fun setUpHost() {
        AndroidKeyStoreStandIn.install()
        // Clears the private INSTANCE field by reflection so AppDatabase.getDatabase builds a new
        // database in this test instead of returning the previous test's; this depends on that
        // field keeping its name.
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        server.dispatcher = object : Dispatcher() {
            // A path with no entry in answers gets a 404, so a missing answer shows up as an HTTP
            // error in the app.
            override fun dispatch(request: RecordedRequest) =
                answers[request.requestUrl!!.encodedPath.removePrefix("/")]?.invoke(request) ?: MockResponse().setResponseCode(404)
        }
        server.start()
        // server.url needs the port chosen by start(), so this line must come after it.
        System.setProperty("ceni.base.url", server.url("/").toString())
        // Every test answers ping with success; PreInscriptionTest expects ping as the first
        // request of each submission.
        answers["ping"] = { json("""{"success":true}""") }
    }

    @After
    fun tearDownHost() {
        server.shutdown()
        // Cleared so this test's port is not picked up by the next test.
        System.clearProperty("ceni.base.url")
    }

    fun json(body: String, code: Int = 200) = MockResponse().setResponseCode(code).setBody(body)

    /** Launches the app and lets the splash import finish. */
    fun launchApp(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also {
        // The landing button's text is the sign that the splash import has finished and the app
        // can be driven.
        compose.waitUntil(60_000) { compose.onAllNodes(hasText("ACCEDER AUX ÉLECTIONS")).fetchSemanticsNodes().isNotEmpty() }
    }

    /** The host's part: tells the app's network callbacks (WorkManager's constraint) that the network is up. */
    fun reportNetworkConnected() {
        val connectivity = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)!!
        val network = connectivity.activeNetwork!!
        // Copies the network's current capabilities and adds internet, validated and
        // not-VCN-managed to the copy.
        val capabilities = NetworkCapabilities(connectivity.getNetworkCapabilities(network)).also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED)
        }
        // Robolectric's shadow lists every registered callback; each one is told in turn that the
        // network is available, has those capabilities and is not blocked.
        shadowOf(connectivity).networkCallbacks.forEach {
            it.onAvailable(network)
            it.onCapabilitiesChanged(network, capabilities)
            it.onBlockedStatusChanged(network, false)
        }
    }

    /**
     * With substring = true a node whose text only contains text also matches.
     */
    fun waitForText(text: String, timeout: Long = 30_000, substring: Boolean = false) =
        compose.waitUntil(timeout) { compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    /** The pre-registrations kept on the phone. */
    fun pending() = runBlocking {
        // Reads from the same database singleton the app uses, so it sees what the app has stored
        // or deleted.
        AppDatabase.getDatabase(ApplicationProvider.getApplicationContext()).electeurDao().getAllElecteursStatic()
    }

    /**
     * Tries every start i from 0 to size - part.size and compares each byte, e.g. a 10-byte array
     * and a 3-byte part try starts 0 to 7; a part longer than the array gives an empty range and
     * false.
     */
    fun ByteArray.contains(part: ByteArray) = (0..size - part.size).any { i -> part.indices.all { this[i + it] == part[it] } }

    /** Runs the main looper until the condition holds (work on other threads goes on meanwhile). */
    fun idleUntil(timeoutMillis: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Main-thread tasks queued by the app, such as state updates and toasts, run only when
            // the looper is idled here.
            shadowOf(Looper.getMainLooper()).idle()
            // The short sleep gives background threads time between checks; once the deadline
            // passes, check fails the test with "timed out".
            Thread.sleep(10)
        }
    }
}

/*
 * Checks RetrofitBuilder's three outcomes against a local StubServer. A success code parses the
 * data on the main thread, an error code reaches onError with the server's code, and a connection
 * failure reaches onFailure. setUp points the graffiti.server property at the stub before any
 * builder is made. Each test sets a call, registers its callbacks and calls execute. It then polls
 * the main looper until a callback has stored a result.
 */
package com.cyriro.graffiti.module

import android.app.Application
import android.os.Looper
import com.cyriro.graffiti.model.Post
import com.cyriro.graffiti.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.InetAddress
import java.net.ServerSocket

/**
 * The plain Application replaces the app's own class, so these tests run without its startup work.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RetrofitBuilderTest {
    private lateinit var server: String

    @Before
    fun setUp() {
        server = StubServer.start()
        System.setProperty("graffiti.server", server)
    }

    // Idles the main looper until the callback has left its answer.
    private fun <T> await(answer: () -> T?): T {
        // Up to 1000 rounds of about 10 ms each, roughly 10 s in total, before the test fails with
        // no callback.
        repeat(1000) {
            // Idling runs the work posted to the main looper, which is where the callbacks are
            // expected to arrive.
            shadowOf(Looper.getMainLooper()).idle()
            answer()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no callback")
    }

    @Test
    fun successCodeHandsDataToOnSuccessOnTheMainThread() {
        var feed: ArrayList<Post>? = null
        var mainThread = false
        val builder = RetrofitBuilder()
        // The arguments are positional; the test only checks that the stub answers with one to ten
        // posts, newest first.
        builder.setCall(builder.create(RetrofitApi.GetFeed::class.java).addParams("test-device", "-1", "37.5665", "126.9780", "-1", "2000"))
        builder.onSuccess {
            mainThread = Looper.myLooper() == Looper.getMainLooper()
            feed = builder.parse(it, Array<Post>::class.java)
        }
        builder.execute()

        val posts = await { feed }
        assertTrue(mainThread)
        assertTrue(posts.size in 1..10)
        assertEquals(posts.sortedByDescending { it.post_idx.toInt() }, posts)
    }

    @Test
    fun errorCodeGoesToOnError() {
        var error: Pair<String, String>? = null
        val builder = RetrofitBuilder()
        // Post 999999 does not exist on the stub, which answers with code -10.
        builder.setCall(builder.create(RetrofitApi.GetDetailPost::class.java).addParams("999999", "-1"))
        builder.onSuccess { throw AssertionError("success for a missing post") }
        builder.onError { code, msg -> error = Pair(code, msg) }
        builder.execute()

        assertEquals("-10", await { error }.first)
    }

    @Test
    fun unreachableServerGoesToOnFailure() {
        // Binding port 0 gets a free port, and closing the socket at once leaves nothing listening
        // there, so the connection is refused.
        val closedPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        System.setProperty("graffiti.server", "http://127.0.0.1:$closedPort")
        try {
            var failed: Boolean? = null
            val builder = RetrofitBuilder()
            builder.setCall(builder.create(RetrofitApi.GetVersion::class.java).addParams("AOS"))
            builder.onSuccess { failed = false }
            builder.onFailure { failed = true }
            builder.execute()

            assertEquals(true, await { failed })
        } finally {
            // Restores the stub's address so that later tests in the same JVM do not inherit the
            // closed port.
            System.setProperty("graffiti.server", server)
        }
    }
}

/*
 * Drives the Profile tab of MainActivity under Robolectric through one account cycle against a
 * StubServer: an empty submit, a refused password, a good login and a logout. setUp points
 * ServerConfig.serverUrl at the stub before the activity is built and clears stored auth, and
 * tearDown clears it again and stops the stub, so each run starts logged out. The login call
 * finishes off the main thread, so the test polls with waitFor, which idles the main looper
 * between checks until the tab shows the response.
 */
package com.torrazo.app.api

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torrazo.app.MainActivity
import com.torrazo.app.R
import com.torrazo.app.data.ModelStore
import com.torrazo.stub.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The Profile tab's account jobs, from the app's start, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class ProfileLoginTest {

    /**
     * Assigned from start(), whose url is then written into ServerConfig; its requestLog and
     * tokens are read by the assertions.
     */
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer().start()
        ServerConfig.serverUrl = server.url
        // Clearing auth before the activity exists makes the tab open on the login card even if an
        // earlier run left a token behind.
        ModelStore.clearAuth()
    }

    @After
    fun tearDown() {
        // Cleared again after each test, including a failed one, so stored auth never carries over
        // to the next test.
        ModelStore.clearAuth()
        server.stop()
    }

    /** Idles the main looper until [done] holds (the login call runs on Dispatchers.IO meanwhile). */
    private fun waitFor(done: () -> Boolean) {
        // The 10-second deadline bounds the poll; on timeout waitFor simply returns and the next
        // assertion reports the failure.
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            // Idling runs what the background call has posted to the main thread; the 20 ms sleep
            // gives that call time to progress between checks.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun loginAndLogoutOnTheProfileTab() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Selecting the item switches tabs; the idle lets the switch finish before the profile
        // views are looked up.
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_profile
        shadowOf(Looper.getMainLooper()).idle()

        val loginCard = activity.findViewById<View>(R.id.login_card)
        val userCard = activity.findViewById<View>(R.id.user_card)
        val status = activity.findViewById<TextView>(R.id.login_status)
        val username = activity.findViewById<EditText>(R.id.username_input)
        val password = activity.findViewById<EditText>(R.id.password_input)
        val loginBtn = activity.findViewById<View>(R.id.login_btn)
        assertEquals(View.VISIBLE, loginCard.visibility)
        assertEquals(View.GONE, userCard.visibility)

        // Empty fields: asked for both, nothing sent.
        loginBtn.performClick()
        assertEquals("请输入用户名和密码", status.text.toString())
        // Filtering the stub's requestLog for login and expecting an empty list shows the
        // empty-field check stops before any request is sent.
        assertEquals(emptyList<String>(), server.requestLog.filter { it.contains("login") })

        // Wrong password: the server's refusal is shown, still logged out.
        username.setText("  demo ")
        password.setText("nope")
        loginBtn.performClick()
        waitFor { status.text.startsWith("登录失败") }
        // The text joins a failure prefix, the HTTP status and the stub's body, so any change to
        // the error format breaks this exact match.
        assertEquals("登录失败：HTTP 401: 用户名或密码错误", status.text.toString())
        assertNull(ModelStore.token)
        assertEquals(View.VISIBLE, loginCard.visibility)

        // Right password: token and username stored, the user card shows the user and the server.
        password.setText("demo123")
        loginBtn.performClick()
        // Waiting on the user card makes sure the tab has switched before the card's name and
        // server lines are read.
        waitFor { userCard.visibility == View.VISIBLE }
        assertEquals("登录成功", status.text.toString())
        assertEquals(View.GONE, loginCard.visibility)
        assertEquals("demo", activity.findViewById<TextView>(R.id.user_name).text.toString())
        assertEquals("服务器：${server.url}", activity.findViewById<TextView>(R.id.server_info).text.toString())
        // The stub maps each token it issued to its user, so this lookup proves ModelStore holds
        // exactly the token the stub handed out.
        assertEquals("demo", server.tokens[ModelStore.token])
        assertEquals("demo", ModelStore.username)

        // Log out: the login card again, nothing stored.
        activity.findViewById<View>(R.id.logout_btn).performClick()
        // A single idle is enough here: logging out is checked with no server round trip awaited.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, loginCard.visibility)
        assertEquals(View.GONE, userCard.visibility)
        assertNull(ModelStore.token)
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast())
    }
}

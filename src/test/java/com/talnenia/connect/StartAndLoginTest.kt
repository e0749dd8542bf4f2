/*
 * Tests the entry path against BackendRule's server: SplashActivity routing, WelcomeActivity,
 * password and OTP login, and choosing an organisation. A private login here replaces the shared
 * helper: it signs the seeded phone in through LoginActivity and returns the started intent, which
 * later tests use to build SelectOrganisation. Started waits until a start is queued before
 * consuming it. Session state is checked in Prefs and Hawk and in the server's tokens, otps and
 * db.
 */
package com.talnenia.connect

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.s
import com.czone.connect.R
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.user.Organisation
import com.talnenia.connect.ui.appintro.WelcomeActivity
import com.talnenia.connect.ui.login.LoginActivity
import com.talnenia.connect.ui.login.OtpLoginActivity
import com.talnenia.connect.ui.organisation.SelectOrganisation
import com.talnenia.connect.ui.parent.ParentActivity
import com.talnenia.connect.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartAndLoginTest {
    @get:Rule
    val backend = BackendRule()

    /**
     * The seeded user's phone, typed as the username in password login and as the mobile number in
     * OTP login.
     */
    private val phone = "9876543210"

    /**
     * Peeking leaves the queue untouched while waiting; the later read consumes the intent, so the
     * next call sees the following start.
     */
    private fun started(activity: Activity): Intent {
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    private fun type(login: Activity, user: String, password: String) {
        login.findViewById<EditText>(R.id.userName).setText(user)
        login.findViewById<EditText>(R.id.password).setText(password)
        tap(login.findViewById(R.id.makeLoginRipple))
    }

    /** Logs the seeded user in with the password; returns the intent that opens SelectOrganisation. */
    private fun login(): Intent {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        type(login, phone, "secret123")
        return started(login)
    }

    /** Where the splash goes: nothing before its 2.5 s delay, one screen after it. */
    private fun splashRoute(splash: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()): String? {
        // Idling 2400 ms stays short of the 2.5 s delay, so nothing may have started yet; 200 ms
        // more reaches 2600 ms, past it, when the splash must be finishing with one start queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400))
        assertNull(shadowOf(splash).peekNextStartedActivity())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity.component?.className
    }

    @Test
    fun splashShowsLogoAndRoutesByState() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val logo = splash.findViewById<ImageView>(R.id.app_logo_image).drawable
        // createdFromResId tells which drawable resource the logo was loaded from.
        assertEquals(R.drawable.competition_zone_logo, shadowOf(logo).createdFromResId)
        assertEquals("Competition Zone Bathinda", splash.findViewById<TextView>(R.id.appName).text.toString())

        // With nothing stored, the splash goes to welcome; once the welcome flag is set, to login;
        // after a login, to the main screen.
        assertEquals(WelcomeActivity::class.java.name, splashRoute(splash))
        Prefs.putBoolean("NotShownWelcomeActivity", true)
        // Without an argument, splashRoute builds a new splash, so the changed Prefs state is
        // read.
        assertEquals(LoginActivity::class.java.name, splashRoute())
        login()
        assertEquals(ParentActivity::class.java.name, splashRoute())
    }

    @Test
    fun welcomeLeadsToLogin() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        welcome.findViewById<View>(R.id.getStarted).performClick()
        assertEquals(LoginActivity::class.java.name, started(welcome).component?.className)
        assertTrue(welcome.isFinishing)
    }

    @Test
    fun passwordLoginStoresSessionAndSendsFcmToken() {
        // The FCM token stored before login must reach the user's record on the server after
        // login.
        Prefs.putString("firebase_token", "fcm-1")
        assertEquals(SelectOrganisation::class.java.name, login().component?.className)
        // The server issued exactly one token, and it is the one stored in Prefs.
        assertEquals(backend.server.tokens.keys.single(), Prefs.getString("token", ""))
        assertEquals("u1", Prefs.getString("user_id", ""))
        // The organisations returned at login are cached in Hawk for the selection screen.
        assertEquals(listOf("org1", "org2"), Hawk.get<List<Organisation>>("organisation").map { it.id })
        waitFor { backend.server.db.getAsJsonArray("users")[0].asJsonObject.s("fcmToken") == "fcm-1" }
    }

    @Test
    fun loginChecksFieldsShowsServerErrorAndTakesFourCharactersAsOtp() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // A two-digit username and then a two-character password are both refused without a server
        // call; each gives a toast, and the latest is the fill-in message.
        type(login, "98", "secret123")
        type(login, phone, "ab")
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals("Please fill username & password", toast())

        // A wrong password reaches the server; its error shows as a toast and the progress view
        // goes back to invisible.
        type(login, phone, "wrong-password")
        waitFor { toast() == "Invalid phone number or password" }
        assertEquals(View.INVISIBLE, login.findViewById<View>(R.id.progress).visibility)

        // An OTP is requested here, then typed as the password on the first login screen; the test
        // name says four characters count as an OTP, and the used OTP must be gone from the
        // server.
        val otpLogin = Robolectric.buildActivity(OtpLoginActivity::class.java).setup().get()
        otpLogin.findViewById<EditText>(R.id.mobileNumber).setText(phone)
        otpLogin.findViewById<View>(R.id.sendOtp).performClick()
        waitFor { backend.server.otps[phone] != null }
        type(login, phone, backend.server.otps[phone]!!)
        assertEquals(SelectOrganisation::class.java.name, started(login).component?.className)
        assertEquals(backend.server.tokens.keys.single(), Prefs.getString("token", ""))
        assertTrue(backend.server.otps.isEmpty())
    }

    @Test
    fun otpLoginFromForgotPassword() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.forgotPassword).performClick()
        // The forgot-password link starts OtpLoginActivity, which is built from that intent.
        val otpLogin = Robolectric.buildActivity(OtpLoginActivity::class.java, started(login)).setup().get()
        otpLogin.findViewById<EditText>(R.id.mobileNumber).setText(phone)
        otpLogin.findViewById<View>(R.id.sendOtp).performClick()
        // The verify button becomes visible only after the OTP has been sent.
        waitFor { otpLogin.findViewById<View>(R.id.verifyOtp).visibility == View.VISIBLE }
        assertEquals("OTP sent", toast())

        otpLogin.findViewById<EditText>(R.id.otp).setText(backend.server.otps[phone])
        otpLogin.findViewById<View>(R.id.verifyOtp).performClick()
        assertEquals(SelectOrganisation::class.java.name, started(otpLogin).component?.className)
        assertEquals(backend.server.tokens.keys.single(), Prefs.getString("token", ""))
        // OTP login also sets loggedIn and caches both organisations, as password login does.
        assertTrue(Prefs.getBoolean("loggedIn", false))
        assertEquals(2, Hawk.get<List<Organisation>>("organisation").size)
    }

    @Test
    fun choosingAnOrganisationOpensMainScreen() {
        // Built from the intent login returned, so the screen starts as it does after a real
        // login.
        val select = Robolectric.buildActivity(SelectOrganisation::class.java, login()).setup().get()
        val list = select.findViewById<RecyclerView>(R.id.organisationRecycler)
        assertEquals(2, list.adapter!!.itemCount)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Northfield Academy", row.findViewById<TextView>(R.id.coachingName).text.toString())
        // Clicking the first row stores its id, org1, as the chosen organisation before the main
        // screen starts.
        row.performClick()
        assertEquals("org1", Prefs.getString("my_organization", ""))
        assertEquals(ParentActivity::class.java.name, started(select).component?.className)
    }
}

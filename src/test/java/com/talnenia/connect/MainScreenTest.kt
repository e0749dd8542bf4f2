/*
 * Tests ParentActivity's bottom navigation and startup work, the settings screen, push messages
 * and token upload, the daily reminder, and DetectHtml. System effects are read through
 * Robolectric shadows: the notification fetched with 0, AlarmManager's scheduled alarms, started
 * activities and the log. Server effects are read from the Backend server's db. The reminder and
 * DetectHtml tests never log in; the push test logs in only midway, to check a token sent before
 * and after login.
 */
package com.talnenia.connect

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import backend.s
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.czone.connect.R
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.RemoteMessage
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.customviews.CustomViewPager
import com.talnenia.connect.data.model.quiz.QuizUserResponse
import com.talnenia.connect.firebase.MyFirebaseMessagingService
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.ui.login.LoginActivity
import com.talnenia.connect.ui.parent.ParentActivity
import com.talnenia.connect.ui.settings.SettingsActivity
import com.talnenia.connect.utils.DetectHtml
import com.talnenia.connect.utils.ReminderReceiver
import com.talnenia.connect.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @get:Rule
    val backend = BackendRule()

    /**
     * Getters, because each test gets a new application and Koin context.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val koin get() = GlobalContext.get().koin

    /**
     * Reads the title of the notification fetched with 0 from the shadow NotificationManager; each
     * message below is expected to replace it.
     */
    private fun notificationTitle() = shadowOf(app.getSystemService(NotificationManager::class.java))
        .getNotification(0).extras.get(Notification.EXTRA_TITLE).toString()

    @Test
    fun mainScreenSwitchesTabsSetsReminderAndSignsInToFirebase() {
        login()
        val parent = Robolectric.buildActivity(ParentActivity::class.java).setup().get()
        val nav = parent.findViewById<AHBottomNavigation>(R.id.bottom_navigation)
        // The resource ids the four tab icons were created from, which show the active tab.
        fun icons() = (0..3).map { shadowOf(nav.getItem(it).getDrawable(parent)).createdFromResId }
        assertEquals(R.drawable.ic_open_book_active, icons()[0])
        // Selecting tab 1 moves the pager to its second page and swaps icons: only position 1 then
        // uses an _active drawable.
        nav.getViewAtPosition(1).performClick()
        assertEquals(1, parent.findViewById<CustomViewPager>(R.id.viewpager1).currentItem)
        assertEquals(listOf(R.drawable.ic_book_inactive, R.drawable.ic_quality_active, R.drawable.ic_doubts, R.drawable.ic_user_inactive), icons())

        // Opening ParentActivity is expected to schedule an alarm whose PendingIntent targets
        // ReminderReceiver.
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()
        assertEquals(ReminderReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component?.className)
        // The test signs in anonymously, takes the uid, and waits for a log line naming it.
        val uid = FirebaseAuth.getInstance().signInAnonymously().result!!.user.uid
        waitFor { ShadowLog.getLogs().any { it.msg.contains("Anonymous sign-in $uid") } }
    }

    @Test
    fun settingsStoresDarkThemeAndLogoutClearsStores() {
        login()
        val dao = koin.get<ApplicationDao>()
        // A stored response gives logout something to clear from the database.
        dao.insertUserResponse(QuizUserResponse("q1", "", 1, "o1", ""))
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Clicking the switch is expected to store darkTheme as true.
        settings.findViewById<View>(R.id.darkThemeSwitch).performClick()
        assertTrue(Prefs.getBoolean("darkTheme", false))

        // Logout must empty the token, the loggedIn flag, the Hawk store and the database, then
        // start LoginActivity.
        settings.findViewById<View>(R.id.logout).performClick()
        assertEquals("", Prefs.getString("token", ""))
        assertFalse(Prefs.getBoolean("loggedIn", false))
        assertEquals(0L, Hawk.count())
        assertNull(dao.getQuestionStatusById("q1"))
        assertEquals(LoginActivity::class.java.name, shadowOf(settings).nextStartedActivity.component?.className)
    }

    @Test
    fun pushMessagesNotifyAndNewTokenReachesServer() {
        // Before login the new token is checked in Prefs under firebase_token; it is checked on
        // the server only after login().
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        // Builds a RemoteMessage from string pairs; with gcm.n.e set to 1, the gcm.n. keys form
        // the notification part, otherwise the keys are plain data.
        fun message(vararg pairs: Pair<String, String>) = RemoteMessage(Bundle().apply { pairs.forEach { putString(it.first, it.second) } })
        // Four cases, notification and data messages each with and without a body, must all post
        // the given title.
        service.onMessageReceived(message("gcm.n.e" to "1", "gcm.n.title" to "New quiz", "gcm.n.body" to "Weekly Test 2 is live"))
        assertEquals("New quiz", notificationTitle())
        service.onMessageReceived(message("title" to "Doubt answered", "message" to "See the solution"))
        assertEquals("Doubt answered", notificationTitle())
        service.onMessageReceived(message("gcm.n.e" to "1", "gcm.n.title" to "Title only"))
        assertEquals("Title only", notificationTitle())
        service.onMessageReceived(message("title" to "Data title only"))
        assertEquals("Data title only", notificationTitle())

        service.onNewToken("fcm-1")
        assertEquals("fcm-1", Prefs.getString("firebase_token", ""))
        // login() is expected to send the stored fcm-1 to the server.
        login()
        val user = backend.server.db.getAsJsonArray("users")[0].asJsonObject
        waitFor { user.s("fcmToken") == "fcm-1" }
        // Once logged in, a new token is expected to reach the server directly.
        service.onNewToken("fcm-2")
        waitFor { user.s("fcmToken") == "fcm-2" }
    }

    @Test
    fun dailyReminderAlarmFiresNotification() {
        // setAlarm alone must schedule one repeating alarm: daily interval, first run within the
        // next day at hour 19.
        koin.get<Utils>().setAlarm()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
        assertTrue(alarm.triggerAtTime - System.currentTimeMillis() in 0..AlarmManager.INTERVAL_DAY)
        assertEquals(19, Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }.get(Calendar.HOUR_OF_DAY))
        // Firing it and running the main looper lets the receiver post the reminder.
        alarms.fireAlarm(alarm)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Time to study", notificationTitle())
    }

    @Test
    fun detectHtmlKnowsTagsAndWrappedText() {
        val detect = koin.get<DetectHtml>()
        assertTrue(detect.isHtml("<p>Speed is <b>distance</b> over time</p>"))
        // Angle brackets around plain words are not tags, so this must not count as HTML.
        assertFalse(detect.isHtml("2 < 3 and 5 > 4"))
        // getHtmlString wraps text into a page that keeps the text and counts as HTML.
        val page = koin.get<Utils>().getHtmlString("v = u + at")
        assertTrue(page.contains("v = u + at") && detect.isHtml(page))
    }
}

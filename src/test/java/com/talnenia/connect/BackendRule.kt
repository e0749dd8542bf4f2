package com.talnenia.connect

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.andexert.library.RippleView
import com.czone.connect.R
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.ui.login.LoginActivity
import org.junit.rules.ExternalResource
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Starts the backend stand-in on a free port for each test and points the app at it (Retrofit is
 * built on first use, after this rule's before()); stops Koin, Firebase and the server after the test.
 */
class BackendRule : ExternalResource() {
    lateinit var server: Backend

    override fun before() {
        server = Backend().start()
        System.setProperty("connect.baseUrl", server.url)
        startFirebase()
    }

    override fun after() {
        stopKoin()
        FirebaseApp.clearInstancesForTest()
        server.stop()
    }
}

/** Robolectric doesn't create the manifest's content providers, as a device does before App starts. */
fun startFirebase() {
    Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
}

/** Runs the main looper and waits until the condition holds: calls go over HTTP on RxJava's io thread. */
fun waitFor(timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "Condition not met in $timeoutMs ms" }
        Thread.sleep(20)
    }
}

/** Clicks a view; a RippleView gets its OnRippleCompleteListener called, which its animation would do. */
fun tap(view: View) {
    if (view is RippleView) {
        val listener = RippleView::class.java.getDeclaredField("onCompletionListener").apply { isAccessible = true }.get(view)
        (listener as RippleView.OnRippleCompleteListener).onComplete(view)
    } else {
        view.performClick()
    }
}

/** Logs the seeded user in on LoginActivity and stores org1 as SelectOrganisation would. */
fun login() {
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    login.findViewById<EditText>(R.id.userName).setText("9876543210")
    login.findViewById<EditText>(R.id.password).setText("secret123")
    tap(login.findViewById(R.id.makeLoginRipple))
    waitFor { shadowOf(login).nextStartedActivity != null }
    Prefs.putString("my_organization", "org1")
}

/** The activity that [from] started, built and set up as the system would. */
fun start(from: Activity): Activity {
    val intent = shadowOf(from).nextStartedActivity
    @Suppress("UNCHECKED_CAST")
    return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
}

/** Row [i] of the list, scrolled into view. */
fun RecyclerView.item(i: Int): View {
    scrollToPosition(i)
    waitFor { findViewHolderForAdapterPosition(i) != null }
    return findViewHolderForAdapterPosition(i)!!.itemView
}

/** The text of the latest CustomToast. */
fun toast() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.my_custom_toast).text.toString()

/** Answers the image picker that the activity started with a small picked file; returns its bytes. */
fun pickImage(activity: Activity): ByteArray {
    val bytes = byteArrayOf(1, 2, 3, 4)
    val file = File.createTempFile("photo", ".jpg").apply { writeBytes(bytes) }
    shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    return bytes
}

package com.talnenia.connect

import android.os.Looper
import android.view.View
import backend.Backend
import com.andexert.library.RippleView
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.rules.ExternalResource
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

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

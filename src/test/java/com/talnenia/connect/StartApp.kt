package com.talnenia.connect

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import android.widget.TextView
import com.andexert.library.RippleView
import com.czone.connect.R
import com.talnenia.connect.ui.splash.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Not a test (surefire's default includes skip it): starts App and SplashActivity against the backend at
 * -Dconnect.baseUrl, prints each screen, and plays -Dsteps, e.g. "type userName 9876543210; tap makeLoginRipple;
 * tap Northfield Academy" (tap takes a view id or a visible text).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    private lateinit var controller: ActivityController<out Activity>
    private val back = mutableListOf<ActivityController<out Activity>>()
    private val activity get() = controller.get()
    private var toast: Toast? = null

    @Test
    fun run() {
        startFirebase()
        controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        settle(3000)
        System.getProperty("steps", "").split(";").map { it.trim() }.filter { it.isNotEmpty() }.forEach { step ->
            println("> $step")
            val (verb, rest) = step.split(" ", limit = 2)
            when (verb) {
                "type" -> rest.split(" ", limit = 2).let { (byId(it[0]) as EditText).setText(it[1]) }
                "tap" -> tap(byId(rest) ?: byText(rest) ?: error("Nothing to tap: $rest"))
                else -> error("Unknown step: $step")
            }
            settle(1500)
        }
    }

    /** Runs the main looper for a while, following started and finished activities, then prints the screen. */
    private fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Drawing lets scroll animations (the tab pager's) move on.
            val root = activity.window.decorView
            root.draw(Canvas(Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)))
            shadowOf(activity).nextStartedActivity?.let {
                back += controller.pause()
                @Suppress("UNCHECKED_CAST")
                controller = Robolectric.buildActivity(Class.forName(it.component!!.className) as Class<Activity>, it).setup()
            }
            // A finished screen gives way to the one below it, resumed as the system would.
            if (activity.isFinishing) {
                back.removeAll { it.get().isFinishing }
                back.removeLastOrNull()?.let { controller = it.resume() }
            }
            Thread.sleep(50)
        }
        println("== ${activity.javaClass.simpleName}: " + texts().map { it.text.ifEmpty { it.hint ?: "" } }.filter { it.isNotBlank() }.joinToString(" | "))
        ShadowToast.getLatestToast()?.takeIf { it !== toast }?.let { t ->
            toast = t
            println("   toast: " + views(t.view!!).filterIsInstance<TextView>().joinToString(" ") { it.text })
        }
    }

    private fun roots() = listOfNotNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView, activity.window.decorView)

    private fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: listOf())

    private fun byId(name: String): View? =
        R.id::class.java.fields.find { it.name == name }?.let { f -> roots().firstNotNullOfOrNull { it.findViewById<View>(f.getInt(null)) } }

    /** The TextViews on screen (a pager's other pages are laid out off it). */
    private fun texts() = roots().flatMap(::views).filterIsInstance<TextView>().filter { it.isShown && it.getGlobalVisibleRect(Rect()) }

    private fun byText(text: String) = texts().filter { it.text.toString() == text }.firstNotNullOfOrNull(::clickable)

    private fun clickable(view: View?): View? = if (view == null || view.hasOnClickListeners() || view is RippleView) view else clickable(view.parent as? View)
}

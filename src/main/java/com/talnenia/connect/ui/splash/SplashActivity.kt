/*
 * Shows the flavored logo and name, then waits 2.5 seconds and opens exactly one of the welcome,
 * login or parent screens. Each start method sets called and finishes the splash, and the later
 * checks test called, so only the first matching route runs. The coroutine runs on the main
 * dispatcher under job, which onDestroy cancels.
 */
package com.talnenia.connect.ui.splash

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.czone.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.ui.appintro.WelcomeActivity
import com.talnenia.connect.ui.login.LoginActivity
import com.talnenia.connect.ui.parent.ParentActivity
import com.talnenia.connect.utils.LogoUtils
import com.talnenia.connect.utils.Utils

import kotlin.coroutines.CoroutineContext

import kotlinx.android.synthetic.main.activity_splash.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.android.ext.android.inject

class SplashActivity : AppCompatActivity(), CoroutineScope {
    /**
     * This is set by every start method and read before each route.
     */
    var called = false

    private val utils: Utils by inject()
    private val logoUtils: LogoUtils by inject()

    private val job: Job = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // change logo
        app_logo_image.setImageResource(logoUtils.appLogoImage)

        //change name

        appName.text = getString(R.string.flavored_name)

        // With the welcome flag unset and loggedIn false, welcome starts and the other routes are
        // skipped. With the welcome flag true and loggedIn false, login starts. With both flags
        // true, parent starts.
        launch {
            delay(2500L)
            // coroutineContext already uses Dispatchers.Main, so this block does not change
            // thread.
            withContext(Dispatchers.Main) {
                if (!Prefs.getBoolean("NotShownWelcomeActivity", false) && !called) {
                    startWelcomeActivity()
                }
                if (!Prefs.getBoolean("loggedIn", false) && !called) {
                    startLoginActivity()
                }
                if (!called) {
                    startParentActivity()
                }
            }
        }
    }

    fun startWelcomeActivity() {
        called = true
        utils.startNewActivity(this,null, WelcomeActivity::class.java)
        finish()
    }

    fun startLoginActivity() {
        called = true
        utils.startNewActivity(this, null ,LoginActivity::class.java)
        finish()
    }

    fun startParentActivity() {
        called = true
        utils.startNewActivity(this,null,ParentActivity::class.java)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // If the activity is destroyed before the 2500 ms delay ends, this cancels the delay, so
        // no navigation follows.
        job.cancel()
    }

}

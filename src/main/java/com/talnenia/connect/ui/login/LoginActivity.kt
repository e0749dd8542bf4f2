/*
 * Runs the login screen. It applies fonts and the logo, then either forwards an existing session
 * to ParentActivity or waits for a login attempt. A login is started by tapping the ripple button.
 * startLogin checks the input and calls the view model. The observers registered in
 * loginViewModelObserve then react to userResult or userError. A success saves the organisations
 * with Hawk and the token, user id and flags with Prefs, then opens SelectOrganisation. An error
 * hides the spinner and shows the message.
 */
package com.talnenia.connect.ui.login

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.andexert.library.RippleView
import com.czone.connect.R
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.ui.organisation.SelectOrganisation
import com.talnenia.connect.ui.parent.ParentActivity
import com.talnenia.connect.utils.LogoUtils
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class LoginActivity : AppCompatActivity() {

    private val utils: Utils by inject()
    private val logoUtils: LogoUtils by inject()
    private val loginViewModel: LoginViewModel by viewModel()
    private val toolbarHelper: ToolbarHelper by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        val forgotPassword = findViewById<RegularTextView>(R.id.forgotPassword)
        forgotPassword.typeface = utils.getBoldFont()

        val makeLogin = findViewById<Button>(R.id.makeLogin)
        makeLogin.typeface = utils.getBoldFont()

        val userName = findViewById<EditText>(R.id.userName)
        userName.typeface = utils.getRegularFont()

        val password = findViewById<EditText>(R.id.password)
        password.typeface = utils.getRegularFont()

        toolbarHelper.setUpToolbarNoBack(this, getString(R.string.flavored_name), false)

        // When a session exists, the activity starts ParentActivity and finishes, but onCreate
        // still runs the loader observer and logo setup below.
        if (loginViewModel.isLoggedIn()) {
            utils.startNewActivity(this, null, ParentActivity::class.java)
            finish()
        } else {
            // The observers are attached before the click listener, so the view model's result is
            // always watched by the time a login can be started. The listener fires only once the
            // ripple animation completes, not on the first touch.
            loginViewModelObserve()
            val makeLoginRipple = findViewById<RippleView>(R.id.makeLoginRipple)
            makeLoginRipple?.setOnRippleCompleteListener {
                startLogin()
            }
        }


        // Only a false value hides the spinner, while true or null leave it as it is. The spinner
        // itself is shown in startLogin.
        loginViewModel.userLoader().observe(this, androidx.lifecycle.Observer {
            if (it != null && !it) {
                val progress = findViewById<ProgressBar>(R.id.progress)
                progress.visibility = View.INVISIBLE
            }
        })
        val logoImage = findViewById<ImageView>(R.id.app_logo_image)
        logoImage.setImageResource(logoUtils.appLogoImage)
        // A tap replaces this screen with the OTP login.
        forgotPassword.setOnClickListener {
            utils.startNewActivity(this, null, OtpLoginActivity::class.java)
            finish()
                    }
    }

    private fun startLogin(){
        val username = findViewById<EditText>(R.id.userName)
        // The check needs at least three characters, so "ab" is rejected and "abc" passes. Both
        // short-field cases show the same message.
        if (username.text.toString().length > 2) {
            val passwordTxt = findViewById<EditText>(R.id.password)
            if (passwordTxt.text.toString().length > 2) {
                // Connectivity is checked before the spinner is shown, so an offline attempt never
                // leaves a visible spinner.
                if (utils.isConnectedToInternet()) {
                    val progress: ProgressBar? = findViewById(R.id.progress)
                    progress?.visibility = View.VISIBLE
                    loginViewModel.makeLoginOnServer(username.text.toString(), passwordTxt.text.toString())
                } else {
                    utils.showError("No internet connection")
                }
            } else {
                utils.showMessage("Please fill username & password")
            }
        } else {
            utils.showMessage("Please fill username & password")
        }
    }
    private fun loginViewModelObserve() {
        loginViewModel.userResult().observe(this, androidx.lifecycle.Observer {
            if (it != null) {
                utils.showMessage("Welcome ")
                Logger.d("Token received")
                // The token, user id and flags must be saved before SelectOrganisation starts,
                // because the activity finishes right after.
                Hawk.put("organisation", it.user.organisations)
                Prefs.putString("token", it.token)
                Prefs.putBoolean("loggedIn", true)
                Prefs.putString("user_id", it.user.userId)
                Prefs.putBoolean("NotShownWelcomeActivity", true)
                // The saved firebase token is sent, or an empty string if none was stored.
                loginViewModel.sendTokenOnServer(Prefs.getString("firebase_token", ""))
                utils.startNewActivity(this, null, SelectOrganisation::class.java)
                finish()
                Logger.d(it)
            } else {
                utils.showError("Unable to get user")
            }
        })
        loginViewModel.userError().observe(this, androidx.lifecycle.Observer {
            if (it != null) {
                // The spinner is hidden here directly, because the userLoader observer only hides
                // it on a false value.
                val progress: ProgressBar? = findViewById(R.id.progress)
                progress?.visibility = View.INVISIBLE
                utils.showMessage(it)
            } else {
                utils.showError("Something went wrong")
            }
        })
    }

    override fun onDestroy() {
        if (!loginViewModel.isLoggedIn()) {
            loginViewModel.disposeElements()
        }
        super.onDestroy()
    }
}

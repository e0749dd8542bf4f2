package com.talnenia.connect.ui.login

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.czone.connect.R
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.ui.organisation.SelectOrganisation
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import kotlinx.android.synthetic.main.activity_otp_login.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Login with an OTP sent to the mobile number: first the number, then the OTP.
 */
class OtpLoginActivity : AppCompatActivity() {

    private val utils: Utils by inject()
    private val toolbarHelper: ToolbarHelper by inject()
    private val loginViewModel: LoginViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp_login)
        toolbarHelper.setUpToolbarNoBack(this, "Login with OTP", false)

        sendOtp.setOnClickListener {
            if (mobileNumber.text.length < 10) {
                utils.showMessage("Please enter a valid mobile number")
            } else {
                progress.visibility = View.VISIBLE
                loginViewModel.getOtpFromMob(mobileNumber.text.toString())
            }
        }
        verifyOtp.setOnClickListener {
            if (otp.text.length < 4) {
                utils.showMessage("Please enter the OTP")
            } else {
                progress.visibility = View.VISIBLE
                loginViewModel.sendOtpToServer(otp.text.toString(), mobileNumber.text.toString())
            }
        }

        loginViewModel.userLoader().observe(this, Observer {
            progress.visibility = View.INVISIBLE
        })
        loginViewModel.otpSent().observe(this, Observer {
            utils.showMessage(it.message)
            otp.visibility = View.VISIBLE
            verifyOtp.visibility = View.VISIBLE
        })
        // The session is stored as LoginActivity stores it.
        loginViewModel.otpSuccess().observe(this, Observer {
            Hawk.put("organisation", it.user.organisations)
            Prefs.putString("token", it.token)
            Prefs.putBoolean("loggedIn", true)
            Prefs.putString("user_id", it.user.userId)
            Prefs.putBoolean("NotShownWelcomeActivity", true)
            loginViewModel.sendTokenOnServer(Prefs.getString("firebase_token", ""))
            utils.startNewActivity(this, null, SelectOrganisation::class.java)
            finish()
        })
        loginViewModel.userError().observe(this, Observer {
            utils.showMessage(it)
        })
    }

    override fun onDestroy() {
        if (!loginViewModel.isLoggedIn()) {
            loginViewModel.disposeElements()
        }
        super.onDestroy()
    }
}

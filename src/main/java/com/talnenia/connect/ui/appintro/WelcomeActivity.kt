package com.talnenia.connect.ui.appintro

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.czone.connect.R
import com.talnenia.connect.ui.login.LoginActivity
import com.talnenia.connect.utils.Utils
import kotlinx.android.synthetic.main.activity_welcome.*
import org.koin.android.ext.android.inject

/**
 * First-run intro. LoginActivity marks it as shown once a login succeeds.
 */
class WelcomeActivity : AppCompatActivity() {

    private val utils: Utils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        getStarted.typeface = utils.boldFont
        getStarted.setOnClickListener {
            utils.startNewActivity(this, null, LoginActivity::class.java)
            finish()
        }
    }
}

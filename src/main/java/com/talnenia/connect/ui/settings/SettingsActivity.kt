/*
 * Shows the settings screen and handles each of its actions in place. The activity is its own
 * listener for both switches, and onCheckedChanged tells them apart by view id. The notification
 * switch only shows a message, while the dark theme switch only stores a boolean in Prefs. Logout
 * clears Prefs, Hawk and the database through clearAppData, then restarts at the login screen in a
 * fresh task. The two web pages open through openInChrome.
 */
package com.talnenia.connect.ui.settings

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.CompoundButton

import androidx.appcompat.app.AppCompatActivity

import com.czone.connect.R
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.ui.login.LoginActivity
import com.talnenia.connect.ui.organisation.SelectOrganisation
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils

import kotlinx.android.synthetic.main.activity_settings.*

import org.koin.android.ext.android.inject

class SettingsActivity : AppCompatActivity(), CompoundButton.OnCheckedChangeListener{

    private val toolbarHelper: ToolbarHelper by inject()
    private val utils: Utils by inject()
    private val applicationDao: ApplicationDao by inject()

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        toolbarHelper.setToolbarBackButton(this, "Settings",false)
        notificationSwitch.setOnCheckedChangeListener(this)
        darkThemeSwitch.setOnCheckedChangeListener(this)

        // Flag 0 asks for basic package info only. If versionName is null, toString gives the
        // literal text "null".
        val pInfo = packageManager.getPackageInfo(packageName, 0)
        val version = pInfo.versionName

        versionNumber.text = version.toString()

        selectCoaching.setOnClickListener {
            utils.startNewActivity(this@SettingsActivity,null , SelectOrganisation::class.java)
        }
        privacyPolicy.setOnClickListener {
            openInChrome("https://app.example/privacy.html")
        }
        terms.setOnClickListener {
            openInChrome("https://app.example/terms.html")
        }
        logout.setOnClickListener {
            // Any exception from the three clearing calls propagates out of this click handler.
            val loggedOut = clearAppData()

            if(loggedOut){
                utils.showMessage("Logged out")
                val intent = Intent(applicationContext,LoginActivity::class.java)
                // CLEAR_TASK together with NEW_TASK removes every activity in the task, so
                // pressing back from login cannot reach screens that read the wiped data.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()
            } else {
                utils.showError("Error while logging out")
            }
        }
    }

    /**
     * Clears Prefs key-values, then Hawk storage, then every row through applicationDao. It
     * returns true once all three calls come back.
     */
    private fun clearAppData(): Boolean{
        Prefs.clear()
        Hawk.deleteAll()
        applicationDao.deleteAllData()
        return true
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // A null buttonView or an unlisted id matches no branch, so nothing happens.
        when(buttonView?.id){
            R.id.notificationSwitch -> {
                if(isChecked){
                    utils.showMessage("Notifications turned on")
                } else {
                    utils.showMessage("Notifications turned off")
                }
            }
            R.id.darkThemeSwitch -> {
                if(isChecked){
                    // Only the stored flag changes here. Whatever reads "darkTheme" decides when
                    // the theme takes effect.
                    Prefs.putBoolean("darkTheme", true)
                } else {
                    Prefs.putBoolean("darkTheme", false)
                }
            }
        }
    }


    //WebChrome
    private fun openInChrome(url: String) {
        // It tries one specific browser package first. If that package is missing, startActivity
        // throws ActivityNotFoundException and the intent is sent again with no package, so the
        // system picks a handler. If no handler exists at all, the second call throws uncaught.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.setPackage("com.android.chrome")
        try { startActivity(intent) }
        catch (ex: ActivityNotFoundException) {
            // Chrome browser presumably not installed, so allow user to choose instead
            intent.setPackage(null)
            startActivity(intent)
        }
    }
}

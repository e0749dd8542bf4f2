package com.talnenia.connect

import android.widget.EditText
import com.czone.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.ui.login.LoginActivity
import com.talnenia.connect.ui.organisation.SelectOrganisation
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackendLoginTest {
    @get:Rule
    val backend = BackendRule()

    @Test
    fun seededUserLogsInOverHttp() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.userName).setText("9876543210")
        activity.findViewById<EditText>(R.id.password).setText("secret123")
        tap(activity.findViewById(R.id.makeLoginRipple))

        waitFor { shadowOf(activity).peekNextStartedActivity()?.component?.className == SelectOrganisation::class.java.name }
        assertEquals(backend.server.tokens.keys.single(), Prefs.getString("token", ""))
    }
}

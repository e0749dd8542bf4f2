package com.talnenia.connect.utils

import android.app.Activity
import android.view.View
import com.pixplicity.easyprefs.library.Prefs
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt

object SpotlightHelper {

    /**
     * Each title is shown once; a Prefs flag named after it remembers that it was shown.
     */
    fun showSpotlight(view: View, title: String, text: String, activity: Activity) {
        val shownKey = "spotlight_$title"
        if (Prefs.getBoolean(shownKey, false)) return
        Prefs.putBoolean(shownKey, true)
        MaterialTapTargetPrompt.Builder(activity)
            .setTarget(view)
            .setPrimaryText(title)
            .setSecondaryText(text)
            .show()
    }
}

/*
 * Signs into Firebase anonymously and logs the result, including the user id on success. The
 * listener is bound to the given activity's lifecycle.
 */
package com.talnenia.connect.utils

import android.app.Activity
import com.google.firebase.auth.FirebaseAuth
import com.orhanobut.logger.Logger

object FirebaseLogin {

    fun makeAnonymousLogin(activity: Activity) {
        FirebaseAuth.getInstance().signInAnonymously()
            .addOnCompleteListener(activity) { task ->
                Logger.d(if (task.isSuccessful) "Anonymous sign-in " + task.result!!.user.uid else "Anonymous sign-in failed")
            }
    }
}

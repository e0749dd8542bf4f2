/*
 * Records a user's quiz progress under quizLiveStats/<quizId>/<userId> in a Firebase Realtime
 * Database and manages push-topic subscriptions. The ref getter looks up the database for the
 * fixed URL on every access. Starting an exam reads the user's latest entry once and passes it to
 * FirebaseHelperStartExamListener. Ending an exam writes a finished record under the key held in
 * Constants.COUNT_ON_FIREBASE, so that counter decides which entry is written.
 */
package com.talnenia.connect.utils

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessaging
import com.orhanobut.logger.Logger
import com.pixplicity.easyprefs.library.Prefs

object FirebaseHelper {
    private var BASE_URL = "https://quiz-live-stats.firebaseio.com"

    internal val ref: DatabaseReference
        get() {
            val db = FirebaseDatabase.getInstance(BASE_URL)
            return db.reference
        }

    fun setUserExamStartOnFirebase(utils: Utils) {
        // Skips the read when no user id is saved; because the check is length > 1, a
        // one-character id is skipped too.
        if (Prefs.getString(Constants.USER_ID, "").length > 1) {
            val ref = ref.child("quizLiveStats")
                .child(utils.getCurrentQuizId()).child(Prefs.getString(Constants.USER_ID, ""))
                .orderByKey().limitToLast(1)
            ref.addListenerForSingleValueEvent(FirebaseHelperStartExamListener(utils))
        }
    }

    fun setUserExamEndOnFirebase(utils: Utils) {
        val map = HashMap<String, Any>()
        map["attemptId"] = utils.getCurrentAttemptId()
        map["finished"] = true
        map["type"] = "mobile"
        // Falls back to "dummy user" when no name is stored.
        map["userName"] = Prefs.getString(Constants.USER_NAME, "dummy user")
        val currentQuizId = utils.getCurrentQuizId()
        val uid = Prefs.getString(Constants.USER_ID, "")
        // setValue replaces whatever is already stored at that child.
        ref.child("quizLiveStats")
            .child(currentQuizId).child(uid).child(Constants.COUNT_ON_FIREBASE.toString()).setValue(map)
    }

    fun subscribeUserToNotifications(name: String, topicId: String) {
        FirebaseMessaging.getInstance().subscribeToTopic(topicId)
            .addOnCompleteListener { task ->
                Logger.d(if (task.isSuccessful) "Success subscription $name $topicId" else "Failure subscription $name $topicId")
            }
    }

    fun unubscribeUserToNotifications(topicId: String) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topicId)
            .addOnCompleteListener(FirebaseHelperUnubscribeListener())
    }
}

package com.talnenia.connect.utils

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.orhanobut.logger.Logger
import com.pixplicity.easyprefs.library.Prefs

/**
 * Receives the user's last count for the quiz; this attempt takes the next one (0 when there is none) and its
 * start record is written there, in the shape of the end record with finished = false.
 */
class FirebaseHelperStartExamListener(private val utils: Utils) : ValueEventListener {

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        Constants.COUNT_ON_FIREBASE = dataSnapshot.children.lastOrNull()?.key?.toInt()?.plus(1) ?: 0
        val map = HashMap<String, Any>()
        map["attemptId"] = utils.getCurrentAttemptId()
        map["finished"] = false
        map["type"] = "mobile"
        map["userName"] = Prefs.getString(Constants.USER_NAME, "dummy user")
        FirebaseHelper.ref.child("quizLiveStats")
            .child(utils.getCurrentQuizId()).child(Prefs.getString(Constants.USER_ID, ""))
            .child(Constants.COUNT_ON_FIREBASE.toString()).setValue(map)
    }

    override fun onCancelled(databaseError: DatabaseError) {
        Logger.d(databaseError.message)
    }
}

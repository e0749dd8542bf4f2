/*
 * Holds string keys, process-wide mutable counters and flags, and a helper that turns a failed
 * call into user-facing text, all in one companion object. The vars are shared state: any caller
 * can read or change them, and they keep their values until the process ends or code resets them.
 * getErrorMessage reads the body of a retrofit HttpException first and falls back to the
 * throwable's own message for anything else.
 */
package com.talnenia.connect.utils

import org.json.JSONObject
import retrofit2.HttpException

class Constants {
    companion object {
        const val ORGANISATION = "organisation"
        const val SUBJECT_LIST = "subject_list"
        const val PROFILE_DATA = "profile"
        const val USER_ID = "user_id"
        const val CURRENT_COURSE_ID = "current_course"
        const val CURRENT_USER_CHAPTER = "current_user_chapter"
        const val QUIZ_DATA = "quiz_data"
        const val LAST_ELEMENT = "last_element"
        const val PRACTICE_TOPIC_ID = "practice_topic_id"
        const val PRACTICE_TYPE = "practice_type"
        const val QUIZ_ID = "quiz_id"
        const val TOKEN = "token"
        const val AUTHORIZATION = "Authorization"
        const val FILE_CONSTANT = "file"
        const val MY_ORGANIZATION = "my_organization"
        const val SUBJECT_NAME = "subject_name"
        const val DURATION = "duration"
        const val QUIZ_INS = "quiz_ins"
        const val CURRENT_QUIZ_ID = "current_quiz_id"
        const val CURRENT_ATTEMPT_ID = "attempt_id"
        const val CURRENT_USER_RESPONSE = "current_user_response"
        const val CURRENT_BATCH = "current_batch"
        const val CURRENT_BATCH_ID = "current_batch_id"
        /**
         * Unlike most keys here, this value is capital letters with a space.
         */
        const val MY_DOUBTS = "MY DOUBTS"
        const val ALL_DOUBTS = "all_doubts"
        const val DOUBT_ID = "doubtId"
        const val FIREBASE_TOKEN = "firebase_token"
        /**
         * Question-type labels; their values are capitalized words rather than snake_case keys.
         */
        const val PASSAGE = "Passage"
        const val MCQ = "MCQ"
        const val NUMERIC = "Numeric"
        const val SCQ = "SCQ"


        /**
         * Starts at 0 and is never reset by this class, so callers must reset it between runs if a
         * fresh count is needed.
         */
        var RIGHT_COUNT = 0

        var INCORRECT_COUNT = 0

        var TIME_TAKEN = 0

        var COUNT_ON_FIREBASE = 0

        var RELOAD_DOUBTS = false

        var FLOAT_SHOWN = true

        const val LOGGED_IN = "loggedIn"
        const val USER_NAME = "userName"
        const val DARK_THEME = "darkTheme"
        const val NOT_SHOWN_WELCOME_ACTIVITY = "NotShownWelcomeActivity"
        const val CONNECTION_FILTER = "android.net.conn.CONNECTIVITY_CHANGE"
        const val RECENTLY_STUDIED = "recently_studied"
        const val LAST_TIME = "last_saved_time"
        /**
         * 3 × 24 × 60 × 60 × 1000 = 259200000, three days in milliseconds.
         */
        const val THREE_DAYS = 259200000L
        const val SUBJECT_ID = "subjectId"


        /**
         * For an HTTP error, this returns the "message" field of the JSON error body. A body that
         * isn't JSON or lacks that field gives "Something went wrong". Any other throwable prints
         * its stack trace and returns its localized message, or "Something went wrong" when it has
         * none.
         */
        fun getErrorMessage(e: Throwable): String {
            return if (e is HttpException) {
                val responseBody = e.response().errorBody()!!
                val errorString = responseBody.string()
                // This inner return leaves the function directly, so the outer "return if" only
                // supplies the value of the else branch.
                return try {
                    JSONObject(errorString).getString("message")
                } catch (e: Exception) {
                    "Something went wrong"
                }
            } else {
                e.printStackTrace()
                e.localizedMessage ?: "Something went wrong"
            }
        }


    }


}

/*
 * Wraps each ApiInterface call in a small method that builds the request fields as a string map
 * and returns the RxJava Single or Observable without subscribing to it. Authenticated calls pass
 * utils.getToken() as the first argument, and several also add utils.getOrgId() under "orgId".
 * Login and the two OTP methods send no token, which lets them run before a user is signed in.
 * Only makeLoginOnServer checks connectivity first. Every other method builds its request even
 * when the device is offline.
 */
package com.talnenia.connect.data.repository

import com.talnenia.connect.data.model.analysis.OtpSuccess
import com.talnenia.connect.data.model.analysis.StreakDay
import com.talnenia.connect.data.model.analysis.UploadResponse
import com.talnenia.connect.data.model.analysis.UserResponse
import com.talnenia.connect.data.model.bookmark.Bookmark
import com.talnenia.connect.data.model.bookmark.BookmarkCount
import com.talnenia.connect.data.model.courses.Subjects
import com.talnenia.connect.data.model.courses.SubjectsPojo
import com.talnenia.connect.data.model.courses.UserCourses
import com.talnenia.connect.data.model.fee.FeeModel
import com.talnenia.connect.data.model.practice.ContentVideos
import com.talnenia.connect.data.model.practice.SubtopicsData
import com.talnenia.connect.data.model.quiz.PracticeAttemptId
import com.talnenia.connect.data.model.quiz.PracticeQuestion
import com.talnenia.connect.data.model.user.Profile
import com.talnenia.connect.data.model.user.SuccessResponse
import com.talnenia.connect.data.model.user.UserAttendance
import com.talnenia.connect.data.remote.ApiInterface
import com.talnenia.connect.utils.Utils

import io.reactivex.Observable
import io.reactivex.Single

import java.util.HashMap

import okhttp3.MultipartBody

class UserRepository(
    private val apiInterface: ApiInterface,
    private val utils: Utils
) {

    /**
     * Returns null instead of an error Single when utils reports no connection, so no request is
     * built and callers must null-check before subscribing.
     */
    fun makeLoginOnServer(userName: String, password: String): Single<UserResponse>? {
        return if (utils.isConnectedToInternet()) {
            loginUser(userName, password)
        } else {
            null
        }
    }

    // A 4-character password is treated as an OTP
    private fun loginUser(userName: String, password: String): Single<UserResponse> {
        // Example: "1234" goes to loginViaOtpGetUserData with the keys mobile and otp, while
        // "secret1" (length 7) goes to makeLoginOnServer with phone and password. Any password of
        // exactly four characters takes the OTP path.
        return if (password.length != 4) {
            val credentials = HashMap<String, String>()
            credentials["phone"] = userName
            credentials["password"] = password
            apiInterface.makeLoginOnServer(credentials)
        } else {
            val options = HashMap<String, String>()
            options["mobile"] = userName
            options["otp"] = password
            apiInterface.loginViaOtpGetUserData(options)
        }
    }

    fun sendTokenToServer(token: String): Single<SuccessResponse> {
        val data = HashMap<String, String>()
        // The push token goes in the body under "fcmToken", separate from the auth token passed as
        // the first argument.
        data["fcmToken"] = token
        return apiInterface.sendTokenToFirebase(utils.getToken(), data)
    }

    fun getUserProfile(): Single<Profile> {
        return apiInterface.getUserProfile(utils.getToken())
    }

    fun getUserCourses(map: HashMap<String, String>): Observable<UserCourses> {
        // Writes orgId into the caller's own map, overwriting any value already there, so the
        // caller's map still holds it after the call.
        map["orgId"] = utils.getOrgId()
        return apiInterface.getUserCourses(utils.getToken(), map)
    }

    fun updateUserProfile(map: HashMap<String, Any>): Single<SuccessResponse> {
        return apiInterface.updateUserProfile(utils.getToken(), map)
    }

    fun uploadImage(body: MultipartBody.Part): Single<UploadResponse> {
        return apiInterface.uploadFileToServer(utils.getToken(), body)
    }

    fun getUserSubjects(map: HashMap<String, String>): Observable<SubjectsPojo> {
        // Sends the caller's map unchanged, with no orgId added. The overload below takes no
        // parameters and returns a plain list from a different endpoint.
        return apiInterface.getSubjectsFromCourseId(utils.getToken(), map)
    }

    fun getUserSubjects(): Single<List<Subjects>> {
        return apiInterface.getAllSubjects(utils.getToken())
    }

    fun getFeeDetailsForUser(): Single<FeeModel> {
        val params = HashMap<String, String>()
        params["orgId"] = utils.getOrgId()
        return apiInterface.getStudentFeeDetails(utils.getToken(), params)
    }

    /**
     * Asks the server to issue an OTP for the number. sendOtpToServer then submits the code the
     * user received, using the same "mobile" key.
     */
    fun getOtpFromMob(mob: String): Single<SuccessResponse> {
        val requestBody = HashMap<String, String>()
        requestBody["mobile"] = mob
        return apiInterface.getOtpFromServer(requestBody)
    }

    fun getStreakData(): Single<StreakDay> {
        val params = HashMap<String, String>()
        params["orgId"] = utils.getOrgId()
        return apiInterface.streakShow(utils.getToken(), params)
    }

    fun sendOtpToServer(otp: String, number: String): Single<OtpSuccess> {
        val body = HashMap<String, String>()
        body["mobile"] = number
        body["otp"] = otp
        return apiInterface.sendOtpToServer(body)
    }

    fun getSubtopics(chapterId: String): Single<SubtopicsData> {
        val body = HashMap<String, String>()
        body["chapterId"] = chapterId
        return apiInterface.getSubtopicsData(utils.getToken(), body)
    }

    fun getContentForSubTopicId(subtopicId: String): Single<ContentVideos> {
        val body = HashMap<String, String>()
        body["subtopicId"] = subtopicId
        return apiInterface.getReferenceContent(utils.getToken(), body)
    }

    fun beginPracticeAttempt(map: HashMap<String, String>): Single<PracticeAttemptId> {
        // The map is forwarded as given, so the caller supplies every field the attempt needs.
        return apiInterface.startPracticeAttempt(utils.getToken(), map)
    }

    fun fetchPracticeQuestion(attemptId: String): Single<PracticeQuestion> {
        val body = HashMap<String, String>()
        // The id is sent under "practiceAttemptId". This method adds nothing else to the request.
        body["practiceAttemptId"] = attemptId
        return apiInterface.fetchPracticeQuestion(utils.getToken(), body)
    }

    fun fetchStudentAttendance(
        startDate: String,
        endDate: String,
        batchId: String
    ): Single<List<UserAttendance>> {
        // Dates and batch id are passed through as strings. This method does not check their
        // format or order.
        val body = HashMap<String, String>()
        body["startDate"] = startDate
        body["endDate"] = endDate
        body["batchId"] = batchId
        return apiInterface.fetchAttendanceOfUser(utils.getToken(), body)
    }

    fun getAllBookmarkCount(): Single<List<BookmarkCount>> {
        return apiInterface.getAllBookmarkCount(utils.getToken())
    }

    fun getCategoryWiseBookmarks(category: String): Single<List<Bookmark>> {
        val body = HashMap<String, String>()
        body["category"] = category
        return apiInterface.fetchCategoryBookmark(utils.getToken(), body)
    }

}

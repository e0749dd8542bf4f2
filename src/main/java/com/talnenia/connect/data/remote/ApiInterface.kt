package com.talnenia.connect.data.remote

import com.talnenia.connect.data.model.analysis.Chapters
import com.talnenia.connect.data.model.analysis.OtpSuccess
import com.talnenia.connect.data.model.analysis.QuestionS
import com.talnenia.connect.data.model.analysis.StreakDay
import com.talnenia.connect.data.model.analysis.SubjectAnalysis
import com.talnenia.connect.data.model.analysis.SubtopicAnalysis
import com.talnenia.connect.data.model.analysis.UploadResponse
import com.talnenia.connect.data.model.analysis.UserResponse
import com.talnenia.connect.data.model.bookmark.Bookmark
import com.talnenia.connect.data.model.bookmark.BookmarkCount
import com.talnenia.connect.data.model.courses.Subjects
import com.talnenia.connect.data.model.courses.SubjectsPojo
import com.talnenia.connect.data.model.courses.UserCourses
import com.talnenia.connect.data.model.doubts.Doubt
import com.talnenia.connect.data.model.doubts.ParticularDoubt
import com.talnenia.connect.data.model.fee.FeeModel
import com.talnenia.connect.data.model.practice.ContentVideos
import com.talnenia.connect.data.model.practice.SubtopicsData
import com.talnenia.connect.data.model.quiz.Attempt
import com.talnenia.connect.data.model.quiz.PracticeAttemptId
import com.talnenia.connect.data.model.quiz.PracticeQuestion
import com.talnenia.connect.data.model.quiz.Quiz
import com.talnenia.connect.data.model.user.Batche
import com.talnenia.connect.data.model.user.Profile
import com.talnenia.connect.data.model.user.SuccessResponse
import com.talnenia.connect.data.model.user.UserAttendance
import io.reactivex.Observable
import io.reactivex.Single
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * Calls with a body are POSTs with a JSON map; the token goes in the Authorization header.
 */
interface ApiInterface {

    @POST("user/login")
    fun makeLoginOnServer(@Body body: HashMap<String, String>): Single<UserResponse>

    @POST("user/otp")
    fun getOtpFromServer(@Body body: HashMap<String, String>): Single<SuccessResponse>

    @POST("user/otp/login")
    fun loginViaOtpGetUserData(@Body body: HashMap<String, String>): Single<UserResponse>

    @POST("user/otp/login")
    fun sendOtpToServer(@Body body: HashMap<String, String>): Single<OtpSuccess>

    @POST("user/fcm-token")
    fun sendTokenToFirebase(@Header("Authorization") token: String, @Body body: HashMap<String, String>): Single<SuccessResponse>

    @GET("user/profile")
    fun getUserProfile(@Header("Authorization") token: String): Single<Profile>

    @POST("user/profile/update")
    fun updateUserProfile(@Header("Authorization") token: String, @Body body: HashMap<String, Any>): Single<SuccessResponse>

    @GET("user/batches")
    fun getUserBatches(@Header("Authorization") token: String): Single<List<Batche>>

    @Multipart
    @POST("upload")
    fun uploadFileToServer(@Header("Authorization") token: String, @Part file: MultipartBody.Part): Single<UploadResponse>

    @POST("attendance")
    fun fetchAttendanceOfUser(@Header("Authorization") token: String, @Body body: HashMap<String, String>): Single<List<UserAttendance>>

    @POST("fee")
    fun getStudentFeeDetails(@Header("Authorization") token: String, @Body body: HashMap<String, String>): Single<FeeModel>

    @POST("streak")
    fun streakShow(@Header("Authorization") token: String, @Body body: HashMap<String, String>): Single<StreakDay>

    @POST("courses")
    fun getUserCourses(@Header("Authorization") token: String, @Body body: HashMap<String, String>): Observable<UserCourses>

    @POST("course/subjects")
    fun getSubjectsFromCourseId(@Header("Authorization") token: String, @Body body: HashMap<String, String>): Observable<SubjectsPojo>

    @GET("subjects")
    fun getAllSubjects(@Header("Authorization") token: String): Single<List<Subjects>>

    @POST("subject/chapters")
    fun getChapters(@Header("Authorization") token: String, @Body body: HashMap<String, String>): Single<List<Chapters>>

    @POST("chapter/subtopics")
    fun getSubtopicsData(@Header("Authorization") token: String, @Body body: HashMap<String, String>): Single<SubtopicsData>

    @POST("subtopic/content")
    fun getReferenceContent(@Header("Authorization") token: String, @Body body: HashMap<String, String>): Single<ContentVideos>

    @POST("practice/attempt")
    fun startPracticeAttempt(@Header("Authorization") token: String, @Body body: HashMap<String, String>): Single<PracticeAttemptId>

    @POST("practice/question")
    fun fetchPracticeQuestion(@Header("Authorization") token: String, @Body body: HashMap<String, String>): Single<PracticeQuestion>

    @POST("quizzes")
    fun getQuizzes(@Header("Authorization") token: String, @Body body: HashMap<String, String>): Single<List<Quiz>>

    @POST("quiz")
    fun getQuizById(@Header("Authorization") token: String, @Body body: HashMap<String, String>): Single<Quiz>

    @POST("quiz/attempt")
    fun startAttempt(@Header("Authorization") token: String, @Body body: HashMap<String, String>): Single<Attempt>

    @POST("quiz/attempts")
    fun getAttempts(@Header("Authorization") token: String, @Body body: HashMap<String, String>): Single<List<Attempt>>

    @POST("quiz/response")
    fun sendResponse(@Header("Authorization") token: String, @Body body: HashMap<String, Any>): Single<SuccessResponse>

    @POST("quiz/finish")
    fun finishAttempt(@Header("Authorization") token: String, @Body body: HashMap<String, String>): Single<SuccessResponse>

    @POST("analysis/subject")
    fun getSubjectAnalysis(@Header("Authorization") token: String, @Body body: HashMap<String, String>): Single<List<SubjectAnalysis>>

    @POST("analysis/subtopic")
    fun getSubtopicAnalysis(@Header("Authorization") token: String, @Body body: HashMap<String, String>): Single<List<SubtopicAnalysis>>

    @POST("analysis/detailed")
    fun getDetailedAnalysis(@Header("Authorization") token: String, @Body body: HashMap<String, String>): Single<List<QuestionS>>

    @GET("doubts/mine")
    fun getMyDoubts(@Header("Authorization") token: String): Single<List<Doubt>>

    @POST("doubts")
    fun getSubjectDoubts(@Header("Authorization") token: String, @Body body: HashMap<String, String>): Single<List<Doubt>>

    @POST("doubt")
    fun getDoubtDetails(@Header("Authorization") token: String, @Body body: HashMap<String, String>): Single<ParticularDoubt>

    @POST("doubt/ask")
    fun askDoubt(@Header("Authorization") token: String, @Body body: HashMap<String, String>): Single<SuccessResponse>

    @POST("doubt/answer")
    fun answerDoubt(@Header("Authorization") token: String, @Body body: HashMap<String, String>): Single<SuccessResponse>

    @POST("bookmark")
    fun storeBookmark(@Header("Authorization") token: String, @Body body: HashMap<String, Any?>): Single<SuccessResponse>

    @GET("bookmarks/count")
    fun getAllBookmarkCount(@Header("Authorization") token: String): Single<List<BookmarkCount>>

    @POST("bookmarks")
    fun fetchCategoryBookmark(@Header("Authorization") token: String, @Body body: HashMap<String, String>): Single<List<Bookmark>>
}

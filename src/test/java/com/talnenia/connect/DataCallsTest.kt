/*
 * Calls UserRepository and ApiInterface straight against the Backend server, with no screen, and
 * checks both the parsed answers and what the server stored. It logs in through the repository and
 * writes the token and organisation into Prefs itself, as the repository takes them from there.
 * Server-side effects are read from backend.server's db JSON, uploads map and otps map.
 */
package com.talnenia.connect

import backend.s
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.bookmark.Bookmark
import com.talnenia.connect.data.model.bookmark.BookmarkCount
import com.talnenia.connect.data.remote.ApiInterface
import com.talnenia.connect.data.repository.UserRepository
import com.talnenia.connect.utils.Constants
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.get
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

/**
 * Being a KoinComponent gives the test the get() used to fetch the repository and API.
 */
@RunWith(RobolectricTestRunner::class)
class DataCallsTest : KoinComponent {
    @get:Rule
    val backend = BackendRule()

    @Test
    fun userRepositoryCallsReachTheirEndpointsAndParseTheAnswers() {
        val repo = get<UserRepository>()
        val user = repo.makeLoginOnServer("9876543210", "secret123")!!.blockingGet()
        Prefs.putString("token", user.token)
        Prefs.putString("my_organization", "org1")
        // The checks below read u1 after the calls, so they rely on the server updating this same
        // JSON object.
        val u1 = backend.server.db.getAsJsonArray("users")[0].asJsonObject

        assertEquals("Token saved", repo.sendTokenToServer("fcm-1").blockingGet().message)
        assertEquals("fcm-1", u1.s("fcmToken"))
        assertEquals(48000 to 30000, repo.getFeeDetailsForUser().blockingGet().let { it.total to it.paid })
        assertEquals(3, repo.getStreakData().blockingGet().days)
        // getUserCourses fills the map it is given; orgId is expected to come back as the Prefs
        // value org1.
        val map = hashMapOf<String, String>()
        assertEquals("course1", repo.getUserCourses(map).blockingFirst().courseOffered.single().id)
        assertEquals("org1", map["orgId"])
        assertEquals(listOf("s1", "s2"), repo.getUserSubjects(hashMapOf("courseId" to "course1")).blockingFirst().subjects.map { it.id })
        // The overload without a map returns the subject list itself.
        assertEquals(listOf("Physics", "Chemistry"), repo.getUserSubjects().blockingGet().map { it.name })
        assertEquals(listOf("st1", "st2"), repo.getSubtopics("c1").blockingGet().subTopics.map { it.id })
        assertEquals("Time of flight", repo.getContentForSubTopicId("st2").blockingGet().contents.single().title)
        // A Subtopic practice attempt on st5; single demands exactly one correct option, expected
        // to be q5c.
        val attempt = repo.beginPracticeAttempt(hashMapOf("practiceType" to "Subtopic", "topicId" to "st5")).blockingGet().attemptId
        val question = repo.fetchPracticeQuestion(attempt).blockingGet().data.single()
        assertEquals("q5c", question.options.single { it.correct }.id)
        // The range runs from two days ago to today; the expected list holds two dated records,
        // present then absent.
        val days = repo.fetchStudentAttendance(LocalDate.now().minusDays(2).toString(), LocalDate.now().toString(), "b2").blockingGet()
        assertEquals(listOf(true to LocalDate.now().minusDays(2).toString(), false to LocalDate.now().minusDays(1).toString()),
            days.single().attendance.map { it.present to it.date })

        repo.updateUserProfile(hashMapOf("name" to "Riya S")).blockingGet()
        assertEquals("Riya S", repo.getUserProfile().blockingGet().name)
        val photo = byteArrayOf(5, 6, 7)
        val part = MultipartBody.Part.createFormData(Constants.FILE_CONSTANT, "p.jpg", RequestBody.create(MediaType.parse("image/*"), photo))
        // The returned url's last segment is the key under which the server kept the uploaded
        // bytes.
        assertArrayEquals(photo, backend.server.uploads.getValue(repo.uploadImage(part).blockingGet().url.substringAfterLast("/")))

        // The bookmark is stored through ApiInterface with the raw token, then read back through
        // the repository's count and category calls.
        get<ApiInterface>().storeBookmark(user.token, hashMapOf("bookmarkId" to "d1", "category" to "doubt", "comments" to "Vectors")).blockingGet()
        assertEquals(listOf(BookmarkCount("doubt", 1)), repo.getAllBookmarkCount().blockingGet())
        assertEquals(listOf(Bookmark("d1", "doubt", "Vectors")), repo.getCategoryWiseBookmarks("doubt").blockingGet())

        assertEquals("OTP sent", repo.getOtpFromMob("9876543210").blockingGet().message)
        // The code the server issued for that number is read from its otps map and sent back.
        assertEquals("u1", repo.sendOtpToServer(backend.server.otps.getValue("9876543210"), "9876543210").blockingGet().user.userId)

        // An empty token makes the call fail; test().await() waits for that error, and
        // getErrorMessage turns it into a login prompt while any other exception gets the generic
        // text.
        Prefs.putString("token", "")
        assertEquals("Please login again", Constants.getErrorMessage(repo.getUserProfile().test().await().errors().single()))
        assertEquals("Something went wrong", Constants.getErrorMessage(NullPointerException()))
    }
}

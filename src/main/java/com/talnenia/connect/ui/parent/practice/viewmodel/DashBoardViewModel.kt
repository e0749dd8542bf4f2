/*
 * Fetches the practice hierarchy, from courses down to subjects, chapters, subtopics and their
 * content. It also starts practice attempts and loads their questions, posting each result to its
 * own LiveData. Every request goes through call, which runs it on the IO scheduler, delivers on
 * the main thread and sets the target LiveData. A failure from any request goes to the one shared
 * error LiveData. Screens observe the result they need and the error stream, then trigger the
 * request, and disposeElements cancels whatever is still in flight.
 */
package com.talnenia.connect.ui.parent.practice.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talnenia.connect.data.model.analysis.Chapters
import com.talnenia.connect.data.model.courses.Subject
import com.talnenia.connect.data.model.courses.UserCourses
import com.talnenia.connect.data.model.practice.ContentVideos
import com.talnenia.connect.data.model.practice.SubtopicsData
import com.talnenia.connect.data.model.quiz.PracticeAttemptId
import com.talnenia.connect.data.model.quiz.PracticeQuestion
import com.talnenia.connect.data.remote.ApiInterface
import com.talnenia.connect.data.repository.UserRepository
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.Utils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class DashBoardViewModel(
    private val userRepository: UserRepository,
    private val apiInterface: ApiInterface,
    private val utils: Utils
) : ViewModel() {

    /**
     * Holds every pending request so that disposeElements can cancel them together.
     */
    private val compositeDisposable = CompositeDisposable()
    private val courseResult = MutableLiveData<UserCourses>()
    private val subjectResult = MutableLiveData<List<Subject>>()
    private val chapterResult = MutableLiveData<List<Chapters>>()
    private val subtopicResult = MutableLiveData<SubtopicsData>()
    private val attemptId = MutableLiveData<PracticeAttemptId>()
    private val contentResult = MutableLiveData<ContentVideos>()
    /**
     * Public and mutable, so callers can set it directly. The other results are private and
     * exposed read-only.
     */
    val practiceQuestionData = MutableLiveData<PracticeQuestion>()
    /**
     * Shared by all requests, so an observer here also sees failures of requests started by other
     * callers of this instance.
     */
    private val subjectErrorData = MutableLiveData<String>()

    fun courseResultData(): LiveData<UserCourses> = courseResult

    fun subjectResultData(): LiveData<List<Subject>> = subjectResult

    fun chapterResultData(): LiveData<List<Chapters>> = chapterResult

    fun subtopicResultData(): LiveData<SubtopicsData> = subtopicResult

    fun attemptIdData(): LiveData<PracticeAttemptId> = attemptId

    fun contentResultData(): LiveData<ContentVideos> = contentResult

    fun subjectError(): LiveData<String> = subjectErrorData

    fun getCoursesFromServer() {
        // Takes only the first emission; if the source completes without one, the error path gets
        // a NoSuchElementException.
        call(userRepository.getUserCourses(HashMap()).firstOrError(), courseResult)
    }

    fun getSubjectList(courseId: String) {
        // Keeps only the subjects list of the first response.
        call(userRepository.getUserSubjects(hashMapOf("courseId" to courseId)).map { it.subjects }.firstOrError(), subjectResult)
    }

    fun getChapterListData(subjectId: String) {
        // Goes to the API directly with the token stored in Prefs, which is an empty string when
        // none is saved.
        call(apiInterface.getChapters(utils.getToken(), hashMapOf("subjectId" to subjectId)), chapterResult)
    }

    fun getSubtopicListData(chapterId: String) {
        call(userRepository.getSubtopics(chapterId), subtopicResult)
    }

    fun getContentForSubTopic(subtopicId: String) {
        call(userRepository.getContentForSubTopicId(subtopicId), contentResult)
    }

    fun beginPracticeAttempt(practiceType: String, topicId: String) {
        call(userRepository.beginPracticeAttempt(hashMapOf("practiceType" to practiceType, "topicId" to topicId)), attemptId)
    }

    fun fetchPracticeQuestion(attemptId: String) {
        call(userRepository.fetchPracticeQuestion(attemptId), practiceQuestionData)
    }

    private fun <T> call(single: Single<T>, data: MutableLiveData<T>) {
        compositeDisposable.add(single.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data.value = it }, { subjectErrorData.value = Constants.getErrorMessage(it) }))
    }

    fun disposeElements() {
        // clear, unlike dispose, leaves the container usable, so requests made after this still
        // run.
        compositeDisposable.clear()
    }
}

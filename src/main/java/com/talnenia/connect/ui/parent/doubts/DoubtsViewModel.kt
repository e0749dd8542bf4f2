/*
 * Runs the doubts screens' server calls. Each fetch method builds a request with the token from
 * utils and, where needed, a small map body, then hands it to call. call runs the request on an io
 * thread, delivers the result on the main thread into the matching LiveData, and sends any failure
 * to the single subjectErrorData. Screens observe the LiveData getters and then start fetches, and
 * every screen observing subjectError sees a failure from any of these calls.
 */
package com.talnenia.connect.ui.parent.doubts

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talnenia.connect.data.model.courses.Subjects
import com.talnenia.connect.data.model.doubts.Doubt
import com.talnenia.connect.data.model.doubts.ParticularDoubt
import com.talnenia.connect.data.model.user.SuccessResponse
import com.talnenia.connect.data.remote.ApiInterface
import com.talnenia.connect.data.repository.UserRepository
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.Utils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DoubtsViewModel(
    private val apiInterface: ApiInterface,
    private val userRepository: UserRepository,
    private val utils: Utils
) : ViewModel() {

    private val myDoubts = MutableLiveData<List<Doubt>>()
    private val subjectDoubts = MutableLiveData<List<Doubt>>()
    private val subjects = MutableLiveData<List<Subjects>>()
    private val particularDoubt = MutableLiveData<ParticularDoubt>()
    private val answeredDoubtData = MutableLiveData<SuccessResponse>()
    private val bookmarkData = MutableLiveData<SuccessResponse>()
    /**
     * This is the shared sink for failed requests, whichever LiveData the request was meant for.
     */
    private val subjectErrorData = MutableLiveData<String>()

    /**
     * Each getter hands out the data as read-only LiveData, so only this class sets values.
     */
    fun myDoubtsData(): LiveData<List<Doubt>> = myDoubts

    fun subjectDoubtsData(): LiveData<List<Doubt>> = subjectDoubts

    fun subjectsData(): LiveData<List<Subjects>> = subjects

    fun particularDoubtData(): LiveData<ParticularDoubt> = particularDoubt

    fun answeredDoubt(): LiveData<SuccessResponse> = answeredDoubtData

    fun subjectError(): LiveData<String> = subjectErrorData

    fun fetchMyDoubts() {
        call(apiInterface.getMyDoubts(utils.getToken()), myDoubts)
    }

    /**
     * subjectId "all_doubts" asks for the doubts of every subject.
     */
    fun fetchSubjectDoubts(subjectId: String) {
        // The body is the one-entry map {"subjectId": subjectId}.
        call(apiInterface.getSubjectDoubts(utils.getToken(), hashMapOf("subjectId" to subjectId)), subjectDoubts)
    }

    fun getAllSubjects() {
        // Unlike the other calls, this one goes through userRepository and passes no token from
        // here.
        call(userRepository.getUserSubjects(), subjects)
    }

    fun getAllDoubtDetails(doubtId: String) {
        call(apiInterface.getDoubtDetails(utils.getToken(), hashMapOf("doubtId" to doubtId)), particularDoubt)
    }

    fun answerDoubt(doubtId: String, solution: String, image: String) {
        // image is an empty string when AnswerSheetFragment finds no uploaded image in Prefs.
        val body = hashMapOf("doubtId" to doubtId, "solution" to solution, "image" to image)
        call(apiInterface.answerDoubt(utils.getToken(), body), answeredDoubtData)
    }

    fun storeBookMarkOnServer(map: HashMap<String, Any?>) {
        // The map is sent as the caller built it.
        call(apiInterface.storeBookmark(utils.getToken(), map), bookmarkData)
    }

    /**
     * observeOn the main thread lets both handlers use setValue, which is only allowed on the main
     * thread.
     */
    private fun <T> call(single: Single<T>, data: MutableLiveData<T>) {
        single.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data.value = it }, { subjectErrorData.value = Constants.getErrorMessage(it) })
    }
}

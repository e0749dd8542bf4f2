/*
 * Holds the two requests for asking a doubt: image upload and doubt submission. Each goes through
 * call, which subscribes on an io thread, delivers on the main thread into its LiveData, and sends
 * failures from either request to askErrorData.
 */
package com.talnenia.connect.ui.parent.doubts.askdoubts

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talnenia.connect.data.model.analysis.UploadResponse
import com.talnenia.connect.data.model.user.SuccessResponse
import com.talnenia.connect.data.remote.ApiInterface
import com.talnenia.connect.data.repository.UserRepository
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.Utils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MultipartBody

class AskDoubtViewModel(
    private val userRepository: UserRepository,
    private val apiInterface: ApiInterface,
    private val utils: Utils
) : ViewModel() {

    private val uploaded = MutableLiveData<UploadResponse>()
    private val askedDoubtData = MutableLiveData<SuccessResponse>()
    /**
     * This is the shared error sink for both the upload and the ask request.
     */
    private val askErrorData = MutableLiveData<String>()

    fun uploadedFile(): LiveData<UploadResponse> = uploaded

    fun askedDoubt(): LiveData<SuccessResponse> = askedDoubtData

    fun askError(): LiveData<String> = askErrorData

    fun uploadFileToServer(body: MultipartBody.Part) {
        // This goes through userRepository and passes no token from here.
        call(userRepository.uploadImage(body), uploaded)
    }

    fun askDoubt(subjectId: String, title: String, description: String, image: String) {
        // The body has four keys, and image is "" when nothing was uploaded.
        val body = hashMapOf("subjectId" to subjectId, "title" to title, "description" to description, "image" to image)
        call(apiInterface.askDoubt(utils.getToken(), body), askedDoubtData)
    }

    /**
     * observeOn the main thread lets both handlers use setValue.
     */
    private fun <T> call(single: Single<T>, data: MutableLiveData<T>) {
        single.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data.value = it }, { askErrorData.value = Constants.getErrorMessage(it) })
    }
}

/*
 * Loads and updates the user profile, uploads an image and fetches attendance for a date range and
 * batch, posting each result to its own LiveData. All four requests go through call, so they share
 * one subscription pool, one error stream and one loader signal. Screens observe what they need,
 * start the request and call disposeElements when done.
 */
package com.talnenia.connect.ui.parent.profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talnenia.connect.data.model.analysis.UploadResponse
import com.talnenia.connect.data.model.user.Profile
import com.talnenia.connect.data.model.user.SuccessResponse
import com.talnenia.connect.data.model.user.UserAttendance
import com.talnenia.connect.data.repository.UserRepository
import com.talnenia.connect.utils.Constants
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MultipartBody

class ProfileViewModel(private val userRepository: UserRepository) : ViewModel() {

    private val compositeDisposable = CompositeDisposable()
    private val profile = MutableLiveData<Profile>()
    /**
     * Only ever set to false, after a request ends. Observers react to the emission itself, not to
     * the value.
     */
    private val profileLoaderData = MutableLiveData<Boolean>()
    /**
     * Gets the message from Constants.getErrorMessage for a failure of any request.
     */
    private val profileErrorData = MutableLiveData<String>()
    private val updated = MutableLiveData<SuccessResponse>()
    private val uploaded = MutableLiveData<UploadResponse>()
    private val attendance = MutableLiveData<List<UserAttendance>>()

    fun profileData(): LiveData<Profile> = profile

    fun profileLoader(): LiveData<Boolean> = profileLoaderData

    fun profileError(): LiveData<String> = profileErrorData

    fun updatedProfile(): LiveData<SuccessResponse> = updated

    fun uploadedFile(): LiveData<UploadResponse> = uploaded

    fun attendanceDataUser(): LiveData<List<UserAttendance>> = attendance

    fun getUserProfile() {
        call(userRepository.getUserProfile(), profile)
    }

    fun updateProfile(map: HashMap<String, Any>) {
        call(userRepository.updateUserProfile(map), updated)
    }

    fun uploadFileToServer(body: MultipartBody.Part) {
        call(userRepository.uploadImage(body), uploaded)
    }

    fun getStudentAttendance(startDate: String, endDate: String, batchId: String) {
        call(userRepository.fetchStudentAttendance(startDate, endDate, batchId), attendance)
    }

    // The loader turns false when the call ends, either way.
    private fun <T> call(single: Single<T>, data: MutableLiveData<T>) {
        compositeDisposable.add(single.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { profileLoaderData.value = false }
            .subscribe({ data.value = it }, { profileErrorData.value = Constants.getErrorMessage(it) }))
    }

    fun disposeElements() {
        // Disposes pending requests but leaves the pool usable for later calls.
        compositeDisposable.clear()
    }
}

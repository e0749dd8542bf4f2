package com.talnenia.connect.ui.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.analysis.OtpSuccess
import com.talnenia.connect.data.model.analysis.UserResponse
import com.talnenia.connect.data.model.user.SuccessResponse
import com.talnenia.connect.data.repository.UserRepository
import com.talnenia.connect.utils.Constants
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class LoginViewModel(private val userRepository: UserRepository) : ViewModel() {

    private val compositeDisposable = CompositeDisposable()
    private val userResultData = MutableLiveData<UserResponse>()
    private val userLoaderData = MutableLiveData<Boolean>()
    private val userErrorData = MutableLiveData<String>()
    private val otpSentData = MutableLiveData<SuccessResponse>()
    private val otpSuccessData = MutableLiveData<OtpSuccess>()

    fun userResult(): LiveData<UserResponse> = userResultData

    fun userLoader(): LiveData<Boolean> = userLoaderData

    fun userError(): LiveData<String> = userErrorData

    fun otpSent(): LiveData<SuccessResponse> = otpSentData

    fun otpSuccess(): LiveData<OtpSuccess> = otpSuccessData

    fun isLoggedIn(): Boolean = Prefs.getBoolean(Constants.LOGGED_IN, false)

    fun makeLoginOnServer(userName: String, password: String) {
        userRepository.makeLoginOnServer(userName, password)?.let { call(it) { user -> userResultData.value = user } }
    }

    fun sendTokenOnServer(token: String) {
        call(userRepository.sendTokenToServer(token)) {}
    }

    fun getOtpFromMob(mob: String) {
        call(userRepository.getOtpFromMob(mob)) { otpSentData.value = it }
    }

    fun sendOtpToServer(otp: String, number: String) {
        call(userRepository.sendOtpToServer(otp, number)) { otpSuccessData.value = it }
    }

    // The loader turns false when the call ends, either way; errors carry the server's message.
    private fun <T> call(single: Single<T>, onSuccess: (T) -> Unit) {
        compositeDisposable.add(single.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { userLoaderData.value = false }
            .subscribe({ onSuccess(it) }, { userErrorData.value = Constants.getErrorMessage(it) }))
    }

    fun disposeElements() {
        compositeDisposable.clear()
    }
}

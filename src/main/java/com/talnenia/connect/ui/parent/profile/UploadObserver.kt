/*
 * Turns each picked image file into a multipart part named "file" and hands it to
 * EditProfileActivity for upload; failures are shown through that activity's utils.
 */
package com.talnenia.connect.ui.parent.profile

import com.talnenia.connect.utils.Constants
import io.reactivex.observers.DisposableObserver
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.util.UUID

class UploadObserver(private val callbacks: ImagePickedCallbacks) : DisposableObserver<File>() {


    override fun onNext(file: File) {
        val requestFile = RequestBody.create(MediaType.parse("image/*"), file)
        // A random UUID name gives every upload a distinct .jpg file name.
        val fileToUpload = MultipartBody.Part.createFormData("file", UUID.randomUUID().toString() + ".jpg", requestFile)
        callbacks.activity.uploadFileToServer(fileToUpload)
    }

    override fun onError(e: Throwable) {
        callbacks.activity.utils.showError(Constants.getErrorMessage(e))
    }

    override fun onComplete() {

    }
}

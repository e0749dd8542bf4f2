/*
 * EasyImage callback handler for answering a doubt. When an image is picked, it wraps the file in
 * a multipart form part under Constants.FILE_CONSTANT and passes it to the activity's
 * uploadFileToServer. Picker errors are only printed, and a cancel does nothing.
 */
package com.talnenia.connect.ui.parent.doubts.answerdoubt

import com.talnenia.connect.utils.Constants
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import pl.aprilapps.easyphotopicker.EasyImage
import java.io.File
import java.util.UUID

/**
 * Uploads the picked image for the answer being written in the activity.
 */
class EasyImageCallbacks(private val activity: AnswerDoubtActivity) : EasyImage.Callbacks {

    override fun onImagePicked(imageFile: File, source: EasyImage.ImageSource, type: Int) {
        val requestFile = RequestBody.create(MediaType.parse("image/*"), imageFile)
        // The part's file name is a fresh random UUID followed by ".jpg", not the picked file's
        // own name.
        activity.uploadFileToServer(MultipartBody.Part.createFormData(Constants.FILE_CONSTANT, UUID.randomUUID().toString() + ".jpg", requestFile))
    }

    override fun onImagePickerError(e: Exception, source: EasyImage.ImageSource, type: Int) {
        // The error is only logged, so the activity is not told that picking failed.
        e.printStackTrace()
    }

    override fun onCanceled(source: EasyImage.ImageSource, type: Int) {
    }
}

/*
 * Receives EasyImage's picker results. A picked file is wrapped in an Observable and handed to
 * UploadObserver, picker errors are only printed, and a cancel does nothing.
 */
package com.talnenia.connect.ui.parent.profile

import io.reactivex.Observable
import pl.aprilapps.easyphotopicker.EasyImage
import java.io.File

/**
 * Hands the picked image through UploadObserver to the activity's upload.
 */
class ImagePickedCallbacks(val activity: EditProfileActivity, requestCode: Int) : EasyImage.Callbacks {

    override fun onImagePicked(imageFile: File, source: EasyImage.ImageSource, type: Int) {
        // Emits the single file synchronously to UploadObserver, which gets this callbacks object.
        Observable.just(imageFile).subscribe(UploadObserver(this))
    }

    override fun onImagePickerError(e: Exception, source: EasyImage.ImageSource, type: Int) {
        e.printStackTrace()
    }

    override fun onCanceled(source: EasyImage.ImageSource, type: Int) {
    }
}

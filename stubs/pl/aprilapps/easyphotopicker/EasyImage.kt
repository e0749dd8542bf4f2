// Stands in for EasyImage (pl.aprilapps.easyphotopicker): opens the system image picker and hands the picked
// image back as a file in the cache dir.
package pl.aprilapps.easyphotopicker

import android.app.Activity
import android.content.Intent
import java.io.File

object EasyImage {
    private const val PICK_PICTURE_REQUEST = 0x3A7E
    private var pickType = 0

    /**
     * Only the gallery source exists in this stub, unlike the EasyImage library, which also offers
     * camera and document sources.
     */
    enum class ImageSource { GALLERY }

    interface Callbacks {
        fun onImagePicked(imageFile: File, source: ImageSource, type: Int)

        fun onImagePickerError(e: Exception, source: ImageSource, type: Int)

        fun onCanceled(source: ImageSource, type: Int)
    }

    fun openGallery(activity: Activity, type: Int) {
        pick(activity, galleryIntent(), type)
    }

    fun openChooserWithGallery(activity: Activity, chooserTitle: String, type: Int) {
        pick(activity, Intent.createChooser(galleryIntent(), chooserTitle), type)
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?, activity: Activity, callbacks: Callbacks) {
        if (requestCode != PICK_PICTURE_REQUEST) return
        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(ImageSource.GALLERY, pickType)
            return
        }
        val file = try {
            File.createTempFile("picked", null, activity.cacheDir).also { file ->
                activity.contentResolver.openInputStream(data!!.data!!)!!.use { input ->
                    file.outputStream().use { input.copyTo(it) }
                }
            }
        } catch (e: Exception) {
            callbacks.onImagePickerError(e, ImageSource.GALLERY, pickType)
            return
        }
        callbacks.onImagePicked(file, ImageSource.GALLERY, pickType)
    }

    private fun galleryIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")

    private fun pick(activity: Activity, intent: Intent, type: Int) {
        pickType = type
        activity.startActivityForResult(intent, PICK_PICTURE_REQUEST)
    }
}

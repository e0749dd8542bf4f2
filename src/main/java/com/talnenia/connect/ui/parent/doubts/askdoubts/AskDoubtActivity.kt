/*
 * Form to ask a doubt, with a subject taken from the list stored in Hawk, a title, a description
 * and an optional image. Tapping the image opens the gallery through EasyImage. The result comes
 * back through onActivityResult to onImagePicked, which uploads the image through the view model.
 * The upload's URL is then kept in imageUrl and shown. Posting checks the fields and calls
 * askDoubt; success shows the server's message, sets Constants.RELOAD_DOUBTS and closes the
 * screen.
 */
package com.talnenia.connect.ui.parent.doubts.askdoubts

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.czone.connect.R
import com.orhanobut.hawk.Hawk
import com.talnenia.connect.data.model.courses.Subjects
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.ImageHelper
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import kotlinx.android.synthetic.main.activity_ask_doubt.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.koin.android.ext.android.inject
import pl.aprilapps.easyphotopicker.EasyImage
import java.io.File

class AskDoubtActivity : AppCompatActivity(), EasyImage.Callbacks {

    private val toolbarHelper: ToolbarHelper by inject()
    private val askDoubtViewModel: AskDoubtViewModel by inject()
    private val imageHelper: ImageHelper by inject()
    private val utils: Utils by inject()
    /**
     * This stays empty until an upload succeeds, so a doubt posted without an image sends "". A
     * later upload replaces it.
     */
    private var imageUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ask_doubt)
        toolbarHelper.setToolbarBackButton(this, "Ask Doubt", false)

        // Stored by SubjectsObserver when the doubts tab loads its subjects.
        val subjects = Hawk.get<List<Subjects>>(Constants.SUBJECT_LIST, listOf())
        // Spinner positions match the indices of subjects, which is why the post handler indexes
        // subjects with selectedItemPosition.
        subject_spinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, subjects.map { it.name })

        // 0 is the request type EasyImage passes back to the callbacks.
        doubt_image.setOnClickListener { EasyImage.openGallery(this, 0) }
        post_doubt.setOnClickListener {
            // The checks run in order and only the first failing one is shown. A selected item is
            // missing only when the subject list is empty, and isEmpty only rejects zero-length
            // text, so text of spaces passes.
            when {
                subject_spinner.selectedItem == null -> utils.showMessage("Please select a subject")
                title_edit.text.isEmpty() -> utils.showMessage("Title cannot be empty")
                description_edit.text.isEmpty() -> utils.showMessage("Description cannot be empty")
                else -> askDoubtViewModel.askDoubt(subjects[subject_spinner.selectedItemPosition].id,
                    title_edit.text.toString(), description_edit.text.toString(), imageUrl)
            }
        }
        // Each upload result replaces the URL that askDoubt will send.
        askDoubtViewModel.uploadedFile().observe(this, Observer {
            imageUrl = it.url
            imageHelper.loadDoubtImage(doubt_image, it.url)
        })
        askDoubtViewModel.askedDoubt().observe(this, Observer {
            utils.showMessage(it.message)
            Constants.RELOAD_DOUBTS = true
            finish()
        })
        askDoubtViewModel.askError().observe(this, Observer { utils.showError(it) })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // EasyImage needs the activity result passed in. This activity is also the callbacks
        // object, so onImagePicked below receives the file.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, this)
    }

    override fun onImagePicked(imageFile: File, source: EasyImage.ImageSource, type: Int) {
        val requestFile = RequestBody.create(MediaType.parse("image/*"), imageFile)
        // Here the part keeps the picked file's own name, while EasyImageCallbacks uses a random
        // one.
        askDoubtViewModel.uploadFileToServer(MultipartBody.Part.createFormData(Constants.FILE_CONSTANT, imageFile.name, requestFile))
    }

    override fun onImagePickerError(e: Exception, source: EasyImage.ImageSource, type: Int) {
        // Picker errors are only printed, and imageUrl keeps its previous value.
        e.printStackTrace()
    }

    override fun onCanceled(source: EasyImage.ImageSource, type: Int) {
    }
}

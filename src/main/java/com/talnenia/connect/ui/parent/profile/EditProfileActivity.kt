/*
 * Lets a parent edit their cached profile. The form is filled from the profile stored in Hawk
 * under "profile". Saving checks the four text fields and sends name, phone and an extras map
 * through ProfileViewModel. Each successful update triggers a fresh profile fetch, whose result is
 * cached again and refilled into the form. A new photo is picked with EasyImage's gallery, reaches
 * uploadFileToServer through ImagePickedCallbacks and UploadObserver, and the URL the server
 * returns becomes the avatar.
 */
package com.talnenia.connect.ui.parent.profile

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.czone.connect.R
import com.orhanobut.hawk.Hawk
import com.talnenia.connect.data.model.user.Extras
import com.talnenia.connect.data.model.user.Profile
import com.talnenia.connect.utils.AlertDialogHelper
import com.talnenia.connect.utils.ImageHelper
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_edit_profile.*
import okhttp3.MultipartBody
import org.koin.android.ext.android.inject
import pl.aprilapps.easyphotopicker.EasyImage
import java.util.HashMap

class EditProfileActivity : AppCompatActivity() {
    private val toolbarHelper: ToolbarHelper by inject()
    internal val imageHelper: ImageHelper by inject()
    internal val utils: Utils by inject()
    private val alertDialogHelper: AlertDialogHelper by inject()
    private val compositeDisposable = CompositeDisposable()
    private val profileViewModel: ProfileViewModel by inject()
    /**
     * Stays empty until an upload returns a URL; while it is empty, saving keeps the avatar of the
     * profile read in onCreate.
     */
    private var imageUrl = ""
    /**
     * A single Extras instance is reused for every update; preFillData, the save paths and the
     * upload observer overwrite its fields instead of building a new one.
     */
    private val extras = Extras()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)

        toolbarHelper.setToolbarBackButton(
                this,
                "Edit Profile",
                false
        )
        saveChanges.typeface = utils.regularFont
        // Null when no profile is cached; then no save listener is attached and the button does
        // nothing, although the photo can still be changed.
        val user = Hawk.get<Profile>("profile")
        if (user != null) {
            preFillData(user)
            saveChanges.setOnClickListener {
                if (fullNameEditText.text.toString().isEmpty()) {
                    utils.showMessage("Name cannot be empty")
                } else if (mob_number.text.toString().isEmpty()) {
                    // Only emptiness is checked; the digit count named in the message is not
                    // enforced.
                    utils.showMessage("Mob. no. should be of 10 digits")
                } else if (cityEditText.text.toString().isEmpty()) {
                    utils.showMessage("City cannot be empty")
                } else if (stateEditText.text.toString().isEmpty()) {
                    utils.showMessage("State cannot be empty")
                } else if (imageUrl.isNotEmpty()) {
                    extras.avatar = imageUrl
                    extras.parentPhone = mob_number.text.toString()
                    extras.city = cityEditText.text.toString()
                    extras.state = stateEditText.text.toString()
                    val map = HashMap<String, Any>()
                    map["extras"] = extras
                    updateProfile(map)
                } else {
                    extras.avatar = user.extras.avatar
                    extras.parentPhone = mob_number.text.toString()
                    extras.city = cityEditText.text.toString()
                    extras.state = stateEditText.text.toString()
                    val map = HashMap<String, Any>()
                    map["extras"] = extras
                    updateProfile(map)
                }
            }
        }
        editPic.setOnClickListener {
            if (utils.checkPermission())
                startGallery()
            else {
                alertDialogHelper.showDialog(this)
            }
        }
        // Every emission hides the spinner, whatever value it carries.
        profileViewModel.profileLoader().observe(this, Observer {
            progress.visibility = View.INVISIBLE
        })
        profileViewModel.profileData().observe(this, Observer { user ->
            if (user != null) {
                // Writes under the same key onCreate reads, so the next opening of this screen
                // starts from the refreshed data.
                Hawk.put("profile", user)
                progress.visibility = View.GONE
                preFillData(user)
            }
        })
        profileViewModel.profileError().observe(this, Observer {
            // it!! throws if the error LiveData ever emits null.
            utils.showError(it!!)
        })
        profileViewModel.updatedProfile().observe(this, Observer {
            val msg = it!!.message
            utils.showSnack(msg, outer)
            // After each successful update the profile is reloaded, so the form and the cache show
            // the server's copy.
            profileViewModel.getUserProfile()
        })

    }

    /**
     * Mirrors the loaded values into extras as well as into the fields, so a later update built
     * from extras keeps unchanged fields.
     */
    private fun preFillData(user: Profile) {
        imageHelper.loadProfileImage(profileImage, user.extras.avatar)
        fullNameEditText.setText(user.name, TextView.BufferType.EDITABLE)
        mob_number.setText(user.extras.parentPhone, TextView.BufferType.EDITABLE)
        cityEditText.setText(user.extras.city, TextView.BufferType.EDITABLE)
        stateEditText.setText(user.extras.state, TextView.BufferType.EDITABLE)
        extras.avatar = user.extras.avatar
        extras.parentPhone = user.extras.parentPhone
        extras.city = user.extras.city
        extras.state = user.extras.state
    }


    /**
     * Callers supply "extras"; name and phone are added here from the fields, so the phone goes
     * out both at top level and inside extras.
     */
    private fun updateProfile(map: HashMap<String, Any>) {
        progress.visibility = View.VISIBLE
        map["name"] = fullNameEditText.text.toString()
        map["phone"] = mob_number.text.toString()
        profileViewModel.updateProfile(map)
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            // Only request code 1 is handled, and only the first permission in the result is
            // checked; any other code is ignored.
            1 -> {
                if (permissions.isNotEmpty() && grantResults.isNotEmpty()
                        && permissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startGallery()
                } else {
                    utils.showMessage("Not granted")
                }
            }
        }
    }

    private fun startGallery() {
        // The picked image does not come back here; it arrives through onActivityResult.
        EasyImage.openGallery(this, 0)
    }


    /**
     * Called from UploadObserver with the multipart part built from the picked file; the spinner
     * stays visible until the profile loader reports.
     */
    internal fun uploadFileToServer(fileToUpload: MultipartBody.Part) {
        progress.visibility = View.VISIBLE
        profileViewModel.uploadFileToServer(fileToUpload)
        // Once the upload returns a URL, the new avatar is saved to the profile right away,
        // without pressing save. One observer serves every upload of this screen.
        if (!profileViewModel.uploadedFile().hasObservers()) profileViewModel.uploadedFile().observe(this, Observer { uri ->
            if (uri != null) {
                // Kept so that a later press of save sends this avatar instead of the cached one.
                imageUrl = uri.url
                extras.avatar = uri.url
                val map = HashMap<String, Any>()
                map["extras"] = extras
                updateProfile(map)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // EasyImage resolves the picked file and passes it to ImagePickedCallbacks, built with
        // this activity and the request code.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, ImagePickedCallbacks(this, requestCode))
    }


    override fun onDestroy() {
        super.onDestroy()
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.dispose()
        }
        // Lets the view model release its own subscriptions when the screen goes away.
        profileViewModel.disposeElements()
    }


}

package com.talnenia.connect.utils

import android.Manifest
import android.content.DialogInterface
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

/**
 * Asks for the storage permission with request code 1, which EditProfileActivity handles.
 */
class PositiveClickListener(private val activity: AppCompatActivity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
    }
}

/*
 * Shows a short toast with the given message, using the custom_toast layout on Lollipop and later
 * and a plain system toast on older versions.
 */
package com.talnenia.connect.customviews

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.czone.connect.R

class CustomToast(private val context: Context) {

    fun setCustomToast(message: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // With a null parent, the layout's root layout parameters are not applied.
            val layout = LayoutInflater.from(context).inflate(R.layout.custom_toast, null)

            val tv = layout.findViewById<TextView>(R.id.my_custom_toast)

            tv.text = message

            val toast = Toast(context)
            toast.view = layout
            toast.duration = Toast.LENGTH_SHORT
            toast.show()
        } else
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}

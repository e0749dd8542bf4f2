/*
 * Shows a yes/no permission dialog: yes hands off to PositiveClickListener built with the
 * activity, and no shows a message through the injected Utils.
 */
package com.talnenia.connect.utils

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.czone.connect.R

class AlertDialogHelper(private val utils: Utils) {

    fun showDialog(context: AppCompatActivity) {
        val builder = AlertDialog.Builder(context)

        val positiveClickListener = PositiveClickListener(context)
        val negativeClickListener =
            DialogInterface.OnClickListener { _, _ -> utils.showMessage("Permission is required to upload picture") }

        builder.setTitle("Permission Required").setMessage(R.string.permission_message)
            .setPositiveButton(android.R.string.yes, positiveClickListener)
            .setNegativeButton(android.R.string.no, negativeClickListener)

        // findViewById runs after show() so the dialog's views are in place; if either the message
        // or the title lookup returns null, neither view gets the app's text color and regular
        // font.
        val alertDialog: AlertDialog = builder.show()
        val message = alertDialog.findViewById<TextView>(android.R.id.message)
        val title = alertDialog.findViewById<TextView>(android.R.id.title)
        if (message != null && title != null) {
            message.setTextColor(ContextCompat.getColor(context, R.color.textColor))
            message.typeface = utils.regularFont
            title.typeface = utils.regularFont
        }
    }

}

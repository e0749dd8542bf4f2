/*
 * Builds a notification that opens SplashActivity in a new task and posts it with a fixed id of 0,
 * so each new message replaces the one before it. On Android O and later it also registers the
 * high-importance channel "10001" before posting.
 */
package com.talnenia.connect.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.provider.Settings

import androidx.core.app.NotificationCompat

import com.czone.connect.R
import com.talnenia.connect.ui.splash.SplashActivity

class NotificationHelper(private val mContext: Context) {

    // notification builder
    private var mBuilder: NotificationCompat.Builder? = null
    private lateinit var mNotificationManager: NotificationManager

    /**
     * Displays notification based on parameters
     *
     * @param title notification title
     * @param message notification text
     */
    fun showNotification(title: String, message: String) {
        createNotification(title, message)
    }

    /**
     * Builds the notification that opens the splash screen and posts it
     *
     * @param title notification title
     * @param message notification text
     */
    private fun createNotification(title: String, message: String) {
        val intent = Intent(mContext, SplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification
        // and refreshes it in place.
        val pendingIntent: PendingIntent? = PendingIntent.getActivity(
            mContext, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )


        mBuilder = NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID)
        mBuilder?.setSmallIcon(R.drawable.ic_doubts)

        mBuilder?.setContentTitle(title)
            ?.setContentText(message)
            ?.setAutoCancel(false)
            ?.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
            ?.setContentIntent(pendingIntent)

        mNotificationManager =
            mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // check whether api is greater than version "OREO"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android keeps the importance, lights and vibration of a channel that already exists.
            // Changing these values only affects installs where channel "10001" has not been
            // created yet.
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID, "Brightdesk",
                importance
            )
            mChannel.enableLights(true)
            mChannel.lightColor = Color.RED
            mChannel.enableVibration(true)
            // Values alternate between wait and vibrate times in milliseconds, starting with a 100
            // ms wait, then 200 ms of vibration, and so on.
            mChannel.vibrationPattern =
                longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            mBuilder!!.setChannelId(NOTIFICATION_CHANNEL_ID)
            mNotificationManager.createNotificationChannel(mChannel)
        }

        // The fixed id 0 makes each post overwrite the previous notification rather than adding
        // another.
        mNotificationManager.notify(0, mBuilder!!.build())
    }


    companion object {

        // notification channel id
        const val NOTIFICATION_CHANNEL_ID = "10001"
    }
}

/*
 * Posts a notification that opens SplashActivity when tapped and shows a bundled image as a big
 * picture. showNotification decodes that image and passes it to createNotification.
 * createNotification builds the notification, sets up a high-importance channel on Android O and
 * newer, and then posts it. Every post uses notification id 0, so a new notification replaces the
 * one already showing instead of stacking.
 */
package com.talnenia.connect.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import com.czone.connect.R
import com.talnenia.connect.ui.splash.SplashActivity
import org.koin.core.KoinComponent

class NotificationHelper(private val mContext: Context) :
    KoinComponent {
    /**
     * Both fields are replaced on every call and are only read within createNotification.
     */
    private var mBuilder: NotificationCompat.Builder? = null
    private var mNotificationManager: NotificationManager? = null

    fun showNotification(title: String, message: String) {
        val bitmap = BitmapFactory.decodeResource(mContext.resources, R.drawable.ic_open_book_active)
        createNotification(title, message, bitmap)
    }

    private fun createNotification(title: String, message: String, bitmap: Bitmap) {
        val notificationIntent = Intent(mContext, SplashActivity::class.java)
        notificationIntent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK
        )
        // With request code 0 and FLAG_UPDATE_CURRENT, each call reuses the same PendingIntent and
        // updates it instead of creating a new one.
        val pendingIntent =
            PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        mBuilder = NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID)
        mBuilder!!.setSmallIcon(R.drawable.ic_ask_doubt)
        // With auto-cancel off, tapping the notification opens the app but does not dismiss it.
        mBuilder!!.setContentTitle(title).setContentText(message).setAutoCancel(false)
            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
            .setContentIntent(pendingIntent)
            .setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap))
        mNotificationManager = mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26. There the builder must carry the channel id, and the
        // channel must be created before notify. Creating a channel that already exists does not
        // change its settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "Talnenia Reminder"
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance)
            mChannel.enableLights(true)
            mChannel.lightColor = Color.RED
            mChannel.enableVibration(true)
            // Values are alternating off and on durations in milliseconds, starting with a 100 ms
            // wait.
            mChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            assert(mNotificationManager != null)
            mBuilder!!.setChannelId(NOTIFICATION_CHANNEL_ID)
            mNotificationManager!!.createNotificationChannel(mChannel)
        }
        assert(mNotificationManager != null)
        mNotificationManager!!.notify( /*notification id*/0, mBuilder!!.build())
    }

    companion object {
        /**
         * Kept as a constant so the builder and the channel use the same id; on versions before O
         * the compat builder ignores it.
         */
        const val NOTIFICATION_CHANNEL_ID = "10001"
    }
}

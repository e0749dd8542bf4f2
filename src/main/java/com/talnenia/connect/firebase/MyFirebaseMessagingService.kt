/*
 * Turns each incoming push message into a local notification through NotificationHelper. When the
 * token is refreshed, it stores the new token in Prefs and forwards it to the server through
 * LoginViewModel. The token is only forwarded while the "loggedIn" flag is set.
 */
package com.talnenia.connect.firebase

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.orhanobut.logger.Logger
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.ui.login.LoginViewModel

import org.koin.core.KoinComponent
import org.koin.core.inject

class MyFirebaseMessagingService : FirebaseMessagingService(), KoinComponent {


    /**
     * Both branches of onMessageReceived assign a fresh helper before using it, so this field is
     * never read uninitialised.
     */
    private lateinit var notificationHelper: NotificationHelper


    /**
     * Koin's inject() resolves lazily, so the view model is only created when a refreshed token
     * has to be sent.
     */
    private val loginViewModel: LoginViewModel by inject()

    /**
     * Notification payloads use their own title and body, while data-only messages read the
     * "title" and "message" keys. In both cases a missing title or body is shown as empty text.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        if (remoteMessage != null) {
            if (remoteMessage.notification != null) {
                Logger.d("Message Notification Body: " + remoteMessage.notification!!.body)
                Logger.d("Message Notification Title: " + remoteMessage.notification!!.title)
                val notificationBody = remoteMessage.notification!!.body
                val notificationTitle = remoteMessage.notification!!.title
                notificationHelper = NotificationHelper(this)
                notificationHelper.showNotification(

                    title = notificationTitle.orEmpty(),
                    message = notificationBody.orEmpty()

                )

            } else {
                // Data-only message
                val notificationBody = remoteMessage.data["message"]
                val notificationTitle = remoteMessage.data["title"]
                Logger.d("Message Notification Body: $notificationBody")
                Logger.d("Message Notification Title: $notificationTitle")
                notificationHelper = NotificationHelper(this)
                notificationHelper.showNotification(
                    title = notificationTitle.orEmpty(),
                    message = notificationBody.orEmpty()
                )
            }


        }

    }


    override fun onNewToken(token: String?) {
        Logger.d("Refreshed token: $token")
        // Stored before the login check, so a token that arrives while logged out is still kept
        // under "firebase_token". A null token is written as well.
        Prefs.putString("firebase_token", token)
        if (token != null) {
            // A missing flag counts as logged out.
            if (Prefs.getBoolean("loggedIn", false)) {
                loginViewModel.sendTokenOnServer(token)
            }
        }

    }


}

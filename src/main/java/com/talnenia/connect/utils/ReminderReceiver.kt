/*
 * Posts the study-reminder notification each time the daily alarm from Utils.setAlarm fires this
 * receiver.
 */
package com.talnenia.connect.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ReminderReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        NotificationHelper(context).showNotification("Time to study", "Keep your streak going: practice a few questions today")
    }
}

/*
 * Logs whether an unsubscribe task succeeded. The task's exception is not read.
 */
package com.talnenia.connect.utils

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.orhanobut.logger.Logger

class FirebaseHelperUnubscribeListener : OnCompleteListener<Void> {

    override fun onComplete(task: Task<Void>) {
        Logger.d(if (task.isSuccessful) "Success unsubscription" else "Failure unsubscription")
    }
}

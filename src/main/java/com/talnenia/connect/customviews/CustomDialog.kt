/*
 * Shows a cancelable, untitled dialog that lists batches in a RecyclerView and stores the one the
 * user taps in Prefs. The stored batch name is passed to BatchAdapter, and the adapter's click
 * callback saves the choice and closes the dialog.
 */
package com.talnenia.connect.customviews

import android.app.Dialog
import android.content.Context
import android.view.Window
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.czone.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.user.Batche
import com.talnenia.connect.ui.parent.dashboard.BatchAdapter

class CustomDialog {
    /**
     * Each call to showDialog replaces this with a new adapter for that dialog.
     */
    private lateinit var mAdapter: BatchAdapter
    fun showDialog(activity: Context, list: MutableList<Batche>) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.custom_dialog)

        val batchesRecycler: RecyclerView = dialog.findViewById(R.id.batches_recycler)

        // The first batch's name is the fallback when nothing is stored, so list must not be
        // empty, because list[0] throws on an empty list.
        val currentBatch: String = Prefs.getString("current_batch", list[0].name)
        mAdapter = BatchAdapter(list, activity, currentBatch) {
            // Id and name both go to Prefs before dismissing, so they describe the same batch.
            Prefs.putString("current_batch_id", it._id)
            Prefs.putString("current_batch", it.name)
            dialog.dismiss()
        }
        batchesRecycler.layoutManager = LinearLayoutManager(activity)
        batchesRecycler.adapter = mAdapter
        dialog.show()
    }
}

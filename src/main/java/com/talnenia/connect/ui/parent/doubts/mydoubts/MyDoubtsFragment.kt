/*
 * Lists the user's own doubts. Observers are registered in onViewCreated, and the fetch runs in
 * onResume. Each result replaces the adapter with a new PersonalDoubtsAdapter. A tap opens
 * AnswerDoubtActivity with the doubt's id in a bundle.
 */
package com.talnenia.connect.ui.parent.doubts.mydoubts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.czone.connect.R
import com.talnenia.connect.ui.parent.doubts.DoubtsViewModel
import com.talnenia.connect.ui.parent.doubts.answerdoubt.AnswerDoubtActivity
import com.talnenia.connect.ui.parent.doubts.subjectdoubt.adapter.PersonalDoubtsAdapter
import com.talnenia.connect.utils.ImageHelper
import com.talnenia.connect.utils.Utils
import kotlinx.android.synthetic.main.fragment_doubts_list.*
import org.koin.android.ext.android.inject

class MyDoubtsFragment : Fragment() {

    private val doubtsViewModel: DoubtsViewModel by inject()
    private val imageHelper: ImageHelper by inject()
    private val utils: Utils by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_doubts_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout manager is set once, since only the adapter changes between results.
        doubts_recycler.layoutManager = LinearLayoutManager(context)
        doubtsViewModel.myDoubtsData().observe(this, Observer {
            // A new adapter is built for each result instead of updating the old one.
            doubts_recycler.adapter = PersonalDoubtsAdapter(it, doubtsViewModel, imageHelper) { doubt ->
                val bundle = Bundle()
                // The doubt's id travels under the key "VENUE_NAME", so the receiving screen must
                // read it under that key.
                bundle.putString("VENUE_NAME", doubt.id)
                utils.startNewActivity(context!!, bundle, AnswerDoubtActivity::class.java)
            }
        })
        // This shows failures from any DoubtsViewModel request.
        doubtsViewModel.subjectError().observe(this, Observer { utils.showError(it) })
    }

    override fun onResume() {
        super.onResume()
        // Fetched on every return, so a doubt just asked shows up.
        doubtsViewModel.fetchMyDoubts()
    }
}

/*
 * Lists the doubts of one subject. The list loads in onResume, and each result replaces the
 * adapter with a new DoubtsAdapter. A tap opens AnswerDoubtActivity with the doubt id under
 * "VENUE_NAME". Scrolling posts FabEvent on EventBus to hide or show the ask button, based on the
 * global Constants.FLOAT_SHOWN.
 */
package com.talnenia.connect.ui.parent.doubts.subjectdoubt

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.czone.connect.R
import com.talnenia.connect.ui.parent.doubts.DoubtsViewModel
import com.talnenia.connect.ui.parent.doubts.answerdoubt.AnswerDoubtActivity
import com.talnenia.connect.ui.parent.doubts.subjectdoubt.adapter.DoubtsAdapter
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.ImageHelper
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.FabEvent
import kotlinx.android.synthetic.main.fragment_doubts_list.*
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject

/**
 * Doubts of the subject in argument "subjectId"; "all_doubts" lists those of every subject.
 */
class SubjectDoubtFragment : Fragment() {

    private val doubtsViewModel: DoubtsViewModel by inject()
    private val imageHelper: ImageHelper by inject()
    private val utils: Utils by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_doubts_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        doubts_recycler.layoutManager = LinearLayoutManager(context)
        // Scrolling down hides the ask button, scrolling up shows it again.
        doubts_recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // An event is posted only when the scroll direction disagrees with FLOAT_SHOWN,
                // which this file reads but never sets. For example, dy = 12 with FLOAT_SHOWN true
                // posts FabEvent(false), dy = -5 with it false posts FabEvent(true), and dy = 0
                // posts nothing.
                if (dy > 0 && Constants.FLOAT_SHOWN) EventBus.getDefault().post(FabEvent(false))
                else if (dy < 0 && !Constants.FLOAT_SHOWN) EventBus.getDefault().post(FabEvent(true))
            }
        })
        doubtsViewModel.subjectDoubtsData().observe(this, Observer {
            // The adapter is replaced with a fresh one for each result.
            doubts_recycler.adapter = DoubtsAdapter(it, doubtsViewModel, imageHelper) { doubt ->
                val bundle = Bundle()
                // The doubt's id travels under the key "VENUE_NAME".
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
        doubtsViewModel.fetchSubjectDoubts(arguments!!.getString(Constants.SUBJECT_ID)!!)
    }
}

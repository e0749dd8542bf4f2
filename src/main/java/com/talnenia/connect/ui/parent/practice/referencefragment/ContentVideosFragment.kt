/*
 * Lists a subtopic's videos by title, and a tap on a row hands that video's url to whatever app
 * handles ACTION_VIEW. It requests the same subtopic content as ContentFragment but shows only the
 * videos part.
 */
package com.talnenia.connect.ui.parent.practice.referencefragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.czone.connect.R
import com.talnenia.connect.ui.parent.practice.viewmodel.DashBoardViewModel
import com.talnenia.connect.utils.Utils
import kotlinx.android.synthetic.main.fragment_content_list.view.*
import org.koin.android.ext.android.inject

/**
 * The subtopic's videos by title; a tap opens the video.
 */
class ContentVideosFragment : Fragment() {

    private val dashBoardViewModel: DashBoardViewModel by inject()
    private val utils: Utils by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_content_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dashBoardViewModel.contentResultData().observe(this, Observer { content ->
            view.content_list.adapter = ArrayAdapter(context!!, android.R.layout.simple_list_item_1, content.videos.map { it.title })
            // The listener is set again with each content value and reads from that same value. So
            // a row position always indexes the video list the adapter was just built from.
            view.content_list.setOnItemClickListener { _, _, position, _ ->
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(content.videos[position].url)))
            }
        })
        dashBoardViewModel.subjectError().observe(this, Observer {
            utils.showError(it)
        })
        // Requires a "subtopic" string argument. The result arrives through the observer above,
        // not from this call.
        dashBoardViewModel.getContentForSubTopic(arguments!!.getString("subtopic")!!)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels view model requests still running, so their results and errors are no longer
        // delivered.
        dashBoardViewModel.disposeElements()
    }
}

/*
 * Lists a subtopic's text content with one row per item: the item's title, a blank line, then its
 * body. The request goes to the view model once the view exists. Its result and any request error
 * come back through observers tied to this fragment's lifecycle.
 */
package com.talnenia.connect.ui.parent.practice.referencefragment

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
 * The subtopic's text contents, each its title over its body.
 */
class ContentFragment : Fragment() {

    private val dashBoardViewModel: DashBoardViewModel by inject()
    private val utils: Utils by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_content_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each new content value replaces the whole adapter. For example, title "Atoms" with body
        // "Made of particles" becomes one row, with the body two line breaks below the title.
        dashBoardViewModel.contentResultData().observe(this, Observer { content ->
            view.content_list.adapter = ArrayAdapter(context!!, android.R.layout.simple_list_item_1, content.contents.map { it.title + "\n\n" + it.body })
        })
        dashBoardViewModel.subjectError().observe(this, Observer {
            utils.showError(it)
        })
        // Needs a "subtopic" string argument, or the !! throws. The request is sent after both
        // observers are registered.
        dashBoardViewModel.getContentForSubTopic(arguments!!.getString("subtopic")!!)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels view model requests still running, so their results and errors are no longer
        // delivered.
        dashBoardViewModel.disposeElements()
    }
}

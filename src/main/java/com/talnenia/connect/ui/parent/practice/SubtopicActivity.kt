/*
 * Loads the subtopics of the chapter whose id arrives in the launching intent and lists them.
 * onCreate asks the injected view model for the data, then observes two streams: subtopic results
 * and error messages. Each non-null result is turned into Chapters entries that carry only an id
 * and a name. Those entries are shown through a new ChapterAdapter tagged "Subtopic", and the
 * progress view is then hidden. Each non-null error message is shown through Utils.
 */
package com.talnenia.connect.ui.parent.practice

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.czone.connect.R
import com.talnenia.connect.data.model.analysis.Chapters
import com.talnenia.connect.data.model.practice.SubtopicsData
import com.talnenia.connect.ui.parent.practice.fullcourse.ChapterAdapter
import com.talnenia.connect.ui.parent.practice.viewmodel.DashBoardViewModel
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import kotlinx.android.synthetic.main.activity_subtopic.*
import org.koin.android.ext.android.inject

class SubtopicActivity : AppCompatActivity() {

    private val dashBoardViewModel: DashBoardViewModel by inject()
    private var chapterId = ""
    private val toolbarHelper: ToolbarHelper by inject()
    private val utils: Utils by inject()
    private lateinit var mAdapter: ChapterAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subtopic)

        // The launching intent is expected to carry a "chapterId" extra.
        chapterId = intent.getStringExtra("chapterId")
        dashBoardViewModel.getSubtopicListData(chapterId)

        toolbarHelper.setToolbarBackButton(this, "Sub Topics", false)

        // LiveData sends its latest value to an observer once it becomes active, so registering
        // after the request still gets the result. Every emission builds a new list and adapter,
        // which replaces the earlier one.
        dashBoardViewModel.subtopicResultData().observe(this, Observer<SubtopicsData> {subtopicsData ->
            if (subtopicsData!=null){
                val list: MutableList<Chapters> = ArrayList()

                subtopicsData.subTopics.forEach {
                     // Each subtopic becomes one row; for example, three subtopics give three
                     // Chapters entries.
                     list.add(Chapters(id = it.id , name = it.name ))
                }
                mAdapter = ChapterAdapter(list, this, "Subtopic")
                subtopics_recycler.layoutManager = LinearLayoutManager(this)
                subtopics_recycler.adapter = mAdapter
                progress.visibility=View.GONE
            }
        })

        // Null messages are ignored, so only actual errors reach the user.
        dashBoardViewModel.subjectError().observe(this, Observer<String> {message ->
            if (message!=null) {
                utils.showMessage(message)
            }
        })
    }
}

package com.talnenia.connect.ui.parent.analysis.depthanalysis

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.czone.connect.R
import com.talnenia.connect.data.model.analysis.EachChapter
import com.talnenia.connect.ui.parent.analysis.fullanalysis.adapters.ChapterAnalysisAdapter
import com.talnenia.connect.ui.parent.instructions.quiz.QuizFetchViewModel
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import kotlinx.android.synthetic.main.activity_chapter_analysis.*
import org.koin.android.ext.android.inject

/**
 * The chapters of the subject in extra "subject"; a tapped chapter shows its recommendations.
 */
class ChapterAnalysisActivity : AppCompatActivity() {

    private val quizFetchViewModel: QuizFetchViewModel by inject()
    private val toolbarHelper: ToolbarHelper by inject()
    private val utils: Utils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chapter_analysis)
        val subject = intent.getStringExtra("subject")
        toolbarHelper.setToolbarBackButton(this, subject, false)

        chapters_recycler.layoutManager = LinearLayoutManager(this)
        quizFetchViewModel.getSubtopicAnalysis().observe(this, Observer { subjects ->
            // Each chapter sums the counts of its subtopics.
            val chapters = subjects.filter { it.subject == subject }.flatMap { it.responses }.map { response ->
                EachChapter(response.chapter, response.subtopic.sumOf { it.correct }, response.subtopic.sumOf { it.inCorrect })
            }
            chapters_recycler.adapter = ChapterAnalysisAdapter(chapters) { chapter ->
                val fragment = RecommendationsFragment()
                fragment.arguments = Bundle().apply { putString("analysis_data", chapter.id) }
                supportFragmentManager.beginTransaction().replace(R.id.recommendations_container, fragment).commit()
            }
        })
        quizFetchViewModel.subjectAnalysisError().observe(this, Observer { utils.showError(it) })
    }
}

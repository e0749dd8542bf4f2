/*
 * Shows the detailed quiz analysis as swipeable tabs: one tab for all questions, then one tab per
 * subject. onCreate asks the shared quiz view model for the detailed data. Each emission is
 * logged, saved in Hawk under "current_user_response" and then triggers the tab build. The
 * per-subject list is not fetched here; it is read from Hawk under the key that
 * QuizAnalysisActivity writes, so that screen must have received its subject analysis first.
 * Errors from the subject-analysis error stream are shown through Utils.
 */
package com.talnenia.connect.ui.parent.analysis

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.czone.connect.R
import com.ogaclejapan.smarttablayout.utils.v4.Bundler
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger
import com.talnenia.connect.data.model.analysis.SubjectAnalysis
import com.talnenia.connect.ui.parent.analysis.fullanalysis.fragments.IndividualAnalysisFragment
import com.talnenia.connect.ui.parent.analysis.fullanalysis.fragments.SubjectAnalysisFragment
import com.talnenia.connect.ui.parent.instructions.quiz.QuizFetchViewModel
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import kotlinx.android.synthetic.main.activity_detailed_analysis.*
import org.koin.android.ext.android.inject

class DetailedAnalysisActivity : AppCompatActivity() {

    private val quizFetchViewModel: QuizFetchViewModel by inject()
    private val utils: Utils by inject()

    private val ARG_ANALYSIS_DATA = "analysis_data"
    private val analysisData = "subject_analysis_data"

    private val toolbarHelper: ToolbarHelper by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detailed_analysis)
        toolbarHelper.setToolbarBackButton(this, "Detailed Analysis", false)

        // The fetch only starts the request; results arrive through the LiveData observed below,
        // which is tied to this activity's lifecycle.
        quizFetchViewModel.getDetailedAnalysis()
        quizFetchViewModel.getDetailedData().observe(this, Observer {
            Logger.d(it)
            // This is written before setTabsForAnalysis runs, so the response is already in Hawk
            // when the tab fragments are created.
            Hawk.put("current_user_response", it)
            setTabsForAnalysis()
        })

        quizFetchViewModel.subjectAnalysisError().observe(this, Observer {
            utils.showError(it)
        })
    }

    private fun setTabsForAnalysis() {

        val pages = FragmentPagerItems.with(this)

        val bundler: Bundler = Bundler()
        pages.add(R.string.all_question_view, IndividualAnalysisFragment::class.java, bundler.putString(ARG_ANALYSIS_DATA, "humans").get())

        // Per-subject results stored by QuizAnalysisActivity
        val data = Hawk.get<List<SubjectAnalysis>>(analysisData)

        // Tabs follow the order of the stored list, and each tab's title and "subject_name"
        // argument are the same subject string.
        for (subjectData in data) {

            val individualBundle = Bundler()
            pages.add(subjectData.subject, SubjectAnalysisFragment::class.java, individualBundle.putString("subject_name", subjectData.subject).get())

        }

        // The pages are created only once every tab has been added.
        val adapter = FragmentPagerItemAdapter(supportFragmentManager, pages.create())

        viewpager.adapter = adapter
        viewpagerTab.setViewPager(viewpager)

        progress_view.visibility = View.GONE
    }
}

/*
 * Shows every question of the attempt in a vertical list. It reads the list from Hawk under
 * CURRENT_USER_RESPONSE and gives it to IndividualAdapter. When a row is tapped, it serializes the
 * tapped question under the key "que" and opens HolderActivity with it. Nothing here fetches the
 * list, so the list must already be stored under that key when the view is created.
 */
package com.talnenia.connect.ui.parent.analysis.fullanalysis.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.czone.connect.R
import com.orhanobut.hawk.Hawk
import com.talnenia.connect.data.model.analysis.QuestionS
import com.talnenia.connect.ui.parent.analysis.fragments.HolderActivity
import com.talnenia.connect.ui.parent.analysis.fullanalysis.adapters.IndividualAdapter
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.Utils
import kotlinx.android.synthetic.main.fragment_individual_analysis.*
import org.koin.android.ext.android.inject

/**
 * Every question of the attempt, as DetailedAnalysisActivity stored them; a tap opens its review.
 */
class IndividualAnalysisFragment : Fragment() {

    private val utils: Utils by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_individual_analysis, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list is read once per view creation, so a later change to the stored value only
        // shows after the view is rebuilt.
        val questions = Hawk.get<List<QuestionS>>(Constants.CURRENT_USER_RESPONSE)
        individual_recycler.layoutManager = LinearLayoutManager(context)
        // The adapter passes the tapped question to this lambda as it.
        individual_recycler.adapter = IndividualAdapter(questions) {
            val bundle = Bundle()
            bundle.putSerializable("que", it)
            // The !! throws if a tap arrives after the fragment has been detached.
            utils.startNewActivity(context!!, bundle, HolderActivity::class.java)
        }
    }
}

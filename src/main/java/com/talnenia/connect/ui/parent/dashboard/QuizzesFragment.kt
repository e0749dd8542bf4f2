/*
 * Lists the quizzes of the current batch. onViewCreated registers a Prefs change listener and
 * three observers, then calls fetchBatches. The batches result either stores the first batch as
 * current or calls loadQuizzes directly. loadQuizzes reads the stored batch id and fetches that
 * batch's quizzes, and the quizzes result fills the list. A tap opens InstructionsActivity with
 * the quiz's instructions, id, subjects and, when valid, its duration. The current batch lives in
 * Prefs under CURRENT_BATCH_ID and CURRENT_BATCH, shared with CustomDialog.
 */
package com.talnenia.connect.ui.parent.dashboard

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.czone.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.customviews.CustomDialog
import com.talnenia.connect.ui.parent.instructions.InstructionsActivity
import com.talnenia.connect.ui.parent.instructions.quiz.QuizFetchViewModel
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import kotlinx.android.synthetic.main.fragment_quizzes.view.*
import org.koin.android.ext.android.inject

class QuizzesFragment : Fragment() {

    private val toolbarHelper: ToolbarHelper by inject()
    private val quizFetchViewModel: QuizFetchViewModel by inject()
    private val utils: Utils by inject()

    /**
     * CustomDialog writes the chosen batch's name last, so a change of it reloads the quizzes.
     * Kept in a field because SharedPreferences holds its listeners weakly.
     */
    private val batchListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == Constants.CURRENT_BATCH) loadQuizzes()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_quizzes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbarHelper.setToolbarInFragment(view, activity as AppCompatActivity, "Quizzes", false)
        // The listener is registered here and removed in onDestroyView, so loadQuizzes, which
        // calls requireView, runs only while a view exists.
        Prefs.getPreferences().registerOnSharedPreferenceChangeListener(batchListener)

        // Each batches result sets the click listener on current_batch again, so the dialog always
        // gets the latest list.
        quizFetchViewModel.batchesData().observe(this, Observer { batches ->
            if (batches.isNotEmpty()) {
                // The dialog receives a mutable copy of the list, not the LiveData's list itself.
                view.current_batch.setOnClickListener { CustomDialog().showDialog(activity!!, batches.toMutableList()) }
                // Without a stored batch the first one becomes current; storing it reloads the list.
                if (Prefs.getString(Constants.CURRENT_BATCH_ID, "").isEmpty()) {
                    // The id is written before the name. Only the name's key matches the listener,
                    // so by the time the name's change calls loadQuizzes, the id is already
                    // stored.
                    Prefs.putString(Constants.CURRENT_BATCH_ID, batches[0]._id)
                    Prefs.putString(Constants.CURRENT_BATCH, batches[0].name)
                } else {
                    // A batch is already stored, so no preference changes and the load must be
                    // started here.
                    loadQuizzes()
                }
            } else {
                // With no batches, the progress indicator is hidden and no quizzes are requested.
                view.progress.visibility = View.GONE
                utils.showMessage("No batches found")
            }
        })

        quizFetchViewModel.quizzesData().observe(this, Observer { quizzes ->
            view.progress.visibility = View.GONE
            // An empty result shows the message and still installs an empty adapter.
            if (quizzes.isEmpty()) utils.showMessage("No quizzes found")
            view.quizzes_recycler.layoutManager = LinearLayoutManager(context)
            view.quizzes_recycler.adapter = QuizzesAdapter(quizzes, context!!, utils) {
                val bundle = Bundle()
                // putStringArrayList needs an ArrayList, so the quiz's lists are copied into new
                // ones.
                bundle.putStringArrayList("quiz_ins", ArrayList(it.instructions))
                bundle.putString("quiz_id", it.id)
                bundle.putStringArrayList("subject_list", ArrayList(it.subjects))
                // A duration of "0" is left out, so InstructionsActivity takes its default of 180.
                it.quizDuration.toLongOrNull()?.takeIf { minutes -> minutes > 0 }?.let { minutes -> bundle.putLong("duration", minutes) }
                // For example, a quizDuration of "45" is stored as 45. "abc" fails toLongOrNull
                // and "-5" fails the positive check, so both are left out, like "0".
                utils.startNewActivity(context!!, bundle, InstructionsActivity::class.java)
            }
        })

        quizFetchViewModel.quizError().observe(this, Observer {
            view.progress.visibility = View.GONE
            utils.showError(it)
        })

        quizFetchViewModel.fetchBatches()
    }

    private fun loadQuizzes() {
        // The label shows the stored batch name, or an empty string if none is stored.
        requireView().current_batch.text = Prefs.getString(Constants.CURRENT_BATCH, "")
        // The progress indicator is shown again on each reload, and the quizzes or error observer
        // hides it.
        requireView().progress.visibility = View.VISIBLE
        quizFetchViewModel.fetchQuizzes(Prefs.getString(Constants.CURRENT_BATCH_ID, ""))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This pairs with the registration in onViewCreated, so a later batch change does not
        // reach this fragment without a view.
        Prefs.getPreferences().unregisterOnSharedPreferenceChangeListener(batchListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending requests are disposed only when the fragment itself is destroyed, not when its
        // view goes.
        quizFetchViewModel.disposeElements()
    }
}

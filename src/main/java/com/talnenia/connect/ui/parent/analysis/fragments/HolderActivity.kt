/*
 * Hosts a single question review screen. It asks ToolbarHelper to set up the toolbar with the
 * title Details, reads the QuestionS passed in the intent under "que", and places the review
 * fragment that matches its question type into the container.
 */
package com.talnenia.connect.ui.parent.analysis.fragments

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction

import com.czone.connect.R
import com.talnenia.connect.data.model.analysis.QuestionS
import com.talnenia.connect.utils.ToolbarHelper

import org.koin.android.ext.android.inject

class HolderActivity : AppCompatActivity() {

    private val toolbarHelper by inject<ToolbarHelper>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_holder)
        toolbarHelper.setToolbarBackButton(this, "Details", false)
        // The cast throws if the extra is missing or is not a QuestionS, so callers must always
        // supply it.
        val que: QuestionS = intent.getSerializableExtra("que") as QuestionS
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()

        // MCQ and SCQ share the same review fragment. Any other type matches no branch, so the
        // transaction is never committed and the container stays empty.
        when (que.questionType) {
            "Numeric" -> {
                transaction.replace(R.id.container, QuestionNUMERICReviewFragment.newInstance(que,1,false))
                transaction.commit()
            }
            "MCQ" -> {
                transaction.replace(R.id.container, QuestionMCQReviewFragment.newInstance(que,1,false))
                transaction.commit()
            }
            "SCQ" -> {
                transaction.replace(R.id.container, QuestionMCQReviewFragment.newInstance(que,1,false))
                transaction.commit()
            }

            "Passage" -> {
                transaction.replace(R.id.container, QuestionPASSAGEReviewFragment.newInstance(que,1,false))
                transaction.commit()
            }

        }

    }
}

/*
 * Bottom sheet for answering one doubt. Add image posts an ImageEvent on EventBus. Submit sends
 * the doubt id from the arguments, the typed text and the image URL stored in Prefs through
 * DoubtsViewModel.answerDoubt. A successful answer posts AllDoubtsEvent and closes the sheet, and
 * any error from the view model is shown.
 */
package com.talnenia.connect.ui.parent.doubts.answerdoubt.answersheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.czone.connect.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.ui.parent.doubts.DoubtsViewModel
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.AllDoubtsEvent
import com.talnenia.connect.utils.events.ImageEvent
import kotlinx.android.synthetic.main.fragment_answer_sheet.*
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject

class AnswerSheetFragment : BottomSheetDialogFragment() {

    private val doubtsViewModel: DoubtsViewModel by inject()
    private val utils: Utils by inject()

    /**
     * This is an instance method, so a caller needs an existing instance to build one carrying the
     * doubt id.
     */
    fun newInstance(doubtId: String): AnswerSheetFragment {
        val fragment = AnswerSheetFragment()
        fragment.arguments = Bundle().apply { putString(Constants.DOUBT_ID, doubtId) }
        return fragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_answer_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // AnswerDoubtActivity picks and uploads the image, then stores its URL under "UploadedImage".
        add_image.setOnClickListener { EventBus.getDefault().post(ImageEvent()) }
        // If no image URL is stored, the Prefs default "" is sent. The !! throws if the sheet was
        // built without a doubt id.
        submit_answer.setOnClickListener {
            doubtsViewModel.answerDoubt(arguments!!.getString(Constants.DOUBT_ID)!!, answer_text.text.toString(),
                Prefs.getString("UploadedImage", ""))
        }
        doubtsViewModel.answeredDoubt().observe(this, Observer {
            // The event is posted before dismiss, so subscribers can refresh while the sheet
            // closes.
            EventBus.getDefault().post(AllDoubtsEvent())
            dismiss()
        })
        // subjectError carries failures from any DoubtsViewModel call, not only from answerDoubt.
        doubtsViewModel.subjectError().observe(this, Observer { utils.showError(it) })
    }
}

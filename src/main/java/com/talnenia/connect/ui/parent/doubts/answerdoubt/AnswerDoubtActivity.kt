/*
 * Shows one doubt with its solutions and lets the user add an answer. onCreate reads the doubt id
 * from the intent, asks DoubtsViewModel to load that doubt, and fills the header views and a new
 * SolutionAdapter each time its LiveData emits. The ripple button opens AnswerSheetFragment for
 * the same id. While the activity is started, EventBus events either reload the doubt or open the
 * EasyImage chooser, whose result comes back through onActivityResult. uploadFileToServer stores
 * the returned URL in Prefs under a key that onStart resets.
 */
package com.talnenia.connect.ui.parent.doubts.answerdoubt

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.andexert.library.RippleView
import com.czone.connect.R
import com.orhanobut.logger.Logger
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.analysis.UploadResponse
import com.talnenia.connect.data.model.doubts.ParticularDoubt
import com.talnenia.connect.ui.parent.doubts.DoubtsViewModel
import com.talnenia.connect.ui.parent.doubts.answerdoubt.answersheet.AnswerSheetFragment
import com.talnenia.connect.ui.parent.doubts.askdoubts.AskDoubtViewModel
import com.talnenia.connect.utils.ImageHelper
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.AllDoubtsEvent
import com.talnenia.connect.utils.events.ImageEvent
import kotlinx.android.synthetic.main.activity_answer_doubt_actvity.*
import okhttp3.MultipartBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import pl.aprilapps.easyphotopicker.EasyImage

class AnswerDoubtActivity : AppCompatActivity() {
    private lateinit var solutionAdapter: SolutionAdapter
    private val toolbarHelper: ToolbarHelper by inject()
    private val doubtsViewModel: DoubtsViewModel by inject()
    private val utils: Utils by inject()
    private val imageHelper: ImageHelper by inject()
    /**
     * Set once in onCreate and reused when reloading after an AllDoubtsEvent and when opening the
     * answer sheet.
     */
    internal var doubtId = ""
    /**
     * Prefs key for the last uploaded file URL; it is written by uploadFileToServer and reset on
     * every onStart.
     */
    private val uploadedImage = "UploadedImage"
    private val askDoubtViewModel: AskDoubtViewModel by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_answer_doubt_actvity)
        toolbarHelper.setToolbarBackButton(this, "Answers", false)
        // Both non-null assertions throw if the "VENUE_NAME" extra is missing, so the caller must
        // always put the doubt id under that key.
        doubtId = intent.extras!!.getString("VENUE_NAME")!!
        // The load only starts the request; the result arrives through the LiveData observed next,
        // which is tied to this activity's lifecycle.
        doubtsViewModel.getAllDoubtDetails(doubtId)
        doubtsViewModel.particularDoubtData().observe(this, object : Observer<ParticularDoubt?> {
            override fun onChanged(doubt: ParticularDoubt?) {
                // The container is shown on every emission, including a null one, but the views
                // are filled only for a non-null doubt.
                outer_v.visibility = View.VISIBLE
                if (doubt != null) {
                    Logger.d(doubt)
                    if (doubt.data.image.isNotEmpty())
                        imageHelper.loadBannerImage(doubt_image, doubt.data.image)
                    doubt_subject.text = doubt.data.subject
                    doubt_title.text = doubt.data.title
                    doubt_desc.text = doubt.data.description
                    if (doubt.data.askedBy.avatar!=null)
                        imageHelper.loadProfileImage(userImage, doubt.data.askedBy.avatar)
                    userName.text = doubt.data.askedBy.name
                    time_asked.text = "2 hours ago"
                    // Three solutions give "3 Answers"; one solution takes the else branch and
                    // gives "1 Answer", and so does an empty list.
                    if (doubt.data.solutions.size > 1) {
                        count_answers.text = "${doubt.data.solutions.size} Answers"
                    } else {
                        count_answers.text = "${doubt.data.solutions.size} Answer"
                    }
                    // A new adapter over a copy of the list is built on every emission, so a
                    // reload replaces all rows at once.
                    solutionAdapter = SolutionAdapter(doubt.data.solutions.toMutableList(), imageHelper) {

                    }
                    answers_recycler.layoutManager = LinearLayoutManager(applicationContext, RecyclerView.VERTICAL, false)
                    answers_recycler.adapter = solutionAdapter
                    // The answer button is made visible only here, after a non-null doubt has been
                    // shown.
                    answer_doubt_ripple.visibility = View.VISIBLE
                }
            }
        })
        answer_doubt.typeface = utils.regularFont
        answer_doubt_ripple.setOnRippleCompleteListener(object : RippleView.OnRippleCompleteListener {
            override fun onComplete(p0: RippleView?) {
                // The sheet gets doubtId, so the answer it collects refers to the doubt shown
                // here.
                val answerSheetFragment = AnswerSheetFragment().newInstance(doubtId)
                answerSheetFragment.show(supportFragmentManager, answerSheetFragment.tag)
            }
        })
        doubtsViewModel.subjectError().observe(this, object : Observer<String?> {
            override fun onChanged(error: String?) {
                // Null errors are ignored; only a non-null message is shown.
                error?.let {
                    utils.showError(error)
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is passed to EasyImage, which picks out those from the chooser opened in
        // the ImageEvent handler and reports through EasyImageCallbacks bound to this activity.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, EasyImageCallbacks(this))
    }

    /**
     * The upload runs in AskDoubtViewModel; the URL from a non-null response is saved to Prefs
     * under the uploadedImage key.
     */
    internal fun uploadFileToServer(body: MultipartBody.Part) {
        askDoubtViewModel.uploadFileToServer(body)
        askDoubtViewModel.uploadedFile().observe(this, object : Observer<UploadResponse?> {
            override fun onChanged(response: UploadResponse?) {
                response?.let {
                    Prefs.putString(uploadedImage, it.url)
                }
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // Registering here and unregistering in onStop means events are handled only while the
        // activity is started.
        EventBus.getDefault().register(this)
        Prefs.putString(uploadedImage, "")
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Re-fetches the same doubt on the main thread; the observer from onCreate then redraws the
     * header and list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AllDoubtsEvent) {
        doubtsViewModel.getAllDoubtDetails(doubtId)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ImageEvent) {
        // The chosen image comes back through onActivityResult.
        EasyImage.openChooserWithGallery(this, "Select Your Image", 0)
    }
}

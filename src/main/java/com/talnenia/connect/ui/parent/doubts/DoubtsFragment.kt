package com.talnenia.connect.ui.parent.doubts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.czone.connect.R
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.talnenia.connect.ui.parent.doubts.askdoubts.AskDoubtActivity
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.SpotlightHelper
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.FabEvent
import kotlinx.android.synthetic.main.fragment_doubts.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

class DoubtsFragment : Fragment() {

    private val toolbarHelper: ToolbarHelper by inject()
    val utils: Utils by inject()
    val doubtsViewModel: DoubtsViewModel by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_doubts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbarHelper.setToolbarInFragment(view, activity as AppCompatActivity, "Doubts", false)

        // This one creator is used by the SubjectsObserver registered below; each onChanged
        // rebuilds its item list.
        val pagerItems = FragmentPagerItems.with(context)
        // The observers use this fragment's view as lifecycle owner, so they stop receiving once
        // the view is destroyed.
        doubtsViewModel.subjectError().observe(viewLifecycleOwner, Observer {
            utils.showError(it!!)
        })
        doubtsViewModel.fetchMyDoubts()
        // The tabs are built once the subjects have been loaded
        doubtsViewModel.subjectsData().observe(viewLifecycleOwner, SubjectsObserver(this, pagerItems))
        doubtsViewModel.myDoubtsData().observe(viewLifecycleOwner, Observer {
            // Each my-doubts emission requests subjects again.
            doubtsViewModel.getAllSubjects()
        })


        requireView().floating_action_button.setOnClickListener { utils.startNewActivity(context!!, null, AskDoubtActivity::class.java) }

    }

    override fun onResume() {
        super.onResume()

        // The flag is global state set elsewhere. When set, subjects are fetched again on return,
        // which feeds the subject observers, and the flag is cleared.
        if(Constants.RELOAD_DOUBTS) {
            Constants.RELOAD_DOUBTS = false
            doubtsViewModel.getAllSubjects()
        }
    }

    /**
     * Runs on the main thread because it changes views. Events arrive only between onStart and
     * onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: FabEvent) {
        if (event.show) {
            YoYo.with(Techniques.FadeIn).duration(100).playOn(requireView().floating_action_button)
            requireView().floating_action_button.visibility = View.VISIBLE
            // Records the button's visibility globally for other screens to read.
            Constants.FLOAT_SHOWN = true
        } else {
            YoYo.with(Techniques.FadeOut).duration(100).playOn(requireView().floating_action_button)
            requireView().floating_action_button.visibility = View.GONE
            Constants.FLOAT_SHOWN = false
        }
    }


    override fun setMenuVisibility(visible: Boolean) {
        super.setMenuVisibility(visible)
        if (visible) {
            // Relies on the view already existing, because requireView throws before onCreateView.
            SpotlightHelper.showSpotlight(requireView().floating_action_button, "Have Doubts?", "Post a doubt and someone will answer it", activity!!)

        }
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with onStop, so a stopped fragment gets no FabEvent.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

}

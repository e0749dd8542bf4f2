/*
 * Shows the user's profile: name, current batch, avatar and a performance list, plus buttons to
 * attendance, profile editing and settings. Observers are registered once the view exists, and the
 * profile is requested on every resume. Each fresh result redraws the screen and refreshes the
 * copies kept in Hawk and Prefs for other screens. The progress view is hidden once a request
 * ends, whether it succeeded or failed.
 */
package com.talnenia.connect.ui.parent.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.czone.connect.R
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.ui.parent.profile.adapters.PerformanceAdapter
import com.talnenia.connect.ui.parent.profile.attendance.AttendanceActivity
import com.talnenia.connect.ui.settings.SettingsActivity
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.ImageHelper
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import kotlinx.android.synthetic.main.fragment_profile.view.*
import org.koin.android.ext.android.inject

class ProfileFragment : Fragment() {

    private val toolbarHelper: ToolbarHelper by inject()
    private val profileViewModel: ProfileViewModel by inject()
    private val imageHelper: ImageHelper by inject()
    private val utils: Utils by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Title "Profile". The toolbar is looked up inside this fragment's view, not the
        // activity's.
        toolbarHelper.setToolbarInFragment(view, activity as AppCompatActivity, "Profile", false)
        // Each button opens its screen with no extras.
        view.attendance.setOnClickListener { utils.startNewActivity(context!!, null, AttendanceActivity::class.java) }
        view.edit_profile.setOnClickListener { utils.startNewActivity(context!!, null, EditProfileActivity::class.java) }
        view.settings.setOnClickListener { utils.startNewActivity(context!!, null, SettingsActivity::class.java) }

        // The value is not read; any emission hides the progress view, and ProfileViewModel sends
        // one as each request ends.
        profileViewModel.profileLoader().observe(this, Observer {
            view.progress.visibility = View.GONE
        })
        profileViewModel.profileData().observe(this, Observer { profile ->
            // EditProfileActivity prefills from this copy.
            Hawk.put("profile", profile)
            // FirebaseHelper writes this name into the live quiz stats.
            Prefs.putString(Constants.USER_NAME, profile.name)
            view.profile_name.text = profile.name
            // Read from Prefs, not from the profile, so it shows empty text when no batch is
            // saved.
            view.batch_name.text = Prefs.getString("current_batch", "")
            // A null or empty avatar url leaves the default user icon in place.
            imageHelper.loadProfileImage(view.profile_image, profile.extras.avatar)
            view.performance_recycler.layoutManager = LinearLayoutManager(context)
            // Rows are given a click handler that does nothing.
            view.performance_recycler.adapter = PerformanceAdapter(profile.performance) {}
        })
        profileViewModel.profileError().observe(this, Observer {
            utils.showError(it)
        })
    }

    /**
     * Fetched on every resume, so the profile follows the changes made in EditProfileActivity.
     */
    override fun onResume() {
        super.onResume()
        profileViewModel.getUserProfile()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels profile requests still running, so late results no longer reach these observers.
        profileViewModel.disposeElements()
    }
}

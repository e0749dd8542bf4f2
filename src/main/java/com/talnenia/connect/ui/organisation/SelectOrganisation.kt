/*
 * Lets the user pick one of the organisations kept in local storage, then moves on to the main
 * parent screen. onCreate reads the stored list and, when there is one, builds the adapter. Its
 * click callback saves the chosen id, subscribes to that organisation's notifications, starts
 * ParentActivity and closes this screen.
 */
package com.talnenia.connect.ui.organisation

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.czone.connect.R
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.user.Organisation
import com.talnenia.connect.ui.parent.ParentActivity
import com.talnenia.connect.utils.FirebaseHelper
import com.talnenia.connect.utils.ImageHelper
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import kotlinx.android.synthetic.main.activity_select_organisation.*
import org.koin.android.ext.android.inject

class SelectOrganisation : AppCompatActivity() {
    private val utils: Utils by inject()
    private val toolbarHelper: ToolbarHelper by inject()
    private val imageHelper: ImageHelper by inject()
    private lateinit var mAdapter: OrganisationAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_organisation)
        toolbarHelper.setUpToolbarNoBack(this, "Organisations", false)
        // Hawk returns null when nothing is stored under the key; then no adapter is set and the
        // list stays empty.
        val organisations = Hawk.get<List<Organisation>>("organisation")
        organisations?.let { setUpRecyclerView(it) }
    }

    private fun setUpRecyclerView(organisation: List<Organisation>) {
        mAdapter = OrganisationAdapter(
            organisation,
            imageHelper
        ) {
            // The chosen id is saved under "my_organization" before navigation, so it is kept even
            // though this activity finishes right after.
            Prefs.putString("my_organization", it.id)
            FirebaseHelper.subscribeUserToNotifications("Organisation", it.id)
            utils.startNewActivity(this, null, ParentActivity::class.java)
            // Finishing removes the picker from the back stack, so Back from ParentActivity does
            // not return here.
            finish()

        }

        organisationRecycler.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        organisationRecycler.adapter = mAdapter
    }
}

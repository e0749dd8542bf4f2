/*
 * Hosts the four main tabs of the parent area, where a bottom navigation bar of four items drives
 * a CustomViewPager that holds four fragments in the same order. Before building the UI, onCreate
 * sets an alarm through Utils and starts an anonymous Firebase sign-in. Each tab has its own
 * active and inactive drawables, and the tab listener swaps them by hand so that only the selected
 * tab shows its active icon. onDestroy saves the current time in preferences.
 */
package com.talnenia.connect.ui.parent

import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem
import com.czone.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.customviews.CustomViewPager
import com.talnenia.connect.customviews.ViewPagerAdapter
import com.talnenia.connect.ui.parent.dashboard.QuizzesFragment
import com.talnenia.connect.ui.parent.doubts.DoubtsFragment
import com.talnenia.connect.ui.parent.practice.PracticeFragment
import com.talnenia.connect.ui.parent.profile.ProfileFragment
import com.talnenia.connect.utils.FirebaseLogin
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject

class ParentActivity : AppCompatActivity() {

    /**
     * Item indexes 0 to 3 must match the order of pages added to the adapter, because the tab
     * position is used directly as the page index.
     */
    private lateinit var bottomNavigation: AHBottomNavigation
    private val utils: Utils by inject()
    private lateinit var adapter: ViewPagerAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parent)
        // This runs in onCreate, so the alarm is set again each time the activity is created.
        utils.setAlarm()
        FirebaseLogin.makeAnonymousLogin(this)
        bottomNavigation = findViewById(R.id.bottom_navigation)
        // Each item starts with its inactive icon, and item 0 is switched to its active icon below
        // once it is made current.
        val item1 = AHBottomNavigationItem(R.string.tab_1, R.drawable.ic_book_inactive, R.color.color_tab_1)
        val item2 = AHBottomNavigationItem(R.string.tab_2, R.drawable.ic_quality_inactive, R.color.color_tab_2)
        val item3 = AHBottomNavigationItem(R.string.tab_3, R.drawable.ic_doubts, R.color.color_tab_3)
        val item4 = AHBottomNavigationItem(R.string.tab_4, R.drawable.ic_user_inactive, R.color.color_tab_4)

        // Add items
        bottomNavigation.addItem(item1)
        bottomNavigation.addItem(item2)
        bottomNavigation.addItem(item3)
        bottomNavigation.addItem(item4)
        bottomNavigation.titleState = AHBottomNavigation.TitleState.ALWAYS_HIDE
        bottomNavigation.setDefaultBackgroundColor(Color.parseColor("#FEFEFE"))
        bottomNavigation.accentColor = Color.parseColor("#006DF0")
        bottomNavigation.inactiveColor = Color.parseColor("#747474")
        bottomNavigation.isForceTint = true
        bottomNavigation.isTranslucentNavigationEnabled = true
        bottomNavigation.titleState = AHBottomNavigation.TitleState.ALWAYS_SHOW
        // Item 0 is selected before the listener is attached on a later line, so no icon swap runs
        // here; that is why the next line sets tab 0's active drawable by hand.
        bottomNavigation.setCurrentItem(0)
        bottomNavigation.getItem(0).setDrawable(R.drawable.ic_open_book_active)
        bottomNavigation.setNotificationBackgroundColor(Color.parseColor("#F63D2B"))
        bottomNavigation.setTitleTypeface(utils.regularFont)
        bottomNavigation.isBehaviorTranslationEnabled = false
        val viewPager = findViewById<CustomViewPager>(R.id.viewpager1)
        adapter = ViewPagerAdapter(supportFragmentManager)
        // Pages are added in tab order: quizzes, practice, doubts, then profile.
        adapter.addFragment(QuizzesFragment(), "title")
        adapter.addFragment(PracticeFragment(), "title")
        adapter.addFragment(DoubtsFragment(), "title")
        adapter.addFragment(ProfileFragment() , "title")
        viewPager.adapter = adapter
        // With four pages, this limit keeps every page alive once created, so switching tabs does
        // not rebuild the fragments.
        viewPager.offscreenPageLimit = 4
        bottomNavigation.setOnTabSelectedListener(object : AHBottomNavigation.OnTabSelectedListener {

            override fun onTabSelected(position: Int, wasSelected: Boolean): Boolean {

                // Each branch gives the selected tab its active drawable and resets the other
                // three to their inactive ones. For example, tapping position 1 gives item 1
                // ic_quality_active and items 0, 2 and 3 their inactive icons. Adding a tab means
                // adding a branch here and updating every other branch.
                when (position) {
                    0 -> {

                        bottomNavigation.getItem(position).setDrawable(R.drawable.ic_open_book_active)
                        bottomNavigation.getItem(1).setDrawable(R.drawable.ic_quality_inactive)
                        bottomNavigation.getItem(2).setDrawable(R.drawable.ic_doubts)
                        bottomNavigation.getItem(3).setDrawable(R.drawable.ic_user_inactive)


                    }
                    1 -> {

                        bottomNavigation.getItem(position).setDrawable(R.drawable.ic_quality_active)
                        bottomNavigation.getItem(2).setDrawable(R.drawable.ic_doubts)
                        bottomNavigation.getItem(0).setDrawable(R.drawable.ic_book_inactive)
                        bottomNavigation.getItem(3).setDrawable(R.drawable.ic_user_inactive)

                    }

                    2 -> {

                        bottomNavigation.getItem(position).setDrawable(R.drawable.ic_doubts)
                        bottomNavigation.getItem(0).setDrawable(R.drawable.ic_book_inactive)
                        bottomNavigation.getItem(1).setDrawable(R.drawable.ic_quality_inactive)
                        bottomNavigation.getItem(3).setDrawable(R.drawable.ic_user_inactive)


                    }
                    3 -> {

                        bottomNavigation.getItem(position).setDrawable(R.drawable.ic_profile_active)
                        bottomNavigation.getItem(1).setDrawable(R.drawable.ic_quality_inactive)
                        bottomNavigation.getItem(2).setDrawable(R.drawable.ic_doubts)
                        bottomNavigation.getItem(0).setDrawable(R.drawable.ic_book_inactive)

                    }
                }
                // The pager follows the tab here, which relies on tab positions matching the
                // adapter's page order.
                viewPager.currentItem = position

                // Returning true tells the navigation bar to accept the selection.
                return true
            }
        })

    }

    override fun onDestroy() {
        super.onDestroy()
        // The timestamp is written on every destroy, including a configuration change or the
        // system destroying the activity.
        Prefs.putLong("last_saved_time", System.currentTimeMillis())
    }
}

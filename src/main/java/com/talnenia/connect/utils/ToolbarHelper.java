/*
 * Installs the layout's toolbar with id toolbar as the activity's support action bar and writes
 * the title into its toolbar_title view instead of the action bar's own title. Each public method
 * finds the toolbar in the activity or in a fragment view and passes it to setUp. Only the
 * back-button variant enables the up arrow and routes taps to onBackPressed.
 */
package com.talnenia.connect.utils;

import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import com.czone.connect.R;

/** The flag argument of each call is not used. */
public class ToolbarHelper {

    /**
     * Null until setUpToolbarQuizActivity runs; after that, it holds the title view from the
     * latest such call.
     */
    private TextView textViewToolbar;

    public TextView getTextViewToolbar() {
        return textViewToolbar;
    }

    public void setToolbarBackButton(AppCompatActivity activity, String title, boolean flag) {
        Toolbar toolbar = setUp(activity, activity.findViewById(R.id.toolbar), title);
        // getSupportActionBar is not null here because setUp has just installed the toolbar.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> activity.onBackPressed());
    }

    public void setUpToolbarNoBack(AppCompatActivity activity, String title, boolean flag) {
        setUp(activity, activity.findViewById(R.id.toolbar), title);
    }

    /**
     * The fragment's layout must contain the toolbar. Setting it replaces whatever action bar the
     * activity had before.
     */
    public void setToolbarInFragment(View view, AppCompatActivity activity, String title, boolean flag) {
        setUp(activity, view.findViewById(R.id.toolbar), title);
    }

    /** Keeps the title view, which the quiz and practice screens turn into their timer. */
    public void setUpToolbarQuizActivity(AppCompatActivity activity, String title, boolean flag) {
        textViewToolbar = setUp(activity, activity.findViewById(R.id.toolbar), title).findViewById(R.id.toolbar_title);
    }

    private Toolbar setUp(AppCompatActivity activity, Toolbar toolbar, String title) {
        activity.setSupportActionBar(toolbar);
        // Hides the built-in title so the text appears only in toolbar_title, which every toolbar
        // passed here must contain.
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(title);
        return toolbar;
    }
}

/*
 * Gathers app-wide helpers around one context. These cover toast and snackbar messages, starting
 * activities, connectivity and storage-permission checks, session values kept in Prefs, HTML
 * wrapping and labelling doubt tabs. It also schedules the daily reminder alarm that
 * ReminderReceiver answers. The Prefs getters return an empty string when nothing was saved, so
 * callers treat empty as unset.
 */
package com.talnenia.connect.utils;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.google.android.material.snackbar.Snackbar;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.pixplicity.easyprefs.library.Prefs;
import com.talnenia.connect.customviews.CustomToast;
import com.talnenia.connect.data.model.courses.Subjects;
import java.util.Calendar;
import java.util.List;

public class Utils {

    private final Context context;

    public Utils(Context context, Object unused) {
        this.context = context;
    }

    public Typeface getRegularFont() {
        return Typeface.DEFAULT;
    }

    public Typeface getBoldFont() {
        return Typeface.DEFAULT_BOLD;
    }

    public void showMessage(String message) {
        new CustomToast(context).setCustomToast(message);
    }

    /**
     * Shown the same way as showMessage, as a custom toast.
     */
    public void showError(String error) {
        new CustomToast(context).setCustomToast(error);
    }

    public void showSnack(String message, View view) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    public void startNewActivity(Context from, Bundle bundle, Class<?> activity) {
        Intent intent = new Intent(from, activity);
        // A null bundle starts the activity without extras.
        if (bundle != null) intent.putExtras(bundle);
        from.startActivity(intent);
    }

    public boolean isConnectedToInternet() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network, which gives false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public String getToken() {
        // Sent as the token by requests such as DashBoardViewModel's chapter list.
        return Prefs.getString(Constants.TOKEN, "");
    }

    public String getOrgId() {
        return Prefs.getString(Constants.MY_ORGANIZATION, "");
    }

    public String getCurrentQuizId() {
        return Prefs.getString(Constants.CURRENT_QUIZ_ID, "");
    }

    public String getCurrentAttemptId() {
        return Prefs.getString(Constants.CURRENT_ATTEMPT_ID, "");
    }

    public String getCourseId() {
        return Prefs.getString(Constants.CURRENT_COURSE_ID, "");
    }

    public void setCourseId(String courseId) {
        Prefs.putString(Constants.CURRENT_COURSE_ID, courseId);
    }

    /**
     * Inserts the text unescaped; "Hi" becomes a full page whose body is Hi, with the viewport set
     * to the device width.
     */
    public String getHtmlString(String text) {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body>" + text + "</body></html>";
    }

    /** Tab 0 is "MY DOUBTS" (subjects[0]), tab 1 all doubts, then one tab per remaining subject. */
    public void setTypefaceForAllTabs(SmartTabLayout tabLayout, List<Subjects> subjects) {
        // Needs a non-empty list and at least size + 1 tabs, each a TextView. With subjects A, B
        // and C, tabs 0 to 3 read A, ALL DOUBTS, B, C.
        for (int i = 0; i <= subjects.size(); i++) {
            TextView tab = (TextView) tabLayout.getTabAt(i);
            tab.setText(i == 1 ? "ALL DOUBTS" : subjects.get(i == 0 ? 0 : i - 1).getName());
            tab.setTypeface(getRegularFont());
        }
    }

    public boolean checkPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Repeats the study reminder every day at 7 pm, starting with the next one to come. */
    public void setAlarm() {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, 19);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        // At 20:30 today's 19:00 has passed, so the first alarm moves to tomorrow. At 18:00 it
        // stays today. Milliseconds keep their current value.
        if (time.getTimeInMillis() < System.currentTimeMillis()) time.add(Calendar.DAY_OF_YEAR, 1);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call, so
        // a new setRepeating replaces the earlier alarm instead of adding one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, ReminderReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device to deliver the alarm.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}

/*
 * Sets up process-wide services when the application starts: crash reporting first, then a
 * StrictMode VM policy, Hawk storage, the Prefs wrapper, console logging and finally the Koin
 * dependency graph. Code elsewhere that reads Prefs or resolves Koin dependencies relies on all of
 * this having run in onCreate.
 */
package com.talnenia.connect

import android.content.Context
import android.os.StrictMode
import androidx.multidex.MultiDexApplication
import com.crashlytics.android.Crashlytics
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.di.AppModule
import io.fabric.sdk.android.Fabric
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class App : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        // Crashlytics is registered before initAll so failures in the later setup steps can be
        // reported.
        Fabric.with(this, Crashlytics())
        initAll()
    }


    private fun initAll() {
        // A VmPolicy built with no detections replaces any stricter policy, so VM violations are
        // not flagged.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        Hawk.init(this).build()
        Prefs.Builder()
            .setContext(this)
            .setMode(Context.MODE_PRIVATE)
            .setPrefsName(packageName)
            .setUseDefaultSharedPreference(true)
            .build()
        Logger.addLogAdapter(AndroidLogAdapter())
        setUpKoinModules()
    }


    private fun setUpKoinModules() {
        startKoin {
            androidContext(this@App)
            // Two modules are loaded, general app bindings and a network module built for a fixed
            // base address.
            modules(listOf(
                AppModule().getAppModules(),
                AppModule().getNetModule("https://backend.example/")
            ))
        }
    }


}

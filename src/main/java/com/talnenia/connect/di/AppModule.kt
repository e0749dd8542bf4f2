package com.talnenia.connect.di

import com.google.gson.Gson
import com.talnenia.connect.data.remote.ApiInterface
import com.talnenia.connect.data.repository.UserRepository
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.ui.login.LoginViewModel
import com.talnenia.connect.ui.parent.doubts.DoubtsViewModel
import com.talnenia.connect.ui.parent.doubts.askdoubts.AskDoubtViewModel
import com.talnenia.connect.ui.parent.instructions.quiz.QuizFetchViewModel
import com.talnenia.connect.ui.parent.practice.viewmodel.DashBoardViewModel
import com.talnenia.connect.ui.parent.profile.ProfileViewModel
import com.talnenia.connect.utils.AlertDialogHelper
import com.talnenia.connect.utils.DetectHtml
import com.talnenia.connect.utils.ImageHelper
import com.talnenia.connect.utils.LogoUtils
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class AppModule {

    /**
     * View models are new per injection, so no screen sees another screen's results.
     */
    fun getAppModules(): Module = module {
        single { Utils(androidContext(), null) }
        single { LogoUtils(androidContext()) }
        factory { ToolbarHelper() }
        single { ImageHelper(androidContext()) }
        single { DetectHtml() }
        single { AlertDialogHelper(get()) }
        single { ApplicationDao(androidContext()) }
        single { UserRepository(get(), get()) }
        viewModel { LoginViewModel(get()) }
        factory { QuizFetchViewModel(get(), get()) }
        factory { DashBoardViewModel(get(), get(), get()) }
        factory { DoubtsViewModel(get(), get(), get()) }
        factory { AskDoubtViewModel(get(), get(), get()) }
        factory { ProfileViewModel(get()) }
    }

    /**
     * The JVM system property "connect.baseUrl", when set, replaces baseUrl.
     */
    fun getNetModule(baseUrl: String): Module = module {
        single { OkHttpClient.Builder().build() }
        single { Gson() }
        single {
            Retrofit.Builder()
                .baseUrl(System.getProperty("connect.baseUrl", baseUrl))
                .client(get())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(get()))
                .build()
        }
        single { get<Retrofit>().create(ApiInterface::class.java) }
    }
}

/*
 * Picks the logo drawable for the current build by reading the flavored_name string resource and
 * matching it against a fixed list of display names.
 */
package com.talnenia.connect.utils

import android.content.Context
import android.util.Log
import com.czone.connect.R

class LogoUtils(private val context: Context) {

    /**
     * Computed on each read and not cached, so the resource lookup and the log call run every
     * time.
     */
    val appLogoImage: Int
        get() {
            val flavor = context.getString(
                R.string.flavored_name
            )
            Log.i("flavour name", flavor)
            // Matching uses exact, case-sensitive string equality, so a name that differs even in
            // spacing or punctuation (for example "R.S Institute" versus "RS Institute") gets
            // app_default_icon.
            return when (flavor) {

                "IIT Pulse" -> R.drawable.iit_pulse_logo
                "RCC Pattern" -> R.drawable.rcc_pattern_logo
                "Talent Pace Academy" -> R.drawable.talent_place_logo
                "i-educare : Get the best" -> R.drawable.educare_logo
                "NBS Gurukul" -> R.drawable.nbs_gurukul_logo
                "Gurukul Classes" -> R.drawable.gurukul_logo
                "PCM Bathinda" -> R.drawable.pcm_bathinda_logo
                "R.S Institute" -> R.drawable.rs_institute_logo
                "Competition Zone Bathinda" -> R.drawable.competition_zone_logo
                "Chanakya The Guru" -> R.drawable.chanakya_logo
                "Career Xone" -> R.drawable.career_xone_logo
                "Gurukul Institute Bhagalpur" -> R.drawable.gurukul_bhagalpur
                "Vibration Academy" -> R.drawable.ic_vibration_academy
                "Race Narayana" -> R.drawable.race_narayana_logo
                "Sigma Education" -> R.drawable.sigma_education_logo
                "Q3 Classes" -> R.drawable.q3classes
                "K2K:IIT | NTSE | OLYMPIAD | MEDICAL | Foundation" -> R.drawable.k2k_logo
                "Example Tutor Chemistry Classes" -> R.drawable.ic_d_kiran

                else -> R.drawable.app_default_icon
            }
        }
}

/*
 * Sets each pager page's elevation, and with scaling on its scale, from its distance to the
 * centre; building it registers it with the pager.
 */
package com.talnenia.connect.utils.cardlibrary

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Raises the card in the middle and, with scaling on, enlarges it.
 */
class ShadowTransformer(viewPager: ViewPager, private val adapter: CardFragmentPagerAdapter) : ViewPager.PageTransformer {

    private var scalingEnabled = false

    init {
        viewPager.setPageTransformer(false, this)
    }

    fun enableScaling(enable: Boolean) {
        scalingEnabled = enable
    }

    override fun transformPage(page: View, position: Float) {
        // Position 0.5 gives nearness 0.5: elevation 4.5 × base, scale 1.05; |position| ≥ 1 gives
        // base and 1.
        val nearness = 1 - Math.min(Math.abs(position), 1f)
        page.elevation = adapter.baseElevation * (1 + 7 * nearness)
        val scale = if (scalingEnabled) 1 + 0.1f * nearness else 1f
        page.scaleX = scale
        page.scaleY = scale
    }
}

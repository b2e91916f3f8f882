package com.belrotix.inenglish.soulplanet.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

/**
 * What SoulPlanetsView asks of its adapter: one view a planet, and a popularity that picks its
 * theme colour.
 */
abstract class PlanetAdapter {

    abstract fun getCount(): Int

    /**
     * Called once per position when SoulPlanetsView receives the adapter, with that view as
     * parent.
     */
    abstract fun getView(context: Context, position: Int, parent: ViewGroup?): View

    abstract fun getItem(position: Int): Any?

    abstract fun getPopularity(position: Int): Int

    /**
     * Receives a theme colour chosen by popularity modulo the colour count.
     */
    abstract fun onThemeColorChanged(view: View?, themeColor: Int)
}

package com.game.cuboom.core

/**
 * Interface for controlling ads in Android
 */
interface IActivityRequestHandler {
    /**
     * Called with true to show ads and false to hide them.
     */
    fun showAds(show: Boolean)
}

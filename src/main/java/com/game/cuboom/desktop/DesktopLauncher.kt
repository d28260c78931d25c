/*
 * Desktop start of the game. Its showAds is a plain stand-in for the ad service of the mobile
 * build, which is not part of this project: it only logs whether ads would be shown or hidden.
 */
package com.game.cuboom.desktop

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration
import com.game.cuboom.core.CuboomGame
import com.game.cuboom.core.IActivityRequestHandler

object DesktopLauncher : IActivityRequestHandler {

    override fun showAds(show: Boolean) {
        // Only the tag and message are logged; GameRun counts "Ads" lines, taking "show" as true
        // and anything else as false.
        Gdx.app.log("Ads", if (show) "show" else "hide")
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val game = CuboomGame(this)
        val config = Lwjgl3ApplicationConfiguration()
        config.setTitle("Cuboom")
        // The window opens at the world size, so the fit viewport first shows the world at 1:1.
        config.setWindowedMode(game.APP_WIDTH, game.APP_HEIGHT)
        Lwjgl3Application(game, config)
    }
}

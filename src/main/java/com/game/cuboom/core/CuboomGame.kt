package com.game.cuboom.core

import com.badlogic.gdx.Game
import com.badlogic.gdx.utils.viewport.FillViewport
import com.badlogic.gdx.utils.viewport.FitViewport
import com.game.cuboom.screens.LoadingScreen

/**
 * The screens share one 480 x 800 world: the game field of 11 x 43 by 16 x 43 and the score bar
 * fit it, and the background viewport fills the whole window behind it.
 */
class CuboomGame(val requestHandler: IActivityRequestHandler) : Game() {

    val APP_WIDTH = 480
    val APP_HEIGHT = 800

    /**
     * Same world size as the fit viewport; the fill viewport may crop the world so it covers the
     * window without bars.
     */
    val viewport = FitViewport(APP_WIDTH.toFloat(), APP_HEIGHT.toFloat())
    val backgroundViewport = FillViewport(APP_WIDTH.toFloat(), APP_HEIGHT.toFloat())

    // Built in create(), since the preferences store and the files need Gdx.app
    lateinit var preferences: GamePreferences
    lateinit var assets: Assets
    lateinit var audioManager: AudioManager

    override fun create() {
        preferences = GamePreferences()
        assets = Assets()
        audioManager = AudioManager(preferences)
        // Set last, since the loading screen uses the preferences, assets and audio built just
        // above.
        setScreen(LoadingScreen(this))
    }

    /**
     * The screens update only the game viewport, so the background one is kept up to date here.
     */
    override fun resize(width: Int, height: Int) {
        super.resize(width, height)
        // Centering the camera keeps the background lined up with the game world after every
        // resize.
        backgroundViewport.update(width, height, true)
    }
}

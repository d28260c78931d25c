/*
 * A scene2d stage on the game's viewport that opens a new menu screen on Back or Escape.
 */
package com.game.cuboom.model

import com.badlogic.gdx.Input
import com.badlogic.gdx.scenes.scene2d.Stage
import com.game.cuboom.core.CuboomGame
import com.game.cuboom.screens.MenuScreen

class ScreenStage(val game: CuboomGame) : Stage(game.viewport) {

    override fun keyDown(keyCode: Int): Boolean {
        if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
            game.screen = MenuScreen(game)
        }

        // The key is still passed on to the stage's normal handling.
        return super.keyDown(keyCode)
    }
}

/*
 * Shared base for the game's screens: each one has a background stage on game.backgroundViewport
 * and its own content stage. render() clears the frame, runs the subclass hook, then updates and
 * draws the background before the content. hide() disposes both stages.
 */
package com.game.cuboom.screens

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Screen
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.utils.Scaling
import com.game.cuboom.core.CuboomGame

abstract class AbstractScreen(protected val game: CuboomGame): Screen {
    protected val backgroundStage = Stage(game.backgroundViewport)
    protected abstract val stage: Stage


    protected fun buildBackgroundLayer(stage: Stage, skin: Skin)  {
        val background = Image(skin, "background")
        background.setFillParent(true)
        background.setScaling(Scaling.fill)
        stage.addActor(background)
    }

    override fun render(delta: Float) {
        Gdx.gl.glClearColor(0f, 0f, 0f, 0f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
        // internalRender runs before act and draw, so game-logic changes made there show up in the
        // same frame.
        internalRender()
        backgroundStage.act()
        stage.act()
        backgroundStage.draw()
        stage.draw()
    }

    protected open fun internalRender() {}

    override fun resize(width: Int, height: Int) {
        game.viewport.update(width, height)
    }

    override fun hide() {
        // Both stages are disposed on hide, so a screen instance is not meant to be shown again;
        // navigation creates new screens instead.
        stage.dispose()
        backgroundStage.dispose()
    }

    override fun pause() {}

    override fun resume() {}

    override fun dispose() {}

}

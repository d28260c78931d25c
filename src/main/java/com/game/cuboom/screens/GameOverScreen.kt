/*
 * Shows the result of a finished game. The constructor prepares the score label and the record
 * badge from the values passed in, and show() stacks an info panel and a column of buttons over
 * the background. Play again, high scores and menu each replace the game's screen with a new
 * screen, and the high-scores one is handed the same score, bonus and record flag.
 */
package com.game.cuboom.screens

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Stack
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener
import com.game.cuboom.core.CuboomGame
import com.game.cuboom.model.ScreenStage
import com.game.cuboom.ui.ShaderLabel

internal class GameOverScreen(game: CuboomGame, val score: Int,
                              val bonus: Int, val isRecord: Boolean): AbstractScreen(game) {
    override val stage: ScreenStage = ScreenStage(game)
    private val newHighscoreImage: Image
    private val scoreLabel: ShaderLabel

    init {
        val skin = game.assets.uiSkin
        newHighscoreImage = Image(skin, "new-high")
        // The badge is always laid out but drawn only when the score set a new record.
        newHighscoreImage.isVisible = isRecord
        val bundle = game.assets.stringsBundle
        // A zero bonus adds nothing; any other value appends a second line with the bonus, e.g. a
        // bonus of 1000 turns the label into two lines, score first.
        val bonusText = if (bonus != 0) "\n" + bundle["bonus"] + ": " + bonus else ""
        scoreLabel = ShaderLabel("${bundle["score"]}: $score $bonusText", skin, "huge")
    }

    override fun show() {
        game.requestHandler.showAds(true)
        val skin = game.assets.uiSkin
        buildBackgroundLayer(backgroundStage, skin)
        val infoLayer = buildInfoLayer(skin)
        val controlLayer = buildControlsLayer(skin)

        // Both layers fill the stage and overlap: the info panel hugs the top while the buttons
        // are centred in the whole screen.
        val group = Stack()
        stage.addActor(group)

        group.setFillParent(true)
        group.add(infoLayer)
        group.add(controlLayer)

        Gdx.input.inputProcessor = stage
        Gdx.input.setCatchKey(Input.Keys.BACK, true)
    }

    private fun buildInfoLayer(skin: Skin): Table {
        val caption = Image(skin, "gameover")
        val infoPanel = Table()
        // top() pins the panel's rows to the upper edge inside the padding.
        infoPanel.top()
        infoPanel.pad(30f, 15f, 50f, 15f)
        infoPanel.add(caption).expandX()
        infoPanel.row()
        infoPanel.add(scoreLabel)
        infoPanel.row()
        infoPanel.add(newHighscoreImage).right()
        return infoPanel
    }

    private fun buildControlsLayer(skin: Skin): Table {
        val newGameBttn = Button(skin, "playagain")
        newGameBttn.addListener(object: ChangeListener() {
            override fun changed(event: ChangeEvent, actor: Actor) {
                game.screen = GameScreen(game)
            }
        })

        val highScoresBttn = Button(skin, "highscores")
        highScoresBttn.addListener(object: ChangeListener(){
            override fun changed(event: ChangeEvent, actor: Actor) {
                // The results of this game are passed on unchanged.
                game.screen = HighscoresScreen(game, score, bonus, isRecord)
            }
        })

        val menuBttn = Button(skin, "menu")
        menuBttn.addListener(object: ChangeListener(){
            override fun changed(event: ChangeEvent, actor: Actor) {
                game.screen = MenuScreen(game)
            }
        })

        val controls = Table()
        controls.center()
        controls.add(newGameBttn).pad(10f)
        controls.row()
        controls.add(highScoresBttn).pad(10f)
        controls.row()
        controls.add(menuBttn).pad(10f)
        return controls
    }
}

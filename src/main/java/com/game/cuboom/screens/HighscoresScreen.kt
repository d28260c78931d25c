/*
 * Shows the stored high scores as numbered rows and pads them with empty numbered rows up to
 * HIGH_SCORES_SIZE. It also offers a button that clears the list after a confirm dialog. show
 * builds the whole layout once and routes input to stage. The back arrow and the BACK/ESCAPE keys
 * follow one rule: they return to MenuScreen when score is 0, and otherwise to a new
 * GameOverScreen carrying score, bonus and isRecord. bestResultsTable is a field so the clear
 * callback can rebuild its rows in place after the preferences list is wiped.
 */
package com.game.cuboom.screens

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener
import com.badlogic.gdx.utils.Align
import com.game.cuboom.core.CuboomGame
import com.game.cuboom.ui.ConfirmDialog
import com.game.cuboom.ui.ShaderLabel

class HighscoresScreen(game: CuboomGame,
                       val score: Int = 0,
                       val bonus: Int = 0,
                       val isRecord: Boolean = false
) : AbstractScreen(game) {

    /**
     * Overrides keyDown so hardware BACK and ESCAPE leave the screen. BACK reaches this stage only
     * because show catches that key. Score 0 is the default used when the screen is opened from
     * the menu, so a finished game that scored 0 also goes back to the menu.
     */
    override val stage = object : Stage(game.viewport) {
        override fun keyDown(keyCode: Int): Boolean {
            if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                if (score == 0) {
                    game.setScreen(MenuScreen(game))
                } else {
                    game.setScreen(GameOverScreen(game, score, bonus, isRecord))
                }
            }
            return super.keyDown(keyCode)
        }
    }
    private val bestResultsTable = Table()
    /**
     * Set true when the clear dialog opens and reset to false by the dialog's third callback.
     */
    private var isDialogOpened = false

    override fun show() {
        game.requestHandler.showAds(true)

        val uiSkin = game.assets.uiSkin

        buildBackgroundLayer(backgroundStage, uiSkin)

        val bestResults = game.preferences.highScoresList

        val mainTable = Table()
        mainTable.setFillParent(true)
        mainTable.pad(40f, 20f, 50f, 20f)
        mainTable.center().top()

        val titleTable = Table().center().center()

        val backButton = Button(uiSkin, "back-arrow")
        backButton.addListener(object : ChangeListener() {
            override fun changed(event: ChangeEvent, actor: Actor) {
                if (score == 0) {
                    game.setScreen(MenuScreen(game))
                } else {
                    game.setScreen(GameOverScreen(game, score, bonus, isRecord))
                }
            }
        })

        titleTable.add(backButton).left()
        // The right padding of half the back button's width offsets the expanded title cell so the
        // image sits nearer the true centre; with a 60-wide button the pad is 30.
        titleTable.add(Image(uiSkin, "highscores-title")).expandX().padRight(backButton.width / 2)

        mainTable.add(titleTable).expandX().fillX().padBottom(30f)
        mainTable.row()

        val wrapperResultsTable = Table()
        mainTable.add(wrapperResultsTable).expandX().expandY().fillX()

        val resultsTable = Table()
        wrapperResultsTable.add(resultsTable).expandX().fillX().center().center().padBottom(60f)

        resultsTable.add(bestResultsTable).expandX().fillX().center().center().pad(0f, 20f, 0f, 20f)

        // index keeps counting across both loops, so the rank numbers carry on after the last
        // stored score.
        var index = 1
        for (result in bestResults) {
            val numberLabel = ShaderLabel("$index.", uiSkin, "large")
            val resultLabel = ShaderLabel(result.toString(), uiSkin, "large")
            resultLabel.setAlignment(Align.center)

            bestResultsTable.add(numberLabel).expandX().center().left()

            bestResultsTable.add(resultLabel).width(110f)

            bestResultsTable.row()
            index++
        }

        // Fills the remaining ranks with number-only rows. With HIGH_SCORES_SIZE 5 and three
        // stored scores, rows 4 and 5 get just "4." and "5.". An empty list gives all number-only
        // rows, and a list of HIGH_SCORES_SIZE or more scores adds none.
        while (index <= game.preferences.HIGH_SCORES_SIZE) {
            val numberLabel = ShaderLabel("$index.", uiSkin, "large")

            bestResultsTable.add(numberLabel).expandX().center().left()

            bestResultsTable.row()
            index++
        }

        resultsTable.row()

        val clearButton = Button(uiSkin, "clear")

        clearButton.addListener(object : ChangeListener() {
            override fun changed(event: ChangeEvent, actor: Actor) {
                showClearDialog(uiSkin)
            }
        })

        resultsTable.add(clearButton).right().padTop(5f).padRight(15f)


        stage.addActor(mainTable)

        // Catching BACK keeps the platform from handling it, so the stage's keyDown can navigate
        // instead.
        Gdx.input.inputProcessor = stage
        Gdx.input.setCatchKey(Input.Keys.BACK, true)
    }

    private fun showClearDialog(uiSkin: Skin) {
        isDialogOpened = true

        val bundle = game.assets.stringsBundle

        // The first callback wipes the stored scores and redraws the rows, the second does
        // nothing, and the third resets the dialog flag.
        val dialog = ConfirmDialog(bundle.get("clear"), bundle.get("clear-text"), uiSkin,
                {
                    game.preferences.clearHighScores()
                    clearBestResultsTable()
                },
                {},
                {
                    isDialogOpened = false
                })

        dialog.show(stage)
    }

    private fun clearBestResultsTable() {

        // Drops the score rows and re-adds only the number rows, which matches what show draws for
        // an empty list without rebuilding the rest of the layout.
        bestResultsTable.clear()

        var index = 1
        while (index <= game.preferences.HIGH_SCORES_SIZE) {
            val numberLabel = ShaderLabel("$index.", game.assets.uiSkin, "large")

            bestResultsTable.add(numberLabel).expandX().center().left()

            bestResultsTable.row()
            index++
        }
    }
}

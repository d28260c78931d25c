/*
 * Runs a round of the bubble game. It owns the BubblesField and puts each bubble actor on the
 * stage. Each frame, unless a dialog is open or the game has ended, it moves bubbles and checks
 * whether any move remains. With no move left, it records the high score, clears the saved game
 * and, after a short delay, opens GameOverScreen. The isDialogOpened and isGameOver flags are
 * shared by rendering, key handling, dialogs and saving. Bubble actors are removed and re-added
 * whenever undo or a new game rebuilds the field.
 */
package com.game.cuboom.screens

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener
import com.badlogic.gdx.utils.Timer
import com.game.cuboom.core.CuboomGame
import com.game.cuboom.core.LevelManager
import com.game.cuboom.model.BubblesField
import com.game.cuboom.model.SimplifiedGameState
import com.game.cuboom.ui.ConfirmDialog
import com.game.cuboom.ui.FlyingScore
import com.game.cuboom.ui.Score

internal class GameScreen(game: CuboomGame): AbstractScreen(game) {
    /**
     * Added to the final score when the field ends completely empty.
     */
    val CLEAR_FIELD_BONUS = 1000
    /**
     * Seconds between detecting the end of the game and switching to GameOverScreen.
     */
    val GAME_OVER_DELAY = 0.3f
    /**
     * The level manager is built with the field dimensions and the game preferences.
     */
    val levelManager = LevelManager(BubblesField.FIELD_WIDTH, BubblesField.FIELD_HEIGHT, game.preferences)
    val assets = game.assets
    val audioManager = game.audioManager
    val scoreLabel = Score(assets.stringsBundle["score"] + ":", assets.uiSkin)
    var bubbleField = BubblesField(levelManager.loadLevel(), this, game)
    private var isGameOver = false
    internal var isDialogOpened = false

    override val stage = object: Stage(game.viewport) {
        override fun keyDown(keyCode: Int): Boolean {
            // BACK and ESCAPE both open the quit dialog unless one is already open; the key is
            // still passed to Stage's own handling afterwards.
            if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                if (!isDialogOpened) {
                    showQuitDialog(assets.uiSkin)
                }
            }
            return super.keyDown(keyCode)
        }
    }

    fun setScore(score: Int) {
        scoreLabel.score = score
    }

    fun addFlyingScore(x: Float, y: Float, score: Int) {
        stage.addActor(FlyingScore(x, y, score, assets.smallFont))
    }

    fun gameOver(score: Int, bonus: Int) {
        // Setting this first stops updateState from running again, so gameOver is triggered once,
        // and it makes saveGame do nothing from now on.
        isGameOver = true
        game.preferences.removeSavedGame()
        val isRecord = game.preferences.addNewHighScoreIfItBetter(score)
        // The switch waits GAME_OVER_DELAY (0.3 s); frames keep drawing meanwhile but no further
        // game updates run.
        Timer.schedule(object : Timer.Task() {
            override fun run() {
                game.screen = GameOverScreen(game, score, bonus, isRecord)
            }
        }, GAME_OVER_DELAY)
    }

    override fun show() {
        game.requestHandler.showAds(false)
        val skin = assets.uiSkin
        buildBackgroundLayer(backgroundStage, skin)
        val controlLayer = buildControlLayer(skin)
        stage.addActor(controlLayer)
        for (bubble in bubbleField.bubbles) {
            stage.addActor(bubble.value)
        }
        Gdx.input.inputProcessor = stage
        Gdx.input.setCatchKey(Input.Keys.BACK, true)
    }

    override fun internalRender() {
        // Game logic is frozen while a confirm dialog is shown or after the game has ended, though
        // the stages still act and draw.
        if (!isDialogOpened && !isGameOver) {
            updateState()
        }
    }

    override fun pause() {
        // Progress is saved whenever the app is paused, unless the game has already ended.
        saveGame()
        super.pause()
    }

    private fun buildControlLayer(skin: Skin): Table {
        val controlLayer = Table()
        controlLayer.setFillParent(true)
        controlLayer.padTop(16f)
        controlLayer.padLeft(10f)
        controlLayer.padRight(10f)
        controlLayer.top().left()

        val homeBttn = Button(skin, "home")
        homeBttn.addListener(object : ChangeListener() {
            override fun changed(event: ChangeEvent, actor: Actor) {
                showQuitDialog(skin)
            }
        })
        // Icon buttons are square at three quarters of the score label's height, e.g. a 40-unit
        // label gives 30 by 30.
        controlLayer.add(homeBttn).width(scoreLabel.height * 3 / 4).height(scoreLabel.height * 3 / 4)

        val newGameBttn = Button(skin, "new-game-arrow")
        newGameBttn.addListener(object : ChangeListener() {
            override fun changed(event: ChangeEvent, actor: Actor) {
                showNewGameDialog(skin)
            }
        })
        controlLayer.add(newGameBttn).width(scoreLabel.height * 3 / 4).height(scoreLabel.height * 3 / 4).padLeft(15f)
        // The score label takes the spare width, so home and new game sit at the left and undo at
        // the right.
        controlLayer.add(scoreLabel).expandX().center()

        val undoBttn = Button(skin, "undo")
        undoBttn.addListener(object : ChangeListener() {
            override fun changed(event: ChangeEvent, actor: Actor) {
                undo()
            }
        })
        controlLayer.add(undoBttn).width(scoreLabel.height * 3 / 4).height(scoreLabel.height * 3 / 4)
        return controlLayer
    }

    private fun undo() {
        // With an empty history undo does nothing; otherwise the last saved state is popped, so
        // each press goes one step back.
        if (!bubbleField.gameStateHistory.isEmpty()) {
            val state = bubbleField.gameStateHistory.removeLast()
            for (bubble in bubbleField.bubbles) {
                // Current actors are taken off the stage before simpleBubbleInit rebuilds the
                // field, so only the restored bubbles remain shown.
                bubble.value.remove()
            }
            setScore(state.score)
            bubbleField.simpleBubbleInit(state.field)
            for (bubble in bubbleField.bubbles) {
                stage.addActor(bubble.value)
            }
            bubbleField.gameState = state
        }
    }

    internal fun newGame() {
        game.preferences.removeSavedGame()
        for (bubble in bubbleField.bubbles) {
            bubble.value.remove()
        }
        setScore(0)
        bubbleField = BubblesField(levelManager.loadLevel(), this, game)
        for (bubble in bubbleField.bubbles) {
            stage.addActor(bubble.value)
        }
        isGameOver = false
    }

    private fun updateState() {
        bubbleField.moveBubbles()
        if (!bubbleField.isMoveExists()) {
            var bonus = 0
            // The bonus applies only when no bubbles remain, e.g. a score of 2400 on an empty
            // field ends as gameOver(3400, 1000).
            if (bubbleField.bubbles.size == 0) {
                bonus = CLEAR_FIELD_BONUS
            }
            gameOver(bubbleField.gameState.score + bonus, bonus)
        }
    }

    private fun showNewGameDialog(skin: Skin) {
        isDialogOpened = true
        // After a yes, isDialogOpened stays true for the 0.3 s delay, keeping updates paused until
        // newGame has swapped in the fresh field.
        val actionYes = {
            Timer.schedule(object : Timer.Task() {
                override fun run() {
                    isDialogOpened = false
                    newGame()
                }
            }, .3f)
        }
        val actionNo = { isDialogOpened = false }
        val bundle = game.assets.stringsBundle
        val dialog = ConfirmDialog(bundle["newgame"], bundle["newgame-text"], skin, actionYes, actionNo)
        dialog.show(stage)
    }

    private fun showQuitDialog(skin: Skin) {
        isDialogOpened = true
        val actionYes = {
            saveGame()
            game.screen = MenuScreen(game)
        }
        val actionNo = { isDialogOpened = false }
        val bundle = game.assets.stringsBundle
        val dialog = ConfirmDialog(bundle["quit"], bundle["quit-text"], skin, actionYes, actionNo)
        dialog.show(stage)
    }

    private fun saveGame() {
        // At game over the saved game has already been removed, so nothing is saved again.
        if (!isGameOver) {
            val gState = SimplifiedGameState(levelManager.getField(bubbleField.bubbles),
                    bubbleField.gameState.score)
            game.preferences.saveGame(gState)
        }
    }

}

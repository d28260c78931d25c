/*
 * The main menu is built from four full-size tables layered in one Stack: the cubs artwork, the
 * title, the start and highscores buttons, and the sound toggle with an about button. The start
 * button checks preferences for a saved game. If there is one, it shows a resume dialog, whose
 * closing callback opens GameScreen; otherwise it opens GameScreen directly. BACK is not caught
 * here, so the platform handles it.
 */
package com.game.cuboom.screens

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Stack
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener
import com.game.cuboom.core.CuboomGame
import com.game.cuboom.ui.ConfirmDialog

class MenuScreen(game: CuboomGame) : AbstractScreen(game) {
    override val stage: Stage = Stage(game.viewport)
    private var isDialogOpened = false

    override fun show() {
        game.requestHandler.showAds(false)

        buildStage()

        Gdx.input.inputProcessor = stage
        // False hands BACK back to the platform, undoing the catch that HighscoresScreen sets.
        Gdx.input.setCatchKey(Input.Keys.BACK, false)
    }

    private fun buildStage() {
        val uiSkin = game.assets.uiSkin

        buildBackgroundLayer(backgroundStage, uiSkin)

        val infoLayer = buildInfoLayer(uiSkin)
        val controlsLayer = buildControlsLayer(uiSkin)
        val soundControlLayer = buildSoundControlLayer(uiSkin)
        val cubsLayer = buildCubsLayer(uiSkin)

        // Stack children are drawn in the order they are added, so the cubs image lies underneath
        // and the sound layer on top; later layers are also hit-tested first for touches.
        val mainStack = Stack()
        mainStack.setFillParent(true)
        mainStack.add(cubsLayer)
        mainStack.add(infoLayer)
        mainStack.add(controlsLayer)
        mainStack.add(soundControlLayer)

        stage.addActor(mainStack)
    }

    private fun buildInfoLayer(uiSkin: Skin): Table {
        val infoTable = Table()
        infoTable.top()
        infoTable.pad(30f, 30f, 30f, 30f)

        infoTable.add(Image(uiSkin, "title"))

        return infoTable

    }

    private fun buildControlsLayer(uiSkin: Skin): Table {
        val startGameButton = Button(uiSkin, "startgame")

        startGameButton.addListener(object : ChangeListener() {
            override fun changed(event: ChangeEvent, actor: Actor) {
                // A non-null saved game sends the player through the resume dialog instead of
                // straight into GameScreen.
                if (game.preferences.getSavedGame() != null) {
                    showResumeDialog(uiSkin)
                } else {
                    game.setScreen(GameScreen(game))
                }
            }
        })

        val highscoresButton = Button(uiSkin, "highscores")

        highscoresButton.addListener(object : ChangeListener() {
            override fun changed(event: ChangeEvent, actor: Actor) {
                game.setScreen(HighscoresScreen(game))
            }
        })

        val controlsTable = Table()
        controlsTable.left()

        controlsTable.add(startGameButton).padBottom(30f)
        controlsTable.row()

        // Top padding pushes the buttons below the title image, which the info layer draws on the
        // same stack.
        controlsTable.padTop(150f)
        controlsTable.padLeft(15f)

        controlsTable.add(highscoresButton)

        return controlsTable
    }

    private fun buildSoundControlLayer(uiSkin: Skin): Table {
        val soundButton = CheckBox("", uiSkin, "sound")
        // The checked state is set before the listener is attached, so this initial sync cannot
        // trigger the toggle below.
        soundButton.setChecked(game.preferences.sound)
        soundButton.addListener(object : ChangeListener() {
            override fun changed(event: ChangeEvent, actor: Actor) {
                // Flips the stored flag instead of reading the checkbox state, so the two only
                // agree because they start in step as set above.
                game.preferences.sound = !game.preferences.sound
            }
        })

        val aboutButton = Button(uiSkin, "about")
        aboutButton.addListener(object : ChangeListener() {
            override fun changed(event: ChangeEvent, actor: Actor) {
                game.setScreen(AboutScreen(game))
            }
        })

        val soundAndAboutTable = Table()
        soundAndAboutTable.left().bottom()
        soundAndAboutTable.padLeft(20f)
        soundAndAboutTable.padBottom(30f)

        soundAndAboutTable.add(soundButton).padRight(15f)
        soundAndAboutTable.add(aboutButton)

        return soundAndAboutTable
    }

    private fun buildCubsLayer(uiSkin: Skin): Table {
        val cubs = Image(uiSkin, "cubs")

        val cubsTable = Table()
        cubsTable.right()
        cubsTable.padRight(35f)
        cubsTable.padTop(100f)
        cubsTable.add(cubs)

        return cubsTable
    }

    private fun showResumeDialog(uiSkin: Skin) {
        isDialogOpened = true

        val bundle = game.assets.stringsBundle

        // The first callback does nothing and the second deletes the saved game. The third resets
        // the dialog flag and opens GameScreen.
        val dialog = ConfirmDialog(bundle.get("resume"), bundle.get("resume-text"), uiSkin,
                {}, {
            game.preferences.removeSavedGame()
        }, {
            isDialogOpened = false
            game.setScreen(GameScreen(game))
        })


        dialog.show(stage)
    }


}

/*
 * Builds a static instructions page: show() lays out a back button and title image, then four
 * localized text blocks with an illustration, on top of the shared background layer. Rendering,
 * resizing and stage disposal come from AbstractScreen, so this class only assembles widgets and
 * hands input to its stage. The back button replaces the game's screen with a new MenuScreen.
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
import com.badlogic.gdx.utils.Align
import com.game.cuboom.core.CuboomGame
import com.game.cuboom.model.ScreenStage
import com.game.cuboom.ui.ShaderBorderedLabel

internal class AboutScreen(game: CuboomGame) : AbstractScreen(game) {
    override val stage: ScreenStage = ScreenStage(game)

    override fun show() {
        // Ads are turned on here, while GameScreen turns them off when play starts.
        game.requestHandler.showAds(true)
        val uiSkin = game.assets.uiSkin
        // The background goes into the base class's separate stage, which is drawn before this
        // screen's stage.
        buildBackgroundLayer(backgroundStage, uiSkin)

        val container = Table()
        container.setFillParent(true)
        container.pad(30f, 15f, 50f, 15f)
        container.left().top()

        val titleTable = Table().center().center()

        val homeButton = Button(uiSkin, "back-arrow")
        homeButton.addListener(object : ChangeListener() {
            override fun changed(event: ChangeEvent, actor: Actor) {
                game.screen = MenuScreen(game)
            }
        })
        titleTable.add(homeButton).left()

        val instructions = Image(uiSkin, "instructions")
        // Padding the title's right side by half the button width offsets the button on the left,
        // so the image sits nearer the middle of the row.
        titleTable.add(instructions).expandX().padRight(homeButton.width / 2)

        container.add(titleTable).expandX().fillX().padBottom(30f)
        container.row()

        val wrapperBlockTable = Table()
        container.add(wrapperBlockTable).expandX().expandY().fillX().padLeft(0f)

        val blockTable = Table()
        wrapperBlockTable.add(blockTable).expandX().fillX().center().center().padBottom(60f).padLeft(0f)

        val firstInstruction = ShaderBorderedLabel(game.assets.stringsBundle["description-text-group-1"], uiSkin, "x-small")
        firstInstruction.setWrap(true)

        // A Stack draws its children on top of each other, so the second text block is laid over
        // the illustration, pinned to its top-right corner.
        val illustrationTable = Stack()
        val illustration = Image(uiSkin, "illustration")
        val middleInstruction = ShaderBorderedLabel(game.assets.stringsBundle["description-text-group-2"], uiSkin, "x-small")
        middleInstruction.setWrap(true)
        middleInstruction.setAlignment(Align.topRight)
        illustrationTable.add(illustration)
        illustrationTable.add(middleInstruction)

        val secondToLastInstruction = ShaderBorderedLabel(game.assets.stringsBundle["description-text-group-3"], uiSkin, "x-small")
        secondToLastInstruction.setWrap(true)
        val lastInstruction = ShaderBorderedLabel(game.assets.stringsBundle["description-text-group-4"], uiSkin, "x-small")
        lastInstruction.setWrap(true)

        blockTable.add(firstInstruction).expandX().fillX().left().padBottom(45f)
        blockTable.row()
        blockTable.add(illustrationTable).center()
        blockTable.row()
        blockTable.add(secondToLastInstruction).expandX().fillX().left().padBottom(25f)
        blockTable.row()
        blockTable.add(lastInstruction).expandX().fillX().left().padLeft(30f)

        stage.addActor(container)
        // Input is handed to the stage only after all actors are added; catching BACK stops the
        // platform from handling that key itself.
        Gdx.input.inputProcessor = stage
        Gdx.input.setCatchKey(Input.Keys.BACK, true)
    }

}

/*
 * Base dialog that pads itself 16 units on every side and puts its title in the content table as a
 * label scaled to 1.5. Subclasses append rows below it and add buttons with addButton.
 */
package com.game.cuboom.ui

import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Skin

open class DialogWindow(title: String, skin: Skin) : Dialog("", skin, "dialog") {
    companion object {
        const val PADDING = 16f
    }

    init {
        pad(PADDING)
        val lblTitle = ShaderLabel(title, skin, "small")
        lblTitle.setFontScale(1.5f)

        contentTable.add(lblTitle)
        contentTable.row()
    }

    fun addButton(button: Button) {
        buttonTable.add(button).spaceRight(15f)
    }
}

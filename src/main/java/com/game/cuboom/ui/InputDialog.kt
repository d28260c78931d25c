/*
 * Adds one text field, filling the content table's width, in the row under the inherited title.
 */
package com.game.cuboom.ui

import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.TextField

class InputDialog(title: String, skin: Skin) : DialogWindow(title, skin) {
    init {
        val text = TextField("", skin)
        contentTable.add(text).fillX()
        contentTable.row()
    }
}

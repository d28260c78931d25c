/*
 * Builds a yes/no confirmation dialog that leaves the window title empty and shows the title and
 * message as shader labels in the content table. The Yes button, the No button and the Enter key
 * all end in result. Yes gets there through its own change listener, while No and Enter go through
 * Dialog's value mapping. result runs actionYes or actionNo, and then runs postAction in either
 * case.
 */
package com.game.cuboom.ui

import com.badlogic.gdx.Input
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener
import com.badlogic.gdx.utils.Align

class ConfirmDialog @JvmOverloads constructor(
    title: String,
    text: String,
    skin: Skin,
    private val actionYes: () -> Any,
    private val actionNo: () -> Any,
    private val postAction: () -> Any = {}
) : Dialog("", skin, "dialog") {
    private val TOP_PADDING = 16f
    private val BOTTOM_PADDING = 16f

    init {
        padTop(TOP_PADDING)
        padBottom(BOTTOM_PADDING)
        val lblTitle = ShaderLabel(title, skin, "default")

        contentTable.add(lblTitle)
        contentTable.row()
        val lbl = ShaderBorderedLabel(text, skin, "small")
        lbl.setWrap(true)
        lbl.setAlignment(Align.center)
        contentTable.add(lbl).expandX().fillX()
        contentTable.padBottom(5f)

        val btnYes = Button(skin, "yes")
        btnYes.addListener(object : ChangeListener() {
            override fun changed(event: ChangeEvent, actor: Actor) {
                // result runs before hide, so the callbacks fire while the dialog is still
                // showing.
                result(true)
                hide()
            }
        })
        buttonTable.add(btnYes).spaceRight(15f)

        val btnNo = Button(skin, "no")
        button(btnNo, false)

        key(Input.Keys.ENTER, true)
    }

    override fun result(obj: Any) {
        // Every value passed to result here is a Boolean, so the cast holds.
        val result = obj as Boolean
        if (result) {
            actionYes()
        } else {
            actionNo()
        }
        postAction()
    }
}

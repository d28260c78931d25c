package com.game.cuboom.ui

import com.badlogic.gdx.graphics.glutils.ShaderProgram
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton
import com.badlogic.gdx.scenes.scene2d.ui.Skin

open class ShaderImageTextButton(
    text: String,
    skin: Skin,
    fontShader: ShaderProgram,
    styleName: String = "default"
) : ImageTextButton(text, skin, styleName) {
    init {
        // setAlignment(a) sets both alignments, so this copies labelAlign onto the line alignment.
        label.setAlignment(label.labelAlign)
    }
}

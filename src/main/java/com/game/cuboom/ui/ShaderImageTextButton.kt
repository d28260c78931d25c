/*
 * Image text button whose label is drawn with a shader supplied by the caller. newLabel returns a
 * label subclass that swaps the shader into the batch, passes the parent alpha as u_newAlpha,
 * draws, and then resets the batch shader. Nothing here disposes the shader.
 */
package com.game.cuboom.ui

import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.glutils.ShaderProgram
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin

open class ShaderImageTextButton(
    text: String,
    skin: Skin,
    private val fontShader: ShaderProgram,
    styleName: String = "default"
) : ImageTextButton(text, skin, styleName) {
    init {
        label.setAlignment(label.labelAlign)
    }

    /**
     * Called from ImageTextButton's constructor; the label reads fontShader only when it draws,
     * once the button is built.
     */
    override fun newLabel(text: String, style: Label.LabelStyle): Label = object : Label(text, style) {
        override fun draw(batch: Batch, parentAlpha: Float) {
            batch.shader = fontShader
            fontShader.setUniformf("u_newAlpha", parentAlpha)
            super.draw(batch, parentAlpha)
            // Setting null puts the batch back on its default shader, so actors drawn afterwards
            // do not use the font shader.
            batch.shader = null
        }
    }
}

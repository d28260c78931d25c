package com.game.cuboom.ui

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.glutils.ShaderProgram
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin

open class ShaderLabel(
    text: CharSequence?,
    skin: Skin?,
    styleName: String?,
    fontFragPath: String = "font.frag"
) : Label(text, skin, styleName){
    /**
     * Each label builds its own program from font.vert and the given fragment file, and releases
     * it when the label leaves its stage.
     */
    private val fontShader = ShaderProgram(
        Gdx.files.internal("font.vert"),
        Gdx.files.internal(fontFragPath)
    )

    override fun setStage(stage: Stage?) {
        if (stage == null && this.stage != null) fontShader.dispose()
        super.setStage(stage)
    }

    /**
     * The shader is reset to null after drawing so siblings are not drawn with this label's
     * shader.
     */
    override fun draw(batch: Batch, parentAlpha: Float) {
        batch.shader = fontShader
        fontShader.setUniformf("u_newAlpha", parentAlpha)
        super.draw(batch, parentAlpha)
        batch.shader = null
    }
}

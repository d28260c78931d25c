package com.game.cuboom.ui

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.glutils.ShaderProgram
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.actions.Actions

/**
 * A score number that floats upwards from the given position
 * and removes itself once the movement is finished
 */
class FlyingScore(posX: Float, posY: Float, private val score: Int, private val font: BitmapFont) : Actor() {

    companion object {
        const val FLYING_SCORE_PADDING = 30
    }

    private val fontShader =
        ShaderProgram(Gdx.files.internal("font.vert"), Gdx.files.internal("bordered_font.frag"))

    init {
        this.setPosition(posX, posY)
        val onThrowComplete = Actions.run {
            remove()
            fontShader.dispose()
        }
        // The score rises 100 units over 0.75 s, then the actor removes itself from its parent and
        // releases its shader.
        addAction(
            Actions.sequence(
                Actions.moveTo(posX, posY + 100, 0.75f),
                onThrowComplete
            )
        )
    }

    /**
     * u_newAlpha carries parentAlpha so the text fades with its parent. The shader is reset to
     * null so later actors draw with the batch's default.
     */
    override fun draw(batch: Batch, parentAlpha: Float) {
        batch.shader = fontShader
        fontShader.setUniformf("u_newAlpha", parentAlpha)
        font.draw(batch, score.toString(), x, y)
        batch.shader = null
    }


}

/*
 * Draws one bubble as a scene2d Actor and moves it in fixed steps. addFallTime and addMoveTime
 * queue step counts, and each updatePosition call moves it by moveSpeed down and sideways at once.
 * When both counts reach zero, isStayed turns true.
 */
package com.game.cuboom.model

import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.actions.Actions

class Bubble(
    posX: Float,
    posY: Float,
    val type: Int,
    val texture: TextureRegion,
    val moveSpeed: Float,
    val moveDirection: Int
) : Actor() {

    companion object {
        const val MOVE_STEPS = 16
        const val BUBBLE_SIZE = 43f
        /**
         * 43 / 16 = 2.6875, so sixteen steps at this speed cover one bubble size.
         */
        const val MOVE_SPEED = BUBBLE_SIZE / MOVE_STEPS
    }

    private var moveTime = 0
    private var fallTime = 0
    var isStayed = true

    init {
        setPosition(posX, posY)
        setBounds(x, y, texture.regionWidth.toFloat(), texture.regionHeight.toFloat())
    }

    override fun draw(batch: Batch, parentAlpha: Float) {
        val col = color
        // Uses the actor's colour alpha so the fadeOut in pop is visible.
        batch.setColor(col.r, col.g, col.b, col.a)
        batch.draw(
            texture,
            x, y,
            originX, originY,
            width, height,
            scaleX, scaleY,
            rotation, false
        )
    }

    fun pop() {
        addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.run { remove() }))
    }

    fun updatePosition() {
        if (fallTime !=0) {
            y -= moveSpeed
            fallTime--
        }

        if (moveTime != 0) {
            x += moveDirection * moveSpeed
            moveTime--
        }

        if (fallTime == 0 && moveTime == 0) {
            isStayed = true
        }
    }

    fun addFallTime(time : Int) {
        // Adds to any steps still pending rather than replacing them.
        fallTime += time
        isStayed = false
    }

    fun addMoveTime(time : Int) {
        moveTime += time
        isStayed = false
    }
}

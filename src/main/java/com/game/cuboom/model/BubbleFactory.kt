/*
 * Builds a Bubble whose texture region matches its type, 1 to 4; any other type throws
 * IllegalArgumentException.
 */
package com.game.cuboom.model

import com.game.cuboom.core.Assets

class BubbleFactory(val assets : Assets) {

    fun createBubble(posX: Float, posY: Float, type: Int, moveSpeed: Float, moveDirection: Int): Bubble {
        // Types follow LevelManager's generator, which yields 1..4, while 0 marks an empty cell in
        // getField.
        return when (type) {
            1 -> Bubble(posX, posY, type, assets.greenBubbleRegion, moveSpeed, moveDirection)
            2 -> Bubble(posX, posY, type, assets.purpleBubbleRegion, moveSpeed, moveDirection)
            3 -> Bubble(posX, posY, type, assets.redBubbleRegion, moveSpeed, moveDirection)
            4 -> Bubble(posX, posY, type, assets.yellowBubbleRegion, moveSpeed, moveDirection)
            else -> throw IllegalArgumentException("Wrong bubble type")
        }
    }
}

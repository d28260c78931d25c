/*
 * Supplies the bubble grid for a game: the saved state when one exists, otherwise a new grid of
 * random types. It also turns placed bubbles back into a grid of types.
 */
package com.game.cuboom.core

import com.game.cuboom.model.Bubble
import com.game.cuboom.model.SimplifiedGameState
import java.util.Random

class LevelManager(
    private val fieldWidth : Int,
    private val fieldHeight : Int,
    private val gamePreferences : GamePreferences
) {

    private val NUMBER_OF_BUBBLE_TYPES = 4

    fun loadLevel() : SimplifiedGameState {
        val savedGameState = gamePreferences.getSavedGame()

        if (savedGameState == null) {
            return SimplifiedGameState(generateLevel(), 0)
        }

        return savedGameState
    }

    /**
     * Keys are (row, column); cells without a bubble stay 0, which no generated type uses.
     */
    fun getField(bubbles: MutableMap<Pair<Int, Int>, Bubble>): Array<IntArray> {
        val field = Array(fieldHeight) { IntArray(fieldWidth) }
        bubbles.forEach { (key, value) ->
            field[key.first][key.second] = value.type
        }

        return field
    }

    private fun generateLevel() : Array<IntArray> {
        val level = Array(fieldHeight) { IntArray(fieldWidth) }
        val random = Random(System.currentTimeMillis())

        for (i in level.indices) {
            for (j in level[i].indices) {
                // nextInt(4) gives 0..3, so types run 1..4, matching BubbleFactory.
                val type = random.nextInt(NUMBER_OF_BUBBLE_TYPES) + 1
                level[i][j] = type
            }
        }

        return level
    }
}

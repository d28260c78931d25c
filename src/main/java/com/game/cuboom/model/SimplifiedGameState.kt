/*
 * Carries only a field grid and a score, as BubblesField's starting input.
 */
package com.game.cuboom.model

data class SimplifiedGameState(
    val field: Array<IntArray> = emptyArray(),
    val score: Int = 0
)

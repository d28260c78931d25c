/*
 * Holds the mutable per-column counts, field grid and score of one game moment, with equality,
 * hashing and text built from array contents rather than array identity.
 */
package com.game.cuboom.model

data class GameState (var columnsCnt: IntArray, var field: Array<IntArray> = emptyArray(),var score: Int){
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GameState

        // Comparing by content lets two snapshots with equal grids compare equal even when they
        // hold different arrays.
        if (!columnsCnt.contentEquals(other.columnsCnt)) return false
        if (!field.contentDeepEquals(other.field)) return false
        return score == other.score
    }

    override fun hashCode(): Int {
        var result = columnsCnt.contentHashCode()
        result = 31 * result + field.contentDeepHashCode()
        result = 31 * result + score
        return result
    }

    override fun toString(): String {
        return "GameState(columnsCnt=${columnsCnt.contentToString()}, field=${field.contentToString()}, score=$score)"
    }
}

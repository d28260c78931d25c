/*
 * Holds the bubble grid of one game, keyed by (row, column) with row 0 drawn lowest, and turns a
 * tap into a pop of the connected same-type group. Each bubble's tap listener calls pop. pop finds
 * the group by breadth-first search, removes it, drops the bubbles above, closes empty columns
 * toward the middle, and then updates gameState and the score. gameState.columnsCnt is kept in
 * step with the map by hand, and column closing reads only those counts.
 */
package com.game.cuboom.model

import com.badlogic.gdx.audio.Sound
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.game.cuboom.core.CuboomGame
import com.game.cuboom.screens.GameScreen
import com.game.cuboom.ui.FlyingScore
import java.util.LinkedList
import java.util.Queue

internal class BubblesField(
    initGameState: SimplifiedGameState,
    private val screen: GameScreen,
    game: CuboomGame
) {

    companion object {
        const val FIELD_WIDTH = 11
        const val FIELD_HEIGHT = 16
    }

    /**
     * Centres the grid horizontally, and lowers the vertical centring by 30 world units.
     */
    val FIELD_PADDING_X = ((game.viewport.worldWidth - Bubble.BUBBLE_SIZE * FIELD_WIDTH) / 2)
    val FIELD_PADDING_Y = ((game.viewport.worldHeight - Bubble.BUBBLE_SIZE * FIELD_HEIGHT) / 2) - 30

    val gameStateHistory = mutableListOf<GameState>()

    val bubbles = mutableMapOf<Pair<Int, Int>, Bubble>()
    /**
     * Each column starts counted as full, and init subtracts one per zero cell, so each count ends
     * as that column's bubble total; for example, 3 zeros in 16 rows give 13.
     */
    var gameState = GameState(
        columnsCnt = IntArray(FIELD_WIDTH) { FIELD_HEIGHT },
        score = initGameState.score
    )

    val popSound: Sound = screen.assets.getPopSound()


    init {
        screen.setScore(gameState.score)

        val field = initGameState.field
        gameState.field = field
        val factory = BubbleFactory(screen.assets)

        for (row in field.indices) {
            for (column in field[row].indices) {
                when (val type = field[row][column]) {
                    0 -> {
                        gameState.columnsCnt[column]--
                    }
                    else -> {
                        // The last argument is 1 for columns 0 to 4 and -1 for columns 5 to 10,
                        // because FIELD_WIDTH / 2 is 5 in integer division.
                        val bubble = factory.createBubble(
                            FIELD_PADDING_X + column * Bubble.BUBBLE_SIZE,
                            FIELD_PADDING_Y + row * Bubble.BUBBLE_SIZE,
                            type,
                            Bubble.MOVE_SPEED,
                            if (column < FIELD_WIDTH / 2) 1 else -1
                        )
                        bubbles[Pair(
                            row,
                            column
                        )] = bubble

                        bubble.touchable = Touchable.enabled
                        changeBubbleListener(bubble, row, column)
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the map from a field grid as init does, but does not recompute columnsCnt, field or
     * score in gameState.
     */
    fun simpleBubbleInit(field: Array<IntArray>) {
        bubbles.clear()
        val factory = BubbleFactory(screen.assets)

        for (row in field.indices) {
            for (column in field[row].indices) {
                val type = field[row][column]
                if (type != 0) {
                    val bubble = factory.createBubble(
                        FIELD_PADDING_X + column * Bubble.BUBBLE_SIZE,
                        FIELD_PADDING_Y + row * Bubble.BUBBLE_SIZE,
                        type,
                        Bubble.MOVE_SPEED,
                        if (column < FIELD_WIDTH / 2) 1 else -1
                    )
                    bubbles[Pair(
                        row,
                        column
                    )] = bubble

                    bubble.touchable = Touchable.enabled
                    changeBubbleListener(bubble, row, column)
                }
            }
        }
    }

    fun pop(row: Int, column: Int) {
        // Highest row first: removing a bubble re-keys only the bubbles above it, so the entries
        // still to pop keep valid keys. For the group (3,c),(2,c), popping (2,c) first would move
        // the bubble at (3,c) into (2,c) and leave (3,c) naming the bubble that was above it.
        val popList = getPopList(row, column).sortedByDescending{it.first}

        if (popList.size > 1) {
            // A snapshot is pushed only for a group that pops, and only when the state differs
            // from the last one, so taps on a lone bubble add no history entries.
            if (gameState != gameStateHistory.lastOrNull()) {
                // columnsCnt is copied because the loop below decrements it in place, and copy()
                // alone would share the array; field is replaced, not edited, at the end of pop.
                gameStateHistory.add(gameState.copy(columnsCnt = gameState.columnsCnt.copyOf()))
            }

            for (bubble in popList) {
                gameState.columnsCnt[bubble.second]--

                val bubblesAbove = bubbles.filter { it.key.second == bubble.second && it.key.first > bubble.first }
                bubbles[bubble]?.pop()
                bubbles.remove(bubble)

                bubblesAbove.forEach {
                    it.value.addFallTime(Bubble.MOVE_STEPS)
                }

                bubblesAbove.forEach { element ->
                    bubbles.remove(element.key)
                    bubbles[Pair(element.key.first - 1, element.key.second)] = element.value
                    changeBubbleListener(element.value, element.key.first - 1, element.key.second)
                }
            }

            screen.audioManager.play(popSound)
            fillEmptyColumnsIfExist()
            gameState.field = screen.levelManager.getField(bubbles)
            val addition = calculateAddition(popList.size)
            addFlyingScoreInPos(row, column, addition)
            addScore(addition)
        }
    }

    /**
     * Breadth-first search from the tapped cell; the visited set keeps any cell from being queued
     * twice. The start cell is always included, so a tap yields at least one entry, and pop needs
     * two to act.
     */
    private fun getPopList(row: Int, column: Int): List<Pair<Int, Int>> {
        val visited = mutableSetOf<Pair<Int, Int>>()
        val sameTypeNodes = mutableListOf<Pair<Int, Int>>()

        val startNode = Pair(row, column)
        visited.add(startNode)
        val queue: Queue<Pair<Int, Int>> = LinkedList()
        queue.add(startNode)

        while (queue.isNotEmpty()) {
            val currentNode = queue.poll()
            sameTypeNodes.add(currentNode)

            for (adjacentNode in getAdjacentSameTypeNodes(currentNode)) {
                if (!visited.contains(adjacentNode)) {
                    visited.add(adjacentNode)
                    queue.add(adjacentNode)
                }
            }
        }

        return sameTypeNodes
    }

    /**
     * Returns the in-grid orthogonal neighbours that exist, have isStayed true and share this
     * cell's type, so bubbles still moving never join a group.
     */
    private fun getAdjacentSameTypeNodes(node: Pair<Int, Int>): List<Pair<Int, Int>> {
        val row = node.first
        val column = node.second
        val type = bubbles[node]?.type
        val adjacentNodes = mutableListOf<Pair<Int, Int>>()

        // Elvis binds tighter than &&, so a missing neighbour counts as false.
        if (row > 0 && bubbles[Pair(row - 1, column)]?.isStayed ?: false && bubbles[Pair(row - 1, column)]?.type == type) {
            adjacentNodes.add(Pair(row - 1, column))
        }
        if (row < FIELD_HEIGHT - 1 && bubbles[Pair(row + 1, column)]?.isStayed ?: false && bubbles[Pair(row + 1, column)]?.type == type) {
            adjacentNodes.add(Pair(row + 1, column))
        }
        if (column > 0 && bubbles[Pair(row, column - 1)]?.isStayed ?: false && bubbles[Pair(row, column - 1)]?.type == type) {
            adjacentNodes.add(Pair(row, column - 1))
        }
        if (
            column < FIELD_WIDTH - 1 &&
            bubbles[Pair(row, column + 1)]?.isStayed ?: false &&
            bubbles[Pair(row, column + 1)]?.type == type
        ) {
            adjacentNodes.add(Pair(row, column + 1))
        }

        return adjacentNodes
    }

    /**
     * The literal bounds assume 11 columns; edge columns 0 and 10 are never tested, since nothing
     * lies beyond them to pull in.
     */
    private fun fillEmptyColumnsIfExist() {
        // Left half: columns left of an empty one shift right
        for (i in 1..5) {
            // For example, with column 3 empty, counts [a,b,c,0,...] become [0,a,b,c,...].
            if (gameState.columnsCnt[i] == 0) {
                val bubblesToMove = bubbles.filter { it.key.second < i }
                bubblesToMove.forEach {
                    it.value.addMoveTime(Bubble.MOVE_STEPS)
                }

                // Rightmost first, so each target key is vacated before a bubble is written into
                // it; ascending order would overwrite bubbles still waiting to move.
                for (key in bubblesToMove.keys.sortedByDescending { it.second }) {
                    bubbles.remove(key)
                    bubbles[Pair(key.first, key.second + 1)] = bubblesToMove[key]!!
                    changeBubbleListener(bubblesToMove[key]!!, key.first, key.second + 1)
                }

                // Counts shift right in step with the bubbles, and column 0 is left empty.
                for (j in i downTo 1) {
                    gameState.columnsCnt[j] = gameState.columnsCnt[j - 1]
                }
                gameState.columnsCnt[0] = 0
            }
        }

        // Right half: columns right of an empty one shift left
        for (i in BubblesField.FIELD_WIDTH-2 downTo 6) {
            if (i < BubblesField.FIELD_WIDTH-1 && gameState.columnsCnt[i] == 0) {
                val bubblesToMove = bubbles.filter { it.key.second > i }
                bubblesToMove.forEach {
                    it.value.addMoveTime(Bubble.MOVE_STEPS)
                }

                // Leftmost first, for the same reason as in the left half.
                for (key in bubblesToMove.keys.sortedBy { it.second }) {
                    bubbles.remove(key)
                    bubbles[Pair(key.first, key.second - 1)] = bubblesToMove[key]!!
                    changeBubbleListener(bubblesToMove[key]!!, key.first, key.second - 1)
                }

                for (j in i..BubblesField.FIELD_WIDTH-2) {
                    gameState.columnsCnt[j] = gameState.columnsCnt[j + 1]
                }
                gameState.columnsCnt[BubblesField.FIELD_WIDTH-1] = 0
            }
        }
    }

    /**
     * Old listeners are cleared because each handler captures row and column by value; after a
     * fall or side shift, a stale handler would pop the bubble's former cell.
     */
    private fun changeBubbleListener(bubble: Bubble, row: Int, column: Int) {
        bubble.clearListeners()
        bubble.addListener(object : InputListener() {
            override fun touchDown(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                pop(row, column)
                return true
            }
        })
    }

    /**
     * True as soon as any bubble is still moving or has a settled same-type neighbour; false only
     * when every bubble is settled and isolated, or when the map is empty.
     */
    fun isMoveExists(): Boolean {
        for (i in bubbles) {
            if (i.value.isStayed && getAdjacentSameTypeNodes(i.key).isEmpty()) {
                continue
            }
            return true
        }

        return false
    }

    fun moveBubbles() {
        bubbles.forEach {
            it.value.updatePosition()
        }
    }

    private fun addScore(addition: Int) {
        gameState.score += addition
        screen.setScore(gameState.score)
    }

    /**
     * Labels in columns below 8 are shifted right by FLYING_SCORE_PADDING and the others left, at
     * the tapped cell's y.
     */
    private fun addFlyingScoreInPos(row: Int, column: Int, additionToScore: Int) {
        val scoreInitCoords = Pair(
            if (column < 8) column * Bubble.BUBBLE_SIZE + FIELD_PADDING_X + FlyingScore.FLYING_SCORE_PADDING
            else column * Bubble.BUBBLE_SIZE + FIELD_PADDING_X - FlyingScore.FLYING_SCORE_PADDING,
            row * Bubble.BUBBLE_SIZE + FIELD_PADDING_Y
        )

        screen.addFlyingScore(
            scoreInitCoords.first,
            scoreInitCoords.second,
            additionToScore
        )
    }

    /**
     * n * (n - 1): 2 bubbles score 2, 3 score 6 and 5 score 20.
     */
    private fun calculateAddition(numberOfBubbles: Int) : Int {
        return numberOfBubbles * (numberOfBubbles - 1)
    }
}

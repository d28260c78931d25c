/*
 * Plays whole games through GameRun: each test resumes a saved field, taps bubbles and buttons,
 * and reads the field, score and preferences back on the render thread through onGame. Fields are
 * written bottom row first, one colour digit a cell, with 0 for empty, and a fresh field fills all
 * 11 x 16 = 176 cells. Taps start animations, so checks on their results first wait through settle
 * or waitFor.
 */
package com.game.cuboom

import com.badlogic.gdx.Input
import com.badlogic.gdx.graphics.glutils.ShaderProgram
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.game.cuboom.GameRun.Companion.field
import com.game.cuboom.model.SimplifiedGameState
import com.game.cuboom.screens.GameOverScreen
import com.game.cuboom.screens.GameScreen
import com.game.cuboom.screens.MenuScreen
import com.game.cuboom.ui.FlyingScore
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.mockito.Mockito
import java.nio.file.Path

class GameplayTest {
    @TempDir
    lateinit var prefs: Path

    private fun GameRun.fieldOf(screen: GameScreen) = onGame { screen.levelManager.getField(screen.bubbleField.bubbles) }

    private fun GameRun.scoreOf(screen: GameScreen) = onGame { screen.scoreLabel.text.toString() }

    /**
     * Every bubble reporting isStayed marks the end of the falling and closing-in moves.
     */
    private fun GameRun.settle(screen: GameScreen) = waitFor { screen.bubbleField.bubbles.values.all { it.isStayed } }

    @Test
    fun popRemovesGroupDropsBubblesAboveAndScores() = GameRun(prefs).use { run ->
        val screen = run.play(0, "11234343434", "32", "4")
        // Equal counts of managed shader programs before and after the flying score show that it
        // releases its shader once it leaves the stage.
        val programs = run.onGame { ShaderProgram.getNumManagedShaderPrograms() }
        // Bubbles (0,0) and (0,1) are both colour 1, so popping them drops column 0's 3 and 4 and
        // column 1's 2 by one row and adds 2 to the score.
        run.tapBubble(screen, 0, 0)
        assertTrue(run.actors().any { it is FlyingScore })
        run.waitFor { run.stage.actors.none { it is FlyingScore } }
        assertEquals(programs, run.onGame { ShaderProgram.getNumManagedShaderPrograms() })
        // With sound on by default, the pop sound plays exactly once for the group.
        Mockito.verify(run.popSound).play()
        run.settle(screen)
        assertArrayEquals(field("32234343434", "4"), run.fieldOf(screen))
        assertEquals(screen.bubbleField.FIELD_PADDING_Y, run.onGame { screen.bubbleField.bubbles.getValue(Pair(0, 0)).y })
        assertEquals("Score: 2", run.scoreOf(screen))

        // A lone bubble neither pops nor adds to the undo history.
        run.tapBubble(screen, 1, 0)
        assertArrayEquals(field("32234343434", "4"), run.fieldOf(screen))
        assertEquals(1, screen.bubbleField.gameStateHistory.size)
        assertEquals("Score: 2", run.scoreOf(screen))
    }

    @Test
    fun emptiedColumnsCloseInFromBothHalvesOfAResumedField() = GameRun(prefs).use { run ->
        val screen = run.play(50, "34124331214", "00100000200")
        assertEquals("Score: 50", run.scoreOf(screen))
        run.tapBubble(screen, 1, 2)
        run.settle(screen)
        run.tapBubble(screen, 1, 8)
        run.settle(screen)
        // The gap in the left half is closed by moving columns 0 and 1 right, and the gap in the
        // right half by moving columns 9 and 10 left, which leaves both edges empty.
        assertArrayEquals(field("03424331140"), run.fieldOf(screen))
        assertArrayEquals(intArrayOf(0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0), run.onGame { screen.bubbleField.gameState.columnsCnt })
        // Columns are 43 units apart, counted from FIELD_PADDING_X.
        assertEquals(screen.bubbleField.FIELD_PADDING_X + 43f, run.onGame { screen.bubbleField.bubbles.getValue(Pair(0, 1)).x })
        assertEquals(screen.bubbleField.FIELD_PADDING_X + 9 * 43f, run.onGame { screen.bubbleField.bubbles.getValue(Pair(0, 9)).x })
        assertEquals("Score: 54", run.scoreOf(screen))
    }

    @Test
    fun resumeDialogNoDropsTheSaveAndStartsAFreshField() = GameRun(prefs).use { run ->
        run.onGame { run.game.preferences.saveGame(SimplifiedGameState(field("11"), 9)) }
        run.tap("startgame")
        run.answer("no")
        run.waitFor { run.game.screen is GameScreen }
        val screen = run.onGame { run.game.screen as GameScreen }
        assertNull(run.onGame { run.game.preferences.getSavedGame() })
        assertEquals(176, screen.bubbleField.bubbles.size)
        assertEquals("Score: 0", run.scoreOf(screen))
    }

    @Test
    fun undoRestoresFieldAndScoreFromBeforeTheLastPop() = GameRun(prefs).use { run ->
        val screen = run.play(5, "11234343434", "32", "4")
        // With an empty history, undo changes nothing; after a pop, it restores the field, the
        // score of 5 and every bubble's place on the stage.
        run.tap("undo")
        assertArrayEquals(field("11234343434", "32", "4"), run.fieldOf(screen))
        run.tapBubble(screen, 0, 0)
        run.settle(screen)
        run.tap("undo")
        assertArrayEquals(field("11234343434", "32", "4"), run.fieldOf(screen))
        assertEquals("Score: 5", run.scoreOf(screen))
        assertTrue(run.onGame { screen.bubbleField.bubbles.values.all { it.stage != null } })
    }

    @Test
    fun newGameAsksThenStartsAFreshFieldOrGoesOn() = GameRun(prefs).use { run ->
        val screen = run.play(7, "11234343434", "32", "4")
        run.tap("new-game-arrow")
        // No leaves the field as it was, while yes swaps in a full field, resets the score and
        // deletes the save.
        run.answer("no")
        assertFalse(screen.isDialogOpened)
        assertArrayEquals(field("11234343434", "32", "4"), run.fieldOf(screen))
        run.tap("new-game-arrow")
        run.answer("yes")
        run.waitFor { screen.bubbleField.bubbles.size == 176 }
        assertEquals("Score: 0", run.scoreOf(screen))
        assertNull(run.onGame { run.game.preferences.getSavedGame() })
    }

    @Test
    fun quitAsksThenSavesAndOpensMenuOrGoesOn() = GameRun(prefs).use { run ->
        val screen = run.play(0, "11234343434", "32", "4")
        run.tapBubble(screen, 0, 0)
        run.tap("home")
        // Home and Escape open the same quit dialog, and yes saves the field as it stands after
        // the pop, with its score of 2, then opens the menu.
        run.answer("no")
        assertFalse(screen.isDialogOpened)
        run.key(Input.Keys.ESCAPE)
        run.answer("yes")
        assertTrue(run.onGame { run.game.screen is MenuScreen })
        val saved = run.onGame { run.game.preferences.getSavedGame()!! }
        assertArrayEquals(field("32234343434", "4"), saved.field)
        assertEquals(2, saved.score)
    }

    @Test
    fun pauseSavesARunningGameButNotAFinishedOne() = GameRun(prefs).use { run ->
        val screen = run.play(0, "11223434343")
        // Columns 0 and 1 become empty at the left edge, so nothing closes in, and the level
        // loaded back after pause already reads 00223434343 before the animations settle.
        run.tapBubble(screen, 0, 0)
        run.onGame { run.game.pause() }
        assertEquals(2, run.onGame { run.game.preferences.getSavedGame()!!.score })
        assertArrayEquals(field("00223434343"), run.onGame { screen.levelManager.loadLevel().field })
        run.settle(screen)
        // Popping the 2 pair leaves 3434343 with no two like neighbours, which ends the game and
        // removes the save, so the later pause stores nothing.
        run.tapBubble(screen, 0, 2)
        run.waitFor { run.game.preferences.getSavedGame() == null }
        run.onGame { run.game.pause() }
        assertNull(run.onGame { run.game.preferences.getSavedGame() })
    }

    @Test
    fun gameOverStoresTheScoreAndShowsBonusAndRecordOnlyWhenEarned() = GameRun(prefs).use { run ->
        run.tapBubble(run.play(0, "11"), 0, 0)
        run.waitFor { run.game.screen is GameOverScreen }
        assertEquals(listOf(1002), run.onGame { run.game.preferences.highScoresList })
        assertEquals(listOf("Score: 1002 \nBonus: 1000", true), gameOverInfo(run))

        run.tap("menu")
        // Ten stored scores from 2000 up fill the list, so the next score of 2 is no record, and
        // the one bubble left means there is no bonus line.
        run.onGame { (2000..2009).forEach { run.game.preferences.addNewHighScoreIfItBetter(it) } }
        run.tapBubble(run.play(0, "112"), 0, 0)
        run.waitFor { run.game.screen is GameOverScreen }
        assertEquals(listOf("Score: 2 ", false), gameOverInfo(run))
    }

    @Test
    fun highScoresKeepTheBestTenDescendingAndRejectATieWithTheLowest() = GameRun(prefs).use { run ->
        val preferences = run.onGame { run.game.preferences }
        run.onGame { listOf(30, 50, 10, 40, 20, 60, 90, 80, 70, 100).forEach { assertTrue(preferences.addNewHighScoreIfItBetter(it)) } }
        // A score that ties the lowest of a full list is rejected, while 55 is accepted and pushes
        // 10 out.
        assertFalse(run.onGame { preferences.addNewHighScoreIfItBetter(10) })
        assertTrue(run.onGame { preferences.addNewHighScoreIfItBetter(55) })
        assertEquals(listOf(100, 90, 80, 70, 60, 55, 50, 40, 30, 20), run.onGame { preferences.highScoresList })
    }

    /**
     * Returns the only label's text and whether the image drawn with the new-high drawable is
     * visible; single fails if either one is not unique.
     */
    private fun gameOverInfo(run: GameRun): List<Any> {
        val newHigh = run.onGame { run.game.assets.uiSkin.getDrawable("new-high") }
        return listOf(
            run.actors().filterIsInstance<Label>().single().text.toString(),
            run.actors().filterIsInstance<Image>().single { it.drawable === newHigh }.isVisible)
    }
}

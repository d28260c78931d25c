/*
 * Checks each screen's buttons, keys and dialogs through GameRun, reading screens, labels and
 * preferences on the render thread. A screen switch caused by a tap is checked right after that
 * tap. Dialogs are closed through answer, so their fade-out has finished before the next step. The
 * shared gameOver helper clears a two-bubble field, which reaches the game over screen with a
 * score of 1002, a bonus of 1000 and a record.
 */
package com.game.cuboom

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.graphics.glutils.ShaderProgram
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.TextField
import com.game.cuboom.screens.AboutScreen
import com.game.cuboom.screens.GameOverScreen
import com.game.cuboom.screens.GameScreen
import com.game.cuboom.screens.HighscoresScreen
import com.game.cuboom.screens.MenuScreen
import com.game.cuboom.ui.ConfirmDialog
import com.game.cuboom.ui.InputDialog
import com.game.cuboom.ui.ShaderBorderedLabel
import com.game.cuboom.ui.ShaderImageTextButton
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.mockito.Mockito
import java.nio.file.Path

class ScreensTest {
    @TempDir
    lateinit var prefs: Path

    /**
     * Texts of every label on the stage, in tree order.
     */
    private fun GameRun.labels() = actors().filterIsInstance<Label>().map { it.text.toString() }

    private fun GameRun.screen() = onGame { game.screen }

    private fun GameRun.gameOver() {
        tapBubble(play(0, "11"), 0, 0)
        waitFor { game.screen is GameOverScreen }
    }

    @Test
    fun startLoadsAssetsAndOpensMenu() = GameRun(prefs).use { run ->
        assertTrue(run.onGame { run.game.screen is MenuScreen && run.game.assets.isSkinLoaded })
    }

    @Test
    fun menuButtonsOpenTheirScreens() = GameRun(prefs).use { run ->
        run.tap("highscores")
        assertTrue(run.screen() is HighscoresScreen)
        run.tap("back-arrow")
        run.tap("about")
        assertTrue(run.screen() is AboutScreen)
        run.tap("back-arrow")
        // With no saved game, start game opens the game screen without a resume dialog.
        run.tap("startgame")
        assertTrue(run.screen() is GameScreen)
    }

    @Test
    fun soundCheckboxIsStoredAndSilencesPopsAfterARestart() {
        GameRun(prefs).use { run ->
            val sound = run.actors().filterIsInstance<CheckBox>().single()
            // Sound starts on when nothing is stored yet.
            assertTrue(sound.isChecked)
            run.tap(sound)
            assertFalse(run.onGame { run.game.preferences.sound })
        }
        // The second run reuses the same preferences folder, so both the unchecked box and the
        // silent pop come from the stored preference.
        GameRun(prefs).use { run ->
            assertFalse(run.actors().filterIsInstance<CheckBox>().single().isChecked)
            run.gameOver()
            // never() checks that the pop inside gameOver played no sound at all.
            Mockito.verify(run.popSound, Mockito.never()).play()
        }
    }

    @Test
    fun highScoresListsTheStoreAndClearAsks() = GameRun(prefs).use { run ->
        run.onGame { listOf(300, 100, 200).forEach { run.game.preferences.addNewHighScoreIfItBetter(it) } }
        val programs = run.onGame { ShaderProgram.getNumManagedShaderPrograms() }
        run.tap("highscores")
        val numbers = (1..10).map { "$it." }
        // Each rank from 1. to 10. has its own label, and only filled ranks are followed by a
        // score label, highest first.
        val listed = listOf("1.", "300", "2.", "200", "3.", "100") + numbers.drop(3)
        assertEquals(listed, run.labels())
        run.tap("clear")
        // Answering no keeps both the shown list and the stored scores.
        run.answer("no")
        assertEquals(listed, run.labels())
        assertEquals(listOf(300, 200, 100), run.onGame { run.game.preferences.highScoresList })
        run.tap("clear")
        run.answer("yes")
        assertEquals(numbers, run.labels())
        assertEquals(listOf<Int>(), run.onGame { run.game.preferences.highScoresList })
        run.tap("back-arrow")
        assertTrue(run.screen() is MenuScreen)
        // The labels of the list, the cleared list and the dialogs release their shaders.
        assertEquals(programs, run.onGame { ShaderProgram.getNumManagedShaderPrograms() })
    }

    @Test
    fun aboutShowsHowToPlayAndReturnsToMenu() = GameRun(prefs).use { run ->
        run.tap("about")
        val bundle = run.onGame { run.game.assets.stringsBundle }
        // The about screen's labels are exactly the four description groups of the strings bundle,
        // in order.
        assertEquals((1..4).map { bundle["description-text-group-$it"] }, run.labels())
        val illustration = run.onGame { run.game.assets.uiSkin.getDrawable("illustration") }
        assertTrue(run.actors().any { it is Image && it.drawable === illustration })
        run.key(Input.Keys.ESCAPE)
        assertTrue(run.screen() is MenuScreen)
    }

    @Test
    fun gameOverButtonsAndKeysLeadOn() = GameRun(prefs).use { run ->
        run.gameOver()
        run.tap("highscores")
        assertTrue(run.screen() is HighscoresScreen)
        run.key(Input.Keys.ESCAPE)
        // Escape from high scores goes back to a game over screen that still holds score 1002,
        // bonus 1000 and the record flag.
        val back = run.screen() as GameOverScreen
        assertEquals(listOf(1002, 1000, true), listOf(back.score, back.bonus, back.isRecord))
        run.tap("menu")
        assertTrue(run.screen() is MenuScreen)
        run.gameOver()
        // Back also leaves game over for the menu, and play again opens a fresh field of all 176
        // bubbles.
        run.key(Input.Keys.BACK)
        assertTrue(run.screen() is MenuScreen)
        run.gameOver()
        run.tap("playagain")
        assertEquals(176, (run.screen() as GameScreen).bubbleField.bubbles.size)
    }

    @Test
    fun dialogsRunTheirActionsAndDrawWithTheSkin() = GameRun(prefs).use { run ->
        val skin = run.onGame { run.game.assets.uiSkin }
        val calls = mutableListOf<String>()
        val confirm = { run.onGame {
            // Each dialog records its yes or no action, followed by its third, post action.
            ConfirmDialog("Title", "Text", skin, { calls.add("yes") }, { calls.add("no") }, { calls.add("post") }).show(run.stage)
        } }
        confirm()
        run.answer("yes")
        confirm()
        run.answer("no")
        confirm()
        // Enter answers like yes, but key does not wait for the dialog to close, so the test waits
        // until all six calls are in.
        run.key(Input.Keys.ENTER)
        run.waitFor { calls.size == 6 }
        assertEquals(listOf("yes", "post", "no", "post", "yes", "post"), calls)

        run.onGame { InputDialog("Name", skin).show(run.stage) }
        assertTrue("Name" in run.labels())
        val field = run.actors().filterIsInstance<TextField>().single()
        // Tapping the field gives it keyboard focus, so the typed keys go into it.
        run.tap(field)
        run.onGame { "Bob".forEach { run.stage.keyTyped(it) } }
        assertEquals("Bob", field.text)

        // A Mockito spy on a real shader program records the uniforms set on it while the button
        // draws.
        val shader = run.onGame { Mockito.spy(ShaderProgram(Gdx.files.internal("font.vert"), Gdx.files.internal("font.frag"))) }
        val button = run.onGame { ShaderImageTextButton("Go", skin, shader) }
        val label = run.onGame { ShaderBorderedLabel("Text", skin, "x-small") }
        // The button takes the skin's default image-text-button style, and the label takes the
        // named x-small label style.
        assertSame(skin.get(ImageTextButton.ImageTextButtonStyle::class.java), button.style)
        assertSame(skin.get("x-small", Label.LabelStyle::class.java), label.style)
        run.onGame {
            run.stage.addActor(button)
            run.stage.addActor(label)
            run.stage.draw()
        }
        // The single draw sets u_newAlpha to 1 once.
        Mockito.verify(shader).setUniformf("u_newAlpha", 1f)
    }

    @Test
    fun adsShowOnAboutHighScoresAndGameOverOnly() = GameRun(prefs).use { run ->
        run.tap("about")
        run.key(Input.Keys.ESCAPE)
        run.tap("highscores")
        run.tap("back-arrow")
        run.gameOver()
        // About, high scores and game over each log true as they open, and the menu and game
        // screens log false. Two false entries come before about opens, and the game screen's
        // false comes just before game over's true.
        assertEquals(listOf(false, false, true, false, true, false, false, true), run.ads)
    }
}

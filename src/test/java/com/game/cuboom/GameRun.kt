package com.game.cuboom

import com.badlogic.gdx.ApplicationListener
import com.badlogic.gdx.Audio
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.InputProcessor
import com.badlogic.gdx.audio.Sound
import com.badlogic.gdx.backends.headless.HeadlessApplication
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration
import com.badlogic.gdx.backends.headless.HeadlessApplicationLogger
import com.badlogic.gdx.backends.headless.mock.input.MockInput
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.game.cuboom.core.CuboomGame
import com.game.cuboom.desktop.DesktopLauncher
import com.game.cuboom.model.SimplifiedGameState
import com.game.cuboom.screens.GameScreen
import com.game.cuboom.screens.MenuScreen
import org.mockito.Mockito
import java.nio.IntBuffer
import java.nio.file.Path
import java.nio.file.Paths
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Runs CuboomGame as the desktop launcher builds it under the headless backend and its own loop,
 * with preferences in the given folder. Headless has no GL or audio: a Mockito GL20 answers 1 for
 * ints and "" for strings, and every sound is one Mockito mock, popSound. Its input keeps the
 * processor that a screen sets, and what the launcher's ad stand-in logs is kept in ads.
 */
class GameRun(prefsDir: Path) : AutoCloseable {
    val popSound: Sound = Mockito.mock(Sound::class.java)
    val ads = mutableListOf<Boolean>()
    val game = CuboomGame(DesktopLauncher)
    private val disposed = CountDownLatch(1)
    private val app: HeadlessApplication

    init {
        // Ints answer 1 and buffers get 1 written at index 0, so queries that report through a
        // buffer, such as shader compile and link status, read 1.
        val gl = Mockito.mock(GL20::class.java) { call ->
            call.arguments.filterIsInstance<IntBuffer>().forEach { it.put(0, 1) }
            when (call.method.returnType) {
                Int::class.java -> 1
                String::class.java -> ""
                else -> Mockito.RETURNS_DEFAULTS.answer(call)
            }
        }
        Gdx.gl = gl
        Gdx.gl20 = gl
        val audio = Mockito.mock(Audio::class.java)
        // Every newSound returns this one mock, so a single verify on popSound sees every play.
        Mockito.`when`(audio.newSound(Mockito.any())).thenReturn(popSound)
        val config = HeadlessApplicationConfiguration()
        // The folder is given relative to user.home, and the preferences are stored under the
        // given folder.
        config.preferencesDirectory = Paths.get(System.getProperty("user.home")).relativize(prefsDir).toString()
        // Every listener call goes straight to the game except create and dispose, which are
        // wrapped.
        app = HeadlessApplication(object : ApplicationListener by game {
            override fun create() {
                // Set here, before game.create(), so the assets load their sound through this mock
                // and screens set their processor on this input.
                Gdx.audio = audio
                Gdx.input = object : MockInput() {
                    // Kept here so that stage can read back the processor a screen sets.
                    private var processor: InputProcessor? = null
                    override fun getInputProcessor() = processor
                    override fun setInputProcessor(processor: InputProcessor?) {
                        this.processor = processor
                    }
                }
                Gdx.app.applicationLogger = object : HeadlessApplicationLogger() {
                    override fun log(tag: String, message: String) {
                        // Only "Ads" lines are recorded; every other log line is dropped.
                        if (tag == "Ads") ads.add(message == "show")
                    }
                }
                game.create()
            }

            override fun dispose() {
                game.dispose()
                // close() waits on this latch.
                disposed.countDown()
            }
        }, config)
        // The constructor returns only once loading has finished and the menu is showing.
        waitFor { game.screen is MenuScreen }
    }

    /** The current screen's stage, for use in onGame. */
    val stage: Stage
        get() = Gdx.input.inputProcessor as Stage

    /**
     * Runs the action on the game loop thread and rethrows its error here; waits at most 10
     * seconds. Calling this from inside another onGame action blocks until the timeout.
     */
    fun <T> onGame(action: () -> T): T {
        val result = CompletableFuture<T>()
        app.postRunnable {
            try {
                result.complete(action())
            } catch (e: Throwable) {
                result.completeExceptionally(e)
            }
        }
        return result.get(10, TimeUnit.SECONDS)
    }

    fun waitFor(condition: () -> Boolean) {
        // Checked on the game thread every 20 ms; fails after 10 seconds.
        val end = System.currentTimeMillis() + 10_000
        while (!onGame(condition)) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    fun actors(): List<Actor> = onGame { stageActors() }

    /**
     * Does not post to the game thread, so it must already be running there; callers inside onGame
     * use it instead of actors().
     */
    private fun stageActors(): List<Actor> {
        val found = mutableListOf<Actor>()
        fun walk(actor: Actor) {
            found.add(actor)
            if (actor is Group) actor.children.forEach { walk(it) }
        }
        walk(stage.root)
        return found
    }

    /** The newest button of the skin's style on the current stage. */
    fun button(style: String): Button {
        val buttonStyle = onGame { game.assets.uiSkin.get(style, Button.ButtonStyle::class.java) }
        // The walk adds parents before children, in child order, so a later-added dialog's button
        // wins over a same-styled one under it.
        return actors().filterIsInstance<Button>().last { it.style === buttonStyle }
    }

    /** A touch down and up on the middle of the actor, in window coordinates of a window of the game's size. */
    fun tap(actor: Actor) = onGame {
        // Gives the viewport a known window size, so the converted point lands on the actor.
        game.resize(game.APP_WIDTH, game.APP_HEIGHT)
        val stage = actor.stage
        val point = stage.stageToScreenCoordinates(actor.localToStageCoordinates(Vector2(actor.width / 2, actor.height / 2)))
        // Pointer 0, left button.
        stage.touchDown(point.x.toInt(), point.y.toInt(), 0, 0)
        stage.touchUp(point.x.toInt(), point.y.toInt(), 0, 0)
    }

    fun tap(style: String) = tap(button(style))

    /** Taps a dialog's button and waits until the dialog has faded out, as a player would. */
    fun answer(style: String) {
        tap(style)
        // stageActors, not actors(), since waitFor already runs this on the game thread.
        waitFor { stageActors().none { it is Dialog } }
    }

    fun key(keyCode: Int) = onGame { stage.keyDown(keyCode) }

    /** From the menu, resumes the given field (rows bottom first) through the resume dialog. */
    internal fun play(score: Int, vararg rows: String): GameScreen {
        // With a save present, the menu's start button asks whether to resume.
        onGame { game.preferences.saveGame(SimplifiedGameState(field(*rows), score)) }
        tap("startgame")
        answer("yes")
        waitFor { game.screen is GameScreen }
        return onGame { game.screen as GameScreen }
    }

    /**
     * getValue throws if no bubble sits at that cell.
     */
    internal fun tapBubble(screen: GameScreen, row: Int, column: Int) =
        tap(onGame { screen.bubbleField.bubbles.getValue(Pair(row, column)) })

    override fun close() {
        // The result of await is not checked, so a slow dispose only delays the next test.
        app.exit()
        disposed.await(10, TimeUnit.SECONDS)
    }

    /**
     * For example, field("12") gives row 0 as 1, 2 and nine zeros, and rows 1 to 15 all zero. Rows
     * beyond 16 and characters beyond 11 are ignored, and a non-digit character throws.
     */
    companion object {
        /** An 11 x 16 field from its rows, bottom first, one digit a cell; missing cells are empty. */
        fun field(vararg rows: String) = Array(16) { row -> IntArray(11) { column ->
            rows.getOrNull(row)?.getOrNull(column)?.digitToInt() ?: 0 } }
    }
}

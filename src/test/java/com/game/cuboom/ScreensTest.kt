package com.game.cuboom

import com.game.cuboom.screens.MenuScreen
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class ScreensTest {
    @TempDir
    lateinit var prefs: Path

    @Test
    fun startLoadsAssetsAndOpensMenu() = GameRun(prefs).use { run ->
        assertTrue(run.onGame { run.game.screen is MenuScreen && run.game.assets.isSkinLoaded })
        assertEquals(listOf(false, false), run.ads)
    }
}

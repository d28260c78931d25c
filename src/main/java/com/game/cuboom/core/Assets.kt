/*
 * Wraps one AssetManager keyed by paths read at construction. queueAssetsLoading queues the
 * strings bundle and the pop sound, and loadSkin queues the skin separately. The getters read
 * finished assets back from the manager, which throws for anything not yet loaded. The font and
 * bubble regions are looked up in the skin on every read, so they need the skin loaded too.
 */
package com.game.cuboom.core

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.audio.Sound
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.utils.I18NBundle

/**
 * The paths of every asset are read from i18n/paths. The skin is queued only once the rest has
 * loaded, see LoadingScreen.
 */
class Assets {

    val manager = AssetManager()

    private val paths = I18NBundle.createBundle(Gdx.files.internal("i18n/paths"))
    private val skinPath = paths["skin"]
    private val stringsPath = paths["strings"]
    private val popSoundPath = paths["pop-sound"]

    /**
     * Lets a caller poll for the skin queued by loadSkin before touching uiSkin or the skin-based
     * getters.
     */
    val isSkinLoaded: Boolean
        get() = manager.isLoaded(skinPath)

    val uiSkin: Skin
        get() = manager.get(skinPath, Skin::class.java)

    val stringsBundle: I18NBundle
        get() = manager.get(stringsPath, I18NBundle::class.java)

    val smallFont: BitmapFont
        get() = uiSkin.getFont("small")

    val greenBubbleRegion: TextureRegion
        get() = uiSkin.getRegion("green-bubble")

    val purpleBubbleRegion: TextureRegion
        get() = uiSkin.getRegion("purple-bubble")

    val redBubbleRegion: TextureRegion
        get() = uiSkin.getRegion("red-bubble")

    val yellowBubbleRegion: TextureRegion
        get() = uiSkin.getRegion("yellow-bubble")

    fun queueAssetsLoading() {
        manager.load(stringsPath, I18NBundle::class.java)
        manager.load(popSoundPath, Sound::class.java)
    }

    fun loadSkin() {
        manager.load(skinPath, Skin::class.java)
    }

    fun getPopSound(): Sound {
        return manager.get(popSoundPath, Sound::class.java)
    }
}

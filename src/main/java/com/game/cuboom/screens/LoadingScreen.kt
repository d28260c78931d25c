/*
 * Shows a splash image from a small atlas that is loaded synchronously. It then polls the game's
 * shared asset manager every frame until the queued assets and the skin are loaded, and switches
 * to MenuScreen.
 */
package com.game.cuboom.screens

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.utils.I18NBundle
import com.badlogic.gdx.utils.Scaling
import com.game.cuboom.core.CuboomGame

class LoadingScreen(game: CuboomGame) : AbstractScreen(game) {

    override val stage: Stage = Stage(game.viewport)
    /**
     * A separate manager that holds only the splash atlas; hide disposes it so the atlas does not
     * outlive this screen.
     */
    private val loadingManager = AssetManager()

    override fun show() {
        game.requestHandler.showAds(false)

        val bundle = I18NBundle.createBundle(Gdx.files.internal("i18n/paths"))

        val loadingAtlasPath = bundle.get("images") + "/loading.atlas"
        loadingManager.load(loadingAtlasPath, TextureAtlas::class.java)

        // Blocks until the splash atlas is ready, so the splash images can be built in this same
        // call.
        loadingManager.finishLoading()

        val loadingAtlas: TextureAtlas = loadingManager.get(loadingAtlasPath, TextureAtlas::class.java)

        val background = Image(loadingAtlas.findRegion("background"))
        val loading = Image(loadingAtlas.findRegion("loading"))
        loading.setPosition(
                game.APP_WIDTH / 2f - loading.width / 2f,
                game.APP_HEIGHT / 2f - loading.height / 2f)

        background.setFillParent(true)
        background.setScaling(Scaling.fill)

        backgroundStage.addActor(background)

        stage.addActor(loading)

        // The main assets are queued after the splash actors exist, so they load over later frames
        // while the splash is on screen.
        game.assets.queueAssetsLoading()

    }

    override fun internalRender() {
        // update returns true once the shared queue is done. The first finished pass calls
        // loadSkin, and a later finished pass opens MenuScreen once isSkinLoaded reports true.
        if (game.assets.manager.update()) {
            if (game.assets.isSkinLoaded) {
                game.setScreen(MenuScreen(game))
            } else {
                game.assets.loadSkin()
            }
        }
    }

    override fun hide() {
        super.hide()
        loadingManager.dispose()
    }
}

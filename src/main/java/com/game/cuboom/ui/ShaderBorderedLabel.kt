/*
 * Shader label drawn with bordered_font.frag instead of the default fragment shader.
 */
package com.game.cuboom.ui

import com.badlogic.gdx.scenes.scene2d.ui.Skin

class ShaderBorderedLabel(text: CharSequence?, skin: Skin?, styleName: String?) :
    ShaderLabel(text, skin, styleName, "bordered_font.frag")

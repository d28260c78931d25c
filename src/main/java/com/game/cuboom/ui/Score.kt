/*
 * Shows baseText alone until score is set, then baseText, a space and the score.
 */
package com.game.cuboom.ui

import com.badlogic.gdx.scenes.scene2d.ui.Skin

class Score(val baseText: String, skin: Skin) :  ShaderLabel(baseText, skin, "large") {
    var score = 0
        set(value) {
            field = value
            setText("$baseText $value")
        }
}

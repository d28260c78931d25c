package com.game.cuboom.core

import com.badlogic.gdx.audio.Sound

/**
 * Plays sounds only while the sound preference, set by the menu's checkbox, is on.
 */
class AudioManager(private val preferences: GamePreferences) {

    fun play(sound: Sound) {
        // Read on every call, so unticking the box silences the very next sound.
        if (preferences.sound) {
            sound.play()
        }
    }
}

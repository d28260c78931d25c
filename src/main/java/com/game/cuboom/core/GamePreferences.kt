/*
 * Keeps game settings, a top-ten score table, one saved game and the last user name in a single
 * libGDX Preferences store, with libGDX Json turning the score list and game state into strings.
 * Every write puts its value and flushes at once.
 */
package com.game.cuboom.core

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Preferences
import com.badlogic.gdx.utils.Json
import com.game.cuboom.model.SimplifiedGameState

class GamePreferences {

    val PREFERENCES_NAME = "gamePrefs"
    val SOUND_PREFERENCE = "sound"
    val HIGH_SCORES_PREFERENCE = "highScores"
    val SAVED_GAME_PREFERENCE = "savedGame"
    val LAST_USERNAME = "lastUserName"

    val HIGH_SCORES_SIZE = 10

    val preferences: Preferences = Gdx.app.getPreferences(PREFERENCES_NAME)

    var sound: Boolean = true
        get() = preferences.getBoolean(SOUND_PREFERENCE, true)
        set(value) {
            preferences.putBoolean(SOUND_PREFERENCE, value)
            preferences.flush()
            field = value
        }

    // Read once when the preferences object is created
    val lastUserName: String = preferences.getString(LAST_USERNAME, "")

    /**
     * Parsed anew on each access, defaulting to an empty array, so edits to the returned list are
     * lost unless written back.
     */
    val highScoresList: MutableList<Int>
        get() {
            val json = Json()
            return json.fromJson(MutableList::class.java, preferences.getString(HIGH_SCORES_PREFERENCE, json.toJson(mutableListOf<Int>())))
                as MutableList<Int>
        }

    fun addNewHighScoreIfItBetter(score: Int): Boolean {
        val scoreList = highScoresList
        // A table under ten entries takes any score without calling min(); a full one needs a
        // score strictly above its lowest.
        if (scoreList.size < HIGH_SCORES_SIZE || scoreList.min() < score) {

            scoreList.add(score)
            if (scoreList.size > 1) scoreList.sortByDescending { it }
            // Only one entry can be surplus, so after the descending sort dropping the last
            // removes the lowest, e.g. ten stored scores plus one new one.
            val scoresToSave = if (scoreList.size > HIGH_SCORES_SIZE) scoreList.dropLast(1) else scoreList

            val json = Json()
            preferences.putString(HIGH_SCORES_PREFERENCE, json.toJson(scoresToSave))
            preferences.flush()
            return true
        }

        return false
    }

    fun getSavedGame(): SimplifiedGameState? {
        val json = Json()
        val savedGameJson = preferences.getString(SAVED_GAME_PREFERENCE, "")
        var savedGame: SimplifiedGameState? = null
        // An empty string, from removeSavedGame or a missing key, means no saved game and null is
        // returned.
        if (savedGameJson != "") {
            savedGame = json.fromJson(SimplifiedGameState::class.java, savedGameJson)
        }
        return savedGame
    }

    fun saveGame(gameState: SimplifiedGameState) {
        val json = Json()
        preferences.putString(SAVED_GAME_PREFERENCE, json.toJson(gameState))
        preferences.flush()
    }

    fun saveUserName(userName : String) {
        preferences.putString(LAST_USERNAME, userName)
        preferences.flush()
    }

    fun removeSavedGame() {
        preferences.putString(SAVED_GAME_PREFERENCE, "")
        preferences.flush()
    }

    fun clearHighScores() {
        val json = Json()
        preferences.putString(HIGH_SCORES_PREFERENCE, json.toJson(mutableListOf<Int>()))
        preferences.flush()
    }
}

/*
 * Every accessor is synchronized on the class and first calls read(). read() reloads all seven
 * values from the "GameSettings" file whenever BFFAActivity.instance is not the activity they were
 * last read for. A setter not followed by save() is therefore lost when the activity is replaced,
 * because the next read() overwrites the cache. clear(), resetProgress() and resetRecords() reset
 * only some fields and, like the setters, write nothing until save().
 */
package com.bf.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.bf.game.BFFAActivity;

/**
 * The saved game and the player's choices, kept in SharedPreferences through
 * BFFAActivity.instance. The values are read on first use and cached; the setters change the
 * cache and save() writes it. A game type of -1 means there is no saved game.
 */
public class GameSettings {
	/**
	 * owner is compared by identity with BFFAActivity.instance and is null at start, so the first
	 * call always reads.
	 */
	private static Context owner;
	private static SharedPreferences prefs;
	private static int gameType, difficulty, level, score, option, firstPromptDone, secondPromptDone;

	private static void read() {
		// Read again when the activity is a new one, so a restarted activity sees what was saved.
		if (owner != BFFAActivity.instance) {
			owner = BFFAActivity.instance;
			prefs = owner.getSharedPreferences("GameSettings", Context.MODE_PRIVATE);
			// Keys absent from the file give -1 for gameType and 0 for every other value.
			gameType = prefs.getInt("gameType", -1);
			difficulty = prefs.getInt("difficulty", 0);
			level = prefs.getInt("level", 0);
			score = prefs.getInt("score", 0);
			option = prefs.getInt("option", 0);
			firstPromptDone = prefs.getInt("firstPromptDone", 0);
			secondPromptDone = prefs.getInt("secondPromptDone", 0);
		}
	}

	public static synchronized boolean hasSave() {
		read();
		// Any non-negative type counts as a saved game.
		return gameType >= 0;
	}

	public static synchronized void save() {
		read();
		// All seven keys go into one edit, and commit() writes them before returning.
		prefs.edit().putInt("gameType", gameType).putInt("difficulty", difficulty).putInt("level", level)
				.putInt("score", score).putInt("option", option).putInt("firstPromptDone", firstPromptDone)
				.putInt("secondPromptDone", secondPromptDone).commit();
	}

	public static synchronized int getGameType() {
		read();
		return gameType;
	}

	public static synchronized void setGameType(int value) {
		read();
		gameType = value;
	}

	public static synchronized int getDifficulty() {
		read();
		return difficulty;
	}

	public static synchronized void setDifficulty(int value) {
		read();
		difficulty = value;
	}

	public static synchronized int getLevel() {
		read();
		return level;
	}

	public static synchronized void setLevel(int value) {
		read();
		level = value;
	}

	public static synchronized int getScore() {
		read();
		return score;
	}

	public static synchronized void setScore(int value) {
		read();
		score = value;
	}

	public static synchronized int getOption() {
		read();
		return option;
	}

	public static synchronized void setOption(int value) {
		read();
		option = value;
	}

	public static synchronized int getFirstPromptDone() {
		read();
		return firstPromptDone;
	}

	public static synchronized void setFirstPromptDone(int value) {
		read();
		firstPromptDone = value;
	}

	public static synchronized int getSecondPromptDone() {
		read();
		return secondPromptDone;
	}

	public static synchronized void setSecondPromptDone(int value) {
		read();
		secondPromptDone = value;
	}

	/** Forgets the saved game: no game type, difficulty 0. */
	public static synchronized void clear() {
		read();
		// Level, score, option and the two prompt flags are kept.
		gameType = -1;
		difficulty = 0;
	}

	public static synchronized void resetProgress() {
		read();
		// Only level returns to 0; the game type and score stay.
		level = 0;
	}

	public static synchronized void resetRecords() {
		read();
		score = 0;
	}
}

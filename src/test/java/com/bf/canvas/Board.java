/*
 * Builds a narrow GameScreen through the real menu path, then reaches into it by reflection. cells
 * is the screen's own array, so arrange writes straight into the live board, kind and count read
 * it, and tapCell turns a cell into screen pixels for Play. Board tests call arrange right after
 * the constructor, call seed before the random draws they want fixed, and use until to advance
 * frames to a given state.
 */
package com.bf.canvas;

import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.allinone.bftool.GameUtil;
import com.bf.audio.MusicPlayer;
import com.bf.game.Play;
import com.bf.storage.prefs.GameSettings;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** Test helper: a new narrow board (GameScreen) played frame by frame through Play. */
class Board {
	/** No run and no move: 5 kinds, # blocked. */
	static final String[] QUIET = { "01234012", "23401234", "40123401", "12340123", "34012340", "01234012", "##4012##" };
	/**
	 * No run; swapping (2,3) with (3,3) makes the run (3,2..4) of 3s, and the tiles that fall
	 * into it make the run (3,1..3) of 2s.
	 */
	static final String[] CASCADE = { "01234012", "23401234", "40233401", "12323123", "34012340", "01234012", "##4012##" };

	final Play play;
	final GameScreen screen;
	/**
	 * For each cell, index 2 holds the kind, with −2 for a blocked cell; the tests wait for no −1
	 * kinds before treating a board as settled. Index 7 is read as the mark for clearing, and
	 * index 8 as the mark that game type 0 counts.
	 */
	final int[][][] cells;

	/**
	 * Starts the game, answers the sound prompt (yes goes through the menu), and starts a board of
	 * the game type as the menu does, at the saved level; returns once the board is revealed.
	 */
	Board(int type, int option, boolean sound) {
		play = new Play();
		GameSettings.setOption(option);
		if (sound) {
			play.tap(55, 205);
			play.settle();
		}
		screen = (GameScreen) play.activity.boardScene;
		screen.onTouch(type, 0);
		play.activity.startMode3();
		play.settle();
		cells = (int[][][]) Play.field(screen, "cells");
		// Waits at most 300 frames for getScore() to read −1, the in-play state, with getCount()
		// at 0.
		until(() -> screen.getScore() == -1 && screen.getCount() == 0, 300);
	}

	void until(BooleanSupplier done, int maxFrames) {
		// Checks before each frame and once more after the last one, so a state reached on the
		// final frame still passes.
		for (int i = 0; i < maxFrames; i++) {
			if (done.getAsBoolean()) {
				return;
			}
			play.frame();
		}
		if (!done.getAsBoolean()) {
			throw new AssertionError("not reached in " + maxFrames + " frames");
		}
	}

	/** Lays the tiles out, one string a row: a digit is a kind, # a blocked cell. */
	void arrange(String... rows) {
		for (int i = 0; i < rows.length; i++) {
			for (int j = 0; j < rows[i].length(); j++) {
				char c = rows[i].charAt(j);
				// For the row "##4012##" the kinds become −2, −2, 4, 0, 1, 2, −2, −2.
				cells[i][j][2] = c == '#' ? -2 : c - '0';
				// Index 8 is cleared too, so no cell keeps a mark from the generated board. Cells
				// beyond the given rows and columns keep their values.
				cells[i][j][8] = 0;
			}
		}
	}

	int kind(int row, int col) {
		return cells[row][col][2];
	}

	int count(int kind) {
		int n = 0;
		for (int[][] row : cells) {
			for (int[] cell : row) {
				if (cell[2] == kind) {
					n++;
				}
			}
		}
		return n;
	}

	void tapCell(int row, int col) {
		// Cells are 26 px apart starting from (11, 10), and adding 13 hits a cell's centre; cell
		// (2, 3), for example, is tapped at (102, 75).
		play.tap(11 + 26 * col + 13, 10 + 26 * row + 13);
	}

	Object get(String name) {
		return Play.field(screen, name);
	}

	void set(String name, Object value) {
		try {
			Field field = GameScreen.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(screen, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Makes the game's random numbers repeat from run to run. */
	static void seed(long seed) {
		try {
			Field field = GameUtil.class.getDeclaredField("randomSource");
			field.setAccessible(true);
			((Random) field.get(null)).setSeed(seed);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Whether the effect res/raw/au<n> was played (sound is on). */
	static boolean played(int rawId) {
		return playbacks(rawId) > 0;
	}

	static int playbacks(int rawId) {
		// Counts the recorded playbacks of that raw resource on the SoundPool that MusicPlayer
		// holds.
		return shadowOf((SoundPool) Play.field(MusicPlayer.instance, "soundpool")).getResourcePlaybacks(rawId).size();
	}
}

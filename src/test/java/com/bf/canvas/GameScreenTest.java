/*
 * Plays CASCADE and QUIET boards through Board and checks the narrow board's rules. It reads the
 * board's static score, its private fields and the sounds the SoundPool played. scores() advances
 * frames and keeps the score after each change, so one swap and its cascade show up as two
 * entries.
 */
package com.bf.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bf.game.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Issue 6, the narrow board: runs, swaps, gravity, refill, combos, the timer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.allinone.bftool")
public class GameScreenTest {
	private Board board;

	@After
	public void close() {
		board.play.close();
	}

	/** The score after each change, over the given frames. */
	private List<Integer> scores(int frames) {
		List<Integer> scores = new ArrayList<Integer>();
		for (int i = 0; i < frames; i++) {
			board.play.frame();
			// Records a value only when it differs from the last one kept, or from 0 at the start;
			// for example, scores of 0, 0, 10, 10, 30 give [10, 30].
			if (scores.isEmpty() ? GameScreen.score != 0 : GameScreen.score != scores.get(scores.size() - 1)) {
				scores.add(GameScreen.score);
			}
		}
		return scores;
	}

	@Test
	public void aSwapMakingARunClearsAndScoresItAndWhatFallsInCascades() {
		board = new Board(1, 1, true);
		board.arrange(Board.CASCADE);
		// Seeding after arrange and before the swap fixes the tiles that fall in, so the cascade
		// is the same on every run.
		Board.seed(3);
		board.tapCell(2, 3);
		board.tapCell(3, 3);
		// 3 tiles: (5·0+10)·1; then the 2s that fell in: (5·0+10)·2.
		List<Integer> scores = scores(60);
		assertEquals(10, (int) scores.get(0));
		assertEquals(30, (int) scores.get(1));
		assertTrue(Board.played(R.raw.au0) && Board.played(R.raw.au1));
		board.until(() -> (Boolean) board.get("boardStable") && board.count(-1) == 0, 100);
		// 7 by 8 is 56 cells, and the 4 blocked cells of the bottom row stay blocked through the
		// refill, leaving 52 tiles.
		assertEquals(52, 56 - board.count(-2));
	}

	@Test
	public void aSwapWithoutARunSwapsBack() {
		board = new Board(1, 1, false);
		board.arrange(Board.CASCADE);
		board.tapCell(5, 0);
		board.tapCell(5, 1);
		// The swap shows at once, and 10 frames later it has been undone.
		assertEquals(1, board.kind(5, 0));
		board.play.frames(10);
		assertEquals(0, board.kind(5, 0));
		assertEquals(1, board.kind(5, 1));
		assertEquals(0, GameScreen.score);
	}

	@Test
	public void fromTheThirdClearInARowTheComboBannerShows() {
		board = new Board(1, 1, true);
		board.arrange(Board.CASCADE);
		board.tapCell(2, 3);
		board.tapCell(3, 3);
		// With two clears already counted, this clear is the third: (5·0+10)·3 gives 30.
		board.set("comboCount", 2);
		assertEquals(30, (int) scores(10).get(0));
		assertTrue((Boolean) board.get("bonusActive"));
		assertTrue(Board.played(R.raw.au2));
	}

	@Test
	public void withNoMoveLeftTheBoardIsDroppedAnew() {
		board = new Board(1, 1, true);
		board.arrange(Board.QUIET);
		board.play.frame();
		// With no move on the board, a single frame starts the drop and its sound.
		assertTrue((Boolean) board.get("dropAnimating"));
		assertTrue(Board.played(R.raw.au15));
		board.until(() -> !(Boolean) board.get("dropAnimating"), 40);
		int same = 0;
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 8; j++) {
				// Blocked cells never match, since '#' − '0' is not −2, so at most 52 cells can
				// match; fewer than 40 shows the board was dropped anew.
				same += board.kind(i, j) == Board.QUIET[i].charAt(j) - '0' ? 1 : 0;
			}
		}
		assertTrue(same < 40);
	}

	@Test
	public void theTimerRunsDownBlinksInItsLast10sAndTimeUpShowsRetryOrMenu() {
		board = new Board(1, 1, true);
		board.arrange(Board.CASCADE);
		board.play.frame();
		int left = (Integer) board.get("timeLeft");
		board.play.frames(25);
		// 25 frames take exactly one second off the clock.
		assertEquals(left - 1, board.get("timeLeft"));
		assertFalse((Boolean) board.get("blinkOn"));

		board.set("timeLeft", 10);
		// From 10 s the display blinks on, off and on again, each within 13 frames, and the
		// warning sound plays once rather than once per blink.
		board.until(() -> (Boolean) board.get("blinkOn"), 13);
		board.until(() -> !(Boolean) board.get("blinkOn"), 13);
		board.until(() -> (Boolean) board.get("blinkOn"), 13);
		assertEquals(1, Board.playbacks(R.raw.au5));
		board.set("timeLeft", 1);
		// At 1 s the clock runs out and the state turns to 2, time up.
		board.until(() -> board.screen.getScore() == 2, 100);
		assertTrue(Board.played(R.raw.au13));
		board.play.frames(30);
		board.play.shot("narrow-time-up");

		// Retry: a new board of the same level.
		board.play.tap(116, 105);
		assertEquals(6, board.screen.getScore());
		// Retry passes through state 6 and restores the full 120 s.
		assertEquals(120, board.get("timeLeft"));
		board.until(() -> board.screen.getScore() == -1, 300);
		board.set("timeLeft", 0);
		board.until(() -> board.screen.getScore() == 2, 100);
		board.play.tap(116, 162);
		// Menu leaves the activity busy until settle shows the menu scene.
		assertTrue(board.play.activity.busy);
		board.play.settle();
		assertTrue(board.play.scene() instanceof GameMenuCanvas);
	}

	@Test
	public void theHelpPopupOfANewBoardHoldsTheClockAndStoresItsOption() {
		board = new Board(1, 0, false);
		// Option 0 opens the help popup on a new board, which isFinished() reports, and the clock
		// holds for 60 frames while the popup is up.
		assertTrue(board.screen.isFinished());
		int left = (Integer) board.get("timeLeft");
		board.play.frames(60);
		assertEquals(left, board.get("timeLeft"));
		board.play.waitForLog("JoyAd", "Show");

		board.play.tap(255, 120);
		// Here the tap at (255, 120) leaves helpPage at 0.
		assertEquals(0, board.get("helpPage"));
		board.play.tap(80, 180);
		assertEquals(1, board.get("hideHelp"));
		board.play.tap(230, 180);
		assertFalse(board.screen.isFinished());
		// The ticked option is stored only when the popup closes.
		assertEquals(1, com.bf.storage.prefs.GameSettings.getOption());
	}
}

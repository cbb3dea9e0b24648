/*
 * Plays narrow boards through Board and waits for the screen state, read by getScore(), to reach a
 * panel. It then taps the panel's buttons at fixed points and checks the screen's fields,
 * GameSettings and the scene Play shows. Level ends are forced by writing the static score fields
 * or the cells directly, not by playing. The CASCADE layout is used so that a move remains on the
 * board.
 */
package com.bf.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bf.data.ImageTable;
import com.bf.storage.prefs.GameSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Issue 6, jobs 4 and 5: the level end panels and the pause panel of the narrow board. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.allinone.bftool")
public class GameScreenPanelsTest {
	private Board board;

	@After
	public void close() {
		board.play.close();
	}

	/** The panel of the screen state slid in (0 pause, 1 level clear, 2 time up, 3 all clear). */
	private void panel(int state) {
		// 60 frames is the limit for reaching the state. The panel may still be sliding in at that
		// point, so tests that draw it run more frames first.
		board.until(() -> board.screen.getScore() == state, 60);
	}

	@Test
	public void reachingTheTargetSavesTheNextLevelAndOffersNextOrMenu() {
		board = new Board(1, 1, false);
		board.arrange(Board.CASCADE);
		GameScreen.score = 200;
		// The end check reads shownScore, as the back-key test below sets only that field; here
		// 200 is enough to clear level 0.
		GameScreen.shownScore = 200;
		panel(1);
		board.play.frames(30);
		board.play.shot("narrow-level-clear");
		// Clearing saves the next level, 1, together with the score reached.
		assertEquals(1, GameSettings.getLevel());
		assertEquals(200, GameSettings.getScore());
		board.play.waitForLog("JoyAd", "Show");

		board.play.tap(116, 105);
		// Next moves the state to 6 while the new board is built, and level 1 sets a target of
		// 300.
		assertEquals(6, board.screen.getScore());
		assertEquals(1, board.get("level"));
		assertEquals(300, board.get("levelTarget"));
		board.until(() -> board.screen.getScore() == -1, 300);
		// The new level is cleared by raising shownScore to its target of 300.
		GameScreen.shownScore = 300;
		panel(1);
		board.play.tap(116, 162);
		board.play.settle();
		assertTrue(board.play.scene() instanceof GameMenuCanvas);
	}

	@Test
	public void theBackKeyWhileTheLevelClearPanelSlidesInLeavesItSo() {
		board = new Board(1, 1, false);
		board.arrange(Board.CASCADE);
		GameScreen.shownScore = 200;
		board.play.frames(3);
		// Pressing back three frames into the slide stops neither the panel nor the save of the
		// next level.
		board.play.back();
		panel(1);
		assertEquals(1, GameSettings.getLevel());
	}

	@Test
	public void inGameType0TheLevelEndsWhenNoMarkedTileIsLeft() {
		board = new Board(0, 1, false);
		board.arrange(Board.CASCADE);
		// In type 0, one cell with index 8 set keeps the level going whatever the score; clearing
		// that mark ends it.
		board.cells[3][0][8] = 1;
		board.play.frames(5);
		assertEquals(-1, board.screen.getScore());
		board.cells[3][0][8] = 0;
		panel(1);
		assertEquals(1, GameSettings.getLevel());
	}

	@Test
	public void afterTheLastLevelTheAllClearPageLeadsBackToTheMenu() {
		board = new Board(1, 1, false);
		board.screen.setLevel(23);
		board.arrange(Board.CASCADE);
		// After setLevel(23), reaching that level's target ends in state 3, all clear, instead of
		// the level-clear panel.
		GameScreen.shownScore = (Integer) board.get("levelTarget");
		panel(3);
		board.play.frames(30);
		board.play.shot("narrow-all-clear");
		board.play.tap(269, 221);
		board.play.settle();
		assertTrue(board.play.scene() instanceof GameMenuCanvas);
	}

	@Test
	public void thePauseButtonSlidesInThePanelWhoseButtonsResumeRestartOrQuit() {
		board = new Board(1, 1, false);
		board.arrange(Board.CASCADE);
		board.play.tap(30, 183);
		panel(0);
		board.play.tap(116, 80);
		// Resume brings the state back to −1 within 40 frames.
		board.until(() -> board.screen.getScore() == -1 && board.screen.getCount() == 0, 40);

		board.play.back();
		// Pressing back during play brings up the same pause panel.
		panel(0);
		// Audio toggle, then the help popup and its close.
		board.play.tap(30, 132);
		// The board began with sound off, so the first toggle turns it on.
		assertTrue(ImageTable.loaded && ImageTable.ready);
		board.play.tap(30, 132);
		assertFalse(ImageTable.loaded || ImageTable.ready);
		board.play.tap(30, 171);
		// isFinished() reads true while the help popup is open, and false again once (230, 180)
		// closes it.
		assertTrue(board.screen.isFinished());
		board.play.tap(230, 180);
		assertFalse(board.screen.isFinished());

		// Quit asks first: no returns to the panel, yes to the menu.
		board.play.tap(116, 176);
		// subState 2 is the quit prompt; −1 is the panel with no prompt open.
		assertEquals(2, board.get("subState"));
		board.play.tap(262, 205);
		assertEquals(-1, board.get("subState"));
		board.play.tap(116, 128);
		// Restart leaves the activity busy until settle runs; the fresh board then returns to −1.
		assertTrue(board.play.activity.busy);
		board.play.settle();
		board.until(() -> board.screen.getScore() == -1, 300);
		board.play.tap(30, 183);
		panel(0);
		board.play.tap(116, 176);
		board.play.tap(55, 205);
		board.play.settle();
		assertTrue(board.play.scene() instanceof GameMenuCanvas);
	}

	@Test
	public void thePromoBadgeOpensTheGameDetailOnce() {
		board = new Board(1, 1, false);
		board.arrange(Board.CASCADE);
		board.play.tap(30, 183);
		panel(0);
		board.play.tap(200, 65);
		// phase 0 is the badge's prompt, which is answered yes after 30 frames with a tap at (55,
		// 205).
		assertEquals(0, board.get("phase"));
		board.play.frames(30);
		board.play.tap(55, 205);
		Intent detail = shadowOf(board.play.activity).getNextStartedActivity();
		// Yes starts an activity with a store detail URI and records the first prompt as done;
		// after that, a tap on the badge opens nothing.
		assertTrue(detail.getData().toString().startsWith("market://details"));
		assertEquals(1, GameSettings.getFirstPromptDone());
		assertEquals(-1, board.get("phase"));
		board.play.tap(200, 65);
		assertEquals(-1, board.get("phase"));
	}

	@Test
	public void pausingTheActivityDuringPlayBringsThePausePanel() {
		board = new Board(1, 1, false);
		board.arrange(Board.CASCADE);
		board.play.controller.pause();
		board.play.controller.resume();
		// Pausing and resuming the activity lands the board on the pause panel instead of letting
		// play carry on.
		panel(0);
	}
}

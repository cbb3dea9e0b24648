/*
 * Puts ToolButtons into the static GameScreen.helpers slots beside the board, taps a slot to arm
 * its tool and taps a cell to aim it. It then watches each cell's clear mark at index 7 until
 * pendingAction[0] is no longer 1. Slot 0 is tapped at (284, 114) and slot 1 at (284, 146). A tool
 * is used up when its slot goes back to null, and some tools act at once without any cell tap.
 */
package com.bf.canvas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.allinone.bftool.GameUtil;
import com.allinone.bftool.image.BitmapLoader;
import com.bf.b.trap.ToolButton;
import com.bf.config2.ResourceTable;
import com.bf.game.Play;
import com.bf.game.R;

import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Issue 6, job 3: the tool buttons beside the narrow board and what each tool does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.allinone.bftool")
public class GameScreenToolsTest {
	private Board board;

	@After
	public void close() {
		board.play.close();
	}

	/** A board of CASCADE with a tool of the type in the first slot, tapped (armed). */
	private void armed(int type, boolean sound) {
		board = new Board(1, 1, sound);
		board.arrange(Board.CASCADE);
		// Writing the static slot directly avoids waiting for a tool to appear after a cascade.
		GameScreen.helpers[0] = new ToolButton(type, 0);
		// Arming sets pendingAction to {1, 0} for the row sweep, as checked below.
		board.play.tap(284, 114);
	}

	/** Runs frames until the armed tool is done, and returns the cells marked for clearing meanwhile. */
	private boolean[][] marksUntilDone() {
		boolean[][] marked = new boolean[7][8];
		for (int f = 0; f < 60; f++) {
			for (int i = 0; i < 7; i++) {
				for (int j = 0; j < 8; j++) {
					// Marks are combined across frames, since a mark seen in one frame need not
					// last to the end.
					marked[i][j] |= board.cells[i][j][7] == 1;
				}
			}
			// Checked before each frame, so a tool already finished at the first look returns
			// without running any frame; 60 frames is the limit.
			if (GameScreen.pendingAction[0] != 1) {
				return marked;
			}
			board.play.frame();
		}
		throw new AssertionError("the tool did not finish");
	}

	@Test
	public void afterACascadeAToolMayAppearAtTheSide() {
		board = new Board(1, 1, true);
		board.arrange(Board.CASCADE);
		board.tapCell(2, 3);
		board.tapCell(3, 3);
		board.set("comboCount", 1);
		// A seed whose first draw of random(3) is 0: the helper appears.
		long seed = 0;
		// Searches seeds 0, 1, 2 and onward for the first whose fresh Random gives 0 from
		// nextInt(3).
		while (new Random(seed).nextInt(3) != 0) {
			seed++;
		}
		Board.seed(seed);
		board.until(() -> GameScreen.helpers[0] != null, 20);
		assertTrue(Board.played(R.raw.au4));
		// One more frame lets the new button be drawn into the buffer before its pixel is read.
		board.play.frame();
		int type = (Integer) Play.field(GameScreen.helpers[0], "type");
		// The button's art, 60 by 30, centred on (284, 114).
		int art = BitmapLoader.getBitmap(ResourceTable.toolButtonIds[type]).getPixel(3, 3);
		assertEquals(art, BitmapLoader.buffer.getPixel(284 - 30 + 3, 114 - 15 + 3));
	}

	@Test
	public void theRowSweepClearsTheTappedRow() {
		armed(0, false);
		assertArrayEquals(new int[] { 1, 0 }, GameScreen.pendingAction);
		board.tapCell(2, 5);
		boolean[][] marked = marksUntilDone();
		for (int j = 0; j < 8; j++) {
			// Row 2 has no blocked cell, so all 8 of its cells are marked.
			assertTrue(marked[2][j]);
		}
		// The sweep uses the tool up and empties its slot.
		assertNull(GameScreen.helpers[0]);
	}

	@Test
	public void theColumnSweepClearsTheTappedColumn() {
		armed(1, false);
		board.tapCell(2, 5);
		boolean[][] marked = marksUntilDone();
		for (int i = 0; i < 7; i++) {
			// Column 5 is open in all 7 rows, the bottom one included.
			assertTrue(marked[i][5]);
		}
	}

	@Test
	public void theBombClearsTheNineAroundTheTappedTile() {
		armed(2, false);
		board.tapCell(3, 3);
		boolean[][] marked = marksUntilDone();
		for (int i = 2; i <= 4; i++) {
			for (int j = 2; j <= 4; j++) {
				// These are rows 2 to 4 by columns 2 to 4, around (3, 3).
				assertTrue(marked[i][j]);
			}
		}
		// Nine tiles in one pass: 5·(9−3)+10.
		assertEquals(40, GameScreen.score);
	}

	@Test
	public void theRefillDropsANewBoardAtOnce() {
		armed(3, true);
		// The refill acts on the arming tap alone: the drop starts, its sound plays and the slot
		// empties without any cell tap.
		assertTrue((Boolean) board.get("dropAnimating"));
		assertNull(GameScreen.helpers[0]);
		assertTrue(Board.played(R.raw.au15));
		// Used here only to wait until the tool's action has ended.
		marksUntilDone();
		int same = 0;
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 8; j++) {
				same += board.kind(i, j) == Board.CASCADE[i].charAt(j) - '0' ? 1 : 0;
			}
		}
		assertTrue(same < 40);
	}

	@Test
	public void aToolReplacedByTheNoMoveRefillLeavesTheNextToolItsOwnUse() {
		armed(0, false);
		GameScreen.helpers[1] = new ToolButton(1, 1);
		board.arrange(Board.QUIET);
		// The no-move drop ends the armed row sweep's action; the test waits it out and lets the
		// board settle.
		board.until(() -> GameScreen.pendingAction[0] != 1, 60);
		board.until(() -> (Boolean) board.get("boardStable") && board.count(-1) == 0, 100);
		board.arrange(Board.CASCADE);
		board.play.tap(284, 146);
		board.tapCell(2, 5);
		marksUntilDone();
		assertNull(GameScreen.helpers[1]);
		// The column sweep in slot 1 is the tool used here, and the row sweep stays in slot 0
		// because the drop did not consume it.
		assertNotNull(GameScreen.helpers[0]);
	}

	@Test
	public void theTimeBonusAddsTwentySecondsUpToTheFullTime() {
		board = new Board(1, 1, true);
		board.arrange(Board.CASCADE);
		board.set("timeLeft", 50);
		// Resetting lastTickTime to now keeps a clock tick from changing timeLeft between the set
		// and the tap.
		board.set("lastTickTime", GameUtil.currentTime());
		GameScreen.helpers[0] = new ToolButton(6, 0);
		GameScreen.helpers[1] = new ToolButton(6, 1);
		board.play.tap(284, 114);
		// 50 + 20 gives 70; from 110, adding 20 would give 130, so the time is capped at the full
		// 120.
		assertEquals(70, board.get("timeLeft"));
		assertTrue(Board.played(R.raw.au16));
		board.set("timeLeft", 110);
		board.play.tap(284, 146);
		assertEquals(120, board.get("timeLeft"));
	}

	@Test
	public void theKindSwapTurnsEveryTileOfTheFirstKindIntoTheSecond() {
		armed(4, false);
		board.tapCell(0, 0);
		// CASCADE holds 10 tiles of kind 0 and 10 of kind 1, and the first tap only picks kind 0.
		assertEquals(10, board.count(0));
		board.tapCell(0, 1);
		assertEquals(0, board.count(0));
		// The second tap picks kind 1, and all 10 zeros turn into ones, making 20.
		assertEquals(20, board.count(1));
	}

	@Test
	public void theChainClearsTheTappedTileAndFourOthers() {
		armed(5, false);
		board.tapCell(3, 3);
		marksUntilDone();
		int[] rows = (int[]) board.get("matchRowsSaved");
		int[] cols = (int[]) board.get("matchColsSaved");
		assertEquals(3, rows[0]);
		// The tapped tile is the first saved match cell.
		assertEquals(3, cols[0]);
		// Five tiles in one pass: 5·(5−3)+10.
		assertEquals(20, GameScreen.score);
	}
}

/*
 * Checks the wide board's power buttons: that a cascade can bring one into a slot, and that each
 * power type from 0 to 6 does what its step asserts. For most powers the test lays a known
 * playable board, puts a ButtonSpawner straight into slot 0, taps it at (708, 206), taps target
 * cells, and gathers the cells whose tiles vanish until the board settles. Static GameBoardScreen
 * fields (powerUps, moveCommand, score) are written and read directly, so each step waits for a
 * settled board before it changes them.
 */
package com.bf.game2;

import static com.bf.game2.WideGame.cells;
import static com.bf.game2.WideGame.drawn;
import static com.bf.game2.WideGame.field;
import static com.bf.game2.WideGame.forgetSounds;
import static com.bf.game2.WideGame.frames;
import static com.bf.game2.WideGame.kinds;
import static com.bf.game2.WideGame.lay;
import static com.bf.game2.WideGame.playable;
import static com.bf.game2.WideGame.played;
import static com.bf.game2.WideGame.setField;
import static com.bf.game2.WideGame.settled;
import static com.bf.game2.WideGame.shot;
import static com.bf.game2.WideGame.tap;
import static com.bf.game2.WideGame.tile;
import static com.bf.game2.WideGame.toBoard;
import static com.bf.game2.WideGame.toMenu;
import static com.bf.game2.WideGame.until;
import static com.bf.game2.WideGame.x;
import static com.bf.game2.WideGame.y;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bf.audio.SoundIds;
import com.bf.b.route.ButtonSpawner;
import com.bf.config.GameConfig;
import com.bf.game.BFFAActivity;
import com.bf.storage.prefs.GameSettings;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Issue 7, job 3: the wide board's power buttons (ButtonSpawner, RouteSprite) and what each power does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land", instrumentedPackages = "com.allinone.bftool")
public class GameBoardPowersTest {

	/** The cells (row * 8 + col) whose tiles play their vanish animation until the board settles again. */
	private static Set<Integer> vanishUntilSettled() {
		// The set gathers cells over every polled frame, since a vanish lasts several frames.
		// Index i stands for row i / 8, column i % 8 across 7 × 8 = 56 cells: 19, for example, is
		// row 2, column 3.
		Set<Integer> vanished = new HashSet<>();
		until("the power's end", () -> {
			for (int i = 0; i < 56; i++) {
				if (tile(i / 8, i % 8).getState() == 5) {
					vanished.add(i);
				}
			}
			// The power is over once moveCommand[0] has left 1, the armed value arm() checks, and
			// the board has settled.
			return GameBoardScreen.moveCommand[0] != 1 && settled();
		});
		return vanished;
	}

	/**
	 * Puts power type in the first slot of a freshly laid board and taps it: it is armed and blinks.
	 * The score starts again from 0, so the level's goal is not reached.
	 */
	private static void arm(int type) {
		until("a settled board", () -> settled());
		lay(playable());
		GameBoardScreen.score = GameBoardScreen.shownScore = 0;
		forgetSounds();
		// Putting the spawner into the slot directly skips waiting for a cascade to earn one; the
		// button then appears at the first slot's spot.
		GameBoardScreen.powerUps[0] = new ButtonSpawner(type, 0);
		until("the button", () -> drawn(GameConfig.powerButtonIds[type], 708, 206));
		tap(708, 206);
		// Types 3 and 6 take effect on the tap itself, so no armed state is checked for them.
		if (type != 3 && type != 6) {
			assertEquals(type, GameBoardScreen.moveCommand[1]);
			assertEquals(1, GameBoardScreen.moveCommand[0]);
			// The armed effect replaces the button's usual picture, so the wait ends once that
			// picture is no longer drawn at the slot.
			until("the armed effect", () -> !drawn(GameConfig.powerButtonIds[type], 708, 206));
		}
	}

	private static Set<Integer> cellsOf(int... rowCol) {
		Set<Integer> set = new HashSet<>();
		// Values are read in row/column pairs: cellsOf(2, 0, 2, 1) gives {16, 17}. An odd count
		// leaves a lone last value, which fails with an index error.
		for (int i = 0; i < rowCol.length; i += 2) {
			set.add(rowCol[i] * 8 + rowCol[i + 1]);
		}
		return set;
	}

	@Test
	public void aPowerButtonAppearsAfterCascadesAndEachPowerDoesItsJob() {
		BFFAActivity a = WideGame.start();
		GameSettings.setOption(1);
		GameSettings.save();
		toMenu(a, true);
		GameBoardScreen b = toBoard(a, 1, 0);

		// From the third pass of a move on, a pass may bring a power button.
		for (int tries = 0; GameBoardScreen.powerUps[0] == null; tries++) {
			assertTrue(tries < 40);
			until("a settled board", () -> settled());
			int[][] kinds = playable();
			kinds[0][0] = kinds[0][1] = kinds[0][2] = 3;
			lay(kinds);
			GameBoardScreen.score = GameBoardScreen.shownScore = 0;
			forgetSounds();
			setField(b, "comboCount", 1);
			until("the run's clearing", () -> (Integer) field(b, "comboCount") == 2 && settled());
		}
		assertTrue(played(SoundIds.helperAppear));

		// Row: the sweep clears the tapped row.
		arm(0);
		tap(x(2), y(2));
		assertTrue(played(SoundIds.rowTool));
		// Four frames (160 ms) into the sweep, so the shot catches it under way.
		frames(4);
		shot("wide_row_power");
		// containsAll rather than equals: cascades after the sweep can vanish further tiles.
		assertTrue(vanishUntilSettled().containsAll(cellsOf(2, 0, 2, 1, 2, 2, 2, 3, 2, 4, 2, 5, 2, 6, 2, 7)));
		// The used power leaves its slot empty.
		assertNull(GameBoardScreen.powerUps[0]);

		// Column.
		arm(1);
		tap(x(3), y(1));
		assertTrue(played(SoundIds.columnTool));
		assertTrue(vanishUntilSettled().containsAll(cellsOf(0, 3, 1, 3, 2, 3, 3, 3, 4, 3, 5, 3, 6, 3)));

		// Bomb: the tapped tile and its eight neighbours.
		arm(2);
		tap(x(4), y(3));
		assertTrue(played(SoundIds.bomb));
		// The cells around the tapped cell (3, 4) span rows 2 to 4 and columns 3 to 5.
		assertTrue(vanishUntilSettled().containsAll(cellsOf(2, 3, 2, 4, 2, 5, 3, 3, 3, 4, 3, 5, 4, 3, 4, 4, 4, 5)));

		// Refill starts at once and gives the board new kinds.
		arm(3);
		assertNull(GameBoardScreen.powerUps[0]);
		assertTrue(played(SoundIds.refreshTool));
		vanishUntilSettled();
		int changed = 0;
		// playable() is read again to get the layout arm(3) laid. More than 20 of the 56 cells
		// must differ from it after the refill.
		int[][] laid = playable();
		for (int row = 0; row < 7; row++) {
			for (int col = 0; col < 8; col++) {
				changed += kinds()[row][col] != laid[row][col] ? 1 : 0;
			}
		}
		assertTrue(changed > 20);

		// Kind swap: every tile of the first tapped kind (0) takes the second tapped kind (2).
		arm(4);
		tap(x(0), y(0));
		tap(x(1), y(0));
		// Index 2 of a cell holds its kind. Right after the second tap no cell still holds kind 0,
		// so the swap applies at once, before any tile vanishes.
		for (int[][] row : cells()) {
			for (int[] cell : row) {
				assertTrue(cell[2] != 0);
			}
		}
		vanishUntilSettled();
		assertNull(GameBoardScreen.powerUps[0]);

		// Chain: the tapped tile and four more.
		arm(5);
		tap(x(1), y(1));
		assertTrue(played(SoundIds.chainTool));
		Set<Integer> chained = vanishUntilSettled();
		// Cell 9 is row 1, column 1, the tapped tile.
		assertTrue(chained.contains(9));
		assertTrue(chained.size() >= 5);

		// Time bonus: 20 seconds more at once.
		setField(b, "timeLeft", 50);
		arm(6);
		assertTrue(played(SoundIds.timeBonus));
		until("the bonus", () -> (Integer) field(b, "timeLeft") >= 69);
		assertNull(GameBoardScreen.powerUps[0]);

		// A row power armed when no move is left gives way to the refill and stays in its slot;
		// the column power tapped next is the one used up.
		arm(0);
		// Slot 1 gets a column power (type 1) beside the armed row power.
		GameBoardScreen.powerUps[1] = new ButtonSpawner(1, 1);
		// A board with no moves makes the game refill, and the armed row power is not used up by
		// it.
		lay(WideGame.pattern());
		until("the refill", () -> GameBoardScreen.moveCommand[0] != 1 && settled());
		lay(playable());
		// (708, 278) is the second slot; tapping it switches the armed power to type 1.
		tap(708, 278);
		assertEquals(1, GameBoardScreen.moveCommand[1]);
		tap(x(3), y(1));
		vanishUntilSettled();
		assertNull(GameBoardScreen.powerUps[1]);
		// The row power still sits in slot 0 and was never spent.
		assertNotNull(GameBoardScreen.powerUps[0]);
	}
}

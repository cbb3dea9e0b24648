/*
 * Checks the wide board on an 800×480 dp display: the reveal of tiles onto their cells, swaps and
 * runs that clear, score and cascade with sounds, flying points and a combo banner, the help popup
 * that holds the timer, a swap that makes no run and goes back, the refill when no move is left,
 * and the timer's warning in its last ten seconds. Each test enters the board through WideGame,
 * lays a known layout of kinds with lay() once the board has settled, and then taps cells by their
 * design centres x(col), y(row). Scores and pass counts are static fields on GameBoardScreen or
 * private ones read by reflection.
 */
package com.bf.game2;

import static com.bf.game2.WideGame.adsShown;
import static com.bf.game2.WideGame.cells;
import static com.bf.game2.WideGame.drawn;
import static com.bf.game2.WideGame.field;
import static com.bf.game2.WideGame.forgetSounds;
import static com.bf.game2.WideGame.frames;
import static com.bf.game2.WideGame.lay;
import static com.bf.game2.WideGame.page;
import static com.bf.game2.WideGame.pattern;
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
import static com.bf.game2.WideGame.waitAds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bf.audio.SoundIds;
import com.bf.game.BFFAActivity;
import com.bf.storage.prefs.GameSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Issue 7, job 2: the wide board (GameBoardScreen with its PageFlipSprite tiles). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land", instrumentedPackages = "com.allinone.bftool")
public class GameBoardScreenTest {

	/** A board (type B, easy) with sound on and the help popup switched off. */
	private static GameBoardScreen board() {
		BFFAActivity a = WideGame.start();
		GameSettings.setOption(1);
		GameSettings.save();
		toMenu(a, true);
		return toBoard(a, 1, 0);
	}

	@Test
	public void revealedTilesSwapIntoARunThatClearsScoresAndCascadesWithSoundsAndABanner() {
		GameBoardScreen b = board();
		shot("wide_board");
		// The reveal has put every tile on its cell.
		for (int row = 0; row < 7; row++) {
			for (int col = 0; col < 8; col++) {
				// Index 2 of a cell holds its kind; a negative kind is not checked. A tile of kind
				// k must show image 63 + k at its cell's centre.
				if (cells()[row][col][2] >= 0) {
					assertTrue(drawn(63 + cells()[row][col][2], x(col), y(row)));
				}
			}
		}
		// Swapping (2,4) down makes a row of 2s at (3,2..4); its clearing lets 1s fall into a column
		// at (3..5,2), and that clearing lets a 3 fall into a row of 3s at (5,2..4).
		int[][] kinds = pattern();
		kinds[3][2] = kinds[3][3] = kinds[2][4] = 2;
		kinds[2][2] = kinds[4][2] = kinds[5][2] = 1;
		kinds[1][2] = kinds[5][3] = kinds[5][4] = 3;
		until("a settled board", () -> settled());
		// The layout is laid only once the board has settled, so no tile still falling replaces
		// it.
		lay(kinds);
		forgetSounds();
		// The first tap selects (2, 4) with its sound; the second, on the cell below, swaps the
		// two.
		tap(x(4), y(2));
		assertTrue(played(SoundIds.select));
		tap(x(4), y(3));
		// The swap is already in the cell data right after the tap, before its animation ends.
		assertEquals(2, cells()[3][4][2]);
		int[] firstScore = { 0 };
		boolean[] seen = { false, false };
		until("the cascades", () -> {
			// The first polled score is taken as the first pass's score; later polls leave it as
			// it is.
			if (firstScore[0] == 0) {
				firstScore[0] = GameBoardScreen.score;
			}
			// (3, 2) is the cell shared by the first row and the column of 1s, so it vanishes in
			// two passes; state 5 with animType 3 is what is looked for.
			seen[0] |= tile(3, 2).getState() == 5 && tile(3, 2).animType == 3;
			seen[1] |= GameBoardScreen.pulseActive;
			return (Integer) field(b, "comboCount") >= 2 && settled();
		});
		// Three tiles on the first pass score 10; the cascade scores as the move's second pass.
		assertEquals(10, firstScore[0]);
		// At least 20 more points come from the later passes on top of the first pass's 10.
		assertTrue(GameBoardScreen.score >= 30);
		assertTrue(played(SoundIds.combo1) && played(SoundIds.combo2));
		assertTrue("vanish", seen[0]);
		// Each cleared tile's point flies to the goal bar, which pulses, and raises its score.
		assertTrue("pulse", seen[1]);
		until("the flying points", () -> GameBoardScreen.effectList.isEmpty());
		assertEquals(GameBoardScreen.score, GameBoardScreen.shownScore);
		// Fallen and refilled: every cell holds a tile, and the shown score counts up to the score.
		for (int[][] row : cells()) {
			for (int[] cell : row) {
				// A cell may also hold -2; any other negative value would mean a hole left after
				// the fall.
				assertTrue(cell[2] >= 0 || cell[2] == -2);
			}
		}
		until("the shown score", () -> b.animatedScore == GameBoardScreen.score);

		// The third pass of a move shows the combo banner. (Refills are random, so the third pass
		// is laid here: a row of 3s that clears as the move's third.)
		until("no banner", () -> !(Boolean) field(b, "giftActive"));
		kinds = playable();
		kinds[0][0] = kinds[0][1] = kinds[0][2] = 3;
		lay(kinds);
		// With comboCount at 2, the laid row's clearing counts as the move's third pass.
		setField(b, "comboCount", 2);
		forgetSounds();
		until("the banner", () -> (Boolean) field(b, "giftActive"));
		// Eight frames (320 ms) into the banner before the shot.
		frames(8);
		shot("wide_combo_banner");
		assertTrue(played(SoundIds.combo3));

		// Every 20 s a shimmer runs down the diagonal.
		until("the shimmer", () -> tile(1, 1).animType == 1 || tile(1, 1).animType == 2);
	}

	@Test
	public void helpPopupOnTheFirstBoardWithTheGiftAdHoldsTheTimerAndASwapWithoutARunGoesBack() {
		BFFAActivity a = WideGame.start();
		// No option is saved here, so the first board opens its help popup.
		toMenu(a, true);
		waitAds(1);
		long ads = adsShown();
		GameBoardScreen b = toBoard(a, 0, 0);
		// isFinished() reads true while the help popup is up.
		assertTrue(b.isFinished());
		shot("wide_board_help");
		waitAds(ads + 1);
		assertTrue(drawn(page(14), 545, 370));
		int time = (Integer) field(b, "timeLeft");
		// 28 frames are 1.12 s of game time, more than one tick, yet timeLeft must not change.
		frames(28);
		assertEquals(time, field(b, "timeLeft"));
		// Game type A has a second page.
		tap(620, 240);
		frames(1);
		assertTrue(drawn(page(13), 400, 220));
		tap(180, 240);
		tap(200, 370);
		tap(545, 370);
		// After the popup closes, the saved option reads 1.
		assertFalse(b.isFinished());
		assertEquals(1, GameSettings.getOption());

		until("a settled board", () -> settled());
		lay(playable());
		// Swapping kind 0 at (0, 0) with kind 2 at (0, 1) on this layout makes no run, so both
		// tiles return to their cells and the score stays 0.
		tap(x(0), y(0));
		tap(x(1), y(0));
		assertEquals(2, cells()[0][0][2]);
		assertEquals(0, cells()[0][1][2]);
		until("the swap back", () -> settled());
		assertEquals(0, cells()[0][0][2]);
		assertEquals(2, cells()[0][1][2]);
		assertEquals(0, GameBoardScreen.score);
	}

	@Test
	public void aBoardWithoutMovesIsRefilledAndTheTimerWarnsInItsLastTenSeconds() {
		GameBoardScreen b = board();
		until("a settled board", () -> settled());
		forgetSounds();
		// This layout leaves no move, so the game refills it with the refresh sound.
		lay(pattern());
		until("the refill", () -> played(SoundIds.refreshTool) && settled());
		int changed = 0;
		for (int row = 0; row < 7; row++) {
			for (int col = 0; col < 8; col++) {
				changed += cells()[row][col][2] != pattern()[row][col] ? 1 : 0;
			}
		}
		// More than 20 of the 56 cells must differ from the laid layout after the refill.
		assertTrue(changed > 20);

		// With 11 s left, the next tick enters the last ten seconds.
		setField(b, "timeLeft", 11);
		boolean[] blinked = { false };
		until("the warning", () -> {
			// The warning blinks, so it may be hidden in any one frame; seeing it once is kept for
			// the rest of the wait.
			blinked[0] |= drawn(29, 649, 445);
			return blinked[0] && played(SoundIds.timeWarning);
		});
		shot("wide_time_warning");
		assertTrue((Integer) field(b, "timeLeft") <= 10);
	}
}

/*
 * Checks the result pages of the wide board: level clear, time up and all clear, where their
 * buttons lead, what they save, and that each page brings one more ad. Each test starts at the
 * menu after its first ad has shown, sets the saved level, enters a board and forces an ending by
 * writing score or timeLeft directly. playing() reads MusicPlayer's private players to check which
 * track runs.
 */
package com.bf.game2;

import static com.bf.game2.WideGame.adsShown;
import static com.bf.game2.WideGame.cells;
import static com.bf.game2.WideGame.drawn;
import static com.bf.game2.WideGame.field;
import static com.bf.game2.WideGame.forgetSounds;
import static com.bf.game2.WideGame.frames;
import static com.bf.game2.WideGame.page;
import static com.bf.game2.WideGame.played;
import static com.bf.game2.WideGame.setField;
import static com.bf.game2.WideGame.settled;
import static com.bf.game2.WideGame.shot;
import static com.bf.game2.WideGame.tap;
import static com.bf.game2.WideGame.toBoard;
import static com.bf.game2.WideGame.toMenu;
import static com.bf.game2.WideGame.until;
import static com.bf.game2.WideGame.untilScene;
import static com.bf.game2.WideGame.waitAds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.bf.audio.MusicPlayer;
import com.bf.audio.SoundIds;
import com.bf.game.BFFAActivity;
import com.bf.storage.prefs.GameSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Issue 7, job 4: level clear, time up and all clear on the wide board, their buttons, saves and ad. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land", instrumentedPackages = "com.allinone.bftool")
public class GameBoardResultsTest {

	private static BFFAActivity start() {
		BFFAActivity a = WideGame.start();
		GameSettings.setOption(1);
		GameSettings.save();
		toMenu(a, true);
		// Waiting for the menu's ad first means any later count of ads shown includes it, so a
		// result page must add one more.
		waitAds(1);
		return a;
	}

	/** Whether the music track (mu0 for the menus, mu1 for the board) plays. */
	private static boolean playing(String track) {
		MediaPlayer player = (MediaPlayer) field(MusicPlayer.instance, track);
		// A player that was never created counts as not playing.
		return player != null && player.isPlaying();
	}

	@Test
	public void levelClearSavesAndGoesOnThenTimeUpOffersRetryAndTheMenu() {
		BFFAActivity a = start();
		GameSettings.setLevel(3);
		GameSettings.save();
		GameBoardScreen b = toBoard(a, 1, 0);
		// On the board the alternate player runs and the main one is silent.
		assertTrue(playing("playerAlt") && !playing("playerMain"));
		until("a settled board", () -> settled());
		forgetSounds();
		// The baseline is taken here; the level clear page must raise it by one and the time up
		// page by one more.
		long ads = adsShown();
		// Type B is won when the shown score reaches the goal: 500 on the fourth level.
		GameBoardScreen.score = GameBoardScreen.shownScore = 600;
		until("the level clear page", () -> b.getScore() == 1);
		// 25 frames make one second of game time for the page to arrive before the shot.
		frames(25);
		shot("wide_level_clear");
		assertTrue(played(SoundIds.panelArrive) && played(SoundIds.levelClear));
		// Set to 3 before this board, the saved level is now 4, and the score of 600 is saved with
		// it.
		assertEquals(4, GameSettings.getLevel());
		assertEquals(600, GameSettings.getScore());
		waitAds(ads + 1);
		// From the fourth level on its badge asks, then opens the game's page and is done.
		tap(495, 155);
		until("the dialog's buttons", () -> drawn(page(1), 142, 415) && drawn(page(2), 653, 415));
		tap(142, 415);
		assertEquals("market://details?id=com.bf.game", shadowOf(a).getNextStartedActivity().getDataString());
		// This badge records the second prompt, not the first, unlike the pause panel's shop
		// badge.
		assertEquals(1, GameSettings.getSecondPromptDone());
		tap(300, 230);
		// The next-level button sets getScore() to 6 at once; it becomes -1 once the next board is
		// live.
		assertEquals(6, b.getScore());
		until("the next board", () -> b.getScore() == -1);
		assertEquals(4, field(b, "level"));

		// A timeLeft of 0 forces the time up page without waiting for the clock.
		setField(b, "timeLeft", 0);
		until("the time up page", () -> b.getScore() == 2 && drawn(page(10), 300, 230) && drawn(page(8), 300, 330));
		shot("wide_time_up");
		assertTrue(played(SoundIds.gameOver));
		waitAds(ads + 2);
		tap(300, 230);
		until("the retried board", () -> b.getScore() == -1);
		assertEquals(4, field(b, "level"));
		// Retry restarts the same level with a full 120 s.
		assertEquals(120, field(b, "timeLeft"));

		setField(b, "timeLeft", 0);
		until("the time up page", () -> b.getScore() == 2);
		tap(300, 330);
		// The menu button sets state 2 straight away; the menu scene follows over later frames.
		assertEquals(2, LargeMainGameScene.state);
		untilScene(a.gameMenuScene);
		// Back in the menu the menus' track plays again.
		assertTrue(playing("playerMain") && !playing("playerAlt"));
	}

	@Test
	public void theLastLevelEndsInTheAllClearPageAndTypeAIsWonWhenNoSpecialTileIsLeft() {
		BFFAActivity a = start();
		// With the saved level at 23, clearing it leads to the all clear page instead of a next
		// level.
		GameSettings.setLevel(23);
		GameSettings.save();
		GameBoardScreen b = toBoard(a, 1, 0);
		assertEquals(23, field(b, "level"));
		GameBoardScreen.score = GameBoardScreen.shownScore = 5000;
		until("the all clear page", () -> b.getScore() == 3);
		frames(40);
		shot("wide_all_clear");
		// The saved level stays at 23 and does not move past it.
		assertEquals(23, GameSettings.getLevel());
		tap(673, 443);
		untilScene(a.gameMenuScene);

		GameSettings.setLevel(0);
		GameSettings.save();
		// The second argument 0 selects type A. The result is not kept: b is read again below.
		toBoard(a, 0, 0);
		until("a settled board", () -> settled());
		assertEquals(0, field(b, "bonusTiles"));
		for (int[][] row : cells()) {
			for (int[] cell : row) {
				// Clearing index 8 of every cell is what lets this type A board count as won.
				cell[8] = 0;
			}
		}
		until("the level clear page", () -> b.getScore() == 1);
		// Winning level 0 saves level 1.
		assertEquals(1, GameSettings.getLevel());
		tap(300, 330);
		untilScene(a.gameMenuScene);
	}
}

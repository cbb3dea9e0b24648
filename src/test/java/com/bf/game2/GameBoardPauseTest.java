/*
 * Checks the wide board's pause panel on an 800×480 dp landscape display. Both the on-screen pause
 * button and the back key bring the panel in, and its audio, help, shop, restart and quit items
 * each act as asserted. A second test pauses the activity during play. Each test starts the game
 * through WideGame, saves option 1, goes to the menu and enters a board. It then drives the board
 * with taps in design pixels and waits on conditions through WideGame.until.
 */
package com.bf.game2;

import static com.bf.game2.WideGame.drawn;
import static com.bf.game2.WideGame.musicPlaying;
import static com.bf.game2.WideGame.page;
import static com.bf.game2.WideGame.shot;
import static com.bf.game2.WideGame.tap;
import static com.bf.game2.WideGame.toBoard;
import static com.bf.game2.WideGame.toMenu;
import static com.bf.game2.WideGame.until;
import static com.bf.game2.WideGame.untilScene;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.bf.config.GameConfig;
import com.bf.data.ImageTable;
import com.bf.game.BFFAActivity;
import com.bf.storage.prefs.GameSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Issue 7, job 5: the wide board's pause panel and what leads to it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land", instrumentedPackages = "com.allinone.bftool")
public class GameBoardPauseTest {

	private static void untilPausePanel(GameBoardScreen b) {
		// The panel counts as shown when getScore() is 0 and the first page layout for the current
		// language is drawn at (300, 175), the spot later tapped to resume.
		until("the pause panel", () -> b.getScore() == 0 && drawn(GameConfig.pageLayouts[BFFAActivity.instance.languageCode][0], 300, 175));
	}

	private static void untilDialog() {
		// Both buttons must be drawn, at the same points the tests tap later: (142, 415) for the
		// left button and (653, 415) for the right.
		until("the dialog's buttons", () -> drawn(page(1), 142, 415) && drawn(page(2), 653, 415));
	}

	@Test
	public void pauseButtonAndBackKeySlideInThePanelWhoseItemsWork() {
		BFFAActivity a = WideGame.start();
		// Option 1 is saved before the board is entered; the help test reaches the same value
		// after closing its popup, so this board opens without the popup.
		GameSettings.setOption(1);
		GameSettings.save();
		toMenu(a, true);
		GameBoardScreen b = toBoard(a, 1, 0);
		// (82, 360) is the on-screen pause button; the restart step later taps it again for the
		// same panel.
		tap(82, 360);
		untilPausePanel(b);
		shot("wide_pause_panel");

		// Audio off (the off mark shows) and on again.
		tap(93, 280);
		// Audio off is seen in three places at once: both ImageTable flags are cleared and no
		// music plays. The second tap restores all three.
		assertFalse(ImageTable.loaded || ImageTable.ready || musicPlaying());
		assertTrue(drawn(80, 93, 280));
		tap(93, 280);
		assertTrue(ImageTable.loaded && ImageTable.ready && musicPlaying());
		// Help opens the popup over the panel; close shuts it.
		tap(93, 360);
		// isFinished() reads true while the help popup covers the panel and false again once it is
		// closed.
		assertTrue(b.isFinished());
		assertTrue(drawn(page(14), 545, 370));
		tap(545, 370);
		assertFalse(b.isFinished());
		// Resume slides the panel out to the live board.
		tap(300, 175);
		// The board is live again when getScore() is -1 and getCount() is 0.
		until("the board", () -> b.getScore() == -1 && b.getCount() == 0);

		// The back key slides it in too. The shop badge asks, then opens the game's page and is done.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		untilPausePanel(b);
		tap(510, 80);
		untilDialog();
		shot("wide_shop_dialog");
		tap(142, 415);
		Intent page = shadowOf(a).getNextStartedActivity();
		// The badge starts an activity for the game's own store page, and the test reads that
		// intent back from the shadow.
		assertEquals("market://details?id=com.bf.game", page.getDataString());
		// With the first prompt recorded as done, a second tap on the badge opens no dialog, so
		// gameMode stays -1.
		assertEquals(1, GameSettings.getFirstPromptDone());
		untilPausePanel(b);
		tap(510, 80);
		assertEquals(-1, gameMode(b));

		// The second item starts the board again.
		tap(300, 265);
		// The restart item sets LargeMainGameScene.state to 3 at once, before the new board is
		// dealt.
		assertEquals(3, LargeMainGameScene.state);
		until("a new board", () -> b.getScore() == -1);

		// Quit asks first: its right button returns to the panel, its left one to the menu.
		tap(82, 360);
		untilPausePanel(b);
		tap(300, 355);
		untilDialog();
		shot("wide_quit_to_menu");
		tap(653, 415);
		untilPausePanel(b);
		tap(300, 355);
		untilDialog();
		tap(142, 415);
		// The dialog's left button sets state 2 straight away; the menu scene follows over later
		// frames.
		assertEquals(2, LargeMainGameScene.state);
		untilScene(a.gameMenuScene);
	}

	/** The shop or bonus dialog open on the board (0 or 1), or -1. */
	private static int gameMode(GameBoardScreen b) {
		// The private field holds an Integer, which is unboxed for the comparison.
		return (Integer) WideGame.field(b, "gameMode");
	}

	@Test
	public void anActivityPauseDuringPlayStopsTheMusicAndAsksForThePausePanel() {
		BFFAActivity a = WideGame.start();
		GameSettings.setOption(1);
		GameSettings.save();
		toMenu(a, true);
		GameBoardScreen b = toBoard(a, 1, 0);
		assertTrue(musicPlaying());
		// Pausing the activity stops the music and resuming starts it again. Even so, the board
		// does not carry on after the resume: it waits with the pause panel up.
		WideGame.play.controller.pause();
		assertFalse(musicPlaying());
		WideGame.play.controller.resume();
		assertTrue(musicPlaying());
		untilPausePanel(b);
	}
}

/*
 * Checks, on an 800 by 480 landscape display, the path from loading through the sound prompt to
 * the main menu, plus the back key at the prompt and at the menu. Each test starts a new game
 * through WideGame. LargeMainGameScene.state shows which stage the start scene has reached: 1 once
 * loading ends, 2 once a prompt button is tapped. Scene changes are waited for with untilScene.
 */
package com.bf.game2;

import static com.bf.game2.WideGame.adsShown;
import static com.bf.game2.WideGame.colourOf;
import static com.bf.game2.WideGame.drawn;
import static com.bf.game2.WideGame.frames;
import static com.bf.game2.WideGame.musicPlaying;
import static com.bf.game2.WideGame.page;
import static com.bf.game2.WideGame.pixel;
import static com.bf.game2.WideGame.shot;
import static com.bf.game2.WideGame.tap;
import static com.bf.game2.WideGame.toMenu;
import static com.bf.game2.WideGame.toPrompt;
import static com.bf.game2.WideGame.until;
import static com.bf.game2.WideGame.untilScene;
import static com.bf.game2.WideGame.waitAds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.allinone.bftool.engine.GameCore;
import com.allinone.bftool.image.BitmapLoader;
import com.bf.data.ImageTable;
import com.bf.game.BFFAActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Issue 5 on the 800-wide display: loading, the sound prompt, the main menu's start and the back key. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land", instrumentedPackages = "com.allinone.bftool")
public class LargeScenesTest {

	/**
	 * Sends a full back press, key down then key up, through dispatchKeyEvent.
	 */
	private static void back(BFFAActivity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void loadingThenPromptWhoseLeftButtonTurnsSoundOnThenTheMenu() {
		BFFAActivity a = WideGame.start();
		assertTrue(a.mainGameScene instanceof LargeMainGameScene);
		assertTrue(a.menuScene instanceof LargeMenuScene);
		assertTrue(a.gameMenuScene instanceof GameMenuCanvas);
		assertTrue(a.boardScene instanceof GameBoardScreen);
		// The probe sits three pixels inside the right end of a bar of image 4's width centred at
		// x 400. For example, a 300-wide bar is probed at x 547.
		int bar = BitmapLoader.getBitmap(4).getWidth();
		untilScene(a.menuScene);
		// The last loading frame shows the bar full: its right end is drawn.
		shot("wide_loading");
		assertEquals(colourOf(4), pixel(400 + bar / 2 - 3, 350));
		assertEquals(1, LargeMainGameScene.state);
		toPrompt(a);
		shot("wide_prompt");

		tap(142, 415);
		// Right after the tap the start scene is still GameCore.current, already in state 2. The
		// menu becomes current only after more frames.
		assertSame(a.mainGameScene, GameCore.current);
		assertEquals(2, LargeMainGameScene.state);
		assertTrue(ImageTable.loaded && ImageTable.ready);
		assertTrue(musicPlaying());

		untilScene(a.gameMenuScene);
		// The panel drops in and swings, then the buttons fall to their places (no save: two items).
		until("the menu's buttons", () -> drawn(page(4), 400, 155) && drawn(page(16), 400, 287));
		shot("wide_menu");
		assertEquals(colourOf(12), pixel(400, 60));

		// The "gamestart" ad is asked once, and not again when the menu comes back.
		waitAds(1);
		a.startMode2();
		untilScene(a.mainGameScene);
		untilScene(a.gameMenuScene);
		frames(20);
		assertEquals(1, adsShown());
	}

	@Test
	public void promptsRightButtonLeavesSoundOffAndGoesToTheMenu() {
		BFFAActivity a = WideGame.start();
		toPrompt(a);
		tap(653, 415);
		// The right button also moves to state 2 but leaves audio off: both ImageTable flags are
		// false and no music plays.
		assertEquals(2, LargeMainGameScene.state);
		assertFalse(ImageTable.loaded || ImageTable.ready);
		assertFalse(musicPlaying());
		untilScene(a.gameMenuScene);
	}

	@Test
	public void backKeyOnThePromptFinishes() {
		BFFAActivity a = WideGame.start();
		toPrompt(a);
		// At the prompt a back press finishes the activity at once, with no frame run.
		back(a);
		assertTrue(a.isFinishing());
	}

	@Test
	public void backKeyOnTheMenuOpensTheQuitPromptWhoseRightButtonReturnsAndLeftFinishes() {
		BFFAActivity a = WideGame.start();
		toMenu(a, false);
		back(a);
		until("the quit prompt", () -> drawn(page(1), 142, 415) && drawn(page(2), 653, 415));
		tap(653, 415);
		// Two frames let the prompt close, so the menu's New Game item at (400, 155) shows again.
		frames(2);
		assertTrue(drawn(page(4), 400, 155));
		assertFalse(a.isFinishing());

		back(a);
		until("the quit prompt", () -> drawn(page(1), 142, 415) && drawn(page(2), 653, 415));
		// The left button finishes the activity at once, checked without running a frame.
		tap(142, 415);
		assertTrue(a.isFinishing());
	}
}

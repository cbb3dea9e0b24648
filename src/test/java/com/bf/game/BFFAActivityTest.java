/*
 * Runs the whole activity through Play on Robolectric's 320 px display, from the logo scene and
 * its sound prompt, through loading, to the main menu. It checks images, music, ad requests, the
 * back key and pause against Robolectric's shadows and logs. logged counts log lines by tag and
 * text, and MusicPlayer's private players are read by reflection.
 */
package com.bf.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.allinone.bftool.image.BitmapLoader;
import com.bf.audio.MusicPlayer;
import com.bf.canvas.GameLogoCanvas;
import com.bf.canvas.GameMenuCanvas;
import com.bf.canvas.LoadingCanvas;
import com.bf.config2.ResourceTable;
import com.bf.data.ImageTable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Issue 5 on Robolectric's 320 px wide display: loading, the sound prompt, the main menu, back key, pause. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.allinone.bftool")
public class BFFAActivityTest {
	private Play play;

	@After
	public void close() {
		play.close();
	}

	private static long logged(String tag, String text) {
		// Counts every log line of the tag whose message contains the text, so a repeated message
		// counts more than once.
		return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
	}

	@Test
	public void soundOnGoesThroughLoadingToTheMenuWhosePanelShowsItsButtons() {
		play = new Play();
		// Before any input, the main game scene already reports progress 100 and the logo scene
		// with the prompt is showing.
		assertEquals(100, Play.field(play.activity.mainGameScene, "displayProgress"));
		assertTrue(play.scene() instanceof GameLogoCanvas);
		play.frames(40);

		play.tap(55, 205);
		// Yes loads ImageTable, starts the music, logs mu0 starting exactly once and leaves
		// LoadingCanvas in state 2.
		assertTrue(ImageTable.loaded && ImageTable.ready);
		assertTrue(Play.musicPlaying());
		assertEquals(1, logged("MuAuPlayer", "mu0 started"));
		assertEquals(2, LoadingCanvas.state);
		play.settle();
		assertTrue(play.scene() instanceof GameMenuCanvas);

		// The panel drops, swings, and its two buttons fall into place (no save: New Game at y 80).
		play.frames(40);
		int lang = play.activity.languageCode;
		int art = BitmapLoader.getBitmap(ResourceTable.tableIds[lang][4]).getPixel(2, 2);
		// After 40 frames the button has fallen into place: the buffer at (160, 80) matches pixel
		// (2, 2) of its art in the current language, and animState −1 shows the animation is over.
		assertEquals(art, BitmapLoader.buffer.getPixel(160, 80));
		assertEquals(-1, Play.field(play.activity.gameMenuScene, "animState"));
	}

	@Test
	public void soundOffGoesOnToTheMenuWithoutMusic() {
		play = new Play();
		play.frames(40);
		play.tap(262, 205);
		assertFalse(ImageTable.loaded || ImageTable.ready);
		play.settle();
		assertTrue(play.scene() instanceof GameMenuCanvas);
		assertFalse(Play.musicPlaying());
		play.controller.pause();
		play.controller.resume();
		// With sound off, resuming after a pause still does not start any music.
		assertFalse(Play.musicPlaying());
	}

	@Test
	public void theStartAdIsAskedOnce() throws InterruptedException {
		play = new Play();
		play.tap(262, 205);
		play.settle();
		// Waits for the start ad's shown line before leaving the menu.
		play.waitForLog("ChartBoost", "ad shown");
		// To a board and back: the menu does not ask again.
		play.activity.startMode3();
		play.settle();
		play.activity.startMode2();
		play.settle();
		// 300 ms gives any second ad request time to log before the count is checked.
		Thread.sleep(300);
		assertEquals(1, logged("ChartBoost", "ad shown"));
	}

	@Test
	public void backKeyOnThePromptFinishes() {
		play = new Play();
		play.back();
		assertTrue(play.activity.isFinishing());
	}

	@Test
	public void backKeyOnTheMenuOpensTheQuitPromptWhoseButtonsReturnOrFinish() {
		play = new Play();
		play.tap(262, 205);
		play.settle();
		play.frames(40);
		play.back();
		play.frame();
		// The quit prompt's mode is set one frame after the back key, and the activity keeps
		// running.
		assertEquals(0, Play.field(play.activity.gameMenuScene, "mode"));
		assertFalse(play.activity.isFinishing());

		play.tap(262, 205);
		// No closes the prompt; after back is pressed again, yes finishes the activity.
		assertEquals(-1, Play.field(play.activity.gameMenuScene, "mode"));
		play.back();
		play.frame();
		play.tap(55, 205);
		assertTrue(play.activity.isFinishing());
	}

	@Test
	public void pauseReleasesTheMusicAndResumeBringsItBack() {
		play = new Play();
		play.tap(55, 205);
		play.settle();
		MediaPlayer main = (MediaPlayer) Play.field(MusicPlayer.instance, "playerMain");
		play.controller.pause();
		// Pause releases the main player and clears the field, leaving the old player's shadow in
		// state END.
		assertNull(Play.field(MusicPlayer.instance, "playerMain"));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(main).getState());
		play.controller.resume();
		// After resume the music is playing again.
		assertTrue(Play.musicPlaying());
		// Stopped music starts again on the same players, whose states follow a device's.
		MediaPlayer resumed = (MediaPlayer) Play.field(MusicPlayer.instance, "playerMain");
		shadowOf(resumed).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		MusicPlayer.instance.stopMusic();
		assertFalse(Play.musicPlaying());
		MusicPlayer.instance.playMusic();
		assertTrue(Play.musicPlaying());
	}
}

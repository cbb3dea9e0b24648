/*
 * Opens the main menu through Play with a save written beforehand. It taps the menu's buttons at
 * fixed screen points, reads the menu scene's private state by reflection and checks what ends up
 * in GameSettings. Many taps only act once the menu has finished animating, which is why frames(n)
 * runs between them. The last test closes the activity and starts a new Play to show that saved
 * settings are read back.
 */
package com.bf.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.allinone.bftool.image.BitmapLoader;
import com.bf.data.ImageTable;
import com.bf.game.Play;
import com.bf.storage.prefs.GameSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Issue 6, jobs 1 and 6: the narrow main menu and what it keeps in GameSettings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.allinone.bftool")
public class GameMenuCanvasTest {
	private Play play;

	@After
	public void close() {
		play.close();
	}

	/** Starts the game with a save of (type, difficulty, level, score), or none for type -1, and opens the menu. */
	private void menu(boolean sound, int type, int difficulty, int level, int score) {
		play = new Play();
		GameSettings.setGameType(type);
		GameSettings.setDifficulty(difficulty);
		GameSettings.setLevel(level);
		GameSettings.setScore(score);
		// The save is written before the sound prompt is answered, so the menu already sees it
		// when it opens.
		GameSettings.save();
		play.tap(sound ? 55 : 262, 205);
		play.settle();
		// 40 frames let the menu's panel finish coming in before any button is tapped.
		play.frames(40);
	}

	private Object menu(String field) {
		return Play.field(play.activity.gameMenuScene, field);
	}

	@Test
	public void newGameGoesThroughTheTwoTypesAndThreeDifficultiesToTheBoard() {
		menu(false, -1, 0, 0, 0);
		play.tap(160, 80);
		// subMode goes to 8 and then 9 as the two choice pages open; the 60 and 20 frames let each
		// page settle before the next tap.
		assertEquals(8, menu("subMode"));
		play.frames(60);
		play.tap(160, 205);
		assertEquals(9, menu("subMode"));
		play.frames(20);
		play.tap(160, 170);
		play.settle();
		GameScreen board = (GameScreen) play.activity.boardScene;
		assertTrue(play.scene() == board);
		assertEquals(1, GameSettings.getGameType());
		assertEquals(2, GameSettings.getDifficulty());
		// For type 1, difficulty 2 gives 8 tile kinds; the continue test shows difficulty 1 giving
		// 6.
		assertEquals(8, Play.field(board, "tileKinds"));
	}

	@Test
	public void newGameOverASaveAsksFirstAndItsYesWipesTheSave() {
		menu(false, 0, 1, 5, 300);
		play.tap(160, 65);
		// With a save present, New Game sits at y 65 and opens a prompt (subMode 7) instead of the
		// choice page.
		assertEquals(7, menu("subMode"));
		play.tap(262, 205);
		// No leaves the save as it was.
		assertEquals(-1, menu("subMode"));
		assertTrue(GameSettings.hasSave());

		play.tap(160, 65);
		play.frames(30);
		play.tap(55, 205);
		assertEquals(8, menu("subMode"));
		// Yes wipes the save, resets level and score to 0 and goes on to the first choice page.
		assertFalse(GameSettings.hasSave());
		assertEquals(0, GameSettings.getLevel());
		assertEquals(0, GameSettings.getScore());
	}

	@Test
	public void theDifficultyPageHelpPopupPagesTicksAndStoresItsOption() {
		menu(false, -1, 0, 0, 0);
		play.tap(160, 80);
		play.frames(60);
		play.tap(160, 150);
		play.frames(20);
		play.tap(304, 22);
		// The tap at (304, 22) opens the help popup, and confirmPending stays true while the popup
		// is up.
		assertTrue((Boolean) menu("confirmPending"));
		play.tap(255, 120);
		assertEquals(1, menu("helpPage"));
		play.tap(65, 120);
		assertEquals(0, menu("helpPage"));
		play.tap(80, 180);
		assertEquals(1, menu("option"));
		// The tick changes only the menu's option field; GameSettings receives it only when the
		// popup closes.
		assertEquals(0, GameSettings.getOption());
		play.tap(230, 180);
		assertFalse((Boolean) menu("confirmPending"));
		assertEquals(1, GameSettings.getOption());
	}

	@Test
	public void continueResumesTheSavedTypeDifficultyAndLevel() {
		menu(false, 1, 1, 4, 300);
		play.tap(160, 110);
		play.settle();
		GameScreen board = (GameScreen) play.activity.boardScene;
		assertTrue(play.scene() == board);
		assertEquals(1, Play.field(board, "gameType"));
		assertEquals(6, Play.field(board, "tileKinds"));
		// The board opens at the saved level 4 rather than at 0.
		assertEquals(4, Play.field(board, "level"));
	}

	@Test
	public void theInfoPageAndBack() {
		menu(false, -1, 0, 0, 0);
		play.tap(160, 140);
		assertEquals(5, menu("subMode"));
		play.tap(280, 210);
		assertEquals(-1, menu("subMode"));
	}

	@Test
	public void theAudioToggleTurnsSoundOffWithItsOverlayAndOnAgain() {
		menu(true, -1, 0, 0, 0);
		// The overlay 280 is drawn centred on the toggle at (297, 25): its pixel (10, 10) lands on (285, 15).
		int overlay = BitmapLoader.getBitmap(280).getPixel(10, 10);
		// Sound is on, so the overlay is not drawn yet.
		assertNotEquals(overlay, BitmapLoader.buffer.getPixel(285, 15));
		play.tap(297, 25);
		// Turning sound off unloads ImageTable; turning it back on loads it again and restarts the
		// music.
		assertFalse(ImageTable.loaded || ImageTable.ready);
		assertEquals(overlay, BitmapLoader.buffer.getPixel(285, 15));
		play.tap(297, 25);
		assertTrue(ImageTable.loaded && ImageTable.ready);
		assertTrue(Play.musicPlaying());
	}

	@Test
	public void exitOpensTheQuitPrompt() {
		menu(false, -1, 0, 0, 0);
		play.tap(40, 220);
		play.frame();
		// The prompt's mode is read only after one more frame has run.
		assertEquals(0, menu("mode"));
	}

	@Test
	public void theSettingsOutliveARestartOfTheActivity() {
		menu(false, 1, 2, 7, 900);
		GameSettings.setOption(1);
		GameSettings.setFirstPromptDone(1);
		GameSettings.setSecondPromptDone(1);
		GameSettings.save();
		// close() ends this activity, so the values read below can only come from what save()
		// stored.
		play.close();

		play = new Play();
		assertEquals(1, GameSettings.getGameType());
		assertEquals(2, GameSettings.getDifficulty());
		assertEquals(7, GameSettings.getLevel());
		assertEquals(900, GameSettings.getScore());
		assertEquals(1, GameSettings.getOption());
		assertEquals(1, GameSettings.getFirstPromptDone());
		assertEquals(1, GameSettings.getSecondPromptDone());
	}
}

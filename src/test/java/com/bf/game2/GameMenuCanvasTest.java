/*
 * Drives the wide main menu with taps on design pixels, then checks both what is drawn and what
 * GameSettings stores. Each test starts a fresh game with WideGame.start and reaches the menu with
 * toMenu, with sound on or off. It then taps buttons and waits with until or frames(1) before each
 * check, because a tap's effect shows only in a later frame. saveAGame writes a save first where a
 * test needs the menu's layout for a saved game. The last test starts a second game to check what
 * carries over.
 */
package com.bf.game2;

import static com.bf.game2.WideGame.drawn;
import static com.bf.game2.WideGame.field;
import static com.bf.game2.WideGame.frames;
import static com.bf.game2.WideGame.musicPlaying;
import static com.bf.game2.WideGame.page;
import static com.bf.game2.WideGame.pixel;
import static com.bf.game2.WideGame.played;
import static com.bf.game2.WideGame.shot;
import static com.bf.game2.WideGame.tap;
import static com.bf.game2.WideGame.toBoard;
import static com.bf.game2.WideGame.toMenu;
import static com.bf.game2.WideGame.until;
import static com.bf.game2.WideGame.untilScene;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bf.audio.SoundIds;
import com.bf.data.ImageTable;
import com.bf.game.BFFAActivity;
import com.bf.storage.prefs.GameSettings;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Issue 7, job 1: the wide main menu (com.bf.game2.GameMenuCanvas) and the pages MenuScreen draws for it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land", instrumentedPackages = "com.allinone.bftool")
public class GameMenuCanvasTest {

	/**
	 * Stores type 1, difficulty 2, level 4 and score 300, then saves them. This makes hasSave
	 * true, and the menu lays out its items for a saved game. The second test reads these type and
	 * level values back from the board.
	 */
	private static void saveAGame() {
		GameSettings.setGameType(1);
		GameSettings.setDifficulty(2);
		GameSettings.setLevel(4);
		GameSettings.setScore(300);
		GameSettings.save();
	}

	/** The dialog MenuScreen.drawTitle shows, once its two side buttons have slid in. */
	private static void untilDialog() {
		// Both the left button at x 142 and the right one at x 653 must be drawn in the same
		// frame.
		until("the dialog's buttons", () -> drawn(page(1), 142, 415) && drawn(page(2), 653, 415));
	}

	@Test
	public void newGameWipesTheSaveThenTypeDifficultyAndHelpPopupLeadToTheBoard() {
		BFFAActivity a = WideGame.start();
		saveAGame();
		toMenu(a, false);
		// With a save, the New Game item sits at y 125 (toMenu waits for it there). Tapping it
		// opens the wipe prompt instead of the game types.
		tap(400, 125);
		untilDialog();
		shot("wide_wipe_prompt");
		tap(142, 415);
		// The left button clears the save on the tap itself: hasSave, level and score are checked
		// before any further frame runs.
		assertFalse(GameSettings.hasSave());
		assertEquals(0, GameSettings.getLevel());
		assertEquals(0, GameSettings.getScore());
		// The captured dialog fades out over the game types' page.
		until("the game types", () -> drawn(page(3), 400, 240));
		shot("wide_game_types");

		// This tap picks the game type that the checks at the end read back as 0.
		tap(400, 308);
		// The difficulties' page once the side panels have come in and gone again.
		until("the difficulties", () -> drawn(page(11), 400, 240));
		shot("wide_difficulties");

		// The help popup: first page with the idle animation and the arrow to the second page.
		tap(755, 40);
		// One frame lets the popup open before it is captured and checked.
		frames(1);
		shot("wide_help_popup");
		assertTrue(drawn(page(14), 545, 370));
		assertTrue(drawn(82, 620, 240));
		Set<Integer> idle = new HashSet<>();
		// HashSet.add returns true only for a colour not seen before, so the loop ends once the
		// pixel at (400, 220) has shown three different colours. A repeated colour just makes the
		// check false, and another frame runs.
		until("the idle animation", () -> idle.add(pixel(400, 220)) && idle.size() >= 3);
		// The arrow turns to the second page. The tap at (180, 240) turns back, and the arrow
		// shows again.
		tap(620, 240);
		frames(1);
		assertTrue(drawn(page(13), 400, 220));
		tap(180, 240);
		frames(1);
		assertTrue(drawn(82, 620, 240));
		// The check box ticks and unticks; confirm stores it.
		tap(200, 370);
		frames(1);
		assertTrue(drawn(85, 155, 372));
		tap(200, 370);
		frames(1);
		assertFalse(drawn(85, 155, 372));
		// The third tap leaves the box ticked before the confirm button at (545, 370) closes the
		// popup, so getOption reads 1.
		tap(200, 370);
		tap(545, 370);
		frames(1);
		assertEquals(1, GameSettings.getOption());
		assertFalse(drawn(page(14), 545, 370));

		// Type A was chosen on the types' page; the middle difficulty starts the board.
		tap(400, 255);
		assertEquals(0, GameSettings.getGameType());
		assertEquals(1, GameSettings.getDifficulty());
		assertEquals(6, field(a.boardScene, "tileKinds"));
		untilScene(a.boardScene);
		// getScore() == -1 is the same wait toBoard uses for the board's reveal.
		until("the board", () -> a.boardScene.getScore() == -1);
		// The option stored above keeps the help popup shut.
		assertFalse(a.boardScene.isFinished());
	}

	@Test
	public void withASaveNewGameCanBeCancelledAndContinueResumesTheSavedGame() {
		BFFAActivity a = WideGame.start();
		saveAGame();
		toMenu(a, false);
		// With a save, the item that resumes it is drawn at (400, 220).
		assertTrue(drawn(page(5), 400, 220));
		tap(400, 125);
		untilDialog();
		// The right button cancels the wipe. The save stays, and the menu is drawn again after one
		// frame.
		tap(653, 415);
		frames(1);
		assertTrue(GameSettings.hasSave());
		assertTrue(drawn(page(5), 400, 220));

		tap(400, 220);
		untilScene(a.boardScene);
		// Type 1 and level 4 come from saveAGame. The 8 tile kinds follow from its type 1 and
		// difficulty 2, as in the last test.
		assertEquals(1, field(a.boardScene, "gameType"));
		assertEquals(8, field(a.boardScene, "tileKinds"));
		assertEquals(4, field(a.boardScene, "level"));
	}

	@Test
	public void infoPageAudioToggleExitPromptAndNewGameWithoutASave() {
		BFFAActivity a = WideGame.start();
		toMenu(a, true);
		// Without a save, New Game sits at y 155 and the item at y 287 opens the info page.
		tap(400, 287);
		frames(1);
		shot("wide_info");
		assertTrue(drawn(90, 400, 228));
		assertTrue(drawn(page(18), 705, 420));
		tap(705, 420);
		frames(1);
		assertTrue(drawn(page(4), 400, 155));

		// The audio button turns music and effects off (the off mark shows), and on again.
		tap(735, 50);
		frames(1);
		// Turning audio off leaves ImageTable.loaded and ready both false. Turning it back on sets
		// both and starts music, as the prompt's left button does.
		assertFalse(ImageTable.loaded || ImageTable.ready);
		assertFalse(musicPlaying());
		assertTrue(drawn(80, 735, 50));
		tap(735, 50);
		frames(1);
		assertTrue(ImageTable.loaded && ImageTable.ready);
		assertTrue(musicPlaying());
		assertTrue(played(SoundIds.click));
		assertFalse(drawn(80, 735, 50));

		// Exit asks first; its right button returns to the menu.
		tap(90, 430);
		untilDialog();
		shot("wide_quit_prompt");
		// The quit prompt's right button keeps the activity running. LargeScenesTest checks that
		// its left button finishes it.
		tap(653, 415);
		frames(1);
		assertFalse(a.isFinishing());

		// Without a save New Game goes straight to the game types, the menu leaving first.
		tap(400, 155);
		until("the game types", () -> drawn(page(3), 400, 240));
	}

	@Test
	public void theSavedGameAndTheSettingsSurviveARestart() {
		BFFAActivity a = WideGame.start();
		toMenu(a, false);
		// toBoard sets level 0, starts type 1 at difficulty 2, and waits for the reveal, where the
		// help popup is showing.
		GameBoardScreen b = toBoard(a, 1, 2);
		// The help popup's check box keeps it shut from now on; a cleared level is saved.
		tap(200, 370);
		tap(545, 370);
		// Both score fields are set to 250, and frames run until getScore reports 1, the level
		// clear page.
		GameBoardScreen.score = GameBoardScreen.shownScore = 250;
		until("the level clear page", () -> b.getScore() == 1);

		// A second start models a new process: start releases the static audio, but GameSettings'
		// stored values carry over, so the menu shows the resume item.
		BFFAActivity next = WideGame.start();
		toMenu(next, false);
		assertTrue(drawn(page(5), 400, 220));
		tap(400, 220);
		untilScene(next.boardScene);
		until("the board", () -> next.boardScene.getScore() == -1);
		assertEquals(1, field(next.boardScene, "gameType"));
		assertEquals(8, field(next.boardScene, "tileKinds"));
		// Level 1 follows from clearing level 0, which toBoard set. isFinished being false shows
		// that the stored option kept the help popup shut after the restart.
		assertEquals(1, field(next.boardScene, "level"));
		assertFalse(next.boardScene.isFinished());
	}
}

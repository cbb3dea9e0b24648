/*
 * Runs one match-three board scene on a 7 by 8 grid held in cells. Each play-mode frame of
 * update() finds runs of three or more and marks them, lets the vanish animations finish, drops
 * tiles down and refills the top, steps any active tool effect, and checks whether the level or
 * the clock has ended. Touches reach handleTouch through handleInput; they either pick two cells
 * to swap or aim a tool that was armed through pendingAction and prepared by refresh(). The screen
 * shown depends on phase (prompt scenes 0 and 1), screenState (-1 play, 0 menu, 1 to 5 panels, 6
 * board reveal) and mode (0 live, 1 a sliding panel over a snapshot). reset() has to run first,
 * because it creates the off-screen buffer that setScreenState and setMode draw into, and it
 * starts the reveal that revealNext later hands over to play.
 */
package com.bf.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.allinone.bftool.GameUtil;
import com.allinone.bftool.image.BitmapLoader;
import com.bf.game.BFFAActivity;
import com.bf.game.GameScene;
import com.bf.ads.AdManager;
import com.bf.audio.MusicPlayer;
import com.bf.audio.SoundIds;
import com.bf.config2.ResourceTable;
import com.bf.config2.HitBoxes;
import com.bf.config2.IntroScene;
import com.bf.data.ImageTable;
import com.bf.b.effect.FrameAnimation;
import com.bf.b.trap.ToolButton;
import com.bf.b.trap.ToolEffect;
import com.bf.b.trap.Walker;
import com.bf.storage.prefs.GameSettings;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * Extends GameScene; the overridden hooks are its entry points. getCount, getScore and isFinished
 * return mode, screenState and helpOpen.
 */
public class GameScreen extends GameScene {
	/**
	 * Points earned on the current board. clearMarkedTiles adds to it, and resetState sets it to 0
	 * for each new board.
	 */
	public static int score;
	/**
	 * The value checkLevelEnd compares to levelTarget and drawScorePanel uses for the bar fill
	 * outside gameType 0. At a level or game end it is set to score, and drawHud sets it to
	 * levelTarget while the level-clear panel is pending.
	 */
	public static int shownScore;
	public static boolean pendingChange;
	/**
	 * Set by load() and cleared by updateCountdown once targetCycles runs out.
	 */
	public static boolean targetAnimating;
	/**
	 * Tool request: [0] = 1 arms a tool and [1] picks it (0 row sweep, 1 column fall, 2 bomb, 3
	 * reroll drop, 4 kind swap, 5 chain, 6 time bonus). Every tool sets both entries back to -1
	 * when it finishes.
	 */
	public static int[] pendingAction = new int[2];
	/**
	 * Three helper slots; clearMarkedTiles fills the first empty one after a cascade, and
	 * setupBoard and resetState empty all of them.
	 */
	public static ToolButton[] helpers = new ToolButton[3];
	/**
	 * Walker objects, one per cleared tile. They are stepped in update and drawn by
	 * drawScorePanel.
	 */
	public static ArrayList particles = new ArrayList();
	/**
	 * -1 live play, 0 menu (refined by subState), 1 to 5 panels, 6 the reveal of a new board.
	 */
	private int screenState;
	/**
	 * 0 and 1 show a prompt scene over everything; any other value (setScreenMode(-1)) is normal
	 * play.
	 */
	private int phase;
	private int variant;
	/**
	 * Menu sub-screen while screenState is 0: -1 main menu, 1 scroll page, 2 exit confirmation.
	 */
	private int subState;
	private int level;
	private int maxLevel;
	/**
	 * scoreDisplay steps one unit a frame toward scoreTarget; initBoard starts both at the saved
	 * score.
	 */
	private int scoreTarget;
	private int scoreDisplay;
	private long lastTickTime;
	private int unusedLimit;
	/**
	 * Seconds left and the board's full time; the time bar width is timeLeft / maxTime of
	 * barWidth.
	 */
	private int timeLeft;
	private int maxTime;
	/**
	 * Score needed to clear the level outside gameType 0, set by setLevel.
	 */
	private int levelTarget;
	private int pointerX;
	private int pointerY;
	private boolean pulledFromLeft;
	/**
	 * False from the moment any cell is marked until no tile is still vanishing; board touches and
	 * clearMarkedTiles check it.
	 */
	private boolean boardStable;
	/**
	 * Cascade count since the last board touch; it multiplies points and picks the combo sound and
	 * banner.
	 */
	private int comboCount;
	private int floatScorePoints;
	private boolean floatScoreActive;
	/**
	 * Screen position where the floating score appears.
	 */
	private int lastCell[];
	/**
	 * 0 hides the combo banner; from 2 up it selects comboBannerIds[bonusIndex - 2].
	 */
	private int bonusIndex;
	/**
	 * Number of tile views revealed so far during screenState 6.
	 */
	private int revealCount;
	private long revealTime;
	private long blinkTime;
	private boolean blinkDone;
	/**
	 * True while no first cell is picked; false means swapCells[0] holds a pick and a second is
	 * awaited.
	 */
	private boolean firstSelectionPending;
	/**
	 * Board geometry in pixels. With boardX 11, cellWidth 26 and padding 0, column j is centred at
	 * x 24 + 26j, from 24 to 206.
	 */
	private int boardX;
	private int boardY;
	/**
	 * Pixels a slide offset or the reroll sweep shrinks per frame.
	 */
	private int stepSize;
	private int cellPadding;
	private int cellWidth;
	private int cellHeight;
	private int rowCount;
	private int columnCount;
	/**
	 * Number of tile kinds in play; onTouch sets it from difficulty to 5, 6 or 8.
	 */
	private int tileKinds;
	/**
	 * Special-flag tiles still to be placed; setupBoard places most of them at once and the refill
	 * in applyGravity places the rest.
	 */
	private int blockerCount;
	public int animatedScore;
	/**
	 * 0 live play, 1 a panel sliding over the buffer snapshot.
	 */
	private int mode;
	public final String tag;
	/**
	 * Bitmap ids that loadImageIds passes to BitmapLoader.
	 */
	private int[] tileIdsAll;
	private int[][] tileIdsRow;
	/**
	 * Language-specific ids, one row per languageCode.
	 */
	private int[][] tileIdsSpecial;
	private Point touchPoint = null;
	/**
	 * Speed added per frame to the row and column sweeps.
	 */
	private int acceleration = 2;
	/**
	 * One entry per row (column fall, reroll drop) or column (row sweep); -1 until that line is
	 * hit, so each line is hit once per sweep.
	 */
	private int[] landedFlags = new int[8];
	/**
	 * Cell targeted by the bomb, read by applyBomb; bombMarkCell keeps its position for the marker
	 * until a vanish ends.
	 */
	private int[] selectedCell = new int[2];
	private int[] bombMarkCell = new int[2];
	/**
	 * The five cells chosen for the chain tool; the Saved copies outlive clearChain so the
	 * highlight stays drawn.
	 */
	private int[] matchRows = new int[5];
	private int[] matchCols = new int[5];
	private int[] matchRowsSaved = new int[5];
	private int[] matchColsSaved = new int[5];
	// Per cell: x, y, tile kind (-1 empty, -2 blocked), slide offsets (3-6), clear mark, special flag
	private int[][][] cells;
	/**
	 * Two picks, each as row, column and the offset slot (3 to 6) its swap slide used, all -1 when
	 * empty.
	 */
	private int[][] swapCells;
	/**
	 * One FrameAnimation per cell, at index columnCount * row + col, so cell (0, j) uses view j.
	 */
	private ArrayList tileViews;
	/**
	 * freeSlots holds cell indices the chain tool can still pick; freeList holds cells setupBoard
	 * can still flag.
	 */
	private ArrayList freeSlots;
	private ArrayList freeList;
	/**
	 * Flags and positions for the running tool effects; each tool's position starts in refresh()
	 * and its flag is set in handleTouch.
	 */
	private boolean dropAnimating;
	private int dropOffset;
	private int fallColumn;
	private boolean columnFalling;
	private int fallY;
	private int fallVelocity;
	private int slideRow;
	private int slideX;
	private boolean rowSliding;
	private boolean bombActive;
	private boolean bombMarkShown;
	private boolean chainActive;
	private boolean chainHighlight;
	/**
	 * Kinds picked for the kind-swap tool, -1 until tapped.
	 */
	private int swapValueA;
	private int swapValueB;
	private boolean swapPending;
	private boolean timeBonusPending;
	/**
	 * 1 while a player swap waits for resolveMatches to keep or undo it.
	 */
	private int swapPhase;
	/**
	 * Sprite drawn at the running tool's position; refresh() creates it per tool.
	 */
	private ToolEffect indicator;
	/**
	 * Width of bitmap 236, measured in initViews.
	 */
	private int barWidth;
	private boolean blinkOn;
	/**
	 * Frame index for bitmap 231 in drawScorePanel, counted down by updateCountdown.
	 */
	private int countdown;
	private long targetFrameTime;
	private int targetCycles;
	private boolean giftSent;
	private int textOffset;
	private long textStart;
	/**
	 * Height of bitmap 230, used to compute the score bar fill and particle targets.
	 */
	private int scoreBarHeight;
	private int pulseOffset;
	/**
	 * Combo banner animation: height, grow speed, phase, alpha and rise, stepped by updateBonus.
	 */
	private int bonusBitmapWidth;
	private int bonusBitmapHeight;
	private int bonusHeight;
	private int bonusVelocity;
	private int bonusSpeed;
	private int bonusPhase;
	private int bonusAlpha;
	private boolean bonusActive;
	private long bonusPhaseTime;
	/**
	 * Panel that setScreenState receives when a slide-in ends; -1 means none.
	 */
	private int pendingScreen;
	/**
	 * Horizontal offset of the sliding panel pair, from -200 (open) to 0 (closed).
	 */
	private int slideOffset;
	private int slideSpeed;
	private int slideDirection;
	private long animTime;
	private int frameIndex;
	/**
	 * 1 hides the help at each new board. It is saved through GameSettings.setOption.
	 */
	private int hideHelp;
	private int helpPage;
	/**
	 * While true, the clock stops, board touches are ignored and the help overlay is drawn.
	 */
	private boolean helpOpen;
	private ArrayList imageIds;
	private ArrayList imageIdsExtra;
	/**
	 * Set by save(); the next play-mode update turns it into a slide to panel 0.
	 */
	private boolean pauseRequested;
	/**
	 * Screen-sized bitmap that holds a still copy of the play screen for panels and slides.
	 */
	private Bitmap buffer;
	private Canvas bufferCanvas;
	private Paint bufferPaint;
	/**
	 * gameType 0 is cleared by removing special-flag tiles; other types are cleared by reaching
	 * levelTarget.
	 */
	private int gameType;
	private int difficulty;

	/**
	 * Sets only fixed sizes and id tables; the board is filled by setupBoard and cell coordinates
	 * by layoutCells in initBoard.
	 */
	public GameScreen() {
		this.tag = "GameCanvas";
		this.tileIdsAll = new int[] {
			206, 218, 221, 222, 223, 224, 225, 226, 227, 228, 229, 230, 231, 233, 236, 238, 239, 240, 242, 243,
			248, 249, 250, 251, 252, 253, 254, 255, 256, 257, 258, 260, 261, 263, 264, 265, 266, 267, 268, 269,
			270, 271, 272, 273, 274, 275, 276, 277, 278, 279, 280, 282, 283, 285, 292, 293, 294, 295, 296, 297,
			298, 299, 300, 302, 303, 308, 313, 314, 315, 316, 317, 318, 319, 321, 1, 19, 107
		};
		this.tileIdsRow = new int[][] { { 220 }, { 520 }, { 720 } };
		this.tileIdsSpecial = new int[][] {
			{ 208, 209, 244, 245, 246, 247, 281, 284, 286, 320, 322 },
			{ 508, 509, 544, 545, 546, 547, 581, 584, 586, 592, 593 },
			{ 708, 709, 744, 745, 746, 747, 781, 784, 786, 792, 793 }
		};
		this.lastCell = new int[2];
		this.boardX = 11;
		this.boardY = 10;
		this.stepSize = 13;
		this.cellPadding = 0;
		this.cellWidth = 26;
		this.cellHeight = 26;
		this.rowCount = 7;
		this.columnCount = 8;
		this.tileKinds = 5;
		this.blockerCount = 0;
		int[] cellDims = new int[3];
		cellDims[0] = this.rowCount;
		cellDims[1] = this.columnCount;
		cellDims[2] = 9;
		// Same as new int[7][8][9]: 7 rows, 8 columns and nine values per cell.
		this.cells = (int[][][]) Array.newInstance(int.class, cellDims);
		int[] swapDims = { 2, 3 };
		this.swapCells = (int[][]) Array.newInstance(int.class, swapDims);
		this.tileViews = new ArrayList();
		this.freeSlots = new ArrayList();
		this.freeList = new ArrayList();
		this.bonusSpeed = 7;
		this.slideSpeed = 10;
		this.imageIds = new ArrayList();
		this.imageIdsExtra = new ArrayList();
	}

	/**
	 * Column tool: a point falls down fallColumn and marks every tile whose centre it passes.
	 */
	private void stepColumnFall() {
		for (int i = 0; i < rowCount; i++) {
			// A row is hit when fallY reaches its centre; landedFlags keeps it from being hit
			// twice.
			if (fallY >= cells[i][fallColumn][1] && landedFlags[i] == -1) {
				// Empty and blocked cells get no mark, but boardStable still drops so
				// clearMarkedTiles runs.
				if (cells[i][fallColumn][2] > -1) {
					cells[i][fallColumn][7] = 1;
				}

				boardStable = false;
				landedFlags[i] = i;
			}
		}

		// Speed grows by 2 from the 10 set by refresh(). With fallY starting at -27, the steps are
		// 12, 14, 16, 18, so the point reaches -15, -1, 15, 33.
		fallVelocity += acceleration;
		fallY += fallVelocity;

		// At the bottom edge the tool ends and pendingAction is disarmed.
		if (fallY >= screenHeight) {
			columnFalling = false;
			fallColumn = -1;

			for (int k = 0; k < pendingAction.length; k++) {
				pendingAction[k] = -1;
			}

			return;
		}
	}

	/**
	 * Row tool: the same sweep as stepColumnFall, but across slideRow from left to right, hitting
	 * each column's centre once.
	 */
	private void stepRowSlide() {
		for (int i = 0; i < columnCount; i++) {
			if (slideX >= cells[slideRow][i][0] && landedFlags[i] == -1) {
				if (cells[slideRow][i][2] > -1) {
					cells[slideRow][i][7] = 1;
				}

				boardStable = false;
				landedFlags[i] = i;
			}
		}

		fallVelocity += acceleration;
		slideX += fallVelocity;

		if (slideX >= screenWidth) {
			rowSliding = false;
			slideRow = -1;

			for (int k = 0; k < pendingAction.length; k++) {
				pendingAction[k] = -1;
			}

			return;
		}
	}

	/**
	 * Marks the 3 by 3 block around the touched cell, keeping only cells inside the board that
	 * hold a tile, so a corner hit marks at most 4.
	 */
	private void applyBomb() {
		for (int i = selectedCell[0] - 1; i <= selectedCell[0] + 1; i++) {
			for (int j = selectedCell[1] - 1; j <= selectedCell[1] + 1; j++) {
				if (i < 0 || i >= rowCount || j < 0 || j >= columnCount) {
					continue;
				}

				if (cells[i][j][2] <= -1) {
					continue;
				}

				cells[i][j][7] = 1;
				boardStable = false;
			}
		}

		// The bomb finishes in one frame; the marker stays through bombMarkShown until a vanish
		// ends.
		bombActive = false;
		selectedCell[0] = -1;
		selectedCell[1] = -1;

		for (int k = 0; k < pendingAction.length; k++) {
			pendingAction[k] = -1;
		}
	}

	/**
	 * Marks the five chain cells at once and empties the live lists; the Saved copies keep the
	 * highlight until the first vanish ends.
	 */
	private void clearChain() {
		boardStable = false;
		chainActive = false;

		for (int i = 0; i < matchRows.length; i++) {
			cells[matchRows[i]][matchCols[i]][7] = 1;
			matchRows[i] = -1;
			matchCols[i] = -1;
		}

		for (int k = 0; k < pendingAction.length; k++) {
			pendingAction[k] = -1;
		}
	}

	/**
	 * Turns every tile of kind swapValueA into kind swapValueB in one pass; special flags stay
	 * with their cells, and the same kind picked twice changes nothing.
	 */
	private void resolveSwap() {
		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells[i].length; j++) {
				if (cells[i][j][2] == swapValueA) {
					cells[i][j][2] = swapValueB;
				}
			}
		}

		swapValueA = -1;
		swapValueB = -1;
		swapPending = false;

		for (int k = 0; k < pendingAction.length; k++) {
			pendingAction[k] = -1;
		}
	}

	/**
	 * Adds 20 seconds but never more than maxTime: 110 of 120 becomes 120, not 130.
	 */
	private void addTimeBonus() {
		if (this.timeLeft + 20 > this.maxTime) {
			this.timeLeft = this.maxTime;
		} else {
			this.timeLeft += 20;
		}

		timeBonusPending = false;

		for (int i = 0; i < pendingAction.length; i++) {
			pendingAction[i] = -1;
		}
	}

	private void updateParticles() {
		for (int i = 0; i < particles.size(); i++) {
			((Walker) particles.get(i)).update();
		}
	}

	private void updateTiles() {
		for (int i = 0; i < tileViews.size(); i++) {
			((FrameAnimation) tileViews.get(i)).update();
		}
	}

	/**
	 * Each call moves a tile at most one cell, because a moved tile carries an offset that blocks
	 * further moves until drawCells brings it to 0. A gap several rows deep therefore fills over
	 * several frames.
	 */
	private void applyGravity() {
		// While the column tool falls, no tile moves or spawns anywhere on the board.
		if (columnFalling) {
			return;
		}

		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells[i].length; j++) {
				// A tile drops into the empty cell below only when it is not sliding ([4] to [6])
				// and not marked. Blocked cells never receive one, since only -1 counts as empty.
				if (cells[i][j][2] == -1 && i - 1 >= 0
						&& cells[i - 1][j][2] > -1 && cells[i - 1][j][4] == 0
						&& cells[i - 1][j][5] == 0 && cells[i - 1][j][6] == 0
						&& cells[i - 1][j][7] == 0) {
					cells[i][j][2] = cells[i - 1][j][2];
					cells[i][j][8] = cells[i - 1][j][8];
					// The moved tile is first drawn one cell higher and slides down as drawCells
					// shrinks [4].
					cells[i][j][4] = cellHeight + cellPadding;
					cells[i - 1][j][2] = -1;
					cells[i - 1][j][8] = 0;
				}

				// The top two cells of column j are empty and the left neighbour is full from row
				// 0 and still, so that neighbour's top tile is pulled sideways; the neighbour then
				// refills through the spawn test below.
				if (cells[0][j][2] == -1 && cells[1][j][2] == -1
						&& j - 1 >= 0 && isColumnFilled(j - 1, 0)
						&& cells[0][j - 1][4] == 0 && cells[0][j - 1][5] == 0
						&& cells[0][j - 1][6] == 0 && cells[0][j - 1][7] == 0) {
					// When both neighbours could lend a tile, pulledFromLeft makes the pulls alternate.
					// After a pull from the left, the next qualifying column skips the left pull
					// once and takes from the right in the block below.
					if (pulledFromLeft && cells[0][j][2] == -1
							&& cells[1][j][2] == -1 && j + 1 < columnCount
							&& isColumnFilled(j + 1, 0)
							&& cells[0][j + 1][4] == 0 && cells[0][j + 1][6] == 0
							&& cells[0][j + 1][5] == 0 && cells[0][j + 1][7] == 0) {
						pulledFromLeft = false;
					} else {
						cells[0][j][2] = cells[0][j - 1][2];
						cells[0][j][8] = cells[0][j - 1][8];
						cells[0][j - 1][2] = -1;
						cells[0][j - 1][8] = 0;
						// [6] draws the tile shifted one cell width to the left, where it came
						// from.
						cells[0][j][6] = cellWidth + cellPadding;
						((FrameAnimation) tileViews.get(j)).setState(3, cells[0][j][8]);
						pulledFromLeft = true;
					}
				}

				// The same pull from the right neighbour; after a left pull in this pass the top
				// cell is no longer empty, so at most one pull lands.
				if (cells[0][j][2] == -1 && cells[1][j][2] == -1
						&& j + 1 < columnCount && isColumnFilled(j + 1, 0)
						&& cells[0][j + 1][4] == 0 && cells[0][j + 1][6] == 0
						&& cells[0][j + 1][5] == 0 && cells[0][j + 1][7] == 0) {
					cells[0][j][2] = cells[0][j + 1][2];
					cells[0][j][8] = cells[0][j + 1][8];
					cells[0][j + 1][2] = -1;
					cells[0][j + 1][8] = 0;
					// [5] draws the tile shifted right, toward column j + 1 it came from.
					cells[0][j][5] = cellWidth + cellPadding;
					((FrameAnimation) tileViews.get(j)).setState(2, cells[0][j][8]);
				}

				// An empty top cell spawns a tile when the rest of its column is full and the tile
				// below has landed, when neither neighbour is full, or at an edge column whose one
				// neighbour isn't full; otherwise it waits for a sideways pull.
				if (cells[i][j][2] == -1
						&& i == 0
						&& ((isColumnFilled(j, 1) && cells[i + 1][j][4] == 0)
								|| (j - 1 >= 0 && !isColumnFilled(j - 1, 0) && j + 1 < columnCount && !isColumnFilled(j + 1, 0))
								|| (j == 0 && !isColumnFilled(j + 1, 0)) || (j == columnCount - 1 && !isColumnFilled(j - 1, 0)))) {
					cells[i][j][2] = GameUtil.random(tileKinds);

					// In gameType 0, specials not placed by setupBoard arrive here, one per spawn,
					// until blockerCount is 0.
					if (blockerCount > 0) {
						cells[i][j][8] = 1;
						blockerCount--;
					}

					cells[i][j][4] = cellHeight + cellPadding;
				}
			}
		}
	}

	/**
	 * True only when nothing slides or waits to vanish, every column is full from the top (blocked
	 * -2 counts as full) and no tool is running; touches and match scanning both wait for this.
	 */
	private boolean isBoardIdle() {
		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells[i].length; j++) {
				if (cells[i][j][3] != 0 || cells[i][j][4] != 0 || cells[i][j][5] != 0
						|| cells[i][j][6] != 0 || cells[i][j][7] == 1) {
					return false;
				}
			}
		}

		for (int j = 0; j < cells[0].length; j++) {
			if (!isColumnFilled(j, 0)) {
				return false;
			}
		}

		if (dropAnimating || columnFalling || rowSliding || bombActive || swapPending
				|| timeBonusPending || chainActive) {
			return false;
		}

		return true;
	}

	/**
	 * Runs only when the board is idle, so no cell is empty. Each cell is tested as the start of
	 * three in a row rightward and downward, and the run is then extended. The blocked -2 cells
	 * never form a run: they lie in pairs in the bottom row and singly in each column.
	 */
	private void resolveMatches() {
		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells[i].length; j++) {
				if (j + 2 < cells[i].length
						&& cells[i][j][2] == cells[i][j + 1][2]
						&& cells[i][j][2] == cells[i][j + 2][2]) {
					// Any match after a player swap makes it stand; dropping the saved picks stops
					// the undo below.
					if (swapPhase == 1) {
						swapPhase = 0;

						for (int a = 0; a < swapCells.length; a++) {
							for (int b = 0; b < swapCells[a].length; b++) {
								swapCells[a][b] = -1;
							}
						}
					}

					cells[i][j][7] = 1;
					cells[i][j + 1][7] = 1;
					cells[i][j + 2][7] = 1;
					boardStable = false;

					// Extends the mark while the same kind continues, so a run of five is marked
					// in full from its first cell.
					for (int a = j + 3; a < cells[i].length; a++) {
						if (cells[i][j][2] == cells[i][a][2]) {
							cells[i][a][7] = 1;
						} else {
							break;
						}
					}
				}

				if (i + 2 < cells.length
						&& cells[i][j][2] == cells[i + 1][j][2]
						&& cells[i][j][2] == cells[i + 2][j][2]) {
					if (swapPhase == 1) {
						swapPhase = 0;

						for (int a = 0; a < swapCells.length; a++) {
							for (int b = 0; b < swapCells[a].length; b++) {
								swapCells[a][b] = -1;
							}
						}
					}

					cells[i][j][7] = 1;
					cells[i + 1][j][7] = 1;
					cells[i + 2][j][7] = 1;
					boardStable = false;

					for (int a = i + 3; a < cells.length; a++) {
						if (cells[i][j][2] == cells[a][j][2]) {
							cells[a][j][7] = 1;
						} else {
							break;
						}
					}
				}
			}
		}

		if (swapPhase == 1) {
			// No match after the swap: swap the two tiles back
			int firstRow = swapCells[0][0];
			int firstCol = swapCells[0][1];
			int secondRow = swapCells[1][0];
			int secondCol = swapCells[1][1];
			int dirA = swapCells[0][2];
			int dirB = swapCells[1][2];

			// Both slots stay -1 when the two picks weren't neighbours, as trySwap then moved
			// nothing; only the picks are dropped.
			if (dirA != -1 && dirB != -1) {
				int tileA = cells[firstRow][firstCol][2];
				int tileB = cells[firstRow][firstCol][8];
				cells[firstRow][firstCol][8] = cells[secondRow][secondCol][8];
				cells[secondRow][secondCol][8] = tileB;
				cells[firstRow][firstCol][2] = cells[secondRow][secondCol][2];
				cells[secondRow][secondCol][2] = tileA;

				// Each cell reuses its forward slide slot because the returning tile comes from
				// the same side; slots 3 and 4 move by a cell height, 5 and 6 by a cell width.
				if (dirA == 3 || dirA == 4) {
					cells[firstRow][firstCol][dirA] = cellHeight + cellPadding;
				} else {
					cells[firstRow][firstCol][dirA] = cellWidth + cellPadding;
				}

				if (dirB == 3 || dirB == 4) {
					cells[secondRow][secondCol][dirB] = cellHeight + cellPadding;
				} else {
					cells[secondRow][secondCol][dirB] = cellWidth + cellPadding;
				}
			}

			swapPhase = 0;

			for (int a = 0; a < swapCells.length; a++) {
				for (int b = 0; b < swapCells[a].length; b++) {
					swapCells[a][b] = -1;
				}
			}
		}

		// When no swap can make a match, the reroll tool (kind 3) is started as if picked, and its
		// drop gives every open cell a new kind.
		if (hasNoMoves()) {
			pendingAction[0] = 1;
			pendingAction[1] = 3;
			refresh();
		}
	}

	private void clearMarkedTiles() {
		// Nothing is marked or vanishing while boardStable holds, so the scan is skipped.
		if (boardStable) {
			return;
		}

		int clearedCount = 0;

		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells[i].length; j++) {
				if (cells[i][j][7] != 1) {
					continue;
				}

				// State 5 is the vanish animation; starting it only once per cell makes
				// clearedCount count only cells that start vanishing this frame.
				if (((FrameAnimation) tileViews.get(columnCount * i + j)).getState() != 5) {
					// lastCell takes the first and then the second such cell, so the floating
					// score shows at the second, or at the first when it is alone.
					if (clearedCount == 0 || clearedCount == 1) {
						lastCell[0] = cells[i][j][0];
						lastCell[1] = cells[i][j][1];
					}

					clearedCount++;
					((FrameAnimation) tileViews.get(columnCount * i + j)).setState(5, cells[i][j][8]);

					// Each cleared tile sends a Walker from its cell to particleTarget. The second
					// argument is a y derived from the score bar: outside gameType 0, with bar
					// height 160, shownScore 250 and target 500, it is 80 + 104 - 10 - 80 = 94.
					int particlePoints[][] = GameUtil.geometry.linePoints(
							cells[i][j][0],
							cells[i][j][1],
							ResourceTable.particleTarget[0],
							ResourceTable.particleTarget[1]);

					if (this.gameType == 0) {
						particles.add(new Walker(particlePoints,
								scoreBarHeight / 2 + 104 - scoreBarHeight * 200 / levelTarget));
					} else {
						particles.add(new Walker(particlePoints,
								scoreBarHeight / 2 + 104 - 10 - shownScore * scoreBarHeight / levelTarget));
					}
				}

				// When the vanish animation reaches its last frame, the cell is emptied and its
				// flag dropped; applyGravity refills it afterwards. Any bomb mark or chain highlight is
				// removed at the same moment.
				if (((FrameAnimation) tileViews.get(columnCount * i + j)).getState() == 5
						&& ((FrameAnimation) tileViews.get(columnCount * i + j)).getFrameIndex() >= ResourceTable.vanishFrameIds.length - 1) {
					cells[i][j][2] = -1;
					cells[i][j][8] = 0;
					cells[i][j][7] = 0;
					((FrameAnimation) tileViews.get(columnCount * i + j)).setState(1, cells[i][j][8]);

					if (bombMarkShown) {
						bombMarkShown = false;
						bombMarkCell[0] = -1;
						bombMarkCell[1] = -1;
					}

					if (chainHighlight) {
						chainHighlight = false;

						for (int k = 0; k < this.matchRows.length; k++) {
							matchRowsSaved[k] = -1;
							matchColsSaved[k] = -1;
						}
					}
				}
			}
		}

		if (clearedCount >= 3) {
			int before = score;
			clearedCount -= 3;
			// Points are 10 plus 5 per tile beyond three, times the cascade step: four tiles in
			// the second cascade give (5 + 10) × 2 = 30.
			score += (5 * clearedCount + 10) * (comboCount + 1);
			showFloatScore(before);

			// From the third cascade on (comboCount 2 and up) a banner shows; startBonus caps its
			// index at 5.
			if (comboCount >= 2) {
				bonusIndex = comboCount;
				startBonus();
			}

			switch (comboCount) {
			case 0:
				MusicPlayer.instance.playSound(SoundIds.combo1);
				break;
			case 1:
				MusicPlayer.instance.playSound(SoundIds.combo2);
				break;
			case 2:
				MusicPlayer.instance.playSound(SoundIds.combo3);
				break;
			default:
				MusicPlayer.instance.playSound(SoundIds.combo4);
				break;
			}

			// comboCount returns to 0 on the next board touch in handleTouch.
			comboCount++;

			// From the second cascade on, one time in three a helper fills the first empty slot;
			// if all three are taken nothing appears. The return skips the stability check, which
			// runs again next frame since boardStable is still false.
			if (comboCount >= 2 && GameUtil.random(3) == 0) {
				for (int j = 0; j < helpers.length; j++) {
					if (helpers[j] != null) {
						continue;
					}

					helpers[j] = new ToolButton(GameUtil.random(7), j);
					MusicPlayer.instance.playSound(SoundIds.helperAppear);
					return;
				}
			}
		} else if (clearedCount < 3 && clearedCount >= 1) {
			score += 5;
		}

		// The board turns stable only when no tile is mid-vanish.
		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells[i].length; j++) {
				if (cells[i][j][2] > -1
						&& ((FrameAnimation) tileViews.get(columnCount * i + j)).getState() == 5
						&& ((FrameAnimation) tileViews.get(columnCount * i + j)).getFrameIndex() < ResourceTable.vanishFrameIds.length - 1) {
					return;
				}
			}
		}

		boardStable = true;
	}

	/**
	 * The reveal walks the views column by column: step i maps to cell (i % 7, i / 7), so i = 8
	 * gives view 9, cell (1, 1).
	 */
	private void revealNext() {
		for (int i = 0; i < this.revealCount; i++) {
			((FrameAnimation) tileViews.get(columnCount * i % (rowCount * columnCount) + columnCount
					* i / (rowCount * columnCount))).update();
		}

		// One more view joins every 40 ms.
		if (GameUtil.currentTime() - revealTime > 40L) {
			revealTime = GameUtil.currentTime();
			revealCount++;

			// The cap of 55 makes the last step i = 54, cell (5, 7), which leaves out only the
			// blocked bottom-right cell.
			if (revealCount >= tileViews.size() - 1) {
				revealCount = tileViews.size() - 1;
			}
		}

		boolean allDone = true;

		for (int i = 0; i < tileViews.size(); i++) {
			// Skips the four blocked bottom-row cells, views 48, 49, 54 and 55.
			if (i == (rowCount - 1) * columnCount
					|| i == (rowCount - 1) * columnCount + 1
					|| i == (rowCount - 1) * columnCount + 6
					|| i == (rowCount - 1) * columnCount + 7) {
				continue;
			}

			((FrameAnimation) tileViews.get(i)).rotate();

			if (((FrameAnimation) tileViews.get(i)).getState() != 0) {
				continue;
			}

			allDone = false;
		}

		// Once no view is left in state 0, play begins: screenState -1 and live mode 0.
		if (allDone) {
			setScreenState(-1);
			setMode(0);
		}
	}

	/**
	 * Moves scoreDisplay one unit per frame toward scoreTarget, so a gap of 30 closes in 30
	 * frames.
	 */
	private void stepScoreCounter() {
		if (this.scoreTarget > scoreDisplay) {
			scoreDisplay++;
		}

		if (this.scoreTarget < scoreDisplay) {
			scoreDisplay--;
		}
	}

	/**
	 * Called every play frame; its panel slide switches to mode 1, so it doesn't fire twice.
	 */
	private void checkLevelEnd() {
		if (gameType == 0) {
			for (int i = 0; i < cells.length; i++) {
				for (int j = 0; j < cells[i].length; j++) {
					// In gameType 0 the level ends once no cell has flag 1, the reroll drop, which
					// can set flags, has finished, and none are left to spawn.
					if (cells[i][j][8] == 1 || dropAnimating || blockerCount > 0) {
						return;
					}
				}
			}

			shownScore = score;
			this.animatedScore = score;
			// pendingScreen must be set before setSelection(1), because setMode(1) renders the
			// snapshot through drawHud, which reads it.
			this.pendingScreen = 1;
			setSelection(1);
			level += 1;
			GameSettings.setLevel(level);
			GameSettings.setScore(score);
			GameSettings.save();
			return;
		}

		// Other types end when shownScore reaches levelTarget.
		if (shownScore >= this.levelTarget) {
			// On the last level (23 of 24), final panel 3 shows and the saved level and score are
			// left as they are.
			if (this.level >= this.maxLevel - 1) {
				this.pendingScreen = 3;
				setSelection(1);
			} else {
				this.pendingScreen = 1;
				setSelection(1);
				shownScore = score;
				this.animatedScore = score;
				level += 1;
				GameSettings.setLevel(level);
				GameSettings.setScore(score);
				GameSettings.save();
			}
		}
	}

	private void updateTimers() {
		// One second is taken off per 1000 ms; at 0 the game-over panel (pendingScreen 2) slides
		// in. setSelection switches to mode 1, so this branch is not reached again.
		if (GameUtil.currentTime() - this.lastTickTime >= 1000L) {
			this.lastTickTime = GameUtil.currentTime();

			if (timeLeft > 0) {
				timeLeft--;
			} else {
				this.pendingScreen = 2;
				shownScore = score;
				this.animatedScore = score;
				setSelection(1);
			}
		}

		// In the last 10 seconds, blinkOn flips every 500 ms.
		if (GameUtil.currentTime() - blinkTime >= 500L) {
			blinkTime = GameUtil.currentTime();

			if (timeLeft <= 10) {
				if (blinkOn) {
					blinkOn = false;
				} else {
					// The warning sound plays once per board; resetState clears blinkDone.
					if (!blinkDone) {
						blinkDone = true;
						MusicPlayer.instance.playSound(SoundIds.timeWarning);
					}

					blinkOn = true;
				}
			}
		}
	}

	/**
	 * Centre of cell (i, j) is boardX + 26j + 13 by boardY + 26i + 13: (0, 0) is at 24, 23 and (6,
	 * 7) at 206, 179.
	 */
	private void layoutCells() {
		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells[i].length; j++) {
				cells[i][j][0] = boardX + (cellWidth + cellPadding) * j + (cellWidth + cellPadding) / 2;
				cells[i][j][1] = boardY + (cellHeight + cellPadding) * i + (cellHeight + cellPadding) / 2;
			}
		}
	}

	/**
	 * Runs from setScreenState(6) before setupBoard for each new board, whether it comes from
	 * reset() or from a panel button.
	 */
	private void resetState() {
		setScreenMode(-1);
		targetAnimating = false;
		pauseRequested = false;

		// While hideHelp is 0, the help opens again at every new board and the gift ad may show
		// again.
		if (hideHelp == 0) {
			helpOpen = true;
			giftSent = false;
		}

		helpPage = 0;
		setSelection(0);

		// The saved type and difficulty go through onTouch before setLevel, because setLevel reads
		// gameType for blockerCount and levelTarget, and setupBoard uses the tileKinds that
		// onTouch sets.
		if (GameSettings.hasSave()) {
			onTouch(GameSettings.getGameType(), GameSettings.getDifficulty());
		}

		setLevel(GameSettings.getLevel());
		score = 0;
		shownScore = score;
		animatedScore = score;
		pendingChange = false;
		firstSelectionPending = true;
		boardStable = true;
		timeBonusPending = false;
		pulledFromLeft = false;
		dropAnimating = false;
		revealCount = 0;
		bombActive = false;
		bombMarkShown = false;
		columnFalling = false;
		rowSliding = false;
		swapPending = false;
		chainActive = false;
		chainHighlight = false;
		bonusActive = false;
		bonusIndex = 0;
		particles.clear();
		blinkOn = false;
		countdown = 2;
		floatScoreActive = false;
		blinkDone = false;

		for (int j = 0; j < helpers.length; j++) {
			helpers[j] = null;
		}

		for (int i = 0; i < swapCells.length; i++) {
			for (int j = 0; j < swapCells[i].length; j++) {
				swapCells[i][j] = -1;
			}
		}

		for (int k = 0; k < pendingAction.length; k++) {
			pendingAction[k] = -1;
		}

		pendingChange = false;
	}

	/**
	 * Builds a fresh board. It needs layoutCells to have run, since each tile view's path ends at
	 * its cell centre.
	 */
	private void setupBoard() {
		this.freeList.clear();
		this.tileViews.clear();
		this.timeLeft = 120;
		this.maxTime = timeLeft;

		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells[i].length; j++) {
				cells[i][j][2] = -1;
				cells[i][j][3] = 0;
				cells[i][j][4] = 0;
				cells[i][j][5] = 0;
				cells[i][j][6] = 0;
				cells[i][j][7] = 0;
				cells[i][j][8] = 0;
			}
		}

		// Cells fill in row-major order, so assignNewTile only checks the two cells above and the
		// two to the left, which are already filled.
		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells[i].length; j++) {
				cells[i][j][2] = GameUtil.random(tileKinds);
				assignNewTile(i, j);
				freeList.add(columnCount * i + j);
				cells[i][j][7] = 0;

				// Each view animates along a line from (180, 130) to its cell centre.
				int[][] points = GameUtil.geometry.linePoints(180, 130, cells[i][j][0], cells[i][j][1]);
				tileViews.add(new FrameAnimation(points));
			}
		}

		// The four bottom corner cells become blocked (-2) after being filled; their views still
		// exist.
		cells[rowCount - 1][0][2] = -2;
		cells[rowCount - 1][1][2] = -2;
		cells[rowCount - 1][6][2] = -2;
		cells[rowCount - 1][7][2] = -2;

		for (int i = 0; i < swapCells.length; i++) {
			swapCells[i][0] = -1;
			swapCells[i][1] = -1;
			swapCells[i][2] = -1;
		}

		for (int j = 0; j < helpers.length; j++) {
			helpers[j] = null;
		}

		// ArrayList.remove(int) removes by position: the first two calls remove values 48 and 49,
		// the last two remove 55 and then 54.
		freeList.remove((rowCount - 1) * columnCount);
		freeList.remove((rowCount - 1) * columnCount);
		freeList.remove(freeList.size() - 1);
		freeList.remove(freeList.size() - 1);
		int preClearCount;

		// At most 52 specials, the unblocked cell count, are placed now, and the rest stay in
		// blockerCount. Level 6 in gameType 0 gives 6 / 3 × 4 + 5 = 13, all placed.
		if (blockerCount > rowCount * columnCount - 4) {
			preClearCount = rowCount * columnCount - 4;
			blockerCount -= preClearCount;
		} else {
			preClearCount = blockerCount;
			blockerCount = 0;
		}

		// Each flagged cell leaves freeList, so no cell is flagged twice.
		for (int i = 0; i < preClearCount; i++) {
			int index = GameUtil.random(this.freeList.size());
			int rawPos = ((Integer) this.freeList.get(index)).intValue();

			for (int j = 0; j < cells.length; j++) {
				for (int k = 0; k < cells[j].length; k++) {
					if (columnCount * j + k != rawPos
							|| cells[j][k][2] <= -1) {
						continue;
					}

					cells[j][k][8] = 1;
					freeList.remove(index);
					break;
				}
			}
		}
	}

	private void updateCountdown() {
		// Once load() starts it, countdown drops every 500 ms, and each wrap below 1 ends one cycle.
		// With 2 cycles and a countdown of 2, it ends after about 2 seconds. drawScorePanel also
		// uses countdown as a frame index.
		if (targetAnimating
				&& GameUtil.currentTime() - this.targetFrameTime >= 500L) {
			this.targetFrameTime = GameUtil.currentTime();
			countdown--;

			if (countdown < 1) {
				this.countdown = 2;
				this.targetCycles--;

				if (this.targetCycles <= 0) {
					targetAnimating = false;
				}
			}
		}
	}

	/**
	 * Restarts the combo banner at height 0, full alpha and speed 7, and reads the chosen bitmap's
	 * size for the scaled draw.
	 */
	private void startBonus() {
		bonusHeight = 0;
		bonusVelocity = 0;
		bonusPhase = 0;
		bonusSpeed = 7;
		bonusAlpha = 255;
		bonusActive = true;
		pulseOffset = 0;

		// The clamp keeps comboBannerIds[bonusIndex − 2] within 0..3; callers pass at least 2.
		if (bonusIndex > 5) {
			bonusIndex = 5;
		}

		bonusBitmapWidth = BitmapLoader.getBitmap(ResourceTable.comboBannerIds[bonusIndex - 2]).getWidth();
		bonusBitmapHeight = BitmapLoader.getBitmap(ResourceTable.comboBannerIds[bonusIndex - 2]).getHeight();
	}

	/**
	 * Banner life cycle: grow, hold, fade, then hide.
	 */
	private void updateBonus() {
		switch (bonusPhase) {
		case 0:
			// Speed grows by 7 per frame, so heights run 7, 21, 42, 70; a 60-pixel bitmap is
			// reached on the fourth frame and held at 60.
			bonusVelocity += bonusSpeed;
			bonusHeight += bonusVelocity;

			if (bonusHeight >= bonusBitmapHeight) {
				bonusVelocity = 0;
				bonusHeight = bonusBitmapHeight;
				bonusPhase++;
				bonusAlpha = 255;
				bonusSpeed = 3;
				bonusPhaseTime = GameUtil.currentTime();
			}

			break;
		case 1:
			// The banner rises 3 pixels per frame and is held for 1000 ms.
			pulseOffset += 3;

			if (GameUtil.currentTime() - bonusPhaseTime >= 1000L) {
				bonusPhase++;
			}

			break;
		case 2:
			// Alpha drops by 3, 6, 9 and so on per frame, so from 255 it reaches 0 on the 13th
			// frame (sum 273).
			bonusVelocity += bonusSpeed;
			bonusAlpha -= bonusVelocity;
			pulseOffset += 3;

			if (bonusAlpha <= 0) {
				bonusAlpha = 0;
				bonusPhase++;
				pulseOffset = 0;
			}

			break;
		default:
			// bonusIndex 0 stops drawIndicators from drawing the banner.
			bonusActive = false;
			bonusIndex = 0;
			break;
		}
	}

	/**
	 * Direction 1 closes the panels over the snapshot; direction 2 opens them back to play.
	 */
	private void updateSlide() {
		switch (slideDirection) {
		case 1:
			// From -200 at 10 per frame, the offset passes 0 on the 21st frame.
			slideOffset += slideSpeed;

			if (slideOffset > 0) {
				slideOffset = 0;
				MusicPlayer.instance.playSound(SoundIds.panelArrive);
				// The closed panels hand over to the panel stored in pendingScreen.
				setScreenState(pendingScreen);
			}

			break;
		case 2:
			slideOffset -= slideSpeed;

			// Past -200 the slide ends; setMode(0) returns to live play.
			if (slideOffset < -200) {
				slideOffset = -200;
				slideDirection = 0;
				setMode(0);
			}

			break;
		}
	}

	/**
	 * Collects the bitmap ids for this scene and loads them in one call.
	 */
	private void loadImageIds() {
		imageIds.clear();
		imageIdsExtra.clear();

		for (int i = 0; i < tileIdsAll.length; i++) {
			imageIds.add(tileIdsAll[i]);
		}

		// The language row is chosen by languageCode; tileIdsRow ids go to the second list.
		for (int i = 0; i < tileIdsRow[BFFAActivity.instance.languageCode].length; i++) {
			imageIdsExtra.add(tileIdsRow[BFFAActivity.instance.languageCode][i]);
		}

		for (int i = 0; i < tileIdsSpecial[BFFAActivity.instance.languageCode].length; i++) {
			imageIds.add(tileIdsSpecial[BFFAActivity.instance.languageCode][i]);
		}

		// show() later releases the same two lists.
		BitmapLoader.load(imageIds, imageIdsExtra);
	}

	/**
	 * Leaves this scene for the activity's mode 2.
	 */
	private void goBackToMenu() {
		onExitHook();
		BFFAActivity.instance.startMode2();
	}

	private void onExitHook() {
	}

	/**
	 * Handles board touches in play mode, for either a pick or an armed tool.
	 */
	private void handleTouch(Point point) {
		// Only the first frame of a press acts here: touchPoint holds it until a frame with no
		// point, so a held finger doesn't tap again.
		if (point != null) {
			if (touchPoint == null) {
				touchPoint = point;

				if (GameUtil.geometry.intersects(point.x, point.y, 1, 1, ResourceTable.boardTouchArea[0], ResourceTable.boardTouchArea[1], ResourceTable.boardTouchArea[2], ResourceTable.boardTouchArea[3])) {
					for (int i = 0; i < cells.length; i++) {
						for (int j = 0; j < cells[i].length; j++) {
							// The touched cell must hold a tile and the board must be idle and
							// stable, else the touch is passed over.
							if (!GameUtil.geometry.intersects(
									point.x,
									point.y,
									1,
									1,
									(cells[i][j][0] - (cellWidth + cellPadding) / 2),
									(cells[i][j][1] - (cellHeight + cellPadding) / 2),
									(cellWidth + cellPadding),
									(cellHeight + cellPadding))
									|| cells[i][j][2] <= -1
									|| !isBoardIdle()
									|| !boardStable) {
								continue;
							}

							// A new touch starts a new combo chain.
							comboCount = 0;

							// An armed tool takes the touch in place of a pick.
							if (pendingAction[0] == 1) {
								switch (pendingAction[1]) {
								case 0:
									// Only the row is stored here; stepRowSlide runs it from the
									// next update.
									if (!rowSliding) {
										slideRow = i;
										rowSliding = true;
										pendingChange = true;
										MusicPlayer.instance.playSound(SoundIds.rowTool);
									}

									return;
								case 1:
									if (!columnFalling) {
										fallColumn = j;
										columnFalling = true;
										pendingChange = true;
										MusicPlayer.instance.playSound(SoundIds.columnTool);
									}

									return;
								case 2:
									// The cell is both the bomb target and the marker position;
									// applyBomb runs on the next update.
									if (!bombActive) {
										selectedCell[0] = i;
										selectedCell[1] = j;
										bombMarkCell[0] = i;
										bombMarkCell[1] = j;
										this.bombActive = true;
										bombMarkShown = true;
										pendingChange = true;
										MusicPlayer.instance.playSound(SoundIds.bomb);
									}

									return;
								// Two taps are needed: the first picks the kind to replace, the
								// second the kind it becomes.
								case 4:
									if (this.swapValueA == -1
											&& !swapPending) {
										this.swapValueA = cells[i][j][2];
									} else if (this.swapValueB == -1
											&& !swapPending) {
										this.swapValueB = cells[i][j][2];
										swapPending = true;
										pendingChange = true;
									}

									return;
								case 5:
									if (!this.chainActive) {
										this.matchRows[0] = i;
										this.matchCols[0] = j;
										this.chainActive = true;
										pendingChange = true;
										this.matchRowsSaved[0] = i;
										this.matchColsSaved[0] = j;

										// The bottom row lacks its first two slots in the list
										if (i == rowCount - 1) {
											// For example, bottom-row cell (6, 3) has index 51 and
											// sits at position 49.
											this.freeSlots
													.remove(columnCount * i + j - 2);
										} else {
											this.freeSlots
													.remove(columnCount * i + j);
										}

										// Four more cells are drawn from the remaining slots;
										// removing each pick keeps all five distinct, and the
										// labelled break ends both loops once the cell is found.
										for (int k = 1; k < matchRows.length; k++) {
											int randomIndex = GameUtil.random(this.freeSlots.size());

											search:
											for (int row = 0; row < rowCount; row++) {
												for (int col = 0; col < columnCount; col++) {
													if (columnCount
															* row
															+ col != ((Integer) freeSlots
															.get(randomIndex)).intValue()
															|| cells[row][col][2] <= -1) {
														continue;
													}

													matchRows[k] = row;
													matchCols[k] = col;
													matchRowsSaved[k] = row;
													matchColsSaved[k] = col;
													freeSlots.remove(randomIndex);
													break search;
												}
											}
										}

										chainHighlight = true;
										MusicPlayer.instance.playSound(SoundIds.chainTool);
									}

									return;
								default:
									return;
								}
							}

							// The first tap stores the first pick and shows the marker drawn by
							// drawHud.
							if (firstSelectionPending
									&& swapCells[0][0] == -1) {
								swapCells[0][0] = i;
								swapCells[0][1] = j;
								firstSelectionPending = false;
								MusicPlayer.instance.playSound(SoundIds.select);
								return;
							}

							// The second tap stores the other pick and tries the swap at once.
							if (swapCells[1][0] == -1) {
								swapCells[1][0] = i;
								swapCells[1][1] = j;
								firstSelectionPending = true;
								trySwap();
								MusicPlayer.instance.playSound(SoundIds.select);
								return;
							}
						}
					}
				}
			} else if (GameUtil.geometry.intersects(point.x, point.y, 1, 1, ResourceTable.boardTouchArea[0], ResourceTable.boardTouchArea[1], ResourceTable.boardTouchArea[2], ResourceTable.boardTouchArea[3])) {
				// With a first pick waiting, dragging the held finger onto another tile makes it
				// the second pick, so a swipe swaps like two taps.
				for (int i = 0; i < cells.length; i++) {
					for (int j = 0; j < cells[i].length; j++) {
						if (GameUtil.geometry.intersects(
								point.x,
								point.y,
								1,
								1,
								(cells[i][j][0] - (cellWidth + cellPadding) / 2),
								(cells[i][j][1] - (cellHeight + cellPadding) / 2),
								(cellWidth + cellPadding),
								(cellHeight + cellPadding))
								&& cells[i][j][2] > -1
								&& isBoardIdle()
								&& boardStable && !firstSelectionPending
								&& swapCells[1][0] == -1
								&& (swapCells[0][0] != i || swapCells[0][1] != j)) {
							swapCells[1][0] = i;
							swapCells[1][1] = j;
							firstSelectionPending = true;
							trySwap();
							MusicPlayer.instance.playSound(SoundIds.select);
							return;
						}
					}
				}
			}
		} else if (touchPoint != null) {
			// Releasing the finger allows the next press to act.
			touchPoint = null;
		}
	}

	/**
	 * Finds any three in a row by testing each cell as the middle of a horizontal and a vertical
	 * triple.
	 */
	private boolean hasMatch(int[][][] layout) {
		for (int i = 0; i < layout.length; i++) {
			for (int j = 0; j < layout[i].length; j++) {
				if (j > 0 && j < layout[i].length - 1
						&& layout[i][j][2] == layout[i][j - 1][2]
						&& layout[i][j][2] == layout[i][j + 1][2]) {
					return true;
				}

				if (i > 0 && i < layout.length - 1
						&& layout[i][j][2] == layout[i - 1][j][2]
						&& layout[i][j][2] == layout[i + 1][j][2]) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Opens prompt 0 from a 30 by 30 button at (x, y), only until that prompt has been answered
	 * and not while help is open.
	 */
	private void checkMenuTap(int x, int y) {
		HitBoxes.promoButton.setBounds(x, y, 30, 30);
		HitBoxes.promoButton.handleTouch(this.touchPoints);

		if (HitBoxes.promoButton.isClicked() && !helpOpen
				&& GameSettings.getFirstPromptDone() == 0) {
			setScreenMode(0);
		}
	}

	private void drawGame(Canvas canvas, Paint paint) {
		drawBackground(canvas, paint);
		drawForeground(canvas, paint);
	}

	/**
	 * Opens prompt 1 from the level-clear panel, only until that prompt has been answered.
	 */
	private void checkRetryTap(int x, int y) {
		HitBoxes.promoButton.setBounds(x, y, 30, 30);
		HitBoxes.promoButton.handleTouch(this.touchPoints);

		if (HitBoxes.promoButton.isClicked() && GameSettings.getSecondPromptDone() == 0) {
			setScreenMode(1);
		}
	}

	/**
	 * Draws the play screen under the overlays. It also draws into bufferCanvas for snapshots, and
	 * the state changes at its top happen then too.
	 */
	private void drawHud(Canvas canvas, Paint paint) {
		// While the level-clear panel is pending, the HUD freezes with a full bar, frame 0 and no
		// particles; any other pending panel only stops the blink.
		if (pendingScreen == 1) {
			countdown = 0;
			shownScore = levelTarget;
			blinkOn = false;
			particles.clear();
		} else if (pendingScreen != -1) {
			blinkOn = false;
		}

		GameUtil.ImageDrawer.drawImage(
				canvas,
				paint,
				BitmapLoader.getBitmap(ResourceTable.tableIds[BFFAActivity.instance.languageCode][6]),
				screenWidth / 2,
				screenHeight / 2,
				0);

		if (blinkOn) {
			GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(229), 260, 222, 0);
		}

		canvas.save();
		// Shows timeLeft / maxTime of the bar: with barWidth 100 and 30 of 120 seconds, the clip
		// runs from x 210 to 235, a quarter.
		canvas.clipRect(260 - barWidth / 2, 170, 260 - barWidth / 2 + timeLeft * barWidth / maxTime, 250);
		GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(236), 260, 222, 0);
		canvas.restore();
		GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(233), 213, 222, 0);
		// Level is shown counting from 1.
		GameUtil.ImageDrawer.drawNumber(canvas, paint, BitmapLoader.getBitmap(260), level + 1, 291, 33, -2, 0);
		GameUtil.ImageDrawer.drawNumber(canvas, paint, BitmapLoader.getBitmap(261), animatedScore, 203, 180, -2, 0);

		// During the reveal, drawCellsScreen draws the tiles.
		if (screenState != 6) {
			drawCells(canvas, paint);

			// Marker over the first pick while the second is awaited.
			if (!firstSelectionPending) {
				GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(243), cells[swapCells[0][0]][swapCells[0][1]][0] - 1, cells[swapCells[0][0]][swapCells[0][1]][1] - 1, 0);
			}
		}
	}

	/**
	 * Also advances slides: each call takes 13 from one non-zero offset, tested in the order [4],
	 * [3], [5], [6], so a 26-pixel slide ends on the second frame.
	 */
	private void drawCells(Canvas canvas, Paint paint) {
		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells[i].length; j++) {
				int drawX = cells[i][j][0];
				int drawY = cells[i][j][1];

				if (cells[i][j][4] != 0) {
					cells[i][j][4] -= stepSize;

					if (cells[i][j][4] <= 0) {
						cells[i][j][4] = 0;
					}

					drawY = cells[i][j][1] - cells[i][j][4];
				} else if (cells[i][j][3] != 0) {
					cells[i][j][3] -= stepSize;

					if (cells[i][j][3] <= 0) {
						cells[i][j][3] = 0;
					}

					drawY = cells[i][j][1] + cells[i][j][3];
				} else if (cells[i][j][5] != 0) {
					cells[i][j][5] -= stepSize;

					if (cells[i][j][5] <= 0) {
						cells[i][j][5] = 0;

						// A finished sideways slide returns its view to state 1 from the state
						// applyGravity set.
						if (((FrameAnimation) tileViews.get(columnCount * i + j)).getState() != 1) {
							((FrameAnimation) tileViews.get(columnCount * i + j)).setState(1, cells[i][j][8]);
						}
					}

					drawX = cells[i][j][0] + cells[i][j][5];
				} else if (cells[i][j][6] != 0) {
					cells[i][j][6] -= stepSize;

					if (cells[i][j][6] <= 0) {
						cells[i][j][6] = 0;

						if (((FrameAnimation) tileViews.get(columnCount * i + j)).getState() != 1) {
							((FrameAnimation) tileViews.get(columnCount * i + j)).setState(1, cells[i][j][8]);
						}
					}

					drawX = cells[i][j][0] - cells[i][j][6];
				}

				if (cells[i][j][2] > -1) {
					((FrameAnimation) tileViews.get(columnCount * i + j)).draw(
							canvas,
							paint,
							cells[i][j][2],
							cells[i][j][8],
							drawX,
							drawY);
				}
			}
		}
	}

	/**
	 * True when no cell from row start down is -1; blocked cells (-2) count as filled.
	 */
	private boolean isColumnFilled(int column, int start) {
		for (int i = start; i < cells.length; i++) {
			if (cells[i][column][2] == -1) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Keeps a new cell from completing three with the two cells above or the two on its left by
	 * picking from the kinds left over; with neither pair matching, the caller's kind stays. With
	 * 5 kinds, above pair 2, 2 and left pair 4, 4, the pick is from 0, 1 and 3.
	 */
	private void assignNewTile(int row, int col) {
		boolean wasMatch = false;
		ArrayList possibleTiles = new ArrayList();

		for (int i = 0; i < tileKinds; i++) {
			possibleTiles.add(i);
		}

		if (row - 2 >= 0 && cells[row - 2][col][2] == cells[row - 1][col][2]) {
			for (int j = 0; j < possibleTiles.size(); j++) {
				if (((Integer) possibleTiles.get(j)).intValue() == cells[row - 1][col][2]) {
					possibleTiles.remove(j);
				}
			}

			wasMatch = true;
		}

		if (col - 2 >= 0 && cells[row][col - 2][2] == cells[row][col - 1][2]) {
			for (int j = 0; j < possibleTiles.size(); j++) {
				if (((Integer) possibleTiles.get(j)).intValue() == cells[row][col - 1][2]) {
					possibleTiles.remove(j);
				}
			}

			wasMatch = true;
		}

		if (wasMatch) {
			cells[row][col][2] = ((Integer) possibleTiles.get(GameUtil.random(possibleTiles.size()))).intValue();
		}
	}

	/**
	 * In the prompt phases nothing is drawn here; panels 0 to 3 and mode 1 show the buffer
	 * snapshot, and live play draws the HUD.
	 */
	private void drawBackground(Canvas canvas, Paint paint) {
		switch (phase) {
		case 0:
		case 1:
			return;
		}

		switch (screenState) {
		case 0:
			switch (subState) {
			}

			break;
		case 1:
		case 2:
		case 3:
			break;
		case 4:
		case 5:
		case 6:
			return;
		default:
			switch (this.mode) {
			case 0:
				drawHud(canvas, paint);
				return;
			case 1:
				GameUtil.ImageDrawer.drawImage(
						canvas,
						paint,
						buffer,
						screenWidth / 2,
						screenHeight / 2,
						0);
				return;
			default:
				return;
			}
		}

		GameUtil.ImageDrawer.drawImage(
				canvas,
				paint,
				buffer,
				screenWidth / 2,
				screenHeight / 2,
				0);
	}

	/**
	 * Draws prompt scenes, panels or the live overlays, then the overlay bitmap and the help.
	 */
	private void drawForeground(Canvas canvas, Paint paint) {
		switch (phase) {
		case 0:
			IntroScene.instance.drawSlide(canvas, paint);
			break;
		case 1:
			IntroScene.instance.drawSlide(canvas, paint);
			break;
		default:
			switch (screenState) {
			case 0:
				switch (subState) {
				case 0:
					break;
				case 1:
					IntroScene.instance.drawScroll(canvas, paint);
					break;
				case 2:
					IntroScene.instance.drawSlide(canvas, paint);
					break;
				default:
					drawIntroScreen(canvas, paint);
					break;
				}

				break;
			case 1:
				drawPauseScreen(canvas, paint);
				break;
			case 2:
				drawResultScreen(canvas, paint);
				break;
			case 3:
				drawLevelScreen(canvas, paint);
				break;
			case 4:
				drawGameOverScreen(canvas, paint);
				break;
			case 5:
				drawBonusScreen(canvas, paint);
				break;
			case 6:
				drawCellsScreen(canvas, paint);
				break;
			default:
				switch (mode) {
				case 0:
					drawFloatScore(canvas, paint);
					drawIndicators(canvas, paint);
					drawScorePanel(canvas, paint);
					break;
				case 1:
					drawSlideTransition(canvas, paint);
					break;
				}
				break;
			}

			break;
		}

		// Bitmap 221 is drawn on every screen except the exit confirmation and the prompts.
		if (subState != 2 && phase != 0 && phase != 1) {
			GameUtil.ImageDrawer.drawImage(
					canvas,
					paint,
					BitmapLoader.getBitmap(221),
					114,
					107,
					0);
		}

		// Help appears in live play or on the menu.
		if (mode == 0 || screenState == 0) {
			if (helpOpen) {
				switch (helpPage) {
				case 0:
					// On page 0, frameIndex cycles 0, 1, 2 every 500 ms.
					if (GameUtil.currentTime() - this.animTime >= 500L) {
						this.animTime = GameUtil.currentTime();
						this.frameIndex++;

						if (this.frameIndex >= 3) {
							this.frameIndex = 0;
						}
					}
					break;
				default:
					break;
				}

				IntroScene.instance.drawMenuLabels(
						canvas,
						paint,
						hideHelp,
						helpPage,
						frameIndex,
						this.gameType);

				// The gift ad shows once per opening; resetState clears giftSent only while hideHelp
				// is 0.
				if (mode == 0
						&& !giftSent) {
					giftSent = true;
					AdManager.getInstance(BFFAActivity.instance).showAd("gamegift");
				}
			}
		}
	}

	/**
	 * Two copies of bitmap 239 move in opposite directions inside the clip: at offset 0 both sit
	 * at x 115, and at -200 they sit at -85 and 315.
	 */
	private void drawSlideTransition(Canvas canvas, Paint paint) {
		canvas.save();
		canvas.clipRect(0, 9, 230, 194);
		GameUtil.ImageDrawer.drawImage(
				canvas,
				paint,
				BitmapLoader.getBitmap(239),
				slideOffset + 115,
				101,
				4);
		GameUtil.ImageDrawer.drawImageTransformed(
				canvas,
				paint,
				BitmapLoader.getBitmap(239),
				115 - slideOffset,
				101,
				3,
				4);
		canvas.restore();
	}

	/**
	 * The points rise 3 pixels per frame above lastCell and disappear after 1000 ms.
	 */
	private void drawFloatScore(Canvas canvas, Paint paint) {
		if (floatScoreActive) {
			GameUtil.ImageDrawer.drawNumber(
					canvas,
					paint,
					BitmapLoader.getBitmap(255),
					this.floatScorePoints,
					lastCell[0],
					lastCell[1] - textOffset,
					0,
					0);
			textOffset += 3;

			if (GameUtil.currentTime() - textStart >= 1000L)
				floatScoreActive = false;
		}
	}

	/**
	 * Shows the points just added: score after the gain minus before.
	 */
	private void showFloatScore(int before) {
		textStart = GameUtil.currentTime();
		textOffset = 0;
		floatScoreActive = true;
		floatScorePoints = score - before;
	}

	/**
	 * Tool markers, the chain highlight, the combo banner and helpers, drawn over the board.
	 */
	private void drawIndicators(Canvas canvas, Paint paint) {
		if (dropAnimating) {
			indicator.draw(canvas, paint, cells[0][3][0] + 20, dropOffset);
		}

		if (rowSliding) {
			indicator.draw(canvas, paint, slideX, cells[slideRow][0][1]);
		}

		if (columnFalling) {
			indicator.draw(canvas, paint, cells[0][fallColumn][0], fallY);
		}

		if (bombMarkShown) {
			indicator.draw(canvas, paint, cells[bombMarkCell[0]][bombMarkCell[1]][0], cells[bombMarkCell[0]][bombMarkCell[1]][1]);
		}

		if (chainHighlight) {
			for (int i = 0; i < matchRows.length; i++) {
				if (matchRowsSaved[i] >= 0
						&& matchColsSaved[i] >= 0) {
					indicator.draw(
							canvas,
							paint,
							cells[matchRowsSaved[i]][matchColsSaved[i]][0],
							cells[matchRowsSaved[i]][matchColsSaved[i]][1]);
				}
			}
		}

		if (bonusIndex >= 2) {
			paint.setAlpha(bonusAlpha);
			// Scaled to the current height with the bitmap's aspect kept: a 120 by 40 banner at
			// height 20 is 60 wide, centred on column 3.
			GameUtil.ImageDrawer.drawScaled(
					canvas,
					paint,
					BitmapLoader.getBitmap(ResourceTable.comboBannerIds[bonusIndex - 2]),
					cells[0][3][0] - bonusHeight * bonusBitmapWidth / bonusBitmapHeight / 2,
					screenHeight / 2 - pulseOffset - bonusHeight / 2,
					bonusHeight * bonusBitmapWidth / bonusBitmapHeight,
					bonusHeight);
			// Alpha goes back to 255 so later draws with this paint are opaque.
			paint.setAlpha(255);
		}

		for (int i = 0; i < helpers.length; i++) {
			if (helpers[i] != null) {
				helpers[i].draw(canvas, paint);
			}
		}
	}

	/**
	 * Mode 1 first draws the live screen into the buffer, so the slide has a still picture behind
	 * it.
	 */
	private void setMode(int newMode) {
		this.mode = newMode;

		switch (newMode) {
		case 0:
			// Panels start fully open for the next slide.
			slideOffset = -200;
			setSelection(0);
			break;
		case 1:
			drawHud(bufferCanvas, bufferPaint);
			drawFloatScore(bufferCanvas, bufferPaint);
			drawIndicators(bufferCanvas, bufferPaint);
			drawScorePanel(bufferCanvas, bufferPaint);
			break;
		}
	}

	private void drawScorePanel(Canvas canvas, Paint paint) {
		canvas.save();

		if (gameType == 0) {
			// The bar fills upward from its bottom at scoreBarHeight / 2 + 104. Outside gameType 0,
			// the fill is shownScore / levelTarget of scoreBarHeight: 300 of 600 on a 200-pixel bar
			// shows 100 pixels.
			canvas.clipRect(200, scoreBarHeight / 2 + 104 - scoreBarHeight * 100 / levelTarget, 280, scoreBarHeight / 2 + 104);
		} else {
			canvas.clipRect(200, scoreBarHeight / 2 + 104 - shownScore * scoreBarHeight / levelTarget, 280, scoreBarHeight / 2 + 104);
		}

		GameUtil.ImageDrawer.drawImage(
				canvas,
				paint,
				BitmapLoader.getBitmap(230),
				241,
				104,
				0);
		// The clip is dropped before the particles, so only the fill is cut.
		canvas.restore();

		for (int i = 0; i < particles.size(); i++) {
			((Walker) particles.get(i)).draw(canvas, paint);
		}

		GameUtil.ImageDrawer.drawImage(
				canvas,
				paint,
				BitmapLoader.getBitmap(238),
				241,
				104,
				0);
		// countdown picks one of the 3 frames of bitmap 231.
		GameUtil.ImageDrawer.drawFrame(
				canvas,
				paint,
				BitmapLoader.getBitmap(231),
				241,
				15,
				countdown,
				3,
				0);
	}

	/**
	 * Enters a screen state and sets up its scene; state 6 starts a whole new board.
	 */
	private void setScreenState(int newState) {
		screenState = newState;

		switch (newState) {
		case 0:
			helpOpen = false;
			IntroScene.instance.initPanels();
			break;
		case 1:
			MusicPlayer.instance.playSound(SoundIds.levelClear);
			IntroScene.instance.initBars();
			AdManager.getInstance(BFFAActivity.instance).showAd("gamepause");
			break;
		case 2:
			MusicPlayer.instance.playSound(SoundIds.gameOver);
			IntroScene.instance.initStripes();
			AdManager.getInstance(BFFAActivity.instance).showAd("gamepause");
			break;
		case 3:
			IntroScene.instance.initIcon();
			break;
		case 4:
			IntroScene.instance.release();
			break;
		case 5:
			IntroScene.instance.initScroll(2);
			break;
		case 6:
			// Order matters: reset flags, build the board, then take the snapshot the reveal draws
			// behind its tiles.
			resetState();
			setupBoard();
			drawHud(bufferCanvas, bufferPaint);
			drawFloatScore(bufferCanvas, bufferPaint);
			drawIndicators(bufferCanvas, bufferPaint);
			drawScorePanel(bufferCanvas, bufferPaint);
			break;
		}

		// Every state but the reveal lays BitmapLoader.overlay onto the snapshot that the panels
		// are drawn over.
		if (newState != 6) {
			GameUtil.ImageDrawer.drawImage(
					bufferCanvas,
					bufferPaint,
					BitmapLoader.overlay,
					screenWidth / 2,
					screenHeight / 2,
					0);
		}
	}

	private void drawIntroScreen(Canvas canvas, Paint paint) {
		IntroScene.instance.drawLogo(canvas, paint);
	}

	private void drawPauseScreen(Canvas canvas, Paint paint) {
		IntroScene.instance.drawBars(canvas, paint);
	}

	private void drawResultScreen(Canvas canvas, Paint paint) {
		IntroScene.instance.drawStripes(canvas, paint);
	}

	private void drawLevelScreen(Canvas canvas, Paint paint) {
		IntroScene.instance.drawIcon(canvas, paint);
	}

	private void drawGameOverScreen(Canvas canvas, Paint paint) {
		IntroScene.instance.drawEmpty(canvas, paint);
	}

	private void drawBonusScreen(Canvas canvas, Paint paint) {
		IntroScene.instance.drawScroll(canvas, paint);
	}

	/**
	 * Draws the snapshot, then the first revealCount tiles in the column-by-column order used by
	 * revealNext.
	 */
	private void drawCellsScreen(Canvas canvas, Paint paint) {
		GameUtil.ImageDrawer.drawImage(
				canvas,
				paint,
				buffer,
				screenWidth / 2,
				screenHeight / 2,
				0);

		for (int i = 0; i < this.revealCount; i++) {
			if (cells[i % this.rowCount][i / this.rowCount][2] > -1) {
				((FrameAnimation) tileViews.get(columnCount * i % (rowCount * columnCount) + columnCount * i / (rowCount * columnCount))).draw(
						canvas,
						paint,
						cells[i % rowCount][i / rowCount][2],
						cells[i % rowCount][i / rowCount][8],
						cells[i % rowCount][i / rowCount][0],
						cells[i % rowCount][i / rowCount][1]);
			}
		}
	}

	/**
	 * Draws the buttons for the current screen; handleInput sets their bounds.
	 */
	private void drawStateRouter(Canvas canvas, Paint paint) {
		switch (screenState) {
		case 0:
			switch (subState) {
			case 0:
				break;
			case 1:
				HitBoxes.secondaryButton.draw(canvas, paint);
				break;
			case 2:
				HitBoxes.primaryButton.draw(canvas, paint);
				HitBoxes.secondaryButton.draw(canvas, paint);
				break;
			default:
				HitBoxes.playButton.draw(canvas, paint);
				HitBoxes.continueButton.draw(canvas, paint);
				HitBoxes.exitButton.draw(canvas, paint);
				HitBoxes.primaryButton.draw(canvas, paint);
				HitBoxes.secondaryButton.draw(canvas, paint);
				break;
			}

			break;
		case 1:
			HitBoxes.continueButton.draw(canvas, paint);
			HitBoxes.playButton.draw(canvas, paint);
			break;
		case 2:
			HitBoxes.primaryButton.draw(canvas, paint);
			HitBoxes.secondaryButton.draw(canvas, paint);
			break;
		case 3:
			HitBoxes.secondaryButton.draw(canvas, paint);
			break;
		case 4:
			HitBoxes.continueButton.draw(canvas, paint);
			break;
		case 5:
			HitBoxes.secondaryButton.draw(canvas, paint);
			break;
		case 6:
			break;
		default:
			switch (mode) {
			case 0:
				HitBoxes.hudButton.draw(canvas, paint);
				HitBoxes.pauseButton.draw(canvas, paint);
				HitBoxes.continueButton.draw(canvas, paint);
				break;
			}
			break;
		}
	}

	/**
	 * Creates the snapshot buffer, which setScreenState and setMode draw into, and lays out cell
	 * centres.
	 */
	private void initBoard() {
		maxLevel = 24;
		scoreTarget = scoreDisplay = GameSettings.getScore();
		unusedLimit = 60;
		buffer = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		bufferCanvas = new Canvas(buffer);
		bufferPaint = new Paint();
		frameIndex = 0;
		this.animTime = GameUtil.currentTime();
		hideHelp = GameSettings.getOption();
		layoutCells();
	}

	private void drawOverlayNoop(Canvas canvas, Paint paint) {
	}

	/**
	 * Bitmap sizes are read before initState, because setScreenState(6) draws the HUD and the
	 * score panel, which use barWidth and scoreBarHeight.
	 */
	private void initViews() {
		barWidth = BitmapLoader.getBitmap(236).getWidth();
		scoreBarHeight = BitmapLoader.getBitmap(230).getHeight();
		initState();
		initCounters();
		prepare();
	}

	private void initState() {
		setMode(-1);
		setScreenState(6);
		setVariant(0);
		setSubState(-1);
	}

	private void initCounters() {
		pointerY = 0;
		pointerX = 0;
	}

	/**
	 * Page buttons and the help checkbox; page 1 exists only in gameType 0. Each button is tested
	 * only if the one before wasn't clicked.
	 */
	private void handleMenuTaps() {
		HitBoxes.prevPageButton.setBounds(screenWidth / 2 - 95, screenHeight / 2, 50, 40);
		HitBoxes.prevPageButton.handleTouch(this.touchPoints);

		if (HitBoxes.prevPageButton.isClicked() && helpPage == 1 && helpOpen) {
			helpPage = 0;
		} else {
			HitBoxes.nextPageButton.setBounds(screenWidth / 2 + 95, screenHeight / 2, 50, 40);
			HitBoxes.nextPageButton.handleTouch(this.touchPoints);

			if (HitBoxes.nextPageButton.isClicked() && helpPage == 0
					&& gameType == 0 && helpOpen) {
				helpPage = 1;
			} else {
				HitBoxes.checkboxButton.setBounds(80, 180, 100, 40);
				HitBoxes.checkboxButton.handleTouch(this.touchPoints);

				// The checkbox flips hideHelp between 0 and 1. closeButton writes it through
				// setOption and unlocks input.
				if (HitBoxes.checkboxButton.isClicked() && helpOpen) {
					if (hideHelp == 0) {
						hideHelp = 1;
						return;
					}

					if (hideHelp == 1) {
						hideHelp = 0;
						return;
					}
				}

				HitBoxes.closeButton.setBounds(230, 180, 100, 40);
				HitBoxes.closeButton.handleTouch(this.touchPoints);

				if (HitBoxes.closeButton.isClicked() && helpOpen) {
					helpOpen = false;
					GameSettings.setOption(hideHelp);
					GameSettings.save();
				}
			}
		}
	}

	/**
	 * Swaps two neighbouring picks and starts their slides; resolveMatches keeps or undoes the
	 * swap. Non-neighbours change nothing but still set swapPhase.
	 */
	private void trySwap() {
		if (swapPhase != 0 || swapCells[1][0] <= -1)
			return;

		int firstRow = swapCells[0][0];
		int firstCol = swapCells[0][1];
		int secondRow = swapCells[1][0];
		int secondCol = swapCells[1][1];
		int tileA = cells[firstRow][firstCol][2];
		int tileB = cells[firstRow][firstCol][8];

		// Each case swaps the kind and the flag, gives each cell the offset that draws its tile
		// from the other cell's side, and records the slot for any undo.
		if (firstRow == secondRow) {
			if (firstCol == secondCol - 1) {
				cells[firstRow][firstCol][2] = cells[secondRow][secondCol][2];
				cells[firstRow][firstCol][8] = cells[secondRow][secondCol][8];
				cells[secondRow][secondCol][8] = tileB;
				cells[secondRow][secondCol][2] = tileA;
				cells[firstRow][firstCol][5] = cellWidth + cellPadding;
				cells[secondRow][secondCol][6] = cellWidth + cellPadding;
				swapCells[0][2] = 5;
				swapCells[1][2] = 6;
			} else if (firstCol - 1 == secondCol) {
				cells[firstRow][firstCol][2] = cells[secondRow][secondCol][2];
				cells[firstRow][firstCol][8] = cells[secondRow][secondCol][8];
				cells[secondRow][secondCol][8] = tileB;
				cells[secondRow][secondCol][2] = tileA;
				cells[firstRow][firstCol][6] = cellWidth + cellPadding;
				cells[secondRow][secondCol][5] = cellWidth + cellPadding;
				swapCells[0][2] = 6;
				swapCells[1][2] = 5;
			}
		} else if (firstCol == secondCol) {
			if (firstRow == secondRow - 1) {
				cells[firstRow][firstCol][2] = cells[secondRow][secondCol][2];
				cells[firstRow][firstCol][8] = cells[secondRow][secondCol][8];
				cells[secondRow][secondCol][8] = tileB;
				cells[secondRow][secondCol][2] = tileA;
				cells[firstRow][firstCol][3] = cellHeight + cellPadding;
				cells[secondRow][secondCol][4] = cellHeight + cellPadding;
				swapCells[0][2] = 3;
				swapCells[1][2] = 4;
			} else if (firstRow - 1 == secondRow) {
				cells[firstRow][firstCol][2] = cells[secondRow][secondCol][2];
				cells[firstRow][firstCol][8] = cells[secondRow][secondCol][8];
				cells[secondRow][secondCol][8] = tileB;
				cells[secondRow][secondCol][2] = tileA;
				cells[firstRow][firstCol][4] = cellHeight + cellPadding;
				cells[secondRow][secondCol][3] = cellHeight + cellPadding;
				swapCells[0][2] = 4;
				swapCells[1][2] = 3;
			}
		}

		swapPhase = 1;
	}

	/**
	 * The one-shot effects (swap, time bonus, bomb, chain) finish within this call, so their flags
	 * are never still set the next frame.
	 */
	private void updateFalls() {
		if (dropAnimating) {
			updateDrops();
		}

		if (columnFalling) {
			stepColumnFall();
		}

		if (rowSliding) {
			stepRowSlide();
		}

		if (swapPending) {
			resolveSwap();
		}

		if (timeBonusPending) {
			addTimeBonus();
		}

		if (bombActive) {
			applyBomb();
		}

		if (chainActive) {
			clearChain();
		}
	}

	/**
	 * Reroll tool: a line rises from 50 pixels below the bottom row. Each row it passes gets new
	 * kinds in every open cell, and in gameType 0 a flag from 0 to 7.
	 */
	private void updateDrops() {
		for (int i = 0; i < cells.length; i++) {
			if (dropOffset <= cells[i][0][1] && landedFlags[i] == -1) {
				landedFlags[i] = i;

				for (int j = 0; j < cells[i].length; j++) {
					if (cells[i][j][2] >= -1) {
						cells[i][j][2] = GameUtil.random(tileKinds);

						if (this.gameType == 0) {
							cells[i][j][8] = GameUtil.random(8);
						}
					}
				}
			}
		}

		// From 229 at 13 per frame, the drop ends on the 18th frame.
		dropOffset -= stepSize;

		if (dropOffset <= 0) {
			dropAnimating = false;

			for (int k = 0; k < pendingAction.length; k++) {
				pendingAction[k] = -1;
			}

			return;
		}
	}

	/**
	 * Only stores the panel to show when the next slide ends.
	 */
	@Override
	public void onPress(int screen) {
		this.pendingScreen = screen;
	}

	/**
	 * Stores and saves the game type and difficulty; a difficulty outside 0 to 2 leaves tileKinds
	 * as it was.
	 */
	@Override
	public void onTouch(int newGameType, int newDifficulty) {
		this.gameType = newGameType;
		this.difficulty = newDifficulty;
		GameSettings.setGameType(newGameType);
		GameSettings.setDifficulty(newDifficulty);
		GameSettings.save();

		switch (this.difficulty) {
		case 0:
			this.tileKinds = 5;
			break;
		case 1:
			this.tileKinds = 6;
			break;
		case 2:
			this.tileKinds = 8;
			break;
		}
	}

	/**
	 * Board and overlays first, then the buttons on top.
	 */
	@Override
	public void draw(Canvas canvas, Paint paint) {
		drawGame(canvas, paint);
		drawStateRouter(canvas, paint);
		drawOverlayNoop(canvas, paint);
	}

	/**
	 * Routes touches by phase, then screenState and subState, then mode, as update does.
	 */
	@Override
	public void handleInput() {
		if (touchPoints.get(0) != null) {
			pointerX = touchPoints.get(0).x;
			pointerY = touchPoints.get(0).y;
		}

		// Prompt scenes: the primary button opens the game detail and records the prompt as
		// answered; either button leaves the prompt.
		switch (phase) {
		case 0:
			HitBoxes.primaryButton.setBounds(55, 205, 90, 60);
			HitBoxes.primaryButton.handleTouch(this.touchPoints);

			if (HitBoxes.primaryButton.isClicked()) {
				BFFAActivity.instance.openGameDetail();
				GameSettings.setFirstPromptDone(1);
				GameSettings.save();
				setScreenMode(-1);
			} else {
				HitBoxes.secondaryButton.setBounds(262, 205, 90, 60);
				HitBoxes.secondaryButton.handleTouch(this.touchPoints);

				if (HitBoxes.secondaryButton.isClicked()) {
					setScreenMode(-1);
				}
			}

			break;
		case 1:
			HitBoxes.primaryButton.setBounds(55, 205, 90, 60);
			HitBoxes.primaryButton.handleTouch(this.touchPoints);

			if (HitBoxes.primaryButton.isClicked()) {
				BFFAActivity.instance.openGameDetail();
				GameSettings.setSecondPromptDone(1);
				GameSettings.save();
				setScreenMode(-1);
			} else {
				HitBoxes.secondaryButton.setBounds(262, 205, 90, 60);
				HitBoxes.secondaryButton.handleTouch(this.touchPoints);

				if (HitBoxes.secondaryButton.isClicked()) {
					setScreenMode(-1);
				}
			}

			break;
		default:
			switch (screenState) {
			case 0:
				switch (subState) {
				case 0:
					break;
				case 1:
					HitBoxes.secondaryButton.setBounds(652, 398, 140, 90);
					HitBoxes.secondaryButton.handleTouch(this.touchPoints);

					if (HitBoxes.secondaryButton.isClicked()) {
						setSubState(-1);
					}

					break;
				case 2:
					HitBoxes.primaryButton.setBounds(55, 205, 90, 60);
					HitBoxes.primaryButton.handleTouch(this.touchPoints);

					if (HitBoxes.primaryButton.isClicked()) {
						setSubState(-1);
						BFFAActivity.instance.startMode2();
					} else {
						HitBoxes.secondaryButton.setBounds(262, 205, 90, 60);
						HitBoxes.secondaryButton.handleTouch(this.touchPoints);

						if (HitBoxes.secondaryButton.isClicked()) {
							setSubState(-1);
						}
					}

					break;
				default:
					handleMenuTaps();
					checkMenuTap(200, 65);
					HitBoxes.playButton.setBounds(screenWidth / 2 - 44, 80, 130, 40);
					HitBoxes.playButton.handleTouch(this.touchPoints);

					// Play opens the panels into live play.
					if (HitBoxes.playButton.isClicked() && !helpOpen) {
						pauseRequested = false;
						setScreenState(-1);
						setSelection(2);
						MusicPlayer.instance.playSound(SoundIds.click);
					} else {
						HitBoxes.continueButton.setBounds(screenWidth / 2 - 44, 128, 130, 40);
						HitBoxes.continueButton.handleTouch(this.touchPoints);

						if (HitBoxes.continueButton.isClicked()) {
							if (!helpOpen) {
								BFFAActivity.instance.startMode3();
								MusicPlayer.instance.playSound(SoundIds.click);
							}
						} else {
							HitBoxes.exitButton.setBounds(screenWidth / 2 - 44, 176, 130, 40);
							HitBoxes.exitButton.handleTouch(this.touchPoints);

							if (HitBoxes.exitButton.isClicked()) {
								if (!helpOpen) {
									setSubState(2);
									MusicPlayer.instance.playSound(SoundIds.click);
								}
							} else {
								// The sound button flips both ImageTable flags together, then
								// either stops and releases audio or loads it and starts music; if
								// the flags disagree, nothing happens.
								HitBoxes.primaryButton.setBounds(30, 132, 45, 40);
								HitBoxes.primaryButton.handleTouch(this.touchPoints);

								if (HitBoxes.primaryButton.isClicked() && !helpOpen) {
									if (ImageTable.loaded && ImageTable.ready) {
										ImageTable.loaded = false;
										ImageTable.ready = false;
										MusicPlayer.instance.stopMusic();
										MusicPlayer.instance.stopSounds();
										MusicPlayer.instance.release();
									} else if (!ImageTable.loaded && !ImageTable.ready) {
										ImageTable.loaded = true;
										ImageTable.ready = true;
										MusicPlayer.instance.loadResources();
										MusicPlayer.instance.playMusic();
										MusicPlayer.instance.playSound(SoundIds.click);
									}
								} else {
									HitBoxes.secondaryButton.setBounds(30, 171, 45, 40);
									HitBoxes.secondaryButton.handleTouch(this.touchPoints);

									if (HitBoxes.secondaryButton.isClicked() && !helpOpen) {
										helpOpen = true;
									}
								}
							}
						}
					}

					break;
				}

				break;
			case 1:
				// The prompt button on the level-clear panel appears from saved level 3.
				if (GameSettings.getLevel() >= 3) {
					checkRetryTap(200, 65);
				}

				HitBoxes.continueButton.setBounds(screenWidth / 2 - 44, 105, 140, 50);
				HitBoxes.continueButton.handleTouch(this.touchPoints);

				if (HitBoxes.continueButton.isClicked()) {
					// Next starts a new board through the reveal.
					setScreenState(6);
				} else {
					HitBoxes.playButton.setBounds(screenWidth / 2 - 44, 162, 140, 50);
					HitBoxes.playButton.handleTouch(this.touchPoints);

					if (HitBoxes.playButton.isClicked()) {
						goBackToMenu();
					}
				}

				break;
			case 2:
				HitBoxes.primaryButton.setBounds(screenWidth / 2 - 44, 105, 140, 50);
				HitBoxes.primaryButton.handleTouch(this.touchPoints);

				if (HitBoxes.primaryButton.isClicked()) {
					setScreenState(6);
				} else {
					HitBoxes.secondaryButton.setBounds(screenWidth / 2 - 44, 162, 140, 50);
					HitBoxes.secondaryButton.handleTouch(this.touchPoints);

					if (HitBoxes.secondaryButton.isClicked()) {
						goBackToMenu();
					}
				}

				break;
			case 3:
				HitBoxes.secondaryButton.setBounds(269, 221, 102, 50);
				HitBoxes.secondaryButton.handleTouch(this.touchPoints);

				if (HitBoxes.secondaryButton.isClicked()) {
					goBackToMenu();
				}
				break;
			case 4:
				// The whole screen acts as the button.
				HitBoxes.continueButton.setBounds(screenWidth / 2, screenHeight / 2, screenWidth, screenHeight);
				HitBoxes.continueButton.handleTouch(this.touchPoints);

				if (HitBoxes.continueButton.isClicked()) {
					setScreenState(5);
				}

				break;
			case 5:
				HitBoxes.secondaryButton.setBounds(652, 398, 140, 90);
				HitBoxes.secondaryButton.handleTouch(this.touchPoints);

				if (HitBoxes.secondaryButton.isClicked()) {
					setScreenState(6);
				}

				break;
			case 6:
				break;
			default:
				switch (mode) {
				case 0:
					handleMenuTaps();

					// The board and helpers take touches only when no slide is running and help is
					// closed.
					if (slideDirection == 0 && !helpOpen) {
						handleTouch(touchPoints.get(0));

						if (touchPoints.get(0) != null) {
							for (int i = 0; i < helpers.length; i++) {
								if (helpers[i] != null) {
									helpers[i].handleTouch(touchPoints.get(0));
								}
							}
						}

						HitBoxes.pauseButton.setBounds(30, 183, 65, 34);
						HitBoxes.pauseButton.handleTouch(this.touchPoints);

						// Pause closes the panels toward menu panel 0; the break skips the HUD
						// button.
						if (HitBoxes.pauseButton.isClicked()) {
							if (!helpOpen) {
								setSelection(1);
								this.pendingScreen = 0;
								MusicPlayer.instance.playSound(SoundIds.click);
							}

							break;
						}
					}

					HitBoxes.hudButton.setBounds(30, 30, 70, 70);
					HitBoxes.hudButton.handleTouch(this.touchPoints);

					if (HitBoxes.hudButton.isClicked()) {
					}

					break;
				}
				break;
			}
			break;
		}
	}

	/**
	 * Prompt phases 0 and 1 first load their scene; -1 returns to normal play.
	 */
	public void setScreenMode(int newPhase) {
		switch (newPhase) {
		case 0:
			IntroScene.instance.init(ResourceTable.tableIds[BFFAActivity.instance.languageCode][22]);
			break;
		case 1:
			IntroScene.instance.init(ResourceTable.tableIds[BFFAActivity.instance.languageCode][22]);
			break;
		}

		phase = newPhase;
	}

	/**
	 * Called each frame. The score counter always steps; the rest depends on the screen.
	 */
	@Override
	public void update() {
		stepScoreCounter();

		switch (phase) {
		case 0:
			IntroScene.instance.update();
			break;
		case 1:
			IntroScene.instance.update();
			break;
		default:
			switch (screenState) {
			case 0:
				switch (this.subState) {
				case 0:
				case 1:
					break;
				case 2:
					IntroScene.instance.update();
					break;
				default:
					IntroScene.instance.updateSlide();
					break;
				}

				break;
			case 1:
				IntroScene.instance.updateBars();
				break;
			case 2:
				IntroScene.instance.updateStripes();
				break;
			case 3:
				IntroScene.instance.updateIcon();
				break;
			case 4:
			case 5:
				break;
			case 6:
				revealNext();
				break;
			default:
				switch (this.mode) {
				case 0:
					// Nothing steps while a slide runs.
					if (slideDirection == 0) {
						if (pauseRequested) {
							setSelection(1);
							this.pendingScreen = 0;
						}

						// Matches are looked for only on an idle board, so tiles still moving or
						// vanishing are never matched.
						if (isBoardIdle()) {
							resolveMatches();
						}

						// The clock stands still while helpOpen is set.
						if (!helpOpen) {
							updateTimers();
						}

						// Order matters: marked tiles are cleared before gravity, and the level
						// end is checked after the tool effects have marked their cells.
						clearMarkedTiles();
						applyGravity();
						updateTiles();
						updateFalls();
						checkLevelEnd();
						updateParticles();
						updateCountdown();

						if (bonusActive) {
							updateBonus();
						}

						// The displayed score climbs one point per frame toward score.
						if (animatedScore < score) {
							animatedScore++;
						}
					}

					break;
				case 1:
					updateSlide();
					break;
				}

				break;
			}

			break;
		}
	}

	/**
	 * 0 clears any pending panel; 1 closes the panels and 2 opens them, both from a fresh
	 * snapshot.
	 */
	@Override
	public void setSelection(int direction) {
		slideDirection = direction;

		switch (slideDirection) {
		case 0:
			pendingScreen = -1;
			break;
		case 1:
		case 2:
			setMode(1);
			break;
		}
	}

	@Override
	public void onPause() {
	}

	/**
	 * Builds the scene in the order the buffer and bitmaps need: buffer and layout, bitmaps, then
	 * the first board.
	 */
	@Override
	public void reset() {
		BFFAActivity.instance.gameMenuScene.setVisible(true);
		initBoard();
		loadImageIds();
		initViews();
		HitBoxes.instance.resetRects();
	}

	/**
	 * Sets the level and its goals; gameType must already be set, since it picks how both are
	 * computed.
	 */
	@Override
	public void setLevel(int newLevel) {
		level = newLevel;

		if (this.gameType == 0) {
			// Specials per level in gameType 0: 5, plus 4 more every three levels, so level 6 gets
			// 13.
			blockerCount = newLevel / 3 * 4 + 5;
		} else {
			blockerCount = 0;
		}

		// Level 7 needs 700 + 1 × 200 + 200 = 1100, and level 0 needs 200.
		levelTarget = newLevel * 100 + (newLevel / 5 * 200 + 200);

		if (this.gameType == 0) {
			levelTarget = 1000;
		}
	}

	/**
	 * Releases the bitmaps and drops the buffer; the snapshot paths need the buffer again, so
	 * reset() has to run before them.
	 */
	@Override
	public void show() {
		BitmapLoader.release(imageIds, imageIdsExtra);

		if (buffer != null) {
			buffer = null;
			bufferCanvas = null;
			bufferPaint = null;
		}
	}

	public void setVariant(int newVariant) {
		variant = newVariant;
		switch (newVariant) {
		}
	}

	/**
	 * Sub-screen 1 starts the scroll scene and 2 the exit confirmation scene.
	 */
	public void setSubState(int newSubState) {
		subState = newSubState;

		switch (newSubState) {
		case 1:
			IntroScene.instance.initScroll(0);
			break;
		case 2:
			IntroScene.instance.init(ResourceTable.tableIds[BFFAActivity.instance.languageCode][21]);
			break;
		}
	}

	/**
	 * Sets both score and shownScore to v.
	 */
	@Override
	public void setIndex(int v) {
		score = v;
		shownScore = score;
	}

	public void prepare() {
	}

	// Returns true when no single swap of neighbouring tiles produces a match
	public boolean hasNoMoves() {
		// Each neighbour swap is made on the live board, tested with hasMatch, then undone, so
		// cells is unchanged on return. Blocked cells are left out of the trial swaps, as touches
		// cannot swap them. Every call tries up to four swaps for each of the 56 cells, each
		// followed by a full hasMatch scan.
		boolean noMoves = true;

		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells[i].length; j++) {
				if (cells[i][j][2] <= -1) {
					continue;
				}

				// Swaps with all four neighbours are tried, so each pair is tested once from each
				// of its two cells.
				if (i - 1 >= 0 && cells[i - 1][j][2] > -1) {
					int temp = cells[i - 1][j][2];
					cells[i - 1][j][2] = cells[i][j][2];
					cells[i][j][2] = temp;

					if (hasMatch(cells)) {
						// noMoves only ever goes from true to false; the scan does not stop at the
						// first hit.
						noMoves = false;
					}

					temp = cells[i - 1][j][2];
					cells[i - 1][j][2] = cells[i][j][2];
					cells[i][j][2] = temp;
				}

				if (j - 1 >= 0 && cells[i][j - 1][2] > -1) {
					int temp = cells[i][j - 1][2];
					cells[i][j - 1][2] = cells[i][j][2];
					cells[i][j][2] = temp;

					if (hasMatch(cells)) {
						noMoves = false;
					}

					temp = cells[i][j - 1][2];
					cells[i][j - 1][2] = cells[i][j][2];
					cells[i][j][2] = temp;
				}

				if (i + 1 < cells.length && cells[i + 1][j][2] > -1) {
					int temp = cells[i + 1][j][2];
					cells[i + 1][j][2] = cells[i][j][2];
					cells[i][j][2] = temp;

					if (hasMatch(cells)) {
						noMoves = false;
					}

					temp = cells[i + 1][j][2];
					cells[i + 1][j][2] = cells[i][j][2];
					cells[i][j][2] = temp;
				}

				if (j + 1 < cells[i].length && cells[i][j + 1][2] > -1) {
					int temp = cells[i][j + 1][2];
					cells[i][j + 1][2] = cells[i][j][2];
					cells[i][j][2] = temp;

					if (hasMatch(cells)) {
						noMoves = false;
					}

					temp = cells[i][j + 1][2];
					cells[i][j + 1][2] = cells[i][j][2];
					cells[i][j][2] = temp;
				}
			}
		}

		return noMoves;
	}

	/**
	 * Returns mode.
	 */
	@Override
	public int getCount() {
		return this.mode;
	}

	/**
	 * Returns helpOpen.
	 */
	@Override
	public boolean isFinished() {
		return this.helpOpen;
	}

	/**
	 * Returns screenState.
	 */
	@Override
	public int getScore() {
		return screenState;
	}

	/**
	 * Prepares the tool in pendingAction[1] before the touch that aims it; kinds 3 and 6 start at
	 * once with no touch.
	 */
	@Override
	public void refresh() {
		switch (pendingAction[1]) {
		case 0:
			// The row sweep starts one cell width left of the first column centre, at x -2.
			slideX = cells[0][0][0] - cellWidth;
			slideRow = -1;
			fallVelocity = 10;

			for (int i = 0; i < landedFlags.length; i++) {
				landedFlags[i] = -1;
			}

			indicator = new ToolEffect(302);
			break;
		case 1:
			// The column fall starts 50 pixels above the first row centre, at y -27.
			fallY = cells[0][0][1] - 50;
			fallColumn = -1;

			for (int i = 0; i < landedFlags.length; i++) {
				landedFlags[i] = -1;
			}

			fallVelocity = 10;
			indicator = new ToolEffect(300);
			break;
		case 2:
			selectedCell[0] = -1;
			selectedCell[1] = -1;
			indicator = new ToolEffect(303);
			break;
		case 3:
			dropAnimating = true;
			MusicPlayer.instance.playSound(SoundIds.refreshTool);

			for (int i = 0; i < landedFlags.length; i++) {
				landedFlags[i] = -1;
			}

			// The drop starts 50 pixels below the bottom row centre, at y 229.
			dropOffset = cells[rowCount - 1][0][1] + 50;
			indicator = new ToolEffect(308);
			break;
		case 4:
			swapValueA = -1;
			swapValueB = -1;
			break;
		case 5:
			// Rebuilds the chain candidates row by row without the four blocked cells; handleTouch
			// removes them by position based on this order.
			freeSlots.clear();

			for (int i = 0; i < matchRows.length; i++) {
				matchRows[i] = -1;
				matchCols[i] = -1;
			}

			for (int i = 0; i < rowCount; i++) {
				for (int j = 0; j < columnCount; j++) {
					if (i != rowCount - 1
							|| (j != 0 && j != 1 && j != 6 && j != 7)) {
						freeSlots.add(columnCount * i + j);
					}
				}
			}

			indicator = new ToolEffect(313);
			break;
		case 6:
			// The bonus is applied by addTimeBonus on the next update.
			timeBonusPending = true;
			MusicPlayer.instance.playSound(SoundIds.timeBonus);
			break;
		}
	}

	/**
	 * Starts two cycles of the countdown frames, about 2 seconds.
	 */
	@Override
	public void load() {
		targetAnimating = true;
		countdown = 2;
		targetCycles = 2;
	}

	@Override
	public void save() {
		// A menu request is made only from play or the reveal, and not while helpOpen is set.
		// update acts on it at its next mode 0 step.
		if ((screenState == -1
				|| screenState == 6) && !helpOpen) {
			pauseRequested = true;
		}
	}
}

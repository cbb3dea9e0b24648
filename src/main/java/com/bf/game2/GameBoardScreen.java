/*
 * Runs a tile-matching board of 7 rows by 8 columns, plus the menu, help, prompt and result pages
 * drawn over it. Each cell keeps an int record in cells, and tileSprites holds one sprite per cell
 * in row-major order, so cell (row, col) pairs with sprite boardCols * row + col. Touches pick two
 * neighbouring tiles and trySwap exchanges them; then each board update, once the board is idle,
 * runs findMatches to mark runs, clearMarkedTiles to score and empty them, and dropTiles to slide
 * and refill, while drawCells winds the slide offsets down. Powers are armed through the static
 * moveCommand, set up by refresh, aimed by handleTouch and carried out by updatePowers. A win,
 * time-up or pause calls setSelection(1), which freezes the board into the buffer bitmap, slides a
 * banner in and opens the result page; reset must run first, as it loads bitmaps, lays out cells
 * and builds the first board.
 */
package com.bf.game2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.allinone.bftool.GameUtil;
import com.allinone.bftool.audio.AudioSetLoader;
import com.allinone.bftool.effect.EffectSetLoader;
import com.allinone.bftool.frame.FrameSetLoader;
import com.allinone.bftool.image.BitmapLoader;
import com.bf.game.BFFAActivity;
import com.bf.game.GameScene;
import com.bf.ads.AdManager;
import com.bf.audio.MusicPlayer;
import com.bf.audio.SoundIds;
import com.bf.config.GameConfig;
import com.bf.config.MenuScreen;
import com.bf.config.SpriteBank;
import com.bf.data.ImageTable;
import com.bf.b.route.ButtonSpawner;
import com.bf.b.route.RouteSprite;
import com.bf.b.route.RouteWalker;
import com.bf.screen.IdleSprite;
import com.bf.cache.PageFlipSprite;
import com.bf.storage.prefs.GameSettings;

import java.util.ArrayList;

public class GameBoardScreen
  extends GameScene
{
  /**
   * Running score: clearMarkedTiles adds to it, resetGame zeroes it and setIndex replaces it.
   * animatedScore climbs toward it for the HUD number.
   */
  public static int score;
  /**
   * Cycles of the two-frame pulse still to play; load sets 2 and updatePulse counts them down.
   */
  private static int pulseCycles;
  /**
   * The value the goal bar fills to and checkLevelComplete tests for game types other than 0.
   * Within this class it is copied from score only by setIndex, resetGame and the result paths,
   * and drawHud sets it to levelGoal on a win.
   */
  public static int shownScore;
  /**
   * Set true when a tapped cell starts a row, column, bomb, replace or bulk power; resetGame
   * clears it.
   */
  public static boolean pendingChange;
  public static boolean pulseActive;
  // [0] == 1 while a power is armed, [1] holds the power type
  public static int[] moveCommand = new int[2];
  /**
   * Three slots for power-up buttons, null when empty. clearMarkedTiles fills the first empty
   * slot, and newBoard and resetGame empty all three.
   */
  public static ButtonSpawner[] powerUps = new ButtonSpawner[3];
  /**
   * RouteWalker effects launched from cleared cells toward GameConfig.effectTarget; updateEffects
   * steps them and drawGoalBar draws them. resetGame and a won drawHud clear the list.
   */
  public static ArrayList effectList = new ArrayList<>();
  /**
   * -1 while playing, 0 to 6 for the menu, win, time-up, all-clear, info, help and reveal pages
   * named by the subState constants.
   */
  private int subState;
  /**
   * 0 and 1 show the shop and bonus prompts; -1 hands drawing, input and updates over to subState.
   */
  private int gameMode;
  private int pendingState;
  /**
   * Page inside the menu subState: -1 the menu items, 1 the help scroll, 2 the exit prompt.
   */
  private int playMode;
  private int level;
  private int levelCount;
  /**
   * shownValue moves one step per update toward targetValue; initGame starts both at the saved
   * score.
   */
  private int targetValue;
  private int shownValue;
  private long timerTick;
  private int tickRate;
  /**
   * Seconds left, counted down by updateTimer; timeLimit caps addTimeBonus and is the divisor of
   * the time bar.
   */
  private int timeLeft;
  private int timeLimit;
  private int levelGoal;
  private int touchX;
  private int touchY;
  /**
   * Set after dropTiles pulls a top-row tile in from the left, so the next time both neighbours
   * could fill an empty column the tile comes from the right instead.
   */
  private boolean slidLastFromLeft;
  /**
   * shimmerIndex walks the main diagonal during a shimmer; lastShimmerIndex keeps a line already
   * lit from being lit again.
   */
  private int shimmerIndex;
  private int lastShimmerIndex;
  private long shimmerTime;
  private boolean shimmerActive;
  /**
   * False from the moment any cell is marked until clearMarkedTiles sees no tile still mid-clear;
   * handleTouch ignores taps on cells while it is false.
   */
  private boolean clearFinished;
  /**
   * Scoring clears since the last tap on a cell; it multiplies the points, picks the combo sound,
   * and from 2 on can start the banner and a power-up.
   */
  private int comboCount;
  private int bonusPoints;
  private boolean bonusTextVisible;
  /**
   * Combo count copied when a banner starts, clamped to 5; drawSelections shows banner
   * comboBannerIds[comboLevel - 2] while it is 2 or more, and updateGiftAnimation sets it back to
   * 0 at the end.
   */
  private int comboLevel;
  /**
   * How many tiles the reveal has started, raised by one every 40 ms in updateReveal.
   */
  private int revealCount;
  private long revealTime;
  private long blinkTime;
  private boolean warningPlayed;
  private boolean rerollActive;
  private int rerollY;
  private int columnBlastCol;
  private boolean columnBlastActive;
  private int columnBlastY;
  /**
   * Speed of the row or column sweep in pixels per update; refresh sets it to 10 and each step
   * adds blastAcceleration.
   */
  private int blastSpeed;
  private int rowBlastRow;
  private int rowBlastX;
  private boolean rowBlastActive;
  private boolean bombActive;
  private boolean bombMarkVisible;
  private boolean bulkActive;
  private boolean bulkMarkVisible;
  private int replaceFrom;
  private int replaceTo;
  private boolean replaceActive;
  private boolean timerBonusActive;
  /**
   * Page opened when the slide-in ends: -1 none, 0 the menu, 1 win, 2 time up, 3 all clear.
   * setSelection(0) sets it back to -1.
   */
  private int resultType;
  /**
   * Banner position, from -300 when hidden to 0 when closed over the board.
   */
  private int slideOffset;
  /**
   * 0 while the board runs, 1 while the banner slides in, 2 while it slides out.
   */
  private int transitionState;
  private IdleSprite backgroundLayer;
  private int helpPage;
  private boolean helpOpen;
  private boolean pauseRequested;
  private Bitmap buffer;
  private Canvas bufferCanvas;
  private Paint bufferPaint;
  private int gameType;
  private int difficulty;
  private boolean firstPickTurn;
  private int swapState;
  private RouteSprite powerEffect;
  /**
   * Width of bitmap 36, the time bar, read in loadResources.
   */
  private int timeBarWidth;
  private boolean blinkOn;
  private int pulseFrame;
  private long pulseTime;
  /**
   * Lets the gift ad show once while the help panel is up on the board; resetGame clears it only
   * when helpOption is 0.
   */
  private boolean giftAdShown;
  private int bonusOffset;
  private long bonusStartTime;
  private int goalBarHeight;
  /**
   * Combo banner state: giftY sets its drawn size, giftVelocity and giftStep its per-update
   * acceleration, giftDrawHeight how far it has risen, giftAlpha its opacity, and giftPhase the
   * stage in updateGiftAnimation.
   */
  private int giftDrawHeight;
  private int giftWidth;
  private int giftHeight;
  private int giftY;
  private int giftVelocity;
  private int giftPhase;
  private int giftAlpha;
  private boolean giftActive;
  private long giftPhaseTime;
  /**
   * HUD score that climbs by one per board update until it equals score, so a 30-point clear takes
   * 30 updates to show in full.
   */
  public int animatedScore;
  private int screenType;
  public final String tag;
  private int[] commonImages;
  private int[][] extraImages;
  private int[][] localizedImages;
  /**
   * Named values for screenType, subState, gameMode and playMode, to read the switch cases below
   * against.
   */
  private final int screenNone;
  private final int screenBoard;
  private final int screenSlide;
  private final int subStatePlaying;
  private final int subStateMenu;
  private final int subStateWin;
  private final int subStateTimeUp;
  private final int subStateAllClear;
  private final int subStateInfo;
  private final int subStateHelp;
  private final int subStateReveal;
  private final int dialogShop;
  private final int dialogBonus;
  private final int pageMain;
  private final int pageBlank;
  private final int pageHelp;
  private final int pageExit;
  private Point touchPoint;
  /**
   * Pixels added to blastSpeed on every sweep step.
   */
  private int blastAcceleration;
  /**
   * One slot per row (reroll, column blast) or per column (row blast), -1 until that line has been
   * handled in the current sweep; 8 slots cover both 7 rows and 8 columns.
   */
  private int[] animDone;
  /**
   * bombCell is the power's target and explodeBomb clears it; bombMarkCell keeps the marker drawn
   * until the first marked tile finishes clearing.
   */
  private int[] bombCell;
  private int[] bombMarkCell;
  /**
   * The five cells of a bulk power: bulkRows and bulkCols drive clearBulkTiles, and the Mark
   * copies keep the markers on screen until a cleared tile finishes.
   */
  private int[] bulkRows;
  private int[] bulkCols;
  private int[] bulkMarkRows;
  private int[] bulkMarkCols;
  /**
   * Pixel position where the bonus number of the latest clear is drawn.
   */
  private int[] bonusTextPosition;
  private int boardOriginX;
  private int boardOriginY;
  /**
   * Pixels a slide offset shrinks by on each draw, and how far the reroll line rises per update.
   */
  private int animSpeed;
  private int tileGap;
  private int tileWidth;
  private int tileHeight;
  private int boardRows;
  private int boardCols;
  private int tileKinds;
  private int helpOption;
  private int bonusTiles;
  // per cell: 0 x, 1 y, 2 kind (-1 empty, -2 blocked), 3..6 slide offsets, 7 marked for clearing, 8 special flag
  private int[][][] cells;
  /**
   * Two picks, first and second, each holding row, col and the offset index (3 to 6) trySwap gave
   * that cell; -1 when unset.
   */
  private int[][] swapCells;
  /**
   * One PageFlipSprite per cell in row-major order, rebuilt by newBoard.
   */
  private ArrayList tileSprites;
  /**
   * Cell indices a bulk power may still choose, filled by refresh and used up by handleTouch.
   */
  private ArrayList bulkCandidates;
  /**
   * Cell indices newBoard may still give the special flag, with the four blocked cells taken out.
   */
  private ArrayList bonusCandidates;
  private int giftStep;
  private int slideStepValue;
  /**
   * Image ids handed to BitmapLoader.load in loadCellIds and back to BitmapLoader.release in show.
   */
  private ArrayList loadedImages;
  private ArrayList loadedExtraImages;
  
  /**
   * Fixes the board geometry: origin (28, 27), tiles 65 by 51 with no gap, 7 rows by 8 columns, 5
   * tile kinds. Cell centres are filled in later by layoutCells during reset.
   */
  public GameBoardScreen()
  {
    tag = "GameCanvas";
    // Ids loaded whatever the language; extraImages and localizedImages below hold one row per
    // languageCode, and loadCellIds takes one row from each.
    commonImages = new int[] { 6, 18, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 33, 36, 38, 39, 40, 42, 43, 48, 49, 50, 51, 52,
        53, 54, 55, 56, 57, 58, 60, 61, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80,
        82, 83, 85, 94, 19, 107 };
    extraImages = new int[][] { { 20 }, { 420 }, { 620 } };
    localizedImages = new int[][] { { 8, 9, 44, 45, 46, 47, 81, 84, 86, 92, 93 },
        { 408, 409, 444, 445, 446, 447, 481, 484, 486, 492, 493 },
        { 608, 609, 644, 645, 646, 647, 681, 684, 686, 692, 693 } };
    screenNone = -1;
    screenBoard = 0;
    screenSlide = 1;
    subStatePlaying = -1;
    subStateMenu = 0;
    subStateWin = 1;
    subStateTimeUp = 2;
    subStateAllClear = 3;
    subStateInfo = 4;
    subStateHelp = 5;
    subStateReveal = 6;
    dialogShop = 0;
    dialogBonus = 1;
    pageMain = -1;
    pageBlank = 0;
    pageHelp = 1;
    pageExit = 2;
    touchPoint = null;
    blastAcceleration = 3;
    animDone = new int[8];
    bombCell = new int[2];
    bombMarkCell = new int[2];
    bulkRows = new int[5];
    bulkCols = new int[5];
    bulkMarkRows = new int[5];
    bulkMarkCols = new int[5];
    bonusTextPosition = new int[2];
    boardOriginX = 28;
    boardOriginY = 27;
    animSpeed = 18;
    tileGap = 0;
    tileWidth = 65;
    tileHeight = 51;
    boardRows = 7;
    boardCols = 8;
    tileKinds = 5;
    bonusTiles = 0;
    cells = new int[boardRows][boardCols][9];
    swapCells = new int[2][3];
    tileSprites = new ArrayList<>();
    bulkCandidates = new ArrayList<>();
    bonusCandidates = new ArrayList<>();
    giftStep = 7;
    slideStepValue = 10;
    loadedImages = new ArrayList<>();
    loadedExtraImages = new ArrayList<>();
  }
  
  private void updateColumnBlast()
  {
    for (int row = 0; row < boardRows; row++) {
      // Empty and blocked cells still set animDone, so only real tiles get marked but every row is
      // passed exactly once.
      if ((columnBlastY >= cells[row][columnBlastCol][1]) && (animDone[row] == -1))
      {
        if (cells[row][columnBlastCol][2] > -1) {
          cells[row][columnBlastCol][7] = 1;
        }
        clearFinished = false;
        animDone[row] = row;
      }
    }
    blastSpeed += blastAcceleration;
    columnBlastY += blastSpeed;
    // Once the line leaves the screen the power ends and moveCommand goes to -1, disarming it.
    if (columnBlastY >= screenHeight)
    {
      columnBlastActive = false;
      columnBlastCol = -1;
      for (int i = 0; i < moveCommand.length; i++) {
        moveCommand[i] = -1;
      }
    }
  }
  
  /**
   * The same sweep as updateColumnBlast, rightward along row rowBlastRow and tested against column
   * centres. It starts one tile width left of column 0's centre, x -5, and after four steps (8,
   * 24, 43, 65) it has passed column 0 at x 60.
   */
  private void updateRowBlast()
  {
    for (int col = 0; col < boardCols; col++) {
      if ((rowBlastX >= cells[rowBlastRow][col][0]) && (animDone[col] == -1))
      {
        if (cells[rowBlastRow][col][2] > -1) {
          cells[rowBlastRow][col][7] = 1;
        }
        clearFinished = false;
        animDone[col] = col;
      }
    }
    blastSpeed += blastAcceleration;
    rowBlastX += blastSpeed;
    if (rowBlastX >= screenWidth)
    {
      rowBlastActive = false;
      rowBlastRow = -1;
      for (int i = 0; i < moveCommand.length; i++) {
        moveCommand[i] = -1;
      }
    }
  }
  
  /**
   * Marks every tile in the 3 by 3 block around bombCell, skipping cells off the board, empty or
   * blocked, so a bomb on (0, 0) marks at most four. It runs on the first update after the tap and
   * disarms the power.
   */
  private void explodeBomb()
  {
    for (int row = bombCell[0] - 1; row <= bombCell[0] + 1; row++) {
      for (int col = bombCell[1] - 1; col <= bombCell[1] + 1; col++) {
        if ((row >= 0) && (row < boardRows) && (col >= 0) && (col < boardCols) && (cells[row][col][2] > -1))
        {
          cells[row][col][7] = 1;
          clearFinished = false;
        }
      }
    }
    bombActive = false;
    bombCell[0] = -1;
    bombCell[1] = -1;
    for (int i = 0; i < moveCommand.length; i++) {
      moveCommand[i] = -1;
    }
  }
  
  /**
   * Marks the five cells chosen by handleTouch in one step and disarms the power. The slots go
   * back to -1 here, while the Mark copies stay for drawing.
   */
  private void clearBulkTiles()
  {
    clearFinished = false;
    bulkActive = false;
    for (int i = 0; i < bulkRows.length; i++)
    {
      cells[bulkRows[i]][bulkCols[i]][7] = 1;
      bulkRows[i] = -1;
      bulkCols[i] = -1;
    }
    for (int i = 0; i < moveCommand.length; i++) {
      moveCommand[i] = -1;
    }
  }
  
  /**
   * Turns every tile of kind replaceFrom into replaceTo in one pass, leaving special flags where
   * they were. No match check happens here; findMatches finds any new runs on the next idle
   * update.
   */
  private void replaceColor()
  {
    for (int row = 0; row < cells.length; row++) {
      for (int col = 0; col < cells[row].length; col++) {
        if (cells[row][col][2] == replaceFrom) {
          cells[row][col][2] = replaceTo;
        }
      }
    }
    replaceFrom = -1;
    replaceTo = -1;
    replaceActive = false;
    for (int i = 0; i < moveCommand.length; i++) {
      moveCommand[i] = -1;
    }
  }
  
  /**
   * Adds 20 seconds, capped at timeLimit: 110 of 120 becomes 120, while 50 becomes 70.
   */
  private void addTimeBonus()
  {
    if (timeLeft + 20 > timeLimit) {
      timeLeft = timeLimit;
    } else {
      timeLeft += 20;
    }
    timerBonusActive = false;
    for (int i = 0; i < moveCommand.length; i++) {
      moveCommand[i] = -1;
    }
  }
  
  private void updateEffects()
  {
    for (int i = 0; i < effectList.size(); i++) {
      ((RouteWalker) effectList.get(i)).update();
    }
  }
  
  private void updateTiles()
  {
    for (int i = 0; i < tileSprites.size(); i++) {
      ((PageFlipSprite) tileSprites.get(i)).updateState();
    }
  }
  
  /**
   * Moves tiles one step per call toward a full board, and does nothing while a column blast runs.
   * Each cell it fills gets a full tile of slide offset, which drawCells winds down by animSpeed
   * per draw (51, 33, 15, 0), and a source tile with offset 4, 5 or 6 or a clear mark is not
   * moved. So a tile falls at most one row per call and waits for its slide before the next.
   */
  private void dropTiles()
  {
    if (!columnBlastActive) {
      for (int row = 0; row < cells.length; row++) {
        for (int col = 0; col < cells[row].length; col++)
        {
          // Fall: an empty cell takes the kind and flag of the settled tile above it, leaving that
          // cell empty for a later call.
          if ((cells[row][col][2] == -1) && (row - 1 >= 0) && (cells[(row - 1)][col][2] > -1) && (cells[(row - 1)][col][4] == 0)
              && (cells[(row - 1)][col][5] == 0) && (cells[(row - 1)][col][6] == 0) && (cells[(row - 1)][col][7] == 0))
          {
            cells[row][col][2] = cells[(row - 1)][col][2];
            cells[row][col][8] = cells[(row - 1)][col][8];
            cells[row][col][4] = (tileHeight + tileGap);
            cells[(row - 1)][col][2] = -1;
            cells[(row - 1)][col][8] = 0;
          }
          // Sideways into row 0: when the top two cells here are empty and the column to the left
          // is full from row 0 down with a settled top tile, that top tile moves right into this
          // column. Blocked cells count as full, since isColumnFilled looks only for -1.
          if ((cells[0][col][2] == -1) && (cells[1][col][2] == -1) && (col - 1 >= 0) && (isColumnFilled(col - 1, 0)) && (cells[0][(col - 1)][4] == 0)
              && (cells[0][(col - 1)][5] == 0) && (cells[0][(col - 1)][6] == 0) && (cells[0][(col - 1)][7] == 0)) {
            // If the right-hand column could also give a tile and the last sideways move came from
            // the left, this pass gives way and clears slidLastFromLeft, so the check below takes
            // from the right.
            if ((slidLastFromLeft) && (cells[0][col][2] == -1) && (cells[1][col][2] == -1) && (col + 1 < boardCols) && (isColumnFilled(col + 1, 0))
                && (cells[0][(col + 1)][4] == 0) && (cells[0][(col + 1)][6] == 0) && (cells[0][(col + 1)][5] == 0)
                && (cells[0][(col + 1)][7] == 0))
            {
              slidLastFromLeft = false;
            }
            else
            {
              cells[0][col][2] = cells[0][(col - 1)][2];
              cells[0][col][8] = cells[0][(col - 1)][8];
              cells[0][(col - 1)][2] = -1;
              cells[0][(col - 1)][8] = 0;
              cells[0][col][6] = (tileWidth + tileGap);
              ((PageFlipSprite) tileSprites.get(col)).setState(3, cells[0][col][8]);
              slidLastFromLeft = true;
            }
          }
          // The same move from the right-hand column, with offset 5 so drawCells slides the tile
          // in from the right; the sprite is put in state 2, and drawCells sets it back to 1 when
          // the offset runs out.
          if ((cells[0][col][2] == -1) && (cells[1][col][2] == -1) && (col + 1 < boardCols) && (isColumnFilled(col + 1, 0)) && (cells[0][(col + 1)][4] == 0)
              && (cells[0][(col + 1)][6] == 0) && (cells[0][(col + 1)][5] == 0) && (cells[0][(col + 1)][7] == 0))
          {
            cells[0][col][2] = cells[0][(col + 1)][2];
            cells[0][col][8] = cells[0][(col + 1)][8];
            cells[0][(col + 1)][2] = -1;
            cells[0][(col + 1)][8] = 0;
            cells[0][col][5] = (tileWidth + tileGap);
            ((PageFlipSprite) tileSprites.get(col)).setState(2, cells[0][col][8]);
          }
          // Spawn: an empty row-0 cell gets a kind from GameUtil.random(tileKinds) when the rest
          // of its column is full and the tile below has finished falling, or when no neighbour
          // column is full enough to slide a tile across. While bonusTiles is above 0, each
          // spawned tile takes the special flag and lowers the count.
          if ((cells[row][col][2] == -1) && (row == 0) && (((isColumnFilled(col, 1)) && (cells[(row + 1)][col][4] == 0))
              || ((col - 1 >= 0) && (!isColumnFilled(col - 1, 0)) && (col + 1 < boardCols) && (!isColumnFilled(col + 1, 0))) || ((col == 0) && (!isColumnFilled(col + 1, 0)))
              || ((col == boardCols - 1) && (!isColumnFilled(col - 1, 0)))))
          {
            cells[row][col][2] = GameUtil.random(tileKinds);
            if (bonusTiles > 0)
            {
              cells[row][col][8] = 1;
              bonusTiles -= 1;
            }
            cells[row][col][4] = (tileHeight + tileGap);
          }
        }
      }
    }
  }
  
  /**
   * True only when no cell has a slide offset or clear mark, no column holds an empty cell, and no
   * power is running. findMatches and taps on cells both wait for this.
   */
  private boolean isBoardIdle()
  {
    boolean idle = false;
    for (int row = 0; row < cells.length; row++) {
      for (int col = 0; col < cells[row].length; col++) {
        if ((cells[row][col][3] != 0) || (cells[row][col][4] != 0) || (cells[row][col][5] != 0) || (cells[row][col][6] != 0)
            || (cells[row][col][7] == 1)) {
          return idle;
        }
      }
    }
    // Blocked -2 cells count as filled here, since only -1 means empty.
    for (int col = 0; col < cells[0].length; col++) {
      if (!isColumnFilled(col, 0)) {
        return idle;
      }
    }
    if ((!rerollActive) && (!columnBlastActive) && (!rowBlastActive) && (!bombActive) && (!replaceActive) && (!timerBonusActive) && (!bulkActive)) {
      idle = true;
    }
    return idle;
  }
  
  /**
   * Marks every horizontal or vertical run of three or more equal kinds, starting at each cell and
   * reaching right or down through longer runs. The blocked -2 cells sit in pairs, so they never
   * form a run of three. It runs only on an idle board, so after a swap it judges the board once
   * both slides have finished.
   */
  private void findMatches()
  {
    for (int row = 0; row < cells.length; row++) {
      for (int col = 0; col < cells[row].length; col++)
      {
        if ((col + 2 < cells[row].length) && (cells[row][col][2] == cells[row][(col + 1)][2]) && (cells[row][col][2] == cells[row][(col + 2)][2]))
        {
          // Any run found keeps the pending swap: its record is dropped, so the undo below is
          // skipped.
          if (swapState == 1)
          {
            swapState = 0;
            for (int i = 0; i < swapCells.length; i++) {
              for (int k = 0; k < swapCells[i].length; k++) {
                swapCells[i][k] = -1;
              }
            }
          }
          cells[row][col][7] = 1;
          cells[row][(col + 1)][7] = 1;
          cells[row][(col + 2)][7] = 1;
          clearFinished = false;
          // Extends past the third cell: a row 2, 2, 2, 2, 5 marks four cells. The run is met
          // again from its second cell, which only re-marks the same cells.
          for (int next = col + 3; (next < cells[row].length) && (cells[row][col][2] == cells[row][next][2]); next++) {
            cells[row][next][7] = 1;
          }
        }
        if ((row + 2 < cells.length) && (cells[row][col][2] == cells[(row + 1)][col][2]) && (cells[row][col][2] == cells[(row + 2)][col][2]))
        {
          if (swapState == 1)
          {
            swapState = 0;
            for (int i = 0; i < swapCells.length; i++) {
              for (int k = 0; k < swapCells[i].length; k++) {
                swapCells[i][k] = -1;
              }
            }
          }
          cells[row][col][7] = 1;
          cells[(row + 1)][col][7] = 1;
          cells[(row + 2)][col][7] = 1;
          clearFinished = false;
          for (int next = row + 3; (next < cells.length) && (cells[row][col][2] == cells[next][col][2]); next++) {
            cells[next][col][7] = 1;
          }
        }
      }
    }
    // a swap that made no match is swapped back
    if (swapState == 1)
    {
      int firstRow = swapCells[0][0];
      int firstCol = swapCells[0][1];
      int secondRow = swapCells[1][0];
      int secondCol = swapCells[1][1];
      int firstSlide = swapCells[0][2];
      int secondSlide = swapCells[1][2];
      // Picks that are not neighbours leave both offset indexes at -1, so nothing is swapped back
      // and the picks are only cleared.
      if ((firstSlide != -1) && (secondSlide != -1))
      {
        int kind = cells[firstRow][firstCol][2];
        int special = cells[firstRow][firstCol][8];
        cells[firstRow][firstCol][8] = cells[secondRow][secondCol][8];
        cells[secondRow][secondCol][8] = special;
        cells[firstRow][firstCol][2] = cells[secondRow][secondCol][2];
        cells[secondRow][secondCol][2] = kind;
        // Each tile slides back along the axis it came in on: 3 and 4 are vertical slides of a
        // tile height, 5 and 6 horizontal ones of a tile width.
        if ((firstSlide != 3) && (firstSlide != 4)) {
          cells[firstRow][firstCol][firstSlide] = (tileWidth + tileGap);
        } else {
          cells[firstRow][firstCol][firstSlide] = (tileHeight + tileGap);
        }
        if ((secondSlide != 3) && (secondSlide != 4)) {
          cells[secondRow][secondCol][secondSlide] = (tileWidth + tileGap);
        } else {
          cells[secondRow][secondCol][secondSlide] = (tileHeight + tileGap);
        }
      }
      swapState = 0;
      for (int i = 0; i < swapCells.length; i++) {
        for (int k = 0; k < swapCells[i].length; k++) {
          swapCells[i][k] = -1;
        }
      }
    }
    // When no single swap anywhere could make a run, the reroll power (type 3) is armed and
    // started at once through refresh, with no tap needed.
    if (isDeadlocked())
    {
      moveCommand[0] = 1;
      moveCommand[1] = 3;
      refresh();
    }
  }
  
  private void startShimmer()
  {
    lastShimmerIndex = -1;
    shimmerIndex = 0;
    shimmerActive = true;
  }
  
  /**
   * Lights tiles in state 4 along anti-diagonals, moving from the top-left corner down the main
   * diagonal. For shimmerIndex i the first block lights selectable cells with row + col = 2i, and
   * once the diagonal tile reaches frame 3 the second block lights row + col = 2i + 1. The index
   * moves on when the tile right of the diagonal reaches frame 3 or cannot be selected, and the
   * sweep stops at row boardRows - 1.
   */
  private void updateShimmer()
  {
    // lastShimmerIndex keeps the same line from being relit on every update.
    if ((lastShimmerIndex != shimmerIndex) && (canSelectCell(shimmerIndex, shimmerIndex))
        && (((PageFlipSprite) tileSprites.get(shimmerIndex * boardCols + shimmerIndex)).getState() != 4))
    {
      ((PageFlipSprite) tileSprites.get(shimmerIndex * boardCols + shimmerIndex)).setState(4, cells[shimmerIndex][shimmerIndex][8]);
      // Walks down-left from (i + 1, i - 1) and up-right from (i - 1, i + 1); with i = 2 that is
      // (3, 1), (4, 0), (1, 3) and (0, 4) around (2, 2).
      int row = shimmerIndex + 1;
      int col = shimmerIndex - 1;
      int upRow = shimmerIndex - 1;
      int upCol = shimmerIndex + 1;
      for (; (row < boardRows) && (col >= 0); col--)
      {
        if ((canSelectCell(row, col)) && (((PageFlipSprite) tileSprites.get(boardCols * row + col)).getState() != 4)) {
          ((PageFlipSprite) tileSprites.get(boardCols * row + col)).setState(4, cells[row][col][8]);
        }
        row++;
      }
      for (; (upRow >= 0) && (upCol < boardCols); upCol++)
      {
        if ((canSelectCell(upRow, upCol)) && (((PageFlipSprite) tileSprites.get(boardCols * upRow + upCol)).getState() != 4)) {
          ((PageFlipSprite) tileSprites.get(boardCols * upRow + upCol)).setState(4, cells[upRow][upCol][8]);
        }
        upRow--;
      }
      lastShimmerIndex = shimmerIndex;
    }
    // Starts from (i + 1, i) and (i, i + 1), so with i = 2 it lights (3, 2), (4, 1), (5, 0), (2,
    // 3), (1, 4) and (0, 5).
    if (((((PageFlipSprite) tileSprites.get(shimmerIndex * boardCols + shimmerIndex)).animType == 1)
        || (((PageFlipSprite) tileSprites.get(shimmerIndex * boardCols + shimmerIndex)).animType == 2))
        && (((PageFlipSprite) tileSprites.get(shimmerIndex * boardCols + shimmerIndex)).frame >= 3))
    {
      int row = shimmerIndex + 1;
      int col = shimmerIndex;
      int upRow = shimmerIndex;
      int upCol = shimmerIndex + 1;
      for (; (row < boardRows) && (col >= 0); col--)
      {
        if ((canSelectCell(row, col)) && (((PageFlipSprite) tileSprites.get(boardCols * row + col)).getState() != 4)) {
          ((PageFlipSprite) tileSprites.get(boardCols * row + col)).setState(4, cells[row][col][8]);
        }
        row++;
      }
      for (; (upRow >= 0) && (upCol < boardCols); upCol++)
      {
        if ((canSelectCell(upRow, upCol)) && (((PageFlipSprite) tileSprites.get(boardCols * upRow + upCol)).getState() != 4)) {
          ((PageFlipSprite) tileSprites.get(boardCols * upRow + upCol)).setState(4, cells[upRow][upCol][8]);
        }
        upRow--;
      }
    }
    if ((shimmerIndex + 1 < boardCols) && ((((PageFlipSprite) tileSprites.get(shimmerIndex * boardCols + (shimmerIndex + 1))).animType == 1)
        || (((PageFlipSprite) tileSprites.get(shimmerIndex * boardCols + (shimmerIndex + 1))).animType == 2))
        && (((PageFlipSprite) tileSprites.get(shimmerIndex * boardCols + (shimmerIndex + 1))).frame >= 3))
    {
      shimmerIndex += 1;
      if (shimmerIndex >= boardRows - 1) {
        shimmerActive = false;
      }
    }
    else if ((shimmerIndex + 1 < boardCols) && (!canSelectCell(shimmerIndex, shimmerIndex + 1)))
    {
      // A cell that cannot be selected was not lit by this sweep, so the index steps past it
      // rather than wait for its frame.
      shimmerIndex += 1;
      if (shimmerIndex >= boardRows - 1)
      {
        shimmerActive = false;
        shimmerIndex = 0;
      }
    }
    // Any tile with animType 1 or 2 at frame 3 or later goes back to state 1, keeping its special
    // flag.
    for (int row = 0; row < cells.length; row++) {
      for (int col = 0; col < cells[row].length; col++) {
        if (((((PageFlipSprite) tileSprites.get(boardCols * row + col)).animType == 1) || (((PageFlipSprite) tileSprites.get(boardCols * row + col)).animType == 2))
            && (((PageFlipSprite) tileSprites.get(boardCols * row + col)).frame >= 3)) {
          ((PageFlipSprite) tileSprites.get(boardCols * row + col)).setState(1, cells[row][col][8]);
        }
      }
    }
  }
  
  /**
   * Runs both stages of clearing on marked cells. A marked tile first enters sprite state 5 and
   * launches a flying effect; once that animation is done, the cell is emptied for dropTiles to
   * refill. Scoring counts only tiles that entered state 5 in this call, so all runs marked by one
   * findMatches pass score together, while a sweep that marks a line per update scores line by
   * line.
   */
  private void clearMarkedTiles()
  {
    if (!clearFinished)
    {
      int cleared = 0;
      for (int row = 0; row < cells.length; row++) {
        for (int col = 0; col < cells[row].length; col++) {
          if (cells[row][col][7] == 1)
          {
            // State 5 is the guard that lets this branch run once per marked tile.
            if (((PageFlipSprite) tileSprites.get(boardCols * row + col)).getState() != 5)
            {
              // Ends at the centre of the second tile started in this call, or of the only one.
              if ((cleared == 0) || (cleared == 1))
              {
                bonusTextPosition[0] = cells[row][col][0];
                bonusTextPosition[1] = cells[row][col][1];
              }
              cleared++;
              ((PageFlipSprite) tileSprites.get(boardCols * row + col)).setState(5, cells[row][col][8]);
              // The effect flies along a line from the tile to GameConfig.effectTarget. Its second
              // argument is the top edge of the goal-bar clip in drawGoalBar, less 20 for game
              // types other than 0: goalBarHeight 300, levelGoal 500 and shownScore 250 give 150 +
              // 203 - 20 - 150 = 183.
              int[][] path = GameUtil.geometry.linePoints(cells[row][col][0], cells[row][col][1], GameConfig.effectTarget[0], GameConfig.effectTarget[1]);
              if (gameType == 0) {
                effectList.add(new RouteWalker(path, goalBarHeight / 2 + 203 - goalBarHeight * 200 / levelGoal));
              } else {
                effectList.add(new RouteWalker(path, goalBarHeight / 2 + 203 - 20 - shownScore * goalBarHeight / levelGoal));
              }
            }
            // A clearing tile is emptied once its sprite reaches frame 7 or its animType is no
            // longer 3 or 4; the sprite goes back to state 1 and the cell's mark and flag are
            // cleared.
            if ((((PageFlipSprite) tileSprites.get(boardCols * row + col)).getState() == 5) && ((((PageFlipSprite) tileSprites.get(boardCols * row + col)).frame >= 7)
                || ((((PageFlipSprite) tileSprites.get(boardCols * row + col)).animType != 3) && (((PageFlipSprite) tileSprites.get(boardCols * row + col)).animType != 4))))
            {
              cells[row][col][2] = -1;
              cells[row][col][8] = 0;
              cells[row][col][7] = 0;
              ((PageFlipSprite) tileSprites.get(boardCols * row + col)).setState(1, cells[row][col][8]);
              // The bomb and bulk markers stay drawn until the first of their tiles is emptied.
              if (bombMarkVisible)
              {
                bombMarkVisible = false;
                bombMarkCell[0] = -1;
                bombMarkCell[1] = -1;
              }
              if (bulkMarkVisible)
              {
                bulkMarkVisible = false;
                for (int i = 0; i < bulkRows.length; i++)
                {
                  bulkMarkRows[i] = -1;
                  bulkMarkCols[i] = -1;
                }
              }
            }
          }
        }
      }
      // Three or more tiles started together score 10 plus 5 per extra tile, times comboCount + 1.
      // Four tiles as the second clear after a tap give (1 * 5 + 10) * 2 = 30, which
      // startBonusText shows as 30.
      if (cleared >= 3)
      {
        int previousScore = score;
        cleared -= 3;
        score = (cleared * 5 + 10) * (comboCount + 1) + previousScore;
        startBonusText(previousScore);
        // comboCount is still the old value here, so the banner starts from the third scoring
        // clear after a tap.
        if (comboCount >= 2)
        {
          comboLevel = comboCount;
          startGiftAnimation();
        }
        switch (comboCount)
        {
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
        comboCount += 1;
        // comboCount has been raised, so from the second scoring clear on, whenever
        // GameUtil.random(3) returns 0, a ButtonSpawner with a type from GameUtil.random(7) fills
        // the first empty slot.
        if ((comboCount >= 2) && (GameUtil.random(3) == 0)) {
          for (int i = 0; i < powerUps.length; i++) {
            if (powerUps[i] == null)
            {
              powerUps[i] = new ButtonSpawner(GameUtil.random(7), i);
              MusicPlayer.instance.playSound(SoundIds.helperAppear);
              // Returning here skips the check at the end, so clearFinished stays false and the
              // next call finishes the clearing.
              return;
            }
          }
        }
      }
      else if ((cleared < 3) && (cleared >= 1))
      {
        // One or two tiles started alone, as from a sweep step, score a flat 5 with no combo or
        // sound.
        score += 5;
      }
      // clearFinished stays false while any live tile is still mid-clear.
      for (int row = 0; row < cells.length; row++) {
        for (int col = 0; col < cells[row].length; col++) {
          if ((cells[row][col][2] > -1) && ((((PageFlipSprite) tileSprites.get(boardCols * row + col)).animType == 3)
              || (((PageFlipSprite) tileSprites.get(boardCols * row + col)).animType == 4))
              && (((PageFlipSprite) tileSprites.get(boardCols * row + col)).frame < 7)) {
            return;
          }
        }
      }
      clearFinished = true;
    }
  }
  
  /**
   * Brings in a new board. Every 40 ms one more tile starts, and tile i is sprite 8 * (i % 7) + i
   * / 7, row i % 7 of column i / 7, so the reveal runs down each column in turn: i = 8 gives 64 %
   * 56 + 64 / 56 = 9, cell (1, 1).
   */
  private void updateReveal()
  {
    for (int i = 0; i < revealCount; i++) {
      ((PageFlipSprite) tileSprites.get(boardCols * i % (boardRows * boardCols) + boardCols * i / (boardRows * boardCols))).updateState();
    }
    if (GameUtil.currentTime() - revealTime > 40L)
    {
      revealTime = GameUtil.currentTime();
      revealCount += 1;
      // The cap keeps i below 55; i = 55 is the bottom-right cell, one of the four blocked ones.
      if (revealCount >= tileSprites.size() - 1) {
        revealCount = (tileSprites.size() - 1);
      }
    }
    boolean allRevealed = true;
    for (int i = 0; i < tileSprites.size(); i++) {
      // The four blocked bottom-row sprites, 48, 49, 54 and 55, take no part in this check.
      if ((i != (boardRows - 1) * boardCols) && (i != (boardRows - 1) * boardCols + 1) && (i != (boardRows - 1) * boardCols + 6) && (i != (boardRows - 1) * boardCols + 7))
      {
        ((PageFlipSprite) tileSprites.get(i)).updateRotation();
        if (((PageFlipSprite) tileSprites.get(i)).getState() == 0) {
          allRevealed = false;
        }
      }
    }
    // Once every other sprite has left state 0, play starts; setScreenType(screenBoard) also hides
    // the banner and ends any transition.
    if (allRevealed)
    {
      setSubState(subStatePlaying);
      setScreenType(screenBoard);
    }
  }
  
  /**
   * Moves shownValue one unit toward targetValue per call, so a gap of 50 closes in 50 updates.
   */
  private void stepShownValue()
  {
    if (targetValue > shownValue) {
      shownValue += 1;
    }
    if (targetValue < shownValue) {
      shownValue -= 1;
    }
  }
  
  /**
   * Game type 0 is won once no tile carries special flag 1, no reroll is running and no special
   * tiles are still owed. Other types are won once shownScore reaches levelGoal. On the last of
   * the 24 levels the all-clear result is shown instead, and the level is not advanced. A win
   * saves the next level and the score. setSelection(1) stops these checks because update runs the
   * board only while transitionState is 0.
   */
  private void checkLevelComplete()
  {
    if (gameType == 0)
    {
      for (int row = 0; row < cells.length; row++) {
        for (int col = 0; col < cells[row].length; col++) {
          if ((cells[row][col][8] == 1) || (rerollActive) || (bonusTiles > 0)) {
            return;
          }
        }
      }
      shownScore = score;
      animatedScore = score;
      resultType = 1;
      setSelection(1);
      level += 1;
      GameSettings.setLevel(level);
      GameSettings.setScore(score);
      GameSettings.save();
      return;
    }
    if (shownScore >= levelGoal) {
      if (level >= levelCount - 1)
      {
        resultType = 3;
        setSelection(1);
      }
      else
      {
        resultType = 1;
        setSelection(1);
        shownScore = score;
        animatedScore = score;
        level += 1;
        GameSettings.setLevel(level);
        GameSettings.setScore(score);
        GameSettings.save();
      }
    }
  }
  
  /**
   * Counts down once per second of wall time. At zero the time-up result starts. It is not
   * repeated, because setSelection(1) makes update stop calling this.
   */
  private void updateTimer()
  {
    if (GameUtil.currentTime() - timerTick >= 1000L)
    {
      timerTick = GameUtil.currentTime();
      if (timeLeft > 0)
      {
        timeLeft -= 1;
      }
      else
      {
        resultType = 2;
        shownScore = score;
        animatedScore = score;
        setSelection(1);
      }
    }
    if (GameUtil.currentTime() - blinkTime >= 500L)
    {
      blinkTime = GameUtil.currentTime();
      // In the last 10 seconds the warning icon toggles every 500 ms, and the warning sound plays
      // once until resetGame clears warningPlayed.
      if (timeLeft <= 10) {
        if (blinkOn)
        {
          blinkOn = false;
        }
        else
        {
          if (!warningPlayed)
          {
            warningPlayed = true;
            MusicPlayer.instance.playSound(SoundIds.timeWarning);
          }
          blinkOn = true;
        }
      }
    }
  }
  
  /**
   * Cell centres from the layout values: (0, 0) lands at (60, 52) and (6, 7) at (515, 358).
   * newBoard never overwrites these two slots.
   */
  private void layoutCells()
  {
    for (int row = 0; row < cells.length; row++) {
      for (int col = 0; col < cells[row].length; col++)
      {
        cells[row][col][0] = (boardOriginX + (tileWidth + tileGap) * col + (tileWidth + tileGap) / 2);
        cells[row][col][1] = (boardOriginY + (tileHeight + tileGap) * row + (tileHeight + tileGap) / 2);
      }
    }
  }
  
  /**
   * Clears everything a game changes before newBoard builds the tiles; setSubState(subStateReveal)
   * calls it for every new or repeated game.
   */
  private void resetGame()
  {
    setGameMode(-1);
    pulseActive = false;
    pauseRequested = false;
    // With helpOption 0 the help panel opens at the start of each game, and the gift ad may show
    // again.
    if (helpOption == 0)
    {
      helpOpen = true;
      giftAdShown = false;
    }
    helpPage = 0;
    setSelection(0);
    // A saved type and difficulty are applied before setLevel, since setLevel's bonus tiles and
    // goal depend on gameType, and onTouch also sets tileKinds.
    if (GameSettings.hasSave()) {
      onTouch(GameSettings.getGameType(), GameSettings.getDifficulty());
    }
    setLevel(GameSettings.getLevel());
    score = 0;
    shownScore = score;
    animatedScore = score;
    pendingChange = false;
    firstPickTurn = true;
    clearFinished = true;
    timerBonusActive = false;
    slidLastFromLeft = false;
    rerollActive = false;
    revealCount = 0;
    bombActive = false;
    bombMarkVisible = false;
    columnBlastActive = false;
    rowBlastActive = false;
    replaceActive = false;
    bulkActive = false;
    bulkMarkVisible = false;
    shimmerActive = false;
    giftActive = false;
    comboLevel = 0;
    effectList.clear();
    blinkOn = false;
    pulseFrame = 0;
    bonusTextVisible = false;
    warningPlayed = false;
    for (int i = 0; i < powerUps.length; i++) {
      powerUps[i] = null;
    }
    for (int i = 0; i < swapCells.length; i++) {
      for (int k = 0; k < swapCells[i].length; k++) {
        swapCells[i][k] = -1;
      }
    }
    for (int i = 0; i < moveCommand.length; i++) {
      moveCommand[i] = -1;
    }
    pendingChange = false;
  }
  
  /**
   * Builds a fresh board: each cell gets a kind, a sprite and a clean record, the two cells at
   * each end of the bottom row are blocked, and bonusTiles special flags go to random cells.
   * layoutCells must have run, since the sprite paths end at the cell centres.
   */
  private void newBoard()
  {
    bonusCandidates.clear();
    tileSprites.clear();
    timeLeft = 120;
    timeLimit = timeLeft;
    for (int row = 0; row < cells.length; row++) {
      for (int col = 0; col < cells[row].length; col++)
      {
        cells[row][col][2] = -1;
        cells[row][col][3] = 0;
        cells[row][col][4] = 0;
        cells[row][col][5] = 0;
        cells[row][col][6] = 0;
        cells[row][col][7] = 0;
        cells[row][col][8] = 0;
      }
    }
    // Row-major fill, so the two cells above and the two to the left are already set when
    // avoidStartMatch looks at them.
    for (int row = 0; row < cells.length; row++) {
      for (int col = 0; col < cells[row].length; col++)
      {
        cells[row][col][2] = GameUtil.random(tileKinds);
        avoidStartMatch(row, col);
        bonusCandidates.add(Integer.valueOf(boardCols * row + col));
        cells[row][col][7] = 0;
        // Each sprite gets a line from (530, 250) to its cell's centre.
        int[][] path = GameUtil.geometry.linePoints(530, 250, cells[row][col][0], cells[row][col][1]);
        tileSprites.add(new PageFlipSprite(path));
      }
    }
    // These keep -2 for the whole game: dropTiles fills only -1 cells and the reroll skips -2.
    cells[(boardRows - 1)][0][2] = -2;
    cells[(boardRows - 1)][1][2] = -2;
    cells[(boardRows - 1)][6][2] = -2;
    cells[(boardRows - 1)][7][2] = -2;
    for (int i = 0; i < swapCells.length; i++)
    {
      swapCells[i][0] = -1;
      swapCells[i][1] = -1;
      swapCells[i][2] = -1;
    }
    for (int i = 0; i < powerUps.length; i++) {
      powerUps[i] = null;
    }
    // ArrayList.remove(int) removes by position: the first call drops value 48, moving 49 into
    // position 48 for the second, and the last two calls drop 55 and 54, leaving 52 candidates.
    bonusCandidates.remove((boardRows - 1) * boardCols);
    bonusCandidates.remove((boardRows - 1) * boardCols);
    bonusCandidates.remove(bonusCandidates.size() - 1);
    bonusCandidates.remove(bonusCandidates.size() - 1);
    int placed;
    // At most 52 flags fit on the board; the rest stay in bonusTiles for dropTiles to give to
    // spawned tiles. Level 36 in game type 0 owes 53, so 52 are placed and 1 waits.
    if (bonusTiles > boardRows * boardCols - 4)
    {
      placed = boardRows * boardCols - 4;
      bonusTiles -= placed;
    }
    else
    {
      placed = bonusTiles;
      bonusTiles = 0;
    }
    for (int n = 0; n < placed; n++)
    {
      // Each pick removes its candidate, so no cell gets the flag twice.
      int pick = GameUtil.random(bonusCandidates.size());
      int candidate = (Integer) bonusCandidates.get(pick);
      search:
      for (int row = 0; row < cells.length; row++) {
        for (int col = 0; col < cells[row].length; col++) {
          if ((boardCols * row + col == candidate) && (cells[row][col][2] > -1))
          {
            cells[row][col][8] = 1;
            bonusCandidates.remove(pick);
            break search;
          }
        }
      }
    }
  }
  
  /**
   * Two 500 ms frames make one cycle, and load asks for 2 cycles, about 2 s.
   */
  private void updatePulse()
  {
    if ((pulseActive) && (GameUtil.currentTime() - pulseTime >= 500L))
    {
      pulseTime = GameUtil.currentTime();
      pulseFrame += 1;
      if (pulseFrame >= 2)
      {
        pulseFrame = 0;
        pulseCycles -= 1;
        if (pulseCycles <= 0) {
          pulseActive = false;
        }
      }
    }
  }
  
  /**
   * The combo level is clamped to 5, so comboBannerIds is read at 0 to 3. The only caller starts this
   * from level 2.
   */
  private void startGiftAnimation()
  {
    giftY = 0;
    giftVelocity = 0;
    giftPhase = 0;
    giftStep = 7;
    giftAlpha = 255;
    giftActive = true;
    giftDrawHeight = 0;
    if (comboLevel > 5) {
      comboLevel = 5;
    }
    giftWidth = BitmapLoader.getBitmap(GameConfig.comboBannerIds[(comboLevel - 2)]).getWidth();
    giftHeight = BitmapLoader.getBitmap(GameConfig.comboBannerIds[(comboLevel - 2)]).getHeight();
  }
  
  /**
   * Phase 0 grows the banner with accelerating steps (giftY 7, 21, 42, 70) until it reaches the
   * bitmap height. Phase 1 holds for a second while it rises 3 px per update. Phase 2 fades it
   * with a growing step (alpha 252, 246, 237) and reaches 0 on the 13th update, 273 in all. The
   * phase after that ends it.
   */
  private void updateGiftAnimation()
  {
    switch (giftPhase)
    {
    case 0: 
      giftVelocity += giftStep;
      giftY += giftVelocity;
      if (giftY >= giftHeight)
      {
        giftVelocity = 0;
        giftY = giftHeight;
        giftPhase += 1;
        giftAlpha = 255;
        giftStep = 3;
        giftPhaseTime = GameUtil.currentTime();
      }
      break;
    case 1: 
      giftDrawHeight += 3;
      if (GameUtil.currentTime() - giftPhaseTime >= 1000L) {
        giftPhase += 1;
      }
      break;
    case 2: 
      giftVelocity += giftStep;
      giftAlpha -= giftVelocity;
      giftDrawHeight += 3;
      if (giftAlpha <= 0)
      {
        giftAlpha = 0;
        giftPhase += 1;
        giftDrawHeight = 0;
      }
      break;
    default: 
      giftActive = false;
      comboLevel = 0;
      break;
    }
  }
  
  /**
   * State 1 moves the banner in 10 px per update, from -300 to past 0 in 31 updates, then opens
   * the page for resultType; 0 opens the menu, since setSubState(0) is the menu page. State 2
   * moves it back out over 31 updates and returns to the board.
   */
  private void updateSlideTransition()
  {
    switch (transitionState)
    {
    case 1: 
      slideOffset += slideStepValue;
      if (slideOffset > 0)
      {
        slideOffset = 0;
        MusicPlayer.instance.playSound(SoundIds.panelArrive);
        setSubState(resultType);
      }
      break;
    case 2: 
      slideOffset -= slideStepValue;
      if (slideOffset < -300)
      {
        slideOffset = -300;
        transitionState = 0;
        setScreenType(screenBoard);
      }
      break;
    default: 
      break;
    }
  }
  
  /**
   * Builds the id lists and loads them through BitmapLoader; this must run before loadResources,
   * which reads bitmap sizes.
   */
  private void loadCellIds()
  {
    loadedImages.clear();
    loadedExtraImages.clear();
    for (int id : commonImages) {
      loadedImages.add(new Integer(id));
    }
    // languageCode picks one row of extraImages and localizedImages.
    for (int id : extraImages[BFFAActivity.instance.languageCode]) {
      loadedExtraImages.add(new Integer(id));
    }
    for (int id : localizedImages[BFFAActivity.instance.languageCode]) {
      loadedImages.add(new Integer(id));
    }
    BitmapLoader.load(loadedImages, loadedExtraImages);
  }
  
  /**
   * Board taps. A new press (touchPoint still null) inside GameConfig.boardTouchArea either aims
   * an armed power at the tile under it or makes the first or second pick of a swap. While the
   * finger stays down, moving onto another tile completes the swap, so dragging from one tile to
   * its neighbour swaps them. Taps count only on a tile of an idle board with clearFinished true.
   */
  private void handleTouch(Point point)
  {
    if (point != null)
    {
      if (touchPoint == null)
      {
        touchPoint = point;
        if (GameUtil.geometry.intersects(point.x, point.y, 1, 1, GameConfig.boardTouchArea[0], GameConfig.boardTouchArea[1], GameConfig.boardTouchArea[2], GameConfig.boardTouchArea[3]))
        {
          for (int row = 0; row < cells.length; row++) {
            for (int col = 0; col < cells[row].length; col++) {
              // The hit box is the whole 65 by 51 cell around the tile's centre.
              if ((GameUtil.geometry.intersects(point.x, point.y, 1, 1, cells[row][col][0] - (tileWidth + tileGap) / 2, cells[row][col][1] - (tileHeight + tileGap) / 2,
                  tileGap + tileWidth, tileGap + tileHeight)) && (cells[row][col][2] > -1) && (isBoardIdle()) && (clearFinished))
              {
                comboCount = 0;
                // With a power armed the tap goes to it and never to the swap picks. Types 3 and 6
                // start in refresh without a target, so a tap while they are armed falls to the
                // default.
                if (moveCommand[0] == 1) {
                  switch (moveCommand[1])
                  {
                  case 0: 
                    if (!rowBlastActive)
                    {
                      rowBlastRow = row;
                      rowBlastActive = true;
                      pendingChange = true;
                      MusicPlayer.instance.playSound(SoundIds.rowTool);
                    }
                    return;
                  case 1: 
                    if (!columnBlastActive)
                    {
                      columnBlastCol = col;
                      columnBlastActive = true;
                      pendingChange = true;
                      MusicPlayer.instance.playSound(SoundIds.columnTool);
                    }
                    return;
                  case 2: 
                    if (!bombActive)
                    {
                      bombCell[0] = row;
                      bombCell[1] = col;
                      bombMarkCell[0] = row;
                      bombMarkCell[1] = col;
                      bombActive = true;
                      bombMarkVisible = true;
                      pendingChange = true;
                      MusicPlayer.instance.playSound(SoundIds.bomb);
                    }
                    return;
                  // Replace takes two taps: the first records the kind to change, the second the
                  // kind to change it to, which starts the power.
                  case 4: 
                    if ((replaceFrom == -1) && (!replaceActive))
                    {
                      replaceFrom = cells[row][col][2];
                      return;
                    }
                    if ((replaceTo == -1) && (!replaceActive))
                    {
                      replaceTo = cells[row][col][2];
                      replaceActive = true;
                      pendingChange = true;
                    }
                    return;
                  // Bulk: the tapped tile plus four more picked from bulkCandidates; each pick
                  // removes its candidate, so the five cells differ.
                  case 5: 
                    if (!bulkActive)
                    {
                      bulkRows[0] = row;
                      bulkCols[0] = col;
                      bulkActive = true;
                      pendingChange = true;
                      bulkMarkRows[0] = row;
                      bulkMarkCols[0] = col;
                      // the candidate list skips the two blocked cells at the start of the bottom row
                      if (row == boardRows - 1) {
                        // Tapping (6, 3), index 51, removes position 49, which holds 51.
                        bulkCandidates.remove(boardCols * row + col - 2);
                      } else {
                        // Above the bottom row a cell's index equals its position in the list,
                        // since the four skipped cells all come later.
                        bulkCandidates.remove(boardCols * row + col);
                      }
                      for (int i = 1; i < bulkRows.length; i++)
                      {
                        int pick = GameUtil.random(bulkCandidates.size());
                        search:
                        for (int y = 0; y < boardRows; y++) {
                          for (int x = 0; x < boardCols; x++) {
                            if ((boardCols * y + x == ((Integer) bulkCandidates.get(pick)).intValue()) && (cells[y][x][2] > -1))
                            {
                              bulkRows[i] = y;
                              bulkCols[i] = x;
                              bulkMarkRows[i] = y;
                              bulkMarkCols[i] = x;
                              bulkCandidates.remove(pick);
                              break search;
                            }
                          }
                        }
                      }
                      bulkMarkVisible = true;
                      MusicPlayer.instance.playSound(SoundIds.chainTool);
                      return;
                    }
                    return;
                  default: 
                    return;
                  }
                }
                // First pick, kept until a second pick calls trySwap; drawHud highlights it while
                // firstPickTurn is false.
                if ((firstPickTurn) && (swapCells[0][0] == -1))
                {
                  swapCells[0][0] = row;
                  swapCells[0][1] = col;
                  firstPickTurn = false;
                  MusicPlayer.instance.playSound(SoundIds.select);
                  return;
                }
                // Second tap, whether or not it neighbours the first; trySwap moves only
                // neighbours, and findMatches drops any other pair on its next run.
                if (swapCells[1][0] == -1)
                {
                  swapCells[1][0] = row;
                  swapCells[1][1] = col;
                  firstPickTurn = true;
                  trySwap();
                  MusicPlayer.instance.playSound(SoundIds.select);
                  return;
                }
              }
            }
          }
          return;
        }
      }
      else if (GameUtil.geometry.intersects(point.x, point.y, 1, 1, GameConfig.boardTouchArea[0], GameConfig.boardTouchArea[1], GameConfig.boardTouchArea[2], GameConfig.boardTouchArea[3]))
      {
        // The finger is still down from an earlier press, so moving onto a different tile becomes
        // the second pick.
        for (int row = 0; row < cells.length; row++) {
          for (int col = 0; col < cells[row].length; col++) {
            if ((GameUtil.geometry.intersects(point.x, point.y, 1, 1, cells[row][col][0] - (tileWidth + tileGap) / 2, cells[row][col][1] - (tileHeight + tileGap) / 2,
                tileGap + tileWidth, tileGap + tileHeight)) && (cells[row][col][2] > -1) && (isBoardIdle()) && (clearFinished) && (!firstPickTurn)
                && (swapCells[1][0] == -1) && ((swapCells[0][0] != row) || (swapCells[0][1] != col)))
            {
              swapCells[1][0] = row;
              swapCells[1][1] = col;
              firstPickTurn = true;
              trySwap();
              MusicPlayer.instance.playSound(SoundIds.select);
              return;
            }
          }
        }
      }
    }
    else if (touchPoint != null)
    {
      // Release: the next press is treated as a new tap.
      touchPoint = null;
    }
  }
  
  /**
   * True when any cell is the middle of three equal kinds in a row or column; only kinds are
   * compared, so special flags and offsets do not matter.
   */
  private boolean hasThreeInRow(int[][][] grid)
  {
    for (int row = 0; row < grid.length; row++) {
      for (int col = 0; col < grid[row].length; col++)
      {
        if ((col > 0) && (col < grid[row].length - 1) && (grid[row][col][2] == grid[row][(col - 1)][2]) && (grid[row][col][2] == grid[row][(col + 1)][2])) {
          return true;
        }
        if ((row > 0) && (row < grid.length - 1) && (grid[row][col][2] == grid[(row - 1)][col][2]) && (grid[row][col][2] == grid[(row + 1)][col][2])) {
          return true;
        }
      }
    }
    return false;
  }
  
  private void leaveGame()
  {
    prepareExit();
    BFFAActivity.instance.startMode2();
  }
  
  private void prepareExit() {}
  
  /**
   * Opens the shop prompt from the shared shopButton sprite, only while the help panel is closed
   * and until the first prompt has been answered with menuButtonA in handleInput.
   */
  private void handleShopButton(int x, int y)
  {
    SpriteBank.shopButton.setBounds(x, y, 70, 70);
    SpriteBank.shopButton.handleTouch(touchPoints);
    if ((SpriteBank.shopButton.isClicked()) && (!helpOpen) && (GameSettings.getFirstPromptDone() == 0)) {
      setGameMode(dialogShop);
    }
  }
  
  private void drawAll(Canvas canvas, Paint paint)
  {
    drawBackground(canvas, paint);
    drawForeground(canvas, paint);
  }
  
  /**
   * The same sprite as the shop button, placed on the win page; it opens the bonus prompt until
   * the second prompt has been answered.
   */
  private void handleBonusButton(int x, int y)
  {
    SpriteBank.shopButton.setBounds(x, y, 70, 70);
    SpriteBank.shopButton.handleTouch(touchPoints);
    if ((SpriteBank.shopButton.isClicked()) && (GameSettings.getSecondPromptDone() == 0)) {
      setGameMode(dialogBonus);
    }
  }
  
  /**
   * Draws the HUD frame, time bar, level, HUD score and tiles. It also writes state: a won result
   * fills the goal bar and clears the effects, and any result stops the time blink, so the frozen
   * picture in the buffer shows the end state.
   */
  private void drawHud(Canvas canvas, Paint paint)
  {
    if (resultType == 1)
    {
      pulseFrame = 3;
      shownScore = levelGoal;
      blinkOn = false;
      effectList.clear();
    }
    else if (resultType != -1)
    {
      blinkOn = false;
    }
    GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(GameConfig.pageFrameGroups[BFFAActivity.instance.languageCode][6]), screenWidth / 2, screenHeight / 2, 0);
    if (blinkOn) {
      GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(29), 649, 445, 0);
    }
    canvas.save();
    // The time bar is clipped to the share of time left: with timeBarWidth 200 and 60 of 120 s
    // left, 100 px. timeLimit is set in newBoard, which must run before the first draw.
    canvas.clipRect(649 - timeBarWidth / 2, 400, 649 - timeBarWidth / 2 + timeLeft * timeBarWidth / timeLimit, 500);
    GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(36), 649, 445, 0);
    canvas.restore();
    GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(33), 530, 445, 0);
    // Level is stored from 0 and shown from 1.
    GameUtil.ImageDrawer.drawNumber(canvas, paint, BitmapLoader.getBitmap(60), level + 1, 722, 50, 0, 0);
    GameUtil.ImageDrawer.drawNumber(canvas, paint, BitmapLoader.getBitmap(61), animatedScore, 505, 360, 0, 0);
    // During the reveal, drawRevealPage draws the tiles over the buffer instead.
    if (subState != subStateReveal)
    {
      drawCells(canvas, paint);
      // The first pick's highlight, bitmap 43, drawn 3 px up and left of its cell centre.
      if (!firstPickTurn) {
        GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(43), cells[swapCells[0][0]][swapCells[0][1]][0] - 3,
            cells[swapCells[0][0]][swapCells[0][1]][1] - 3, 0);
      }
    }
  }
  
  /**
   * Draws every tile and advances its slide here, so slide speed is tied to draw calls. Only one
   * offset moves per draw, in order 4 (in from above), 3 (from below), 5 (from the right), 6 (from
   * the left). A 65 px sideways slide takes four draws: 47, 29, 11, 0.
   */
  private void drawCells(Canvas canvas, Paint paint)
  {
    for (int row = 0; row < cells.length; row++) {
      for (int col = 0; col < cells[row].length; col++)
      {
        int x = cells[row][col][0];
        int y = cells[row][col][1];
        if (cells[row][col][4] != 0)
        {
          cells[row][col][4] -= animSpeed;
          if (cells[row][col][4] <= 0) {
            cells[row][col][4] = 0;
          }
          y = cells[row][col][1] - cells[row][col][4];
        }
        else if (cells[row][col][3] != 0)
        {
          cells[row][col][3] -= animSpeed;
          if (cells[row][col][3] <= 0) {
            cells[row][col][3] = 0;
          }
          y = cells[row][col][1] + cells[row][col][3];
        }
        else if (cells[row][col][5] != 0)
        {
          // When a sideways slide ends, the sprite goes back to state 1 from the state dropTiles
          // gave it.
          cells[row][col][5] -= animSpeed;
          if (cells[row][col][5] <= 0)
          {
            cells[row][col][5] = 0;
            if (((PageFlipSprite) tileSprites.get(boardCols * row + col)).getState() != 1) {
              ((PageFlipSprite) tileSprites.get(boardCols * row + col)).setState(1, cells[row][col][8]);
            }
          }
          x = cells[row][col][0] + cells[row][col][5];
        }
        else if (cells[row][col][6] != 0)
        {
          cells[row][col][6] -= animSpeed;
          if (cells[row][col][6] <= 0)
          {
            cells[row][col][6] = 0;
            if (((PageFlipSprite) tileSprites.get(boardCols * row + col)).getState() != 1) {
              ((PageFlipSprite) tileSprites.get(boardCols * row + col)).setState(1, cells[row][col][8]);
            }
          }
          x = cells[row][col][0] - cells[row][col][6];
        }
        if (cells[row][col][2] > -1) {
          ((PageFlipSprite) tileSprites.get(boardCols * row + col)).draw(canvas, paint, cells[row][col][2], cells[row][col][8], x, y);
        }
      }
    }
  }
  
  /**
   * True when no cell from startRow to the bottom is empty; blocked -2 cells count as filled.
   */
  private boolean isColumnFilled(int col, int startRow)
  {
    for (int row = startRow; row < cells.length; row++) {
      if (cells[row][col][2] == -1) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * The back layer: the live HUD and tiles while playing on the board screen, or the frozen buffer
   * while the banner slides and on pages 0 to 3. Pages 4 to 6 and the two prompts draw nothing
   * here.
   */
  private void drawBackground(Canvas canvas, Paint paint)
  {
    switch (gameMode)
    {
    case 0: 
    case 1: 
      break;
    default: 
      switch (subState)
      {
      case 0: 
        switch (playMode)
        {
        default: 
          break;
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
        switch (screenType)
        {
        case 0: 
          drawHud(canvas, paint);
          return;
        case 1: 
          GameUtil.ImageDrawer.drawImage(canvas, paint, buffer, screenWidth / 2, screenHeight / 2, 0);
          return;
        default: 
          return;
        }
      }
      GameUtil.ImageDrawer.drawImage(canvas, paint, buffer, screenWidth / 2, screenHeight / 2, 0);
      break;
    }
  }
  
  /**
   * True for a tile that holds a kind, is not sliding and is not marked for clearing; the shimmer
   * lights only these.
   */
  private boolean canSelectCell(int row, int col)
  {
    return (cells[row][col][3] == 0) && (cells[row][col][4] == 0) && (cells[row][col][5] == 0) && (cells[row][col][6] == 0) && (cells[row][col][7] != 1)
        && (cells[row][col][2] > -1);
  }
  
  /**
   * Keeps the starting board free of runs: if the two cells above, or the two to the left, share a
   * kind, that kind is taken out and a new kind is drawn from the rest. With 5 kinds at least 3
   * remain. If neither pair matches, the first random kind stays.
   */
  private void avoidStartMatch(int row, int col)
  {
    ArrayList kinds = new ArrayList<>();
    for (int i = 0; i < tileKinds; i++) {
      kinds.add(Integer.valueOf(i));
    }
    boolean matched;
    if ((row - 2 >= 0) && (cells[(row - 2)][col][2] == cells[(row - 1)][col][2]))
    {
      for (int i = 0; i < kinds.size(); i++) {
        if (((Integer) kinds.get(i)).intValue() == cells[(row - 1)][col][2]) {
          kinds.remove(i);
        }
      }
      matched = true;
    }
    else
    {
      matched = false;
    }
    if ((col - 2 >= 0) && (cells[row][(col - 2)][2] == cells[row][(col - 1)][2]))
    {
      for (int i = 0; i < kinds.size(); i++) {
        if (((Integer) kinds.get(i)).intValue() == cells[row][(col - 1)][2]) {
          kinds.remove(i);
        }
      }
      matched = true;
    }
    if (matched) {
      cells[row][col][2] = (Integer) kinds.get(GameUtil.random(kinds.size()));
    }
  }
  
  /**
   * The front layer: the prompt title, the page for subState, on the board the bonus number, power
   * markers and goal bar, or the banner while it slides. Bitmap 21 goes over all of it except on
   * the exit page and the prompts, and the help panel goes on top.
   */
  private void drawForeground(Canvas canvas, Paint paint)
  {
    switch (gameMode)
    {
    case 0: 
      MenuScreen.instance.drawTitle(canvas, paint);
      break;
    case 1: 
      MenuScreen.instance.drawTitle(canvas, paint);
      break;
    default: 
      switch (subState)
      {
      case 0: 
        switch (playMode)
        {
        case 0: 
          break;
        case 1: 
          MenuScreen.instance.drawScroll(canvas, paint);
          break;
        case 2: 
          MenuScreen.instance.drawTitle(canvas, paint);
          break;
        default: 
          drawMenuPage(canvas, paint);
          break;
        }
        break;
      case 1: 
        drawWinPage(canvas, paint);
        break;
      case 2: 
        drawTimeUpPage(canvas, paint);
        break;
      case 3: 
        drawAllClearPage(canvas, paint);
        break;
      case 4: 
        drawInfoPage(canvas, paint);
        break;
      case 5: 
        drawHelpPage(canvas, paint);
        break;
      case 6: 
        drawRevealPage(canvas, paint);
        break;
      default: 
        switch (screenType)
        {
        case 0: 
          drawBonusText(canvas, paint);
          drawSelections(canvas, paint);
          drawGoalBar(canvas, paint);
          break;
        case 1: 
          drawSlideBanner(canvas, paint);
          break;
        default: 
          break;
        }
        break;
      }
      break;
    }
    if ((playMode != pageExit) && (gameMode != dialogShop) && (gameMode != dialogBonus)) {
      GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(21), 286, 214, 0);
    }
    if (((screenType == screenBoard) || (subState == subStateMenu)) && (helpOpen))
    {
      MenuScreen.instance.drawButtons(canvas, paint, helpOption, helpPage, backgroundLayer, gameType);
      // The gift ad shows the first time the help panel is drawn on the board, and not again until
      // resetGame clears giftAdShown.
      if ((screenType == screenBoard) && (!giftAdShown))
      {
        giftAdShown = true;
        AdManager.getInstance(BFFAActivity.instance).showAd("gamegift");
      }
    }
  }
  
  /**
   * Bitmap 39 is drawn twice, once through drawImageTransformed, moving in opposite directions
   * inside the board area: at slideOffset -300 they sit 300 px either side of x 290, and at 0 both
   * meet there.
   */
  private void drawSlideBanner(Canvas canvas, Paint paint)
  {
    canvas.save();
    canvas.clipRect(0, 19, 585, 389);
    GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(39), slideOffset + 290, 203, 4);
    GameUtil.ImageDrawer.drawImageTransformed(canvas, paint, BitmapLoader.getBitmap(39), 290 - slideOffset, 203, 3, 4);
    canvas.restore();
  }
  
  /**
   * The bonus number rises 3 px per draw and disappears one second after startBonusText.
   */
  private void drawBonusText(Canvas canvas, Paint paint)
  {
    if (bonusTextVisible)
    {
      GameUtil.ImageDrawer.drawNumber(canvas, paint, BitmapLoader.getBitmap(55), bonusPoints, bonusTextPosition[0], bonusTextPosition[1] - bonusOffset, 0, 0);
      bonusOffset += 3;
      if (GameUtil.currentTime() - bonusStartTime >= 1000L) {
        bonusTextVisible = false;
      }
    }
  }
  
  /**
   * The number shown is the score gained by this clear.
   */
  private void startBonusText(int startScore)
  {
    bonusStartTime = GameUtil.currentTime();
    bonusOffset = 0;
    bonusTextVisible = true;
    bonusPoints = (score - startScore);
  }
  
  /**
   * Draws power markers with powerEffect at the sweep line or the marked cells, then the combo
   * banner and the power-up buttons.
   */
  private void drawSelections(Canvas canvas, Paint paint)
  {
    if (rerollActive) {
      powerEffect.drawAt(canvas, paint, cells[0][3][0] + 10, rerollY);
    }
    if (rowBlastActive) {
      powerEffect.drawAt(canvas, paint, rowBlastX, cells[rowBlastRow][0][1]);
    }
    if (columnBlastActive) {
      powerEffect.drawAt(canvas, paint, cells[0][columnBlastCol][0], columnBlastY);
    }
    if (bombMarkVisible) {
      powerEffect.drawAt(canvas, paint, cells[bombMarkCell[0]][bombMarkCell[1]][0], cells[bombMarkCell[0]][bombMarkCell[1]][1]);
    }
    if (bulkMarkVisible) {
      for (int i = 0; i < bulkRows.length; i++) {
        if ((bulkMarkRows[i] >= 0) && (bulkMarkCols[i] >= 0)) {
          powerEffect.drawAt(canvas, paint, cells[bulkMarkRows[i]][bulkMarkCols[i]][0], cells[bulkMarkRows[i]][bulkMarkCols[i]][1]);
        }
      }
    }
    if (comboLevel >= 2)
    {
      paint.setAlpha(giftAlpha);
      // Width argument giftY * giftWidth / giftHeight and height argument giftY keep the bitmap's
      // proportions, centred on column 3: a 200 by 100 banner at giftY 50 gives width 100 and x
      // 255 - 50 = 205.
      GameUtil.ImageDrawer.drawScaled(canvas, paint, BitmapLoader.getBitmap(GameConfig.comboBannerIds[(comboLevel - 2)]), cells[0][3][0] - giftY * giftWidth / giftHeight / 2,
          screenHeight / 2 - giftDrawHeight - giftY / 2, giftY * giftWidth / giftHeight, giftY);
      paint.setAlpha(255);
    }
    for (int i = 0; i < powerUps.length; i++) {
      if (powerUps[i] != null) {
        powerUps[i].draw(canvas, paint);
      }
    }
  }
  
  /**
   * screenBoard ends the transition and hides the banner; screenSlide draws the current board into
   * the buffer first, so the banner slides over a still picture.
   */
  private void setScreenType(int type)
  {
    screenType = type;
    switch (type)
    {
    case 0: 
      slideOffset = -300;
      setSelection(0);
      break;
    case 1: 
      drawHud(bufferCanvas, bufferPaint);
      drawBonusText(bufferCanvas, bufferPaint);
      drawSelections(bufferCanvas, bufferPaint);
      drawGoalBar(bufferCanvas, bufferPaint);
      break;
    default: 
      break;
    }
  }
  
  private void drawGoalBar(Canvas canvas, Paint paint)
  {
    canvas.save();
    // Game type 0 shows a fixed fill of 200 / levelGoal of the bar; other types fill in proportion
    // to shownScore. With goalBarHeight 300, levelGoal 500 and shownScore 250 the clip runs from y
    // 203 to 353, the lower half.
    if (gameType == 0) {
      canvas.clipRect(550, goalBarHeight / 2 + 203 - goalBarHeight * 200 / levelGoal, 700, goalBarHeight / 2 + 203);
    } else {
      canvas.clipRect(550, goalBarHeight / 2 + 203 - shownScore * goalBarHeight / levelGoal, 700, goalBarHeight / 2 + 203);
    }
    GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(30), 608, 203, 0);
    canvas.restore();
    for (int i = 0; i < effectList.size(); i++) {
      ((RouteWalker) effectList.get(i)).draw(canvas, paint);
    }
    GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(38), 608, 203, 0);
    GameUtil.ImageDrawer.drawFrame(canvas, paint, BitmapLoader.getBitmap(31), 608, 23, pulseFrame, 4, 0);
  }
  
  /**
   * State 6 starts a new board. resetGame (options, level, goal) comes before newBoard (timer,
   * tiles), and both come before the HUD is drawn into the buffer, since the HUD divides by
   * timeLimit and levelGoal. The buffer is the still image behind the reveal. Every other state
   * lays BitmapLoader.overlay over the frozen board in the buffer instead.
   */
  private void setSubState(int state)
  {
    subState = state;
    switch (state)
    {
    case 0: 
      helpOpen = false;
      MenuScreen.instance.initSlide();
      break;
    case 1: 
      MusicPlayer.instance.playSound(SoundIds.levelClear);
      MenuScreen.instance.initSweep();
      AdManager.getInstance(BFFAActivity.instance).showAd("gamepause");
      break;
    case 2: 
      MusicPlayer.instance.playSound(SoundIds.gameOver);
      MenuScreen.instance.initWave();
      AdManager.getInstance(BFFAActivity.instance).showAd("gamepause");
      break;
    case 3: 
      MenuScreen.instance.initSlideIn();
      break;
    case 4: 
      MenuScreen.instance.onRecycle();
      break;
    case 5: 
      MenuScreen.instance.initScroll(2);
      break;
    case 6: 
      resetGame();
      newBoard();
      drawHud(bufferCanvas, bufferPaint);
      drawBonusText(bufferCanvas, bufferPaint);
      drawSelections(bufferCanvas, bufferPaint);
      drawGoalBar(bufferCanvas, bufferPaint);
      break;
    default: 
      break;
    }
    if (state != 6) {
      GameUtil.ImageDrawer.drawImage(bufferCanvas, bufferPaint, BitmapLoader.overlay, screenWidth / 2, screenHeight / 2, 0);
    }
  }
  
  private void drawMenuPage(Canvas canvas, Paint paint)
  {
    MenuScreen.instance.drawMenuItems(canvas, paint);
  }
  
  private void drawWinPage(Canvas canvas, Paint paint)
  {
    MenuScreen.instance.drawSweep(canvas, paint);
  }
  
  private void drawTimeUpPage(Canvas canvas, Paint paint)
  {
    MenuScreen.instance.drawWobble(canvas, paint);
  }
  
  private void drawAllClearPage(Canvas canvas, Paint paint)
  {
    MenuScreen.instance.drawBanner(canvas, paint);
  }
  
  private void drawInfoPage(Canvas canvas, Paint paint)
  {
    MenuScreen.instance.drawBlank(canvas, paint);
  }
  
  private void drawHelpPage(Canvas canvas, Paint paint)
  {
    MenuScreen.instance.drawScroll(canvas, paint);
  }
  
  /**
   * Draws the first revealCount tiles in the same column-major order as updateReveal, over the
   * still buffer.
   */
  private void drawRevealPage(Canvas canvas, Paint paint)
  {
    GameUtil.ImageDrawer.drawImage(canvas, paint, buffer, screenWidth / 2, screenHeight / 2, 0);
    for (int i = 0; i < revealCount; i++) {
      if (cells[(i % boardRows)][(i / boardRows)][2] > -1) {
        ((PageFlipSprite) tileSprites.get(boardCols * i % (boardRows * boardCols) + boardCols * i / (boardRows * boardCols)))
            .draw(canvas, paint, cells[(i % boardRows)][(i / boardRows)][2], cells[(i % boardRows)][(i / boardRows)][8], cells[(i % boardRows)][(i / boardRows)][0],
            cells[(i % boardRows)][(i / boardRows)][1]);
      }
    }
  }
  
  /**
   * Buttons for the current page; their bounds are set in handleInput.
   */
  private void drawOverlays(Canvas canvas, Paint paint)
  {
    switch (subState)
    {
    case 0: 
      switch (playMode)
      {
      case 0: 
        break;
      case 1: 
        SpriteBank.continueButton.draw(canvas, paint);
        break;
      case 2: 
        SpriteBank.menuButtonA.draw(canvas, paint);
        SpriteBank.continueButton.draw(canvas, paint);
        break;
      default: 
        SpriteBank.modeLeftButton.draw(canvas, paint);
        SpriteBank.newGameButton.draw(canvas, paint);
        SpriteBank.loadGameButton.draw(canvas, paint);
        SpriteBank.exitButton.draw(canvas, paint);
        SpriteBank.menuButtonA.draw(canvas, paint);
        SpriteBank.continueButton.draw(canvas, paint);
        break;
      }
      break;
    case 1: 
      SpriteBank.loadGameButton.draw(canvas, paint);
      SpriteBank.newGameButton.draw(canvas, paint);
      break;
    case 2: 
      SpriteBank.menuButtonA.draw(canvas, paint);
      SpriteBank.continueButton.draw(canvas, paint);
      break;
    case 3: 
      SpriteBank.continueButton.draw(canvas, paint);
      break;
    case 4: 
      SpriteBank.loadGameButton.draw(canvas, paint);
      break;
    case 5: 
      SpriteBank.continueButton.draw(canvas, paint);
      break;
    case 6: 
      break;
    default: 
      switch (screenType)
      {
      case 0: 
        SpriteBank.optionsButton.draw(canvas, paint);
        SpriteBank.soundToggleButton.draw(canvas, paint);
        SpriteBank.loadGameButton.draw(canvas, paint);
        break;
      default: 
        break;
      }
      break;
    }
  }
  
  /**
   * Setup for a visit: 24 levels, the saved score, frame, effect and audio sets, a full-screen
   * ARGB_8888 buffer with its own canvas and paint, and the saved help option. layoutCells comes
   * before newBoard, which needs the centres.
   */
  private void initGame()
  {
    levelCount = 24;
    targetValue = (shownValue = GameSettings.getScore());
    tickRate = 60;
    FrameSetLoader.instance.load(new int[] { 0, 1, 2, 3, 4, 5, 6, 7 }, 8);
    EffectSetLoader.instance.load(new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 }, 14);
    AudioSetLoader.instance.load(new int[1], 1);
    buffer = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
    bufferCanvas = new Canvas(buffer);
    bufferPaint = new Paint();
    backgroundLayer = new IdleSprite();
    helpOption = GameSettings.getOption();
    layoutCells();
  }
  
  private void drawEmpty(Canvas canvas, Paint paint) {}
  
  /**
   * Bar sizes must be read before resetScreens, since entering the reveal draws the HUD and goal
   * bar into the buffer using them.
   */
  private void loadResources()
  {
    timeBarWidth = BitmapLoader.getBitmap(36).getWidth();
    goalBarHeight = BitmapLoader.getBitmap(30).getHeight();
    resetScreens();
    resetCounters();
    onResourcesLoaded();
  }
  
  /**
   * Hides the board and enters the reveal, which builds a new game through setSubState.
   */
  private void resetScreens()
  {
    setScreenType(screenNone);
    setSubState(subStateReveal);
    setPendingState(0);
    setPlayMode(pageMain);
  }
  
  private void resetCounters()
  {
    touchY = 0;
    touchX = 0;
  }
  
  /**
   * Help-panel buttons, one action per call. The next page exists only for game type 0, the left
   * button flips helpOption between 0 and 1, and confirm closes the panel and saves the option.
   */
  private void handlePauseButtons()
  {
    SpriteBank.prevPageButton.setBounds(screenWidth / 2 - 220, screenHeight / 2, 100, 80);
    SpriteBank.prevPageButton.handleTouch(touchPoints);
    if ((SpriteBank.prevPageButton.isClicked()) && (helpPage == 1) && (helpOpen))
    {
      helpPage = 0;
    }
    else
    {
      SpriteBank.nextPageButton.setBounds(screenWidth / 2 + 220, screenHeight / 2, 100, 80);
      SpriteBank.nextPageButton.handleTouch(touchPoints);
      if ((SpriteBank.nextPageButton.isClicked()) && (helpPage == 0) && (gameType == 0) && (helpOpen))
      {
        helpPage = 1;
      }
      else
      {
        SpriteBank.modeLeftButton.setBounds(200, 370, 200, 90);
        SpriteBank.modeLeftButton.handleTouch(touchPoints);
        if ((SpriteBank.modeLeftButton.isClicked()) && (helpOpen))
        {
          if (helpOption == 0)
          {
            helpOption = 1;
            return;
          }
          if (helpOption == 1)
          {
            helpOption = 0;
            return;
          }
        }
        SpriteBank.modeConfirmButton.setBounds(545, 370, 200, 100);
        SpriteBank.modeConfirmButton.handleTouch(touchPoints);
        if ((SpriteBank.modeConfirmButton.isClicked()) && (helpOpen))
        {
          helpOpen = false;
          GameSettings.setOption(helpOption);
          GameSettings.save();
        }
      }
    }
  }
  
  /**
   * Swaps the kind and special flag of two neighbouring picks at once and sets opposite offsets,
   * so drawCells slides each tile in from the other's place. The offset index used for each cell
   * goes into swapCells[*][2] for the undo in findMatches. For (2, 3) then (2, 4), the left cell
   * gets offset 5 and the right offset 6, both 65.
   */
  private void trySwap()
  {
    if ((swapState == 0) && (swapCells[1][0] > -1))
    {
      int firstRow = swapCells[0][0];
      int firstCol = swapCells[0][1];
      int secondRow = swapCells[1][0];
      int secondCol = swapCells[1][1];
      int kind = cells[firstRow][firstCol][2];
      int special = cells[firstRow][firstCol][8];
      if (firstRow == secondRow)
      {
        if (firstCol == secondCol - 1)
        {
          cells[firstRow][firstCol][2] = cells[secondRow][secondCol][2];
          cells[firstRow][firstCol][8] = cells[secondRow][secondCol][8];
          cells[secondRow][secondCol][8] = special;
          cells[secondRow][secondCol][2] = kind;
          cells[firstRow][firstCol][5] = (tileWidth + tileGap);
          cells[secondRow][secondCol][6] = (tileWidth + tileGap);
          swapCells[0][2] = 5;
          swapCells[1][2] = 6;
        }
        else if (firstCol - 1 == secondCol)
        {
          cells[firstRow][firstCol][2] = cells[secondRow][secondCol][2];
          cells[firstRow][firstCol][8] = cells[secondRow][secondCol][8];
          cells[secondRow][secondCol][8] = special;
          cells[secondRow][secondCol][2] = kind;
          cells[firstRow][firstCol][6] = (tileWidth + tileGap);
          cells[secondRow][secondCol][5] = (tileWidth + tileGap);
          swapCells[0][2] = 6;
          swapCells[1][2] = 5;
        }
      }
      else if (firstCol == secondCol) {
        if (firstRow == secondRow - 1)
        {
          cells[firstRow][firstCol][2] = cells[secondRow][secondCol][2];
          cells[firstRow][firstCol][8] = cells[secondRow][secondCol][8];
          cells[secondRow][secondCol][8] = special;
          cells[secondRow][secondCol][2] = kind;
          cells[firstRow][firstCol][3] = (tileHeight + tileGap);
          cells[secondRow][secondCol][4] = (tileHeight + tileGap);
          swapCells[0][2] = 3;
          swapCells[1][2] = 4;
        }
        else if (firstRow - 1 == secondRow)
        {
          cells[firstRow][firstCol][2] = cells[secondRow][secondCol][2];
          cells[firstRow][firstCol][8] = cells[secondRow][secondCol][8];
          cells[secondRow][secondCol][8] = special;
          cells[secondRow][secondCol][2] = kind;
          cells[firstRow][firstCol][4] = (tileHeight + tileGap);
          cells[secondRow][secondCol][3] = (tileHeight + tileGap);
          swapCells[0][2] = 4;
          swapCells[1][2] = 3;
        }
      }
      // Set even when the picks are not neighbours, so findMatches settles the pair on its next
      // run.
      swapState = 1;
    }
  }
  
  /**
   * Advances each running power; replace, time bonus, bomb and bulk finish in this one call, while
   * the sweeps and the reroll take many updates.
   */
  private void updatePowers()
  {
    if (rerollActive) {
      updateReroll();
    }
    if (columnBlastActive) {
      updateColumnBlast();
    }
    if (rowBlastActive) {
      updateRowBlast();
    }
    if (replaceActive) {
      replaceColor();
    }
    if (timerBonusActive) {
      addTimeBonus();
    }
    if (bombActive) {
      explodeBomb();
    }
    if (bulkActive) {
      clearBulkTiles();
    }
  }
  
  /**
   * Rerolls the board row by row as a line rises from 50 px below the bottom row by animSpeed per
   * update: from 408 it reaches row 6 at 358 on the fourth update and ends after 23. Empty cells
   * are filled too; blocked -2 cells are skipped.
   */
  private void updateReroll()
  {
    for (int row = 0; row < cells.length; row++) {
      if ((rerollY <= cells[row][0][1]) && (animDone[row] == -1))
      {
        animDone[row] = row;
        for (int col = 0; col < cells[row].length; col++) {
          if (cells[row][col][2] >= -1)
          {
            cells[row][col][2] = GameUtil.random(tileKinds);
            // In game type 0 each rerolled tile also gets a flag from GameUtil.random(8);
            // checkLevelComplete waits only on flag value 1.
            if (gameType == 0) {
              cells[row][col][8] = GameUtil.random(8);
            }
          }
        }
      }
    }
    rerollY -= animSpeed;
    if (rerollY <= 0)
    {
      rerollActive = false;
      for (int i = 0; i < moveCommand.length; i++) {
        moveCommand[i] = -1;
      }
    }
  }
  
  /**
   * Sets the page the next slide-in opens.
   */
  @Override
  public void onPress(int type)
  {
    resultType = type;
  }
  
  /**
   * Stores and saves the game type and difficulty; difficulty 0, 1 and 2 give 5, 6 and 8 tile
   * kinds, and any other value keeps the current count.
   */
  @Override
  public void onTouch(int gameType, int difficulty)
  {
    this.gameType = gameType;
    this.difficulty = difficulty;
    GameSettings.setGameType(gameType);
    GameSettings.setDifficulty(difficulty);
    GameSettings.save();
    switch (this.difficulty)
    {
    case 0: 
      tileKinds = 5;
      break;
    case 1: 
      tileKinds = 6;
      break;
    case 2: 
      tileKinds = 8;
      break;
    default: 
      break;
    }
  }
  
  /**
   * Back layer, then front layer, then the buttons of the current page.
   */
  @Override
  public void draw(Canvas canvas, Paint paint)
  {
    drawAll(canvas, paint);
    drawOverlays(canvas, paint);
    drawEmpty(canvas, paint);
  }
  
  /**
   * Routes touches by gameMode, then subState, then screenType, as update and the draw methods do.
   * Most branches stop at the first button that acts, so one touch triggers one action.
   */
  @Override
  public void handleInput()
  {
    if (touchPoints.get(0) != null)
    {
      touchX = touchPoints.get(0).x;
      touchY = touchPoints.get(0).y;
    }
    switch (gameMode)
    {
    // Prompt pages: menuButtonA opens the game detail and marks this prompt answered so it is not
    // offered again; continueButton only closes it.
    case 0: 
      SpriteBank.menuButtonA.setBounds(142, 415, 200, 100);
      SpriteBank.menuButtonA.handleTouch(touchPoints);
      if (SpriteBank.menuButtonA.isClicked())
      {
        BFFAActivity.instance.openGameDetail();
        GameSettings.setFirstPromptDone(1);
        GameSettings.save();
        setGameMode(-1);
        break;
      }
      SpriteBank.continueButton.setBounds(653, 415, 200, 100);
      SpriteBank.continueButton.handleTouch(touchPoints);
      if (SpriteBank.continueButton.isClicked()) {
        setGameMode(-1);
      }
      break;
    case 1: 
      SpriteBank.menuButtonA.setBounds(142, 415, 200, 100);
      SpriteBank.menuButtonA.handleTouch(touchPoints);
      if (SpriteBank.menuButtonA.isClicked())
      {
        BFFAActivity.instance.openGameDetail();
        GameSettings.setSecondPromptDone(1);
        GameSettings.save();
        setGameMode(-1);
        break;
      }
      SpriteBank.continueButton.setBounds(653, 415, 200, 100);
      SpriteBank.continueButton.handleTouch(touchPoints);
      if (SpriteBank.continueButton.isClicked()) {
        setGameMode(-1);
      }
      break;
    default: 
      switch (subState)
      {
      case 0: 
        switch (playMode)
        {
        case 0: 
          break;
        case 1: 
          SpriteBank.continueButton.setBounds(652, 398, 140, 90);
          SpriteBank.continueButton.handleTouch(touchPoints);
          if (SpriteBank.continueButton.isClicked()) {
            setPlayMode(pageMain);
          }
          break;
        case 2: 
          SpriteBank.menuButtonA.setBounds(142, 415, 200, 100);
          SpriteBank.menuButtonA.handleTouch(touchPoints);
          if (SpriteBank.menuButtonA.isClicked())
          {
            setPlayMode(pageMain);
            BFFAActivity.instance.startMode2();
            break;
          }
          SpriteBank.continueButton.setBounds(653, 415, 200, 100);
          SpriteBank.continueButton.handleTouch(touchPoints);
          if (SpriteBank.continueButton.isClicked()) {
            setPlayMode(pageMain);
          }
          break;
        default: 
          handlePauseButtons();
          handleShopButton(510, 80);
          SpriteBank.newGameButton.setBounds(screenWidth / 2 - 100, 175, 290, 80);
          SpriteBank.newGameButton.handleTouch(touchPoints);
          if ((SpriteBank.newGameButton.isClicked()) && (!helpOpen))
          {
            pauseRequested = false;
            setSubState(subStatePlaying);
            setSelection(2);
            MusicPlayer.instance.playSound(SoundIds.click);
            break;
          }
          SpriteBank.loadGameButton.setBounds(screenWidth / 2 - 100, 265, 290, 80);
          SpriteBank.loadGameButton.handleTouch(touchPoints);
          if (SpriteBank.loadGameButton.isClicked())
          {
            if (!helpOpen)
            {
              BFFAActivity.instance.startMode3();
              MusicPlayer.instance.playSound(SoundIds.click);
            }
            break;
          }
          SpriteBank.exitButton.setBounds(screenWidth / 2 - 100, 355, 290, 80);
          SpriteBank.exitButton.handleTouch(touchPoints);
          if (SpriteBank.exitButton.isClicked())
          {
            if (!helpOpen)
            {
              setPlayMode(pageExit);
              MusicPlayer.instance.playSound(SoundIds.click);
            }
            break;
          }
          // Toggles music through the ImageTable flags: both set stops and releases audio and
          // clears them, both clear sets them and starts the music. A mixed pair does nothing.
          SpriteBank.menuButtonA.setBounds(93, 280, 80, 80);
          SpriteBank.menuButtonA.handleTouch(touchPoints);
          if ((SpriteBank.menuButtonA.isClicked()) && (!helpOpen))
          {
            if ((ImageTable.loaded) && (ImageTable.ready))
            {
              ImageTable.loaded = false;
              ImageTable.ready = false;
              MusicPlayer.instance.stopMusic();
              MusicPlayer.instance.stopSounds();
              MusicPlayer.instance.release();
              break;
            }
            if ((!ImageTable.loaded) && (!ImageTable.ready))
            {
              ImageTable.loaded = true;
              ImageTable.ready = true;
              MusicPlayer.instance.loadResources();
              MusicPlayer.instance.playMusic();
              MusicPlayer.instance.playSound(SoundIds.click);
            }
            break;
          }
          SpriteBank.continueButton.setBounds(93, 360, 80, 80);
          SpriteBank.continueButton.handleTouch(touchPoints);
          if ((SpriteBank.continueButton.isClicked()) && (!helpOpen)) {
            helpOpen = true;
          }
          break;
        }
        break;
      // Win page: loadGameButton starts the next level through the reveal, as the level was
      // already raised and saved; newGameButton leaves the game.
      case 1: 
        if (GameSettings.getLevel() >= 3) {
          handleBonusButton(495, 155);
        }
        SpriteBank.loadGameButton.setBounds(screenWidth / 2 - 100, 230, 200, 80);
        SpriteBank.loadGameButton.handleTouch(touchPoints);
        if (SpriteBank.loadGameButton.isClicked())
        {
          setSubState(subStateReveal);
          break;
        }
        SpriteBank.newGameButton.setBounds(screenWidth / 2 - 100, 330, 200, 80);
        SpriteBank.newGameButton.handleTouch(touchPoints);
        if (SpriteBank.newGameButton.isClicked()) {
          leaveGame();
        }
        break;
      // Time-up page: menuButtonA replays the saved level through the reveal, continueButton
      // leaves the game.
      case 2: 
        SpriteBank.menuButtonA.setBounds(300, 230, 210, 100);
        SpriteBank.menuButtonA.handleTouch(touchPoints);
        if (SpriteBank.menuButtonA.isClicked())
        {
          setSubState(subStateReveal);
          break;
        }
        SpriteBank.continueButton.setBounds(300, 330, 210, 100);
        SpriteBank.continueButton.handleTouch(touchPoints);
        if (SpriteBank.continueButton.isClicked()) {
          leaveGame();
        }
        break;
      case 3: 
        SpriteBank.continueButton.setBounds(673, 443, 255, 100);
        SpriteBank.continueButton.handleTouch(touchPoints);
        if (SpriteBank.continueButton.isClicked()) {
          leaveGame();
        }
        break;
      case 4: 
        SpriteBank.loadGameButton.setBounds(screenWidth / 2, screenHeight / 2, screenWidth, screenHeight);
        SpriteBank.loadGameButton.handleTouch(touchPoints);
        if (SpriteBank.loadGameButton.isClicked()) {
          setSubState(subStateHelp);
        }
        break;
      case 5: 
        SpriteBank.continueButton.setBounds(652, 398, 140, 90);
        SpriteBank.continueButton.handleTouch(touchPoints);
        if (SpriteBank.continueButton.isClicked()) {
          setSubState(subStateReveal);
        }
        break;
      case 6: 
        break;
      default: 
        switch (screenType)
        {
        case 0: 
          handlePauseButtons();
          // Tiles and power-up buttons take touches only while no transition runs and the help
          // panel is closed.
          if ((transitionState == 0) && (!helpOpen))
          {
            handleTouch(touchPoints.get(0));
            if (touchPoints.get(0) != null) {
              for (int i = 0; i < powerUps.length; i++) {
                if (powerUps[i] != null) {
                  powerUps[i].handleTouch(touchPoints.get(0));
                }
              }
            }
            SpriteBank.soundToggleButton.setBounds(82, 360, 150, 55);
            SpriteBank.soundToggleButton.handleTouch(touchPoints);
            // This button slides the banner in with resultType 0, which opens the menu page.
            if (SpriteBank.soundToggleButton.isClicked())
            {
              if (!helpOpen)
              {
                setSelection(1);
                resultType = 0;
                MusicPlayer.instance.playSound(SoundIds.click);
              }
              break;
            }
          }
          SpriteBank.optionsButton.setBounds(41, 30, 70, 70);
          SpriteBank.optionsButton.handleTouch(touchPoints);
          if (SpriteBank.optionsButton.isClicked()) {}
          break;
        default: 
          break;
        }
        break;
      }
      break;
    }
  }
  
  /**
   * Stores the mode; both prompt modes set up MenuScreen with frame group 22 for the current
   * language.
   */
  public void setGameMode(int mode)
  {
    switch (mode)
    {
    case 0: 
      MenuScreen.instance.setup(GameConfig.pageFrameGroups[BFFAActivity.instance.languageCode][22]);
      break;
    case 1: 
      MenuScreen.instance.setup(GameConfig.pageFrameGroups[BFFAActivity.instance.languageCode][22]);
      break;
    default: 
      break;
    }
    gameMode = mode;
  }
  
  /**
   * One frame. On the board the order matters: findMatches marks runs before clearMarkedTiles
   * starts them in the same update, dropTiles refills cells emptied just before, powers add their
   * marks, and checkLevelComplete sees the result. All board work stops while transitionState is
   * not 0.
   */
  @Override
  public void update()
  {
    stepShownValue();
    switch (gameMode)
    {
    case 0: 
      MenuScreen.instance.stepAnimation();
      break;
    case 1: 
      MenuScreen.instance.stepAnimation();
      break;
    default: 
      switch (subState)
      {
      case 0: 
        switch (playMode)
        {
        case 0: 
        case 1: 
          break;
        case 2: 
          MenuScreen.instance.stepAnimation();
          break;
        default: 
          MenuScreen.instance.updateFadeIn();
          break;
        }
        break;
      case 1: 
        MenuScreen.instance.updateSweep();
        break;
      case 2: 
        MenuScreen.instance.updateWave();
        break;
      case 3: 
        MenuScreen.instance.updateSlideIn();
        break;
      case 4: 
      case 5: 
        break;
      case 6: 
        updateReveal();
        break;
      default: 
        switch (screenType)
        {
        case 0: 
          if (transitionState == 0)
          {
            // A pause asked for by save is carried out here, on the next board update.
            if (pauseRequested)
            {
              setSelection(1);
              resultType = 0;
            }
            if (isBoardIdle()) {
              findMatches();
            }
            if (!helpOpen) {
              updateTimer();
            }
            clearMarkedTiles();
            dropTiles();
            updateTiles();
            updatePowers();
            checkLevelComplete();
            updateEffects();
            updatePulse();
            if (giftActive) {
              updateGiftAnimation();
            }
            // A shimmer starts every 20 seconds of play.
            if (GameUtil.currentTime() - shimmerTime >= 20000L)
            {
              shimmerTime = GameUtil.currentTime();
              startShimmer();
            }
            if (shimmerActive) {
              updateShimmer();
            }
            if (animatedScore < score) {
              animatedScore += 1;
            }
          }
          break;
        case 1: 
          updateSlideTransition();
          break;
        default: 
          break;
        }
        break;
      }
      break;
    }
  }
  
  /**
   * 1 slides the result banner in and then opens the page for resultType. 2 slides it out, back to
   * the board. 0 ends a transition and clears the result. Any non-zero state stops board updates
   * in update.
   */
  @Override
  public void setSelection(int state)
  {
    transitionState = state;
    switch (transitionState)
    {
    case 0: 
      resultType = -1;
      break;
    case 1: 
    case 2: 
      setScreenType(screenSlide);
      break;
    default: 
      break;
    }
  }
  
  @Override
  public void onPause() {}
  
  /**
   * Order matters: initGame makes the buffer and cell centres, loadCellIds loads the bitmaps, and
   * loadResources reads their sizes and builds the first board through the reveal.
   */
  @Override
  public void reset()
  {
    BFFAActivity.instance.gameMenuScene.setVisible(true);
    initGame();
    loadCellIds();
    loadResources();
    SpriteBank.instance.resetSprites();
  }
  
  /**
   * Game type 0 gets 4 more bonus tiles every third level (5 for levels 0 to 2, 9 for 3 to 5) and
   * a goal fixed at 1000. Other types get none, and a goal of level * 100 + 200 plus 200 for each
   * full five levels: level 4 needs 600, level 5 needs 900.
   */
  @Override
  public void setLevel(int level)
  {
    this.level = level;
    if (gameType == 0) {
      bonusTiles = (level / 3 * 4 + 5);
    } else {
      bonusTiles = 0;
    }
    levelGoal = (level * 100 + (level / 5 * 200 + 200));
    if (gameType == 0) {
      levelGoal = 1000;
    }
  }
  
  /**
   * Releases the frame, effect, audio and bitmap sets loaded for this screen and drops the buffer.
   */
  @Override
  public void show()
  {
    FrameSetLoader.instance.release();
    EffectSetLoader.instance.release();
    AudioSetLoader.instance.release();
    BitmapLoader.release(loadedImages, loadedExtraImages);
    if (buffer != null)
    {
      buffer = null;
      bufferCanvas = null;
      bufferPaint = null;
    }
  }
  
  public void setPendingState(int state)
  {
    pendingState = state;
    switch (state)
    {
    default: 
      return;
    }
  }
  
  /**
   * Page 1 starts the help scroll; page 2 sets up the exit prompt with frame group 21.
   */
  public void setPlayMode(int mode)
  {
    playMode = mode;
    switch (mode)
    {
    case 1: 
      MenuScreen.instance.initScroll(0);
      break;
    case 2: 
      MenuScreen.instance.setup(GameConfig.pageFrameGroups[BFFAActivity.instance.languageCode][21]);
      break;
    default: 
      break;
    }
  }
  
  /**
   * Sets score and shownScore together; for game types other than 0 this can end the level on the
   * next checkLevelComplete.
   */
  @Override
  public void setIndex(int newScore)
  {
    score = newScore;
    shownScore = score;
  }
  
  public void onResourcesLoaded() {}
  
  /**
   * Tries swapping every cell with each of its four neighbours on the live grid and tests the
   * whole board after each swap. It swaps back at once, so the kinds are the same after the call
   * as before. Only kind [2] is exchanged; special flags and offsets are untouched. Blocked cells
   * are left out, as touches cannot swap them. Each pair is tried from both sides, which is up to
   * 224 full-board scans on 56 cells.
   */
  public boolean isDeadlocked()
  {
    boolean deadlocked = true;
    for (int row = 0; row < cells.length; row++) {
      for (int col = 0; col < cells[row].length; col++)
      {
        if (cells[row][col][2] <= -1) {
          continue;
        }
        if ((row - 1 >= 0) && (cells[(row - 1)][col][2] > -1))
        {
          int kind = cells[(row - 1)][col][2];
          cells[(row - 1)][col][2] = cells[row][col][2];
          cells[row][col][2] = kind;
          if (hasThreeInRow(cells)) {
            deadlocked = false;
          }
          int restored = cells[(row - 1)][col][2];
          cells[(row - 1)][col][2] = cells[row][col][2];
          cells[row][col][2] = restored;
        }
        if ((col - 1 >= 0) && (cells[row][(col - 1)][2] > -1))
        {
          int kind = cells[row][(col - 1)][2];
          cells[row][(col - 1)][2] = cells[row][col][2];
          cells[row][col][2] = kind;
          if (hasThreeInRow(cells)) {
            deadlocked = false;
          }
          int restored = cells[row][(col - 1)][2];
          cells[row][(col - 1)][2] = cells[row][col][2];
          cells[row][col][2] = restored;
        }
        if ((row + 1 < cells.length) && (cells[(row + 1)][col][2] > -1))
        {
          int kind = cells[(row + 1)][col][2];
          cells[(row + 1)][col][2] = cells[row][col][2];
          cells[row][col][2] = kind;
          if (hasThreeInRow(cells)) {
            deadlocked = false;
          }
          int restored = cells[(row + 1)][col][2];
          cells[(row + 1)][col][2] = cells[row][col][2];
          cells[row][col][2] = restored;
        }
        if ((col + 1 < cells[row].length) && (cells[row][(col + 1)][2] > -1))
        {
          int kind = cells[row][(col + 1)][2];
          cells[row][(col + 1)][2] = cells[row][col][2];
          cells[row][col][2] = kind;
          if (hasThreeInRow(cells)) {
            deadlocked = false;
          }
          int restored = cells[row][(col + 1)][2];
          cells[row][(col + 1)][2] = cells[row][col][2];
          cells[row][col][2] = restored;
        }
      }
    }
    return deadlocked;
  }
  
  @Override
  public int getCount()
  {
    return screenType;
  }
  
  @Override
  public boolean isFinished()
  {
    return helpOpen;
  }
  
  @Override
  public int getScore()
  {
    return subState;
  }
  
  /**
   * Prepares the power in moveCommand[1] when it is armed. Row and column sweeps and the bomb wait
   * for a tap to pick their line or cell; the reroll and time bonus start at once; replace and
   * bulk reset their picks. Sweeps, bomb, reroll and bulk each get their own RouteSprite marker.
   */
  @Override
  public void refresh()
  {
    switch (moveCommand[1])
    {
    case 0: 
      rowBlastX = (cells[0][0][0] - tileWidth);
      rowBlastRow = -1;
      blastSpeed = 10;
      for (int i = 0; i < animDone.length; i++) {
        animDone[i] = -1;
      }
      powerEffect = new RouteSprite(5);
      break;
    case 1: 
      columnBlastY = (cells[0][0][1] - 50);
      columnBlastCol = -1;
      for (int i = 0; i < animDone.length; i++) {
        animDone[i] = -1;
      }
      blastSpeed = 10;
      powerEffect = new RouteSprite(4);
      break;
    case 2: 
      bombCell[0] = -1;
      bombCell[1] = -1;
      powerEffect = new RouteSprite(3);
      break;
    case 3: 
      rerollActive = true;
      MusicPlayer.instance.playSound(SoundIds.refreshTool);
      for (int i = 0; i < animDone.length; i++) {
        animDone[i] = -1;
      }
      rerollY = (cells[(boardRows - 1)][0][1] + 50);
      powerEffect = new RouteSprite(2);
      break;
    case 4: 
      replaceFrom = -1;
      replaceTo = -1;
      break;
    case 5: 
      bulkCandidates.clear();
      for (int i = 0; i < bulkRows.length; i++)
      {
        bulkRows[i] = -1;
        bulkCols[i] = -1;
      }
      for (int row = 0; row < boardRows; row++) {
        for (int col = 0; col < boardCols; col++) {
          // 52 candidates: every cell except the two at each end of the bottom row, in ascending
          // order, which the position shift in handleTouch relies on.
          if ((row != boardRows - 1) || ((col != 0) && (col != 1) && (col != 6) && (col != 7))) {
            bulkCandidates.add(Integer.valueOf(boardCols * row + col));
          }
        }
      }
      powerEffect = new RouteSprite(1);
      break;
    case 6: 
      timerBonusActive = true;
      MusicPlayer.instance.playSound(SoundIds.timeBonus);
      break;
    default: 
      break;
    }
  }
  
  /**
   * Starts the goal-bar frame pulse for two cycles.
   */
  @Override
  public void load()
  {
    pulseActive = true;
    pulseFrame = 0;
    pulseCycles = 2;
  }
  
  /**
   * Asks for a pause, only while playing or revealing with the help panel closed; update turns it
   * into a slide to the menu on the next board update.
   */
  @Override
  public void save()
  {
    if (((subState == subStatePlaying) || (subState == subStateReveal)) && (!helpOpen)) {
      pauseRequested = true;
    }
  }
}

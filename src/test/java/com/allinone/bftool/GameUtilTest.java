/*
 * Checks GameUtil's drawing and geometry helpers under Robolectric with native graphics. Small red
 * bitmaps, each marked with one green pixel, are drawn on a 30x12 screen, and the screen rows are
 * compared as text. The green pixel shows where the corner went after anchoring, flipping, scaling
 * or rotating.
 */
package com.allinone.bftool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameUtilTest {
	private final Bitmap screen = Bitmap.createBitmap(30, 12, Bitmap.Config.ARGB_8888);
	private final Canvas canvas = new Canvas(screen);
	/** Unfiltered, so that stretched pixels keep their colour. */
	private final Paint paint = new Paint();

	{
		paint.setFilterBitmap(false);
	}

	/** A w x h red bitmap whose top-left pixel is green. */
	private static Bitmap marked(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		b.setPixel(0, 0, Color.GREEN);
		return b;
	}

	/** The rows of the screen as text: '.' empty, 'r' red, 'g' green, '?' other. */
	private String rows(int top, int bottom) {
		StringBuilder s = new StringBuilder();
		for (int y = top; y <= bottom; y++) {
			for (int x = 0; x < screen.getWidth(); x++) {
				int c = screen.getPixel(x, y);
				s.append(c == 0 ? '.' : c == Color.RED ? 'r' : c == Color.GREEN ? 'g' : '?');
			}
			s.append('\n');
		}
		// Reading clears the screen, so each assertion sees only what was drawn since the previous
		// one.
		screen.eraseColor(0);
		return s.toString();
	}

	@Test
	public void anchorsAndTransformsPlaceThePixels() {
		// Anchor 0 centres the 4x2 bitmap on (10,5), covering x 8 to 11. Anchor 3 puts the left
		// edge at x 20, and anchor 4 puts the right edge at x 6. All three span y 4 to 5.
		GameUtil.ImageDrawer.drawImage(canvas, paint, marked(4, 2), 10, 5, 0);
		GameUtil.ImageDrawer.drawImage(canvas, paint, marked(4, 2), 20, 5, 3);
		GameUtil.ImageDrawer.drawImage(canvas, paint, marked(4, 2), 6, 5, 4);
		assertEquals("..grrr..grrr........grrr......\n"
				+ "..rrrr..rrrr........rrrr......\n", rows(4, 5));
		int saves = canvas.getSaveCount();
		GameUtil.ImageDrawer.drawImageTransformed(canvas, paint, marked(4, 2), 10, 5, 0, 2);
		GameUtil.ImageDrawer.drawImageTransformed(canvas, paint, marked(4, 2), 20, 5, 3, 4);
		GameUtil.ImageDrawer.drawImageTransformed(canvas, paint, marked(4, 2), 6, 5, 4, 4);
		// drawImageTransformed must undo every canvas save it makes.
		assertEquals(saves, canvas.getSaveCount());
		// Transform 2 moves green to the bottom right, a half turn, and transform 4 moves it to
		// the top right, a left-right mirror; each anchor keeps its place.
		assertEquals("..rrrg..rrrr........rrrg......\n"
				+ "..rrrr..rrrg........rrrr......\n", rows(4, 5));
	}

	@Test
	public void scaledRotatedAndFramedDrawsFillTheirRectangles() {
		// The one green pixel is stretched over the 3x2 rectangle at (2,1), and a zero width draws
		// nothing.
		GameUtil.ImageDrawer.drawScaled(canvas, paint, marked(1, 1), 2, 1, 3, 2);
		GameUtil.ImageDrawer.drawScaled(canvas, paint, marked(1, 1), 0, 0, 0, 5);
		assertEquals("..............................\n"
				+ "..ggg.........................\n"
				+ "..ggg.........................\n", rows(0, 2));
		// 90 degrees clockwise around the bitmap's centre: the green corner goes top right.
		GameUtil.ImageDrawer.drawRotated(canvas, paint, marked(4, 2), 2, 1, 90, 10, 5);
		// At 180 degrees and 8x4 centred on (22,5), the image covers x 18 to 25 and y 3 to 6, and
		// green becomes the 2x2 block at the bottom right. The 0x0 draw after it leaves nothing.
		GameUtil.ImageDrawer.drawRotatedScaled(canvas, paint, marked(4, 2), 2, 1, 180, 22, 5, 8, 4);
		GameUtil.ImageDrawer.drawRotatedScaled(canvas, paint, marked(4, 2), 2, 1, 0, 3, 5, 0, 0);
		assertEquals(".........rg.......rrrrrrrr....\n"
				+ ".........rr.......rrrrrrrr....\n"
				+ ".........rr.......rrrrrrgg....\n"
				+ ".........rr.......rrrrrrgg....\n", rows(3, 6));
		Bitmap strip = Bitmap.createBitmap(6, 2, Bitmap.Config.ARGB_8888);
		strip.eraseColor(Color.RED);
		for (int x = 2; x < 4; x++) {
			strip.setPixel(x, 0, Color.GREEN);
			strip.setPixel(x, 1, Color.GREEN);
		}
		// The strip holds three 2-pixel frames: red, green, red. Frame 1 centred on x 10 gives
		// green at x 9 to 10. Frame 0 with anchor 4 ends at x 20, giving red at x 18 to 19.
		GameUtil.ImageDrawer.drawFrame(canvas, paint, strip, 10, 5, 1, 3, 0);
		GameUtil.ImageDrawer.drawFrame(canvas, paint, strip, 20, 5, 0, 3, 4);
		assertEquals(".........gg.......rr..........\n"
				+ ".........gg.......rr..........\n", rows(4, 5));
	}

	@Test
	public void drawNumberSpellsTheValueFromTheDigitStrip() {
		Bitmap digits = Bitmap.createBitmap(10, 1, Bitmap.Config.ARGB_8888);
		for (int d = 0; d < 10; d++) {
			digits.setPixel(d, 0, Color.rgb(d * 20, 100, 200));
		}
		// Digit d is the pixel coloured rgb(d * 20, 100, 200), so the row reads 3, 0, 5 at x 13,
		// 15 and 17, centred on 15.
		GameUtil.ImageDrawer.drawNumber(canvas, paint, digits, 305, 15, 5, 1, 0);
		int[] row = new int[7];
		screen.getPixels(row, 0, 7, 12, 5, 7, 1);
		assertArrayEquals(new int[] { 0, Color.rgb(60, 100, 200), 0, Color.rgb(0, 100, 200), 0,
				Color.rgb(100, 100, 200), 0 }, row);
	}

	@Test
	public void intersectsAndLinePoints() {
		// Rectangles that only share an edge do not intersect; one pixel of overlap does.
		assertFalse(GameUtil.geometry.intersects(0, 0, 10, 10, 10, 0, 10, 10));
		assertFalse(GameUtil.geometry.intersects(0, 0, 10, 10, 0, 10, 10, 10));
		assertTrue(GameUtil.geometry.intersects(10, 9, 1, 1, 10, 0, 10, 10));
		assertTrue(GameUtil.geometry.intersects(9, 0, 10, 10, 0, 0, 10, 10));

		// From (4,7) to (0,5), x drops by 1 per point, giving 5 points with both ends included;
		// equal ends give one point.
		int[][] line = GameUtil.geometry.linePoints(4, 7, 0, 5);
		assertEquals(5, line.length);
		assertArrayEquals(new int[] { 4, 7 }, line[0]);
		assertArrayEquals(new int[] { 0, 5 }, line[4]);
		for (int i = 1; i < line.length; i++) {
			assertEquals(-1, line[i][0] - line[i - 1][0]);
			assertTrue(Math.abs(line[i][1] - line[i - 1][1]) <= 1);
		}
		assertArrayEquals(new int[][] { { 3, 3 } }, GameUtil.geometry.linePoints(3, 3, 3, 3));
	}
}

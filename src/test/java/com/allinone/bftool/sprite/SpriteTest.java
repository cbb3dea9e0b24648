/*
 * Loads the tile sets through FrameSetLoader and drives a FrameSprite's actions with real sleeps,
 * drawing onto a scratch canvas. It then checks that release() drops the loaded bitmaps again.
 */
package com.allinone.bftool.sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.allinone.bftool.GameUtil;
import com.allinone.bftool.frame.FrameSetLoader;
import com.allinone.bftool.frame.FrameSprite;
import com.allinone.bftool.image.BitmapLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reads the shipped tile sets and the app's tile images 63-78. */
@RunWith(RobolectricTestRunner.class)
public class SpriteTest {
	@Test
	public void actionsPlayByTimeHoldOrLoopAndRestartOnlyWhenChanged() throws Exception {
		GameUtil.setResources(RuntimeEnvironment.getApplication().getResources());
		// After this load, bitmap 78 must be present; release() at the end must make it null
		// again.
		FrameSetLoader.instance.load(new int[] { 0, 1, 2, 3, 4, 5, 6, 7 }, 8);
		assertNotNull(BitmapLoader.getBitmap(78));
		Canvas canvas = new Canvas(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
		Paint paint = new Paint();
		FrameSprite tile = new FrameSprite();
		tile.spriteType = 7;
		tile.enabled = true;
		tile.frameDelay = 2;

		tile.setAction(3, false);
		Thread.sleep(40);
		tile.draw(canvas, paint);
		// After 40 ms, a non-looping action has reached frame 7 and holds there.
		assertEquals(7, tile.frame);
		// Setting the same action again does not restart it, so the frame stays at 7.
		tile.setAction(3, false);
		assertEquals(7, tile.frame);

		// A different action restarts from frame 0, and while looping it keeps its frame below 4
		// across the next five draws.
		tile.setAction(1, true);
		assertEquals(0, tile.frame);
		for (int i = 0; i < 5; i++) {
			Thread.sleep(5);
			tile.draw(canvas, paint);
			assertTrue(tile.frame < 4);
		}

		FrameSetLoader.instance.release();
		assertNull(BitmapLoader.getBitmap(78));
	}
}

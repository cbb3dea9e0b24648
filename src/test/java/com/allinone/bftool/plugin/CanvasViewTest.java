/*
 * Drives CanvasView under Robolectric in two ways. The first dispatches touch events and runs the
 * view by hand, so a Bounds button can be fed the scene's touch points. The second starts and
 * stops the shared GameUtil.loop against a scene whose frames are slow enough to catch in the
 * middle of an update. Both tests share static state in GameCore, BitmapLoader and GameUtil, so
 * setUp writes that state before each test and tearDown stops the loop and clears it afterwards.
 */
package com.allinone.bftool.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.allinone.bftool.GameUtil;
import com.allinone.bftool.engine.GameCore;
import com.allinone.bftool.image.BitmapLoader;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The view's frames, its touch points, the buttons that read them and the loop that runs them. */
@RunWith(RobolectricTestRunner.class)
public class CanvasViewTest {
	/** A scene whose update takes 50 ms and counts the frames it finished. */
	static class SlowScene extends GameCore {
		/**
		 * Both fields are written on the loop's thread and polled by the test thread, which is why
		 * they are volatile.
		 */
		volatile boolean inFrame;
		volatile int frames;

		@Override
		public void update() {
			inFrame = true;
			try {
				// At 50 ms per frame, the test has a wide window in which inFrame is true.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			frames++;
			inFrame = false;
		}
	}

	private CanvasView view;
	private final SlowScene scene = new SlowScene();

	@Before
	public void setUp() {
		GameCore.designWidth = 320;
		GameCore.designHeight = 240;
		BitmapLoader.buffer = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		view = new CanvasView(RuntimeEnvironment.getApplication());
		// The view is laid out at 640 by 480, twice the 320 by 240 design size, so the screen
		// point (330, 110) is expected to arrive as the design point (165, 55).
		view.layout(0, 0, 640, 480);
		scene.rebuild();
	}

	@After
	public void tearDown() {
		// The loop and its view are static, so a test that left them running would go on updating
		// scenes during the next test.
		GameUtil.loop.stop();
		GameUtil.running = false;
		GameUtil.view = null;
	}

	private void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		// Runs the view once on the test thread, so the assertions that follow can read the touch
		// points without waiting on a background loop.
		view.run();
	}

	@Test
	public void touchesArriveInDesignPixelsAndAButtonClicksOnceOnReleaseInside() {
		Bounds button = new Bounds(160, 60, 40, 20);
		touch(MotionEvent.ACTION_DOWN, 330, 110);
		assertEquals(new Point(165, 55), scene.touchPoints.get(0));
		button.handleTouch(scene.touchPoints);
		// A press alone does not click. The click shows on the first pass after release inside the
		// button and is gone again on the pass after that.
		assertFalse(button.isClicked());
		touch(MotionEvent.ACTION_UP, 330, 110);
		assertNull(scene.touchPoints.get(0));
		button.handleTouch(scene.touchPoints);
		assertTrue(button.isClicked());
		button.handleTouch(scene.touchPoints);
		assertFalse(button.isClicked());

		// Pressed inside, slid off and released outside: no click.
		Map<Integer, Point> points = new HashMap<Integer, Point>();
		points.put(0, new Point(160, 60));
		button.handleTouch(points);
		points.put(0, new Point(180, 60));
		button.handleTouch(points);
		points.clear();
		button.handleTouch(points);
		assertFalse(button.isClicked());

		// A button set to size 0 never clicks.
		button.setBounds(0, 0, 0, 0);
		points.put(0, new Point(0, 0));
		button.handleTouch(points);
		points.clear();
		button.handleTouch(points);
		assertFalse(button.isClicked());
	}

	@Test
	public void stopReturnsAfterTheFrameInProgressAndStartRunsAgain() throws Exception {
		GameUtil.view = view;
		GameUtil.running = true;
		GameUtil.loop.start();
		long end = System.currentTimeMillis() + 2000;
		while (!scene.inFrame && System.currentTimeMillis() < end) {
			Thread.sleep(1);
		}
		// Allows up to 2 s to catch the loop inside update, so that the stop below begins while a
		// frame is in progress.
		assertTrue(scene.inFrame);
		GameUtil.loop.stop();
		// stop() has to wait out the running 50 ms update; had it returned at once, inFrame would
		// still be true here.
		assertFalse(scene.inFrame);
		int frames = scene.frames;
		// 150 ms leaves room for three more 50 ms frames, and the count must not move.
		Thread.sleep(150);
		assertEquals(frames, scene.frames);

		GameUtil.loop.start();
		// A second start in a row must not keep frames from advancing: at least two more frames
		// must finish within 2 s.
		GameUtil.loop.start();
		end = System.currentTimeMillis() + 2000;
		while (scene.frames < frames + 2 && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
		assertTrue(scene.frames >= frames + 2);
	}
}

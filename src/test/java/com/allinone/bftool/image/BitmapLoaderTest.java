/*
 * Loads a two-entry image catalogue through GameUtil and checks how BitmapLoader caches by id: a
 * loaded bitmap is reused, only the ids listed are released, and the no-argument release clears
 * everything.
 */
package com.allinone.bftool.image;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import com.allinone.bftool.GameUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reads the app's own image assets 204.png and 201.jpg. */
@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {
	private static ArrayList<Integer> ids(Integer... ids) {
		return new ArrayList<Integer>(Arrays.asList(ids));
	}

	@Test
	public void loadsPngAndJpgIdsAndReleasesOnlyThoseListed() {
		GameUtil.setResources(RuntimeEnvironment.getApplication().getResources());
		GameUtil.ImageDrawer.load(2, new String[] { "201.jpg", "18061", "204.png", "422" });
		// Id 0, which the catalogue lacks, sits in the second list without stopping 201 from
		// loading.
		BitmapLoader.load(ids(204), ids(0, 201));
		Bitmap png = BitmapLoader.getBitmap(204);
		Bitmap jpg = BitmapLoader.getBitmap(201);
		assertNotNull(png);
		assertFalse(jpg.hasAlpha());
		BitmapLoader.load(ids(204), ids());
		// Loading an id again returns the same Bitmap object.
		assertSame(png, BitmapLoader.getBitmap(204));

		// Ids 7 and 8 were never loaded, and releasing them changes nothing.
		BitmapLoader.release(ids(204, 7), ids(8));
		assertNull(BitmapLoader.getBitmap(204));
		assertSame(jpg, BitmapLoader.getBitmap(201));
		BitmapLoader.release();
		assertNull(BitmapLoader.getBitmap(201));

		// An id listed as png that the catalogue has only as jpg.
		BitmapLoader.load(ids(201), ids());
		// The catalogue's file decides the format: an id in the first list still loads its jpg,
		// without alpha.
		assertFalse(BitmapLoader.getBitmap(201).hasAlpha());
		BitmapLoader.release();
	}
}

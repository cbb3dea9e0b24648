/*
 * Checks that the JoyAdJoymeng activity picks its background picture from the buttonValue extra.
 * shownColour opens the activity with that extra and reads one pixel of the first child's
 * background. fileColour reads the same pixel of a PNG loaded beside JoyAdProperty, so equal
 * colours stand for the same picture.
 */
package com.garsario.adunion.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;

import com.garsario.adunion.mix.JoyAdProperty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics gives decoded bitmaps their real pixels, which the colour checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JoyAdJoymengTest {

	private int shownColour(String buttonValue) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JoyAdJoymeng.class)
				.putExtra("buttonValue", buttonValue);
		JoyAdJoymeng page = Robolectric.buildActivity(JoyAdJoymeng.class, intent).setup().get();
		ViewGroup content = page.findViewById(android.R.id.content);
		// The cast assumes the content's first child is a ViewGroup whose first child has a
		// BitmapDrawable background; any other layout throws ClassCastException.
		ViewGroup column = (ViewGroup) content.getChildAt(0);
		BitmapDrawable image = (BitmapDrawable) column.getChildAt(0).getBackground();
		// The mask drops alpha, so opaque red 0xffff0000 compares as 0xff0000.
		return image.getBitmap().getPixel(10, 10) & 0xffffff;
	}

	private static int fileColour(String picName) {
		return BitmapFactory.decodeStream(JoyAdProperty.class.getResourceAsStream(picName)).getPixel(10, 10) & 0xffffff;
	}

	@Test
	public void eachButtonValueShowsItsOwnImage() {
		assertEquals(fileColour("AdDemo_GameStart.png"), shownColour("gamestart"));
		assertEquals(fileColour("AdDemo_QuitGame.png"), shownColour("gameexit"));
		assertEquals(fileColour("AdDemo_MoreGame.png"), shownColour("gamedefault"));
		assertEquals(fileColour("AdDemo_Gift.png"), shownColour("gamegift"));
		assertEquals(fileColour("AdDemo_Custom.png"), shownColour("gamepause"));
		// Without this the test could pass vacuously, since two pictures with the same colour at
		// (10,10) would look alike to the checks above.
		assertNotEquals(fileColour("AdDemo_GameStart.png"), fileColour("AdDemo_QuitGame.png"));
	}
}

/*
 * Loads a named image from the classpath, resolved next to JoyAdProperty, into a BitmapDrawable
 * and closes the stream, ignoring close errors.
 */
package com.garsario.adunion.mix;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;

import java.io.InputStream;

public class JoyAdUtils {
	public static BitmapDrawable GetPicFromFile(Activity mContent, String picName){
		InputStream is = JoyAdProperty.class.getResourceAsStream(picName);
		BitmapDrawable drawable = new BitmapDrawable(is);
		try { is.close(); } catch (Exception e) { }
		return drawable;
	}
}

/*
 * Decodes an image from the activity's assets. The stream is closed whether or not decoding
 * succeeds, and any exception, a missing asset included, is logged and gives null.
 */
package com.garsario.suckad2;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import java.io.InputStream;

public class SuckUtils {
	/**
	 * @return the image in the asset, or null when it cannot be read
	 */
	public static BitmapDrawable GetPicFromAssert(Activity ctx, String assetName) {
		try {
			InputStream in = ctx.getAssets().open(assetName);
			try {
				return new BitmapDrawable(ctx.getResources(), in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e("SuckUtils", "No asset " + assetName);
			return null;
		}
	}
}

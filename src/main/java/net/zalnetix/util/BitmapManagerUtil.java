/*
 * Decodes a drawable resource, by its ID, into a Bitmap using the given Resources.
 */
package net.zalnetix.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapManagerUtil {

	public static Bitmap convertDrawableID2Bitmap(Resources res, int id) {
		return BitmapFactory.decodeResource(res, id);
	}
}

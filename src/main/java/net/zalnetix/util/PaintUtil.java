/*
 * Configures and hands back one shared static Paint, so each initPaint call changes the object
 * returned to every earlier caller. The overloads without an anti-alias flag turn anti-aliasing
 * on.
 */
package net.zalnetix.util;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class PaintUtil {
	private static Paint paint = new Paint();

	public static Paint initPaint(int color, int size, boolean isBold) {
		return initPaint(color,size,isBold,true);
	}
	public static Paint initPaint(int color, int size, boolean isBold,boolean isAnti) {
		paint.setColor(color);
		paint.setTextSize(size);
		paint.setFakeBoldText(isBold);
		paint.setAntiAlias(isAnti);
		return paint;
	}
	public static Paint initPaint(Typeface font, int color, int size, boolean isBold) {
		return initPaint(font, color, size, isBold, true);
	}
	public static Paint initPaint(Typeface font, int color, int size, boolean isBold,boolean isAnti) {
		// The typeface stays set on the shared Paint for later calls that pass no font.
		paint.setTypeface(font);
		return  initPaint(color,size,isBold,isAnti);
	}
	public static Rect GetTextRect(Paint drawPaint,String str,int start,int end){
		Rect rect = new Rect();
		drawPaint.getTextBounds(str, start, end, rect);
		return rect;
	}
}

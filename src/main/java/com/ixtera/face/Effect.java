package com.ixtera.face;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Picture effects used before face detection.
 */
public class Effect {

	/**
	 * A grey copy in RGB_565, the only format android.media.FaceDetector takes.
	 */
	static Bitmap toGrayscale(Bitmap src) {
		// RGB_565 has no alpha channel, so any transparency in src does not carry over to the grey
		// copy.
		Bitmap grey = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.RGB_565);
		ColorMatrix colorMatrix = new ColorMatrix();
		// Saturation 0 keeps each pixel's brightness and drops its hue.
		colorMatrix.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		new Canvas(grey).drawBitmap(src, 0, 0, paint);
		return grey;
	}
}

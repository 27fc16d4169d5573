package com.ixtera.face;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * One brush stroke of the Image: its path and the paint it is drawn with.
 */
public class DrawPath {
	/**
	 * The path and paint are held as given, not copied, so changing either afterwards changes this
	 * stroke.
	 */
	private Path path;
	private Paint paint;

	public DrawPath(Path path, Paint paint) {
		this.path = path;
		this.paint = paint;
	}

	public Path getPath() {
		return path;
	}

	public Paint getPaint() {
		return paint;
	}
}

package com.ixtera.face;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the tests do as a user: make a photo, pick it, touch, wait for the background work. */
final class Flow {
	static final int HAIR = Color.rgb(40, 25, 10), SKIN = Color.rgb(225, 180, 145);

	/** A 320 x 400 face: dark hair above y 120, skin below, a blue collar at the bottom left. */
	static Bitmap photo() {
		// drawRect leaves out its right and bottom edges, so the hair is rows 0 to 119.
		Bitmap b = Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(SKIN);
		Paint p = new Paint();
		p.setColor(HAIR);
		c.drawRect(0, 0, 320, 120, p);
		p.setColor(Color.BLUE);
		c.drawRect(0, 360, 80, 400, p);
		return b;
	}

	static Uri save(Bitmap b, File dir) throws Exception {
		File f = new File(dir, "photo.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			// PNG is lossless and ignores the quality, so the file decodes to these exact pixels.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(f);
	}

	/** The gallery's answer to the launcher's pick. */
	static void pick(Activity launcher, Uri uri) {
		launcher.findViewById(R.id.gallery).performClick();
		// This is null, so the next line throws, unless the click started an activity for a
		// result; taking it also removes it from the queue.
		Intent sent = shadowOf(launcher).getNextStartedActivityForResult().intent;
		shadowOf(launcher).receiveResult(sent, Activity.RESULT_OK, new Intent().setData(uri));
		idle();
	}

	/** A touch as the framework delivers it: to the parent, in the parent's coordinates. */
	static boolean touch(View parent, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		boolean handled = parent.dispatchTouchEvent(e);
		e.recycle();
		return handled;
	}

	static void drag(View parent, float x0, float y0, float x1, float y1) {
		touch(parent, MotionEvent.ACTION_DOWN, x0, y0);
		touch(parent, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
		touch(parent, MotionEvent.ACTION_MOVE, x1, y1);
		touch(parent, MotionEvent.ACTION_UP, x1, y1);
	}

	/** What the view shows now. */
	static Bitmap render(View v) {
		// The view must have been laid out, because a width or height of 0 makes createBitmap
		// throw.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/** A finger put down and lifted on a SeekBar where the progress sits, through the window. */
	static void slide(SeekBar bar, int progress) {
		idle();
		int[] at = new int[2];
		bar.getLocationInWindow(at);
		// With width 300, padding 16 on each side, max 255 and progress 128, x = left + 16 + 268 *
		// 128 / 255, about left + 150.5. The cap keeps progress at max on the bar's last pixel.
		float x = Math.min(at[0] + bar.getWidth() - 1, at[0] + bar.getPaddingLeft()
				+ (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / (float) bar.getMax());
		float y = at[1] + bar.getHeight() / 2f;
		touch(bar.getRootView(), MotionEvent.ACTION_DOWN, x, y);
		touch(bar.getRootView(), MotionEvent.ACTION_UP, x, y);
	}

	/** Sets the colour dialog's red, green and blue bars and presses OK. */
	static void chooseColor(int color) {
		Dialog d = ShadowDialog.getLatestDialog();
		List<SeekBar> bars = new ArrayList<>();
		// This walks depth first in child order, so the bars come out as laid out and the first
		// three are taken as red, green and blue.
		collect(d.getWindow().getDecorView(), bars);
		bars.get(0).setProgress(Color.red(color));
		bars.get(1).setProgress(Color.green(color));
		bars.get(2).setProgress(Color.blue(color));
		((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void collect(View v, List<SeekBar> bars) {
		if (v instanceof SeekBar) {
			bars.add((SeekBar) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), bars);
			}
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** Idles the looper, letting background tasks run, until done holds (at most 60 s). */
	static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
		// The limit is wall-clock time. Each round sleeps 20 ms so the background threads can run,
		// then moves the looper 200 ms on.
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle();
		}
		assertTrue("background work did not end", done.getAsBoolean());
	}

	/**
	 * The launcher's path to the editor: pick the photo, place the markers on its face (eyes at y
	 * 200, eyebrows at 180, ears at 80 and 240), and Next three times.
	 */
	static Intent throughMarkers(File dir) throws Exception {
		ImageSelectorScreen launcher = Robolectric.buildActivity(ImageSelectorScreen.class).setup().get();
		pick(launcher, save(photo(), dir));
		ViewGroup markers = (ViewGroup) launcher.findViewById(R.id.marker_layout);
		MarkerController mc = launcher.markerView.getMarkerController();
		float[][] to = { { 120, 200 }, { 200, 200 }, { 80, 210 }, { 120, 180 }, { 200, 180 }, { 240, 210 } };
		// The pairs come in the order Next shows them: eyes, ears, eyebrows. Only shown markers
		// move, so each pair is dragged before its Next.
		int[][] steps = { { 0, 1 }, { 2, 5 }, { 3, 4 } };
		for (int[] step : steps) {
			for (int i : step) {
				Marker m = mc.getMarker(i);
				drag(markers, m.getX(), m.getY(), to[i][0], to[i][1]);
			}
			launcher.findViewById(R.id.next).performClick();
		}
		return shadowOf(launcher).getNextStartedActivity();
	}

	/** The editor as the launcher starts it, once the balding pass has shown the picture. */
	static EditorScreen editor(File dir) throws Exception {
		EditorScreen editor = Robolectric.buildActivity(EditorScreen.class, throughMarkers(dir)).setup().get();
		until(() -> editor.image != null && editor.image.getParent() != null);
		return editor;
	}
}

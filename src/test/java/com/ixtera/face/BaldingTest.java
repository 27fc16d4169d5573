package com.ixtera.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The balding pass paints a bald head over the hair. */
@RunWith(RobolectricTestRunner.class)
public class BaldingTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void theBaldingPassShowsThePictureWithTheBaldHeadOverTheHair() throws Exception {
		EditorScreen editor = Flow.editor(tmp.getRoot());
		assertEquals(View.GONE, editor.waiting_layout.getVisibility());
		assertEquals(editor.image_view, editor.image.getParent());
		assertNotNull(editor.image.bald);
		// A delta of 1 allows for rounding in the width of the bald overlay.
		assertEquals(160, editor.image.bald.getWidth(), 1);

		// The picture is scaled to the screen; its hair at the middle top of the head is now
		// skin-coloured like the face below it.
		Bitmap shown = editor.image.getImage();
		// Points are given for a 320-wide picture and scaled to the shown width: at 640 wide,
		// (160, 100) reads pixel (320, 200).
		float scale = shown.getWidth() / 320f;
		int head = shown.getPixel((int) (160 * scale), (int) (100 * scale));
		int face = shown.getPixel((int) (160 * scale), (int) (300 * scale));
		// Red above 150 at the top of the head means hair no longer shows there.
		assertTrue("hair left at " + Integer.toHexString(head), Color.red(head) > 150);
		assertTrue(Math.abs(Color.red(head) - Color.red(face)) < 60);
		assertEquals(Flow.SKIN, face);

		// The bending pass with the face right of the middle leaves the columns left of it alone.
		Bitmap rows = Bitmap.createBitmap(200, 1000, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 1000; y++) {
			rows.setPixel(0, y, Color.rgb(y % 256, y / 256, 0));
		}
		// The centre at x 150 lies right of the middle of this 200-wide bitmap.
		Bitmap bent = editor.image.liquify(rows, rows, 150, 500);
		for (int y = 0; y < 1000; y++) {
			assertEquals(rows.getPixel(0, y), bent.getPixel(0, y));
		}
	}

	@Test
	public void aRecreatedEditorPaintsAgainAndItsToolsAnswer() throws Exception {
		ActivityController<EditorScreen> screen = Robolectric.buildActivity(EditorScreen.class,
				Flow.throughMarkers(tmp.getRoot())).setup();
		Flow.until(() -> screen.get().image != null && screen.get().image.getParent() != null);
		// recreate() builds a new activity, so the test waits again until its image is attached.
		EditorScreen editor = screen.recreate().get();
		Flow.until(() -> editor.image != null && editor.image.getParent() != null);
		editor.buttonLayout.setCurrentItem(1);
		Flow.idle();
		editor.findViewById(R.id.brightness).performClick();
		assertEquals(View.VISIBLE, editor.seek_for_brightness.getVisibility());
	}
}

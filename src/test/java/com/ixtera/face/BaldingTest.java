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
import org.robolectric.RobolectricTestRunner;

/** Job 6: the balding pass paints a bald head over the hair. */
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
		assertEquals(160, editor.image.bald.getWidth(), 1);

		// The picture is scaled to the screen; its hair at the middle top of the head is now
		// skin-coloured like the face below it.
		Bitmap shown = editor.image.getImage();
		float scale = shown.getWidth() / 320f;
		int head = shown.getPixel((int) (160 * scale), (int) (100 * scale));
		int face = shown.getPixel((int) (160 * scale), (int) (300 * scale));
		assertTrue("hair left at " + Integer.toHexString(head), Color.red(head) > 150);
		assertTrue(Math.abs(Color.red(head) - Color.red(face)) < 60);
		assertEquals(Flow.SKIN, face);
	}
}

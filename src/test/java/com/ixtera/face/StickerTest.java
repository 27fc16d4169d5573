package com.ixtera.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hit tests that touches on a sticker rest on, after rotation and zoom. */
@RunWith(RobolectricTestRunner.class)
public class StickerTest {
	Sticker sticker = new Sticker(RuntimeEnvironment.getApplication(),
			Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), 200, 200, null);

	@Test
	public void aTurnedAndZoomedStickerIsHitWhereItIsDrawn() {
		sticker.setAngle(90);
		sticker.setScaleFactor(2);
		// Turned a quarter, its 200 px long side runs up and down, its 100 px side across.
		assertTrue(sticker.isTouched(200, 295));
		assertTrue(sticker.isTouched(245, 200));
		assertFalse(sticker.isTouched(295, 200));
		assertFalse(sticker.isTouched(200, 305));
		// The handles follow the turned corners: the zoom handle's corner (+100, +50) lies at
		// (-50, +100) from the centre now, the rotate handle's opposite it.
		assertTrue(sticker.isZoomButtonTouch(175, 300));
		assertFalse(sticker.isZoomButtonTouch(300, 225));
		assertTrue(sticker.isRotateButtonTouch(225, 100));
	}

	@Test
	public void turningDropsStepsOverTwentyDegrees() {
		// (150, 175) is the centre less (50, 25), which is the unzoomed top left corner.
		sticker.isRotateButtonTouch(150, 175);
		float start = sticker.getAngle();
		// From the top left corner straight to the bottom right: a half turn in one step.
		sticker.setAngle(250f, 225f);
		assertEquals(start, sticker.getAngle(), 0);
	}
}

/*
 * Opens FinalScreen with a photo placed in EditorScreen.finalImage and external storage reported
 * as mounted, then checks what Save, Share, Retry, Back and Store do and which ad views appear.
 * ShadowEnvironment sets the storage state, so a test can switch it before opening the screen. The
 * last test opens the launcher instead and checks that, with no interstitial loaded, no ad screen
 * is started.
 */
package com.ixtera.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The result screen, and its ads through the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class FinalScreenTest {
	Bitmap picture;

	@Before
	public void edited() {
		picture = Flow.photo();
		// FinalScreen takes its picture from this static, so it must be set before open.
		EditorScreen.finalImage = picture;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	FinalScreen open() {
		// setup drives the activity through create, start and resume.
		FinalScreen screen = Robolectric.buildActivity(FinalScreen.class).setup().get();
		Flow.idle();
		return screen;
	}

	File saved(FinalScreen screen) {
		// Where Save is expected to write: file_name inside the Ixtera folder of external storage.
		return new File(Environment.getExternalStorageDirectory(), "Ixtera/" + screen.file_name);
	}

	@Test
	public void itShowsThePictureAndSaveWritesAPngIntoTheIxteraFolder() {
		FinalScreen screen = open();
		assertEquals(picture, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imageView)).getDrawable()).getBitmap());
		screen.findViewById(R.id.save).performClick();
		assertEquals("Image Saved to SD Card in Ixtera Folder", ShadowToast.getTextOfLatestToast());
		Bitmap png = BitmapFactory.decodeFile(saved(screen).getPath());
		assertNotNull(png);
		// sameAs compares size, configuration and pixels, so the PNG read back must match the
		// picture exactly.
		assertTrue(png.sameAs(picture));
	}

	@Test
	public void withoutStorageSaveAndShareSayWhyAndWriteNothing() {
		// Set before open so the screen starts with storage missing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		FinalScreen screen = open();
		screen.findViewById(R.id.save).performClick();
		assertEquals("Please insert SD Card", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.share).performClick();
		assertEquals("Could not save to temporary location...\nPlease insert SD card", ShadowToast.getTextOfLatestToast());
		// Neither button wrote the file, and Share started no chooser.
		assertFalse(saved(screen).exists());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void shareSavesFirstAndOffersTheFileInAChooser() {
		FinalScreen screen = open();
		screen.findViewById(R.id.share).performClick();
		// Share writes the file first, then offers an ACTION_SEND carrying its file Uri inside a
		// chooser.
		assertTrue(saved(screen).exists());
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(saved(screen)), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void retryAndBackGoBackToTheLauncher() {
		FinalScreen screen = open();
		// Cleared first so the check shows Retry set it for the launcher's onResume.
		ImageSelectorScreen.resume = false;
		screen.findViewById(R.id.retry).performClick();
		assertTrue(ImageSelectorScreen.resume);
		assertNull(EditorScreen.finalImage);
		assertTrue(screen.isFinishing());

		// Restored because Retry cleared it and a screen opened without it closes.
		EditorScreen.finalImage = picture;
		ImageSelectorScreen.resume = false;
		screen = open();
		screen.onBackPressed();
		assertTrue(ImageSelectorScreen.resume);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void withNoPictureTheScreenCloses() {
		EditorScreen.finalImage = null;
		// With finalImage null the screen is already finishing when setup returns.
		assertTrue(open().isFinishing());
	}

	@Test
	public void adsNeverFillTheNativeSlotGetsTheAdmobBannerAndStoreShowsNothing() {
		FinalScreen screen = open();
		ViewGroup banner = (ViewGroup) screen.findViewById(R.id.banner);
		assertNotNull(banner.findViewById(R.id.adViewbanner));
		// The native ad view stays detached while the banner slot holds the AdMob view.
		assertNull(screen.fbCustomNativeView.getParent());
		screen.findViewById(R.id.store).performClick();
		// Store starts nothing and does not close the screen.
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void theLauncherLoadsItsInterstitialsWithoutAnyFilling() throws Exception {
		ImageSelectorScreen launcher = Robolectric.buildActivity(ImageSelectorScreen.class).setup().get();
		Flow.idle();
		// Neither interstitial loads here, so no screen is started to show one.
		assertFalse(AdScreen.interstitial.isLoaded());
		assertFalse(AdScreen.fbInterstitialAd.isAdLoaded());
		assertNull("no interstitial screen without a loaded ad", shadowOf(launcher).getNextStartedActivity());
		assertFalse(launcher.isFinishing());
	}
}

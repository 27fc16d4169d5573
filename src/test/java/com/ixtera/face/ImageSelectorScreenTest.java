/*
 * Drives the launcher activity under Robolectric through the whole pick: asking the gallery for an
 * image, loading a broken or good pick, dragging markers, stepping through the marker groups with
 * Next, and starting over on return. Each test saves a drawn photo from Flow to a temporary folder
 * and feeds it back as the gallery's answer. The assertions read the launcher's static fields
 * (image1, width, the eye, eyebrow and ear figures) and MarkerView.face, so these values outlive
 * any one launcher. The markers are read through the MarkerController the marker view owns: 0 and
 * 1 show first, then 2 and 5, then 3 and 4.
 */
package com.ixtera.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

/** The launcher, from the gallery to the editor. */
@RunWith(RobolectricTestRunner.class)
public class ImageSelectorScreenTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * JUnit builds a new test object for each test, so every test gets its own launcher, created,
	 * started and resumed by setup(); the controller is kept so a test can pause and resume it.
	 */
	ActivityController<ImageSelectorScreen> controller = Robolectric.buildActivity(ImageSelectorScreen.class).setup();
	ImageSelectorScreen launcher = controller.get();

	MarkerController markers() {
		return launcher.markerView.getMarkerController();
	}

	/**
	 * Checks all six markers: a listed index must be VISIBLE and every other one INVISIBLE, not
	 * GONE; listing an index twice changes nothing.
	 */
	void assertVisible(int... shown) {
		for (int i = 0; i < 6; i++) {
			boolean expected = false;
			for (int s : shown) {
				expected |= s == i;
			}
			assertEquals("marker " + i, expected ? View.VISIBLE : View.INVISIBLE, markers().getMarker(i).getVisibility());
		}
	}

	@Test
	public void galleryAsksForAnImageAndACancelledOrBrokenPickChangesNothing() throws Exception {
		// image1 is static and may still hold a picture from an earlier test, so it is cleared or
		// the null checks below would prove nothing.
		ImageSelectorScreen.image1 = null;
		launcher.findViewById(R.id.gallery).performClick();
		ShadowActivity.IntentForResult sent = shadowOf(launcher).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, sent.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, sent.intent.getData());
		assertEquals(ImageChooser.PICK_FROM_GALLERY, sent.requestCode);

		// A cancelled pick with no data intent must neither load an image nor show Next.
		shadowOf(launcher).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
		assertNull(ImageSelectorScreen.image1);
		assertEquals(View.GONE, launcher.findViewById(R.id.next).getVisibility());

		// A .png name with text inside: decoding fails, and the launcher must say so by toast and
		// still keep Next hidden.
		File text = tmp.newFile("notes.png");
		try (FileWriter w = new FileWriter(text)) {
			w.write("not a picture");
		}
		Flow.pick(launcher, android.net.Uri.fromFile(text));
		assertNull(ImageSelectorScreen.image1);
		assertEquals("Could not open this picture", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, launcher.findViewById(R.id.next).getVisibility());
	}

	@Test
	public void aPickedPhotoIsScaledToTheScreenAndShowsTheEyes() throws Exception {
		// The photo at twice its size, 640 x 800, so the expected height follows the width in
		// proportion: with a width of 480 it is 800 * 480 / 640 = 600.
		android.graphics.Bitmap wide = android.graphics.Bitmap.createScaledBitmap(Flow.photo(), 640, 800, false);
		Flow.pick(launcher, Flow.save(wide, tmp.getRoot()));
		assertEquals((int) ImageSelectorScreen.width, ImageSelectorScreen.image1.getWidth());
		assertEquals((int) (800 * ImageSelectorScreen.width / 640), ImageSelectorScreen.image1.getHeight());
		assertNotNull(MarkerView.face);
		assertEquals(6, markers().getMarkers().size());
		// No face is found in a plain picture: the default layout, and the user is asked.
		assertEquals(0, markers().getNo_of_face_detected());
		assertEquals("No face found: place the markers by hand", ShadowToast.getTextOfLatestToast());
		assertVisible(0, 1);
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.next).getVisibility());
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.rotate).getVisibility());
	}

	@Test
	public void draggingMovesAVisibleMarkerWithThePreviewAndRotateLaysThemOutAgain() throws Exception {
		Flow.pick(launcher, Flow.save(Flow.photo(), tmp.getRoot()));
		ViewGroup parent = (ViewGroup) launcher.findViewById(R.id.marker_layout);
		Marker eye = markers().getMarker(0);
		float x = eye.getX(), y = eye.getY();
		// DOWN goes to the parent in its coordinates at the marker's position; it must be handled,
		// or the MOVE and UP that follow would not reach the marker.
		assertTrue(Flow.touch(parent, MotionEvent.ACTION_DOWN, x, y));
		Flow.touch(parent, MotionEvent.ACTION_MOVE, x + 30, y + 20);
		assertEquals(0, markers().selectedMarker);
		assertNotNull("the magnifier shows while the finger is down", markers().mask);
		Flow.touch(parent, MotionEvent.ACTION_UP, x + 30, y + 20);
		// The marker ends 30 right and 20 down, the same offset the finger moved.
		assertEquals(x + 30, eye.getX(), 0.01);
		assertEquals(y + 20, eye.getY(), 0.01);
		assertEquals(-1, markers().selectedMarker);
		assertNull(markers().mask);

		// An ear is hidden while the eyes are placed: touching it moves nothing.
		Marker ear = markers().getMarker(2);
		float earX = ear.getX();
		Flow.drag(parent, earX, ear.getY(), earX + 40, ear.getY());
		assertEquals(earX, ear.getX(), 0.01);

		// Rotate is a quarter turn, so width and height swap, and the markers are laid out again
		// with only the eyes shown.
		int w = ImageSelectorScreen.image1.getWidth(), h = ImageSelectorScreen.image1.getHeight();
		launcher.findViewById(R.id.rotate).performClick();
		assertEquals(h, ImageSelectorScreen.image1.getWidth());
		assertEquals(w, ImageSelectorScreen.image1.getHeight());
		assertEquals(6, markers().getMarkers().size());
		assertVisible(0, 1);
	}

	@Test
	public void nextWalksEyesEarsEyebrowsThenFillsTheBaldFiguresAndStartsTheEditor() throws Exception {
		Flow.pick(launcher, Flow.save(Flow.photo(), tmp.getRoot()));
		View next = launcher.findViewById(R.id.next);
		next.performClick();
		assertVisible(2, 5);
		next.performClick();
		assertVisible(3, 4);
		// The eyebrows are set with setY, not by touch; y grows downward, so 140 is the higher one
		// and pointy must take it.
		markers().getMarker(3).setY(150);
		markers().getMarker(4).setY(140);
		next.performClick();

		Marker e1 = markers().getMarker(0), e2 = markers().getMarker(1);
		assertEquals(e1.getX(), ImageSelectorScreen.eye1x, 0);
		assertEquals(e1.getY(), ImageSelectorScreen.eye1y, 0);
		assertEquals(e2.getX(), ImageSelectorScreen.eye2x, 0);
		assertEquals(e2.getY(), ImageSelectorScreen.eye2y, 0);
		// eyed is the distance between the eyes: 80 apart across and 0 up or down gives 80.
		assertEquals(Math.hypot(e2.getX() - e1.getX(), e2.getY() - e1.getY()), ImageSelectorScreen.eyed, 0.01);
		assertEquals(150, ImageSelectorScreen.eyeBro1y, 0);
		assertEquals(140, ImageSelectorScreen.eyeBro2y, 0);
		assertEquals(markers().getMarker(2).getX(), ImageSelectorScreen.pointx, 0);
		// requiredWidth is the ear spacing cut to an int: ears at 80.2 and 240.7 give 160.5, so
		// 160.
		assertEquals((int) (markers().getMarker(5).getX() - markers().getMarker(2).getX()), ImageSelectorScreen.requiredWidth);
		assertEquals("the higher eyebrow", 140, ImageSelectorScreen.pointy, 0);
		assertEquals(EditorScreen.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void comingBackWithResumeSetStartsOver() throws Exception {
		Flow.pick(launcher, Flow.save(Flow.photo(), tmp.getRoot()));
		ImageSelectorScreen.resume = true;
		controller.pause().resume();
		assertFalse(ImageSelectorScreen.resume);
		assertNull(ImageSelectorScreen.image1);
		assertNull(MarkerView.face);
		assertTrue(markers().getMarkers().isEmpty());
		assertEquals(View.GONE, launcher.findViewById(R.id.next).getVisibility());
		assertEquals(View.GONE, launcher.findViewById(R.id.rotate).getVisibility());
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.gallery).getVisibility());
	}
}

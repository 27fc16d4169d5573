/*
 * Drives the editor's tools through Robolectric the way a user would, each test starting from an
 * editor that Flow.editor opens on a fresh temporary folder after the balding pass. Small helpers
 * switch the pager page and tap a button, tap a button on the current screen, press Back and
 * answer its dialog, or render the picture area. The checks read the shared Image's state
 * (stickers, brush settings, angle, current and original bitmaps) and rendered pixels. Order
 * matters: whether a tool is open when Done or Back is pressed decides whether edits are baked,
 * kept or dropped.
 */
package com.ixtera.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The editor's tools, as a user drives them after the balding pass. */
@RunWith(RobolectricTestRunner.class)
public class EditorScreenTest {
	/**
	 * JUnit creates this folder before each test and deletes it after; its root is passed to
	 * Flow.editor.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	EditorScreen editor;
	Image image;

	@Before
	public void openEditor() throws Exception {
		editor = Flow.editor(tmp.getRoot());
		// Cached so assertions can reach the Image directly; it holds only while the editor keeps
		// the same Image for the test.
		image = editor.image;
	}

	/** Taps a tool button on its page of the pager. */
	void tool(int page, int id) {
		// Page numbers here are pager positions, so page 1 is the page FragmentPagerAdapter labels
		// "current_page" 2.
		editor.buttonLayout.setCurrentItem(page);
		Flow.idle();
		editor.findViewById(id).performClick();
		Flow.idle();
	}

	void click(int id) {
		// The page is not changed here, so the button must already be in the activity's views;
		// otherwise findViewById returns null and performClick throws a NullPointerException.
		editor.findViewById(id).performClick();
		Flow.idle();
	}

	static boolean grey(int c) {
		// Counts a colour as grey when red and green each lie within 7 of blue, alpha ignored; red
		// 128, green 133, blue 135 passes, while red 200, blue 150 fails.
		return Math.abs(Color.red(c) - Color.blue(c)) < 8 && Math.abs(Color.green(c) - Color.blue(c)) < 8;
	}

	@Test
	public void mustachesAndStickersAreAddedMovedRotatedZoomedAndBinned() {
		tool(0, R.id.sticker);
		// Stickers and mustaches share linearScrollLayout, so its child count tells which strip is
		// loaded: 16 stickers, 12 mustaches.
		assertEquals(16, editor.linearScrollLayout.getChildCount());
		tool(0, R.id.mustache);
		assertEquals(View.VISIBLE, editor.horizontalScrollView_mustache.getVisibility());
		assertEquals(12, editor.linearScrollLayout.getChildCount());

		click(R.id.bin);
		// With no sticker touched yet, bin only shows a toast.
		assertEquals("first select a sticker to delete", ShadowToast.getTextOfLatestToast());

		editor.linearScrollLayout.getChildAt(3).performClick();
		assertEquals(1, image.stickers.size());
		Sticker s = image.stickers.get(0);
		// Centre and unscaled size are read before any gesture; every handle position below is
		// computed from them.
		float x = s.getcX(), y = s.getcY(), w = s.getStickerWidth(), h = s.getStickerHeight();
		// Dragging from the centre moves the sticker by the finger's offset, so (x, y) becomes (x
		// + 20, y - 10), and the dragged sticker becomes touchedSticker.
		Flow.drag(editor.image_view, x, y, x + 20, y - 10);
		assertEquals(x + 20, s.getcX(), 0.01);
		assertEquals(y - 10, s.getcY(), 0.01);
		assertSame(s, image.touchedSticker);
		x += 20;
		y -= 10;

		// The top left handle turns it: a finger moved 10 degrees about its centre.
		float rx = x - w / 2, ry = y - h / 2;
		double t = Math.toRadians(10);
		// The handle at (rx, ry) is turned 10 degrees about (x, y); for a 100 by 60 sticker the
		// offset (-50, -30) becomes about (-44.0, -38.2).
		float mx = (float) (x + (rx - x) * Math.cos(t) - (ry - y) * Math.sin(t));
		float my = (float) (y + (rx - x) * Math.sin(t) + (ry - y) * Math.cos(t));
		Flow.drag(editor.image_view, rx, ry, mx, my);
		assertEquals(10, s.getAngle(), 0.5);

		// The bottom right handle zooms it: half its width further out doubles it.
		s.setAngle(0);
		// For w = 100 the handle moves from 50 to 100 pixels right of the centre, a ratio of 2.
		Flow.drag(editor.image_view, x + w / 2, y + h / 2, x + w, y + h / 2);
		assertEquals(2, s.getScaleFactor(), 0.01);
		// Pulled past the centre to the top left, it stays small but can still be moved.
		Flow.drag(editor.image_view, x + w, y + h, x - w, y - h);
		// The shrunken sticker must still be found under its centre point for this move to land.
		Flow.drag(editor.image_view, x, y, x + 5, y);
		assertEquals(x + 5, s.getcX(), 0.01);

		// touchedSticker is set now, so bin removes it instead of showing a toast.
		click(R.id.bin);
		assertTrue(image.stickers.isEmpty());
	}

	@Test
	public void theBrushDrawsUndoesRedoesAndItsPanelSetsColourSizeAlphaTypeAndPicksAColour() {
		tool(0, R.id.color);
		assertEquals(View.VISIBLE, editor.horizontalScrollView_draw.getVisibility());

		click(R.id.brush);
		assertEquals(View.VISIBLE, editor.horizontalScrollView_brush.getVisibility());
		click(R.id.brush_type);
		Dialog types = ShadowDialog.getLatestDialog();
		// Choosing hard brush sets brushType and closes the type dialog.
		types.findViewById(R.id.hardbrush_layout).performClick();
		assertEquals(image.hard_brush, image.brushType);
		assertFalse(types.isShowing());

		click(R.id.brush);
		click(R.id.brush_size);
		assertEquals(View.VISIBLE, editor.seek_for_brushSize.getVisibility());
		assertEquals(View.VISIBLE, editor.doneEditing.getVisibility());
		// The bar hides itself after the slide and brushSize takes its final progress; a slack of
		// 2 lets the slide land near 30 rather than on it.
		Flow.slide(editor.seek_for_brushSize, 30);
		assertEquals(View.GONE, editor.seek_for_brushSize.getVisibility());
		assertEquals(editor.seek_for_brushSize.getProgress(), image.brushSize);
		assertEquals(30, image.brushSize, 2);

		click(R.id.brush);
		click(R.id.brush_alpha);
		assertEquals(View.VISIBLE, editor.doneEditing.getVisibility());
		Flow.slide(editor.seek_for_brushAlpha, 128);
		assertEquals(editor.seek_for_brushAlpha.getProgress(), image.brushAlpha);
		assertEquals(128, image.brushAlpha, 2);

		click(R.id.brush);
		click(R.id.color_dialog);
		// The chosen colour from the dialog that color_dialog opened becomes drawColor.
		Flow.chooseColor(Color.RED);
		assertEquals(Color.RED, image.drawColor);

		Bitmap before = Flow.render(image);
		// A stroke along row 250 from x 60 to 260 crosses (160, 250), the pixel checked next.
		Flow.drag(editor.image_view, 60, 250, 260, 250);
		int painted = Flow.render(image).getPixel(160, 250);
		// With alpha near 128 the red mixes with the skin, so the check asks only that red beat
		// green by more than 100, not for pure red.
		assertTrue("half red over the skin", Color.red(painted) > Color.green(painted) + 100);
		click(R.id.undo);
		// Undo must give back the exact pre-stroke pixel, and redo the exact painted one.
		assertEquals(before.getPixel(160, 250), Flow.render(image).getPixel(160, 250));
		click(R.id.redo);
		assertEquals(painted, Flow.render(image).getPixel(160, 250));

		click(R.id.pic_color);
		assertTrue(image.isPicColorFromImage);
		// A tap, down then up at one point with no move between, picks a colour and leaves pick
		// mode.
		Flow.touch(editor.image_view, MotionEvent.ACTION_DOWN, 20, 380);
		Flow.touch(editor.image_view, MotionEvent.ACTION_UP, 20, 380);
		assertFalse(image.isPicColorFromImage);
		assertEquals(image.getImage().getPixel(20, 380), image.drawColor);
		// A finger dragged past the picture's bottom left corner picks the corner's colour.
		click(R.id.pic_color);
		int bottom = image.getImage().getHeight();
		// The drag ends 10 left of and 30 below the picture, yet the pick matches pixel (0, height
		// - 1): the point is clamped into the bitmap on both axes.
		Flow.drag(editor.image_view, 20, bottom - 20, -10, bottom + 30);
		assertEquals(image.getImage().getPixel(0, image.getImage().getHeight() - 1), image.drawColor);
	}

	@Test
	public void textTakesWordsThenAColourAndBecomesAStickerButNotWhenEmpty() {
		tool(0, R.id.text);
		Dialog popup = ShadowDialog.getLatestDialog();
		((EditText) popup.findViewById(R.id.textField)).setText("   ");
		// Whitespace alone counts as no text: OK shows a toast and the dialog stays open.
		popup.findViewById(R.id.ok).performClick();
		assertEquals("error...No text entered", ShadowToast.getTextOfLatestToast());
		assertTrue(popup.isShowing());

		((EditText) popup.findViewById(R.id.textField)).setText("Hi");
		popup.findViewById(R.id.ok).performClick();
		assertFalse(popup.isShowing());
		Flow.chooseColor(Color.GREEN);
		// The sticker count is checked only after a colour is chosen for the words.
		assertEquals(1, image.stickers.size());
		assertEquals(Color.GREEN, image.defaluttextColor);
	}

	@Test
	public void lightGivesThePictureTheChosenLighting() throws Exception {
		tool(1, R.id.light);
		assertEquals(View.VISIBLE, editor.lightEffects.getVisibility());
		// Light replaces the bitmap object, so Flow.until polls for a different one rather than
		// for changed pixels.
		Bitmap before = image.getImage();
		click(R.id.light_effects);
		Flow.chooseColor(Color.RED);
		Flow.until(() -> image.getImage() != before);
		int lit = image.getImage().getPixel(160, 300);
		// Against originalBitmap at (160, 300), red lighting keeps red exactly and drops green to
		// 0.
		assertEquals(Color.red(image.originalBitmap.getPixel(160, 300)), Color.red(lit));
		assertEquals(0, Color.green(lit));
	}

	@Test
	public void orientationRotatesAndFlips() {
		tool(1, R.id.orientation);
		assertEquals(View.VISIBLE, editor.horizontalScrollView_orientation.getVisibility());
		// Orientation shows the picture 0.7 of the screen width wide and a full screen width high;
		// a 1000-pixel-wide screen gives 700 by 1000.
		assertEquals((int) (editor.screenWidth * 0.7f), image.getImage().getWidth());
		assertEquals((int) editor.screenWidth, image.getImage().getHeight());

		click(R.id.rotate_clock);
		// Each clockwise press adds 90 and each anticlockwise press takes 90 away: 90, then 0,
		// then -90.
		assertEquals(90, image.getAngle(), 0);
		click(R.id.rotate_anticlock);
		click(R.id.rotate_anticlock);
		assertEquals(-90, image.getAngle(), 0);

		Bitmap b = image.getImage();
		// Flips keep the size, so w and h taken here still hold after both flips.
		int w = b.getWidth(), h = b.getHeight();
		click(R.id.flip_y);
		// flip_y sends row r to h - 1 - r, so (5, h - 5) lands on (5, 4).
		assertEquals(b.getPixel(5, h - 5), image.getImage().getPixel(5, 4));
		b = image.getImage();
		click(R.id.flip_x);
		// flip_x sends column c to w - 1 - c, so (5, 4) lands on (w - 6, 4); the not-equal check
		// shows the picture is not mirror-symmetric there.
		assertEquals(b.getPixel(5, 4), image.getImage().getPixel(w - 6, 4));
		assertNotEquals(b.getPixel(5, 4), image.getImage().getPixel(5, 4));
	}

	/** Back, then the Save or Cancel button of the dialog it asks. */
	void back(int button) {
		editor.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Only the Save or Cancel dialog has a positive button reading Save; the leave dialog's
		// reads Continue.
		assertEquals("Save", ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		ask.getButton(button).performClick();
		Flow.idle();
	}

	@Test
	public void orientationDoneAndSaveBakeTheWholeWorkingPictureTurned() {
		Bitmap before = image.getImage();
		tool(1, R.id.orientation);
		click(R.id.rotate_clock);
		back(AlertDialog.BUTTON_NEGATIVE);
		// Cancel drops the turn: the current bitmap is the very originalBitmap object and renders
		// unturned.
		assertSame(image.originalBitmap, image.getImage());
		assertEquals(before.getPixel(2, 2), Flow.render(image).getPixel(2, 2));

		// A quarter turn then Back/Save: the working picture turned, w x 0.7w, its bottom left corner at the top left.
		tool(1, R.id.orientation);
		Bitmap working = image.getImage();
		// working is the narrowed picture Orientation shows, w wide and h high, before it turns.
		int w = working.getWidth(), h = working.getHeight();
		click(R.id.rotate_clock);
		back(AlertDialog.BUTTON_POSITIVE);
		assertEquals(h, image.getImage().getWidth());
		assertEquals(w, image.getImage().getHeight());
		// A clockwise quarter turn sends old (x, y) to new (h - 1 - y, x), so new (2, 2) comes
		// from old (2, h - 3).
		assertEquals(working.getPixel(2, h - 3), image.getImage().getPixel(2, 2));

		// No change then Done: the whole working picture, nothing cut.
		tool(1, R.id.orientation);
		working = image.getImage();
		click(R.id.done_editing);
		// Done with no change keeps the width and both corners checked, so nothing was cut.
		assertEquals(w, image.getImage().getWidth());
		assertEquals(working.getPixel(2, 2), image.getImage().getPixel(2, 2));
		assertEquals(working.getPixel(w - 3, h - 3), image.getImage().getPixel(w - 3, h - 3));
		// The view is wider than this picture: a pick right of it takes the edge's colour.
		tool(0, R.id.color);
		click(R.id.pic_color);
		// x = w + 20 lies past the picture's right edge; the pick gives column w - 1 of row 100.
		Flow.touch(editor.image_view, MotionEvent.ACTION_DOWN, w + 20, 100);
		Flow.touch(editor.image_view, MotionEvent.ACTION_UP, w + 20, 100);
		assertEquals(image.getImage().getPixel(w - 1, 100), image.drawColor);
		click(R.id.done_editing);

		// A quarter turn then Done, shown from the corner as baked.
		tool(1, R.id.orientation);
		working = image.getImage();
		click(R.id.rotate_clock);
		click(R.id.done_editing);
		assertEquals(h, image.getImage().getWidth());
		assertEquals(w, image.getImage().getHeight());
		assertEquals(working.getPixel(2, h - 3), image.getImage().getPixel(2, 2));
		// The render matching the baked bitmap at (h - 3, 2) shows the view draws it without
		// turning it again.
		assertEquals(image.getImage().getPixel(h - 3, 2), Flow.render(image).getPixel(h - 3, 2));
	}

	@Test
	public void brightnessContrastAndSharpnessApplyWhenTheirBarIsReleased() throws Exception {
		// Expected values for every bar below are built from this original skin pixel, not from
		// the previous tool's result.
		int skin = image.originalBitmap.getPixel(160, 300);

		tool(1, R.id.brightness);
		assertEquals(View.VISIBLE, editor.seek_for_brightness.getVisibility());
		Bitmap before = image.getImage();
		Flow.slide(editor.seek_for_brightness, 20);
		Flow.until(() -> image.getImage() != before);
		int v = editor.seek_for_brightness.getProgress();
		assertTrue(v > 10);
		// Brightness adds the progress v to each channel; red is capped at 255, while blue is
		// checked uncapped, so skin blue 150 with v 20 must read 170.
		assertEquals(Math.min(255, Color.red(skin) + v), Color.red(image.getImage().getPixel(160, 300)));
		assertEquals(Color.blue(skin) + v, Color.blue(image.getImage().getPixel(160, 300)));

		Bitmap bright = image.getImage();
		editor.seek_for_brightness.setVisibility(View.GONE);
		tool(1, R.id.contrast);
		Flow.slide(editor.seek_for_contrast, 50);
		Flow.until(() -> image.getImage() != bright);
		// Contrast stretches each channel about mid-grey by c = ((100 + p) / 100)^2; p = 50 gives
		// c = 2.25, and blue 150 becomes (int)(((150/255 - 0.5) * 2.25 + 0.5) * 255) = 178.
		double c = Math.pow((100 + editor.seek_for_contrast.getProgress()) / 100.0, 2);
		int blue = (int) (((Color.blue(skin) / 255.0 - 0.5) * c + 0.5) * 255.0);
		assertEquals(blue, Color.blue(image.getImage().getPixel(160, 300)));

		Bitmap contrasted = image.getImage();
		editor.seek_for_contrast.setVisibility(View.GONE);
		tool(2, R.id.sharpness);
		// Released where it starts, the bar still gives progress 0 + 200.
		Flow.slide(editor.seek_for_sharpen, 0);
		Flow.until(() -> image.getImage() != contrasted);
		// On an even patch the sharpen kernel keeps the colour, scaled by (progress + 200) / 255.
		int value = editor.seek_for_sharpen.getProgress() + 200;
		assertEquals((int) (Color.blue(skin) * (value / 255.0)), Color.blue(image.getImage().getPixel(160, 300)), 1);
	}

	@Test
	public void splashTurnsThePictureGreyAndPaintingBringsTheColourBack() {
		tool(2, R.id.splash);
		// Opening Splash greys the shown picture before anything is painted.
		assertTrue(grey(image.getImage().getPixel(160, 300)));
		Flow.drag(editor.image_view, 60, 300, 260, 300);
		assertFalse("the stroke brings the colour back", grey(Flow.render(image).getPixel(160, 300)));

		// Done bakes the splash: row 300, where the stroke ran, keeps colour in the bitmap itself,
		// and row 200 stays grey.
		click(R.id.done_editing);
		Bitmap baked = image.getImage();
		assertFalse(grey(baked.getPixel(160, 300)));
		assertTrue(grey(baked.getPixel(160, 200)));

		// After Done a Color stroke paints in its colour again.
		tool(0, R.id.color);
		// A Color stroke over the grey row 200 must come out with blue above red by more than 80,
		// so the brush has left splash mode.
		Flow.drag(editor.image_view, 60, 200, 260, 200);
		int c = Flow.render(image).getPixel(160, 200);
		assertTrue(Integer.toHexString(c), Color.blue(c) > Color.red(c) + 80);
	}

	@Test
	public void splashAfterADoneBringsTheColourBackAndBackAsksToSaveOrCancel() {
		tool(1, R.id.brightness);
		// A Done first, so Splash opens on a baked picture; skin is read after it.
		click(R.id.done_editing);
		int skin = image.getImage().getPixel(160, 300);
		tool(2, R.id.splash);
		// While Splash is open the tool pager is hidden.
		assertEquals(View.GONE, editor.buttonLayout.getVisibility());
		Flow.drag(editor.image_view, 60, 300, 260, 300);
		assertFalse(grey(Flow.render(image).getPixel(160, 300)));
		assertTrue(grey(Flow.render(image).getPixel(160, 200)));
		back(AlertDialog.BUTTON_NEGATIVE);
		// Cancel restores the pixel at (160, 300) exactly as it was before Splash.
		assertEquals(skin, image.getImage().getPixel(160, 300));
	}

	/** A frame of the editor's picture area: the crop box is placed when it draws. */
	void frame() {
		// Also called after each crop drag, because the assertions read rec as the next draw lays
		// it out.
		Flow.render(editor.image_view);
	}

	/** Opens Crop and lets the crop box draw, which places it. */
	CropView openCrop() {
		tool(2, R.id.crop_image);
		frame();
		// While cropping, CropView takes the Image's place in image_view and the Image is
		// detached.
		assertSame(editor.image_view, editor.cropView.getParent());
		assertEquals(null, image.getParent());
		return editor.cropView;
	}

	@Test
	public void theCropBoxMovesItsHandlesResizeItCropCutsItOutAndResetGoesBack() {
		CropView crop = openCrop();
		int w = crop.rec.width(), h = crop.rec.height(), left = crop.rec.left;
		assertEquals(image.getImage().getWidth() / 2, w, 1);
		// A drag from the box centre moves it by the offset without resizing: left grows by 10 and
		// width stays.
		Flow.drag(editor.image_view, crop.rec.centerX(), crop.rec.centerY(), crop.rec.centerX() + 10, crop.rec.centerY() + 8);
		frame();
		assertEquals(left + 10, crop.rec.left);
		assertEquals(w, crop.rec.width());

		// A drag from the middle of the right edge moves only that edge, so the width grows by 30.
		Flow.drag(editor.image_view, crop.rec.right, crop.rec.centerY(), crop.rec.right + 30, crop.rec.centerY());
		frame();
		assertEquals(w + 30, crop.rec.width());

		Bitmap whole = image.getImage();
		click(R.id.crop);
		// The cut is scaled to fit: the smaller of view width over cut width and 0.8 of view
		// height over cut height; a 300 by 200 cut in a 600 by 1000 view gives min(2, 4) = 2, so
		// 600 wide.
		float ratio = Math.min(crop.width / (float) (w + 30), crop.height * 0.8f / h);
		assertEquals((int) ((w + 30) * ratio), image.getImage().getWidth(), 1);
		assertEquals(View.VISIBLE, editor.reset.getVisibility());
		// The box starts again on the cut picture, half its size and inside it.
		frame();
		assertEquals(image.getImage().getWidth() / 2, crop.rec.width(), 1);
		// imageLeft centres the cut picture: half the spare view width lies on each side.
		assertEquals((crop.width - image.getImage().getWidth()) / 2, crop.imageLeft, 1);
		click(R.id.reset);
		assertSame(image.originalBitmap, image.getImage());
		assertNotEquals(whole.getWidth(), (w + 30));

		// Back and Cancel give the picture its place back.
		back(AlertDialog.BUTTON_NEGATIVE);
		// Cancel puts the Image back in image_view and detaches the crop view.
		assertSame(editor.image_view, image.getParent());
		assertEquals(null, crop.getParent());
	}

	@Test
	public void cropHandlesKeepFortyPixelsBetweenEdgesAndStayInsideThePicture() {
		CropView crop = openCrop();
		int right = crop.rec.right, top = crop.rec.top;
		// The left handle dragged past the right edge stops where it was.
		Flow.drag(editor.image_view, crop.rec.left, crop.rec.centerY(), right + 50, crop.rec.centerY());
		frame();
		assertTrue(crop.rec.width() >= 40);
		assertEquals(right, crop.rec.right);
		// The top handle pulled above the picture does not leave it.
		Flow.drag(editor.image_view, crop.rec.centerX(), top, crop.rec.centerX(), crop.imageTop - 100);
		frame();
		assertTrue(crop.rec.top >= crop.imageTop);
	}

	@Test
	public void cropWorksAfterOrientation() {
		tool(1, R.id.orientation);
		click(R.id.done_editing);
		CropView crop = openCrop();
		// Orientation's Done leaves the narrower working picture, and the box still starts at half
		// its width.
		assertEquals(image.getImage().getWidth() / 2, crop.rec.width(), 1);
		click(R.id.crop);
		assertEquals(View.VISIBLE, editor.reset.getVisibility());
	}

	Sticker addMustache() {
		tool(0, R.id.mustache);
		// Tests using this expect image.stickers to be empty before it, so index 0 is the new
		// mustache.
		editor.linearScrollLayout.getChildAt(0).performClick();
		return image.stickers.get(0);
	}

	@Test
	public void doneBakesTheOpenToolsEditsIntoThePicture() {
		Sticker s = addMustache();
		int x = (int) s.getcX(), y = (int) s.getcY();
		int mustache = Flow.render(image).getPixel(x, y);
		click(R.id.done_editing);
		assertTrue(image.stickers.isEmpty());
		// Done empties stickers and writes them into the bitmap, which becomes originalBitmap as
		// well.
		assertEquals(mustache, image.getImage().getPixel(x, y));
		assertSame(image.getImage(), image.originalBitmap);
		assertEquals(View.VISIBLE, editor.buttonLayout.getVisibility());
		assertEquals(View.GONE, editor.delete_done_layout.getVisibility());

		// Done closes what Sharpness, Light and the brush panel put up.
		tool(2, R.id.sharpness);
		click(R.id.done_editing);
		assertEquals(View.GONE, editor.seek_for_sharpen.getVisibility());
		tool(1, R.id.light);
		click(R.id.done_editing);
		assertEquals(View.GONE, editor.lightEffects.getVisibility());
		tool(0, R.id.color);
		click(R.id.brush);
		click(R.id.done_editing);
		assertEquals(View.GONE, editor.horizontalScrollView_brush.getVisibility());
	}

	@Test
	public void backWithAToolOpenAsksToSaveOrCancelAndOtherwiseAsksToLeave() {
		Sticker s = addMustache();
		editor.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Save", ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Flow.idle();
		assertTrue(image.stickers.isEmpty());
		// Save baked the mustache into originalBitmap: its centre pixel now differs from the
		// corner at (5, 5).
		assertNotEquals(image.originalBitmap.getPixel(5, 5), image.originalBitmap.getPixel((int) s.getcX(), (int) s.getcY()));
		assertEquals(View.VISIBLE, editor.buttonLayout.getVisibility());

		Bitmap saved = image.originalBitmap;
		tool(0, R.id.color);
		Flow.drag(editor.image_view, 60, 250, 260, 250);
		editor.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Flow.idle();
		// Cancel drops the stroke: the current bitmap is the saved object again, and the render
		// shows the saved pixel.
		assertSame(saved, image.getImage());
		assertEquals(saved.getPixel(160, 250), Flow.render(image).getPixel(160, 250));

		// Back with the brush panel open gives the next tool its Done again.
		tool(0, R.id.color);
		click(R.id.brush);
		editor.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		tool(1, R.id.light);
		assertEquals(View.VISIBLE, editor.doneEditing.getVisibility());
		click(R.id.done_editing);
		assertEquals(View.VISIBLE, editor.buttonLayout.getVisibility());

		// Cleared first so the check shows leaving sets it; the launcher's onResume reads it to
		// drop the picture and markers.
		ImageSelectorScreen.resume = false;
		editor.onBackPressed();
		AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
		// With no tool open, Back asks to leave instead, its positive button reading Continue.
		assertEquals("Continue", leave.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		leave.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Flow.idle();
		assertTrue(ImageSelectorScreen.resume);
		assertTrue(editor.isFinishing());
	}

	@Test
	public void finalDoneHandsThePictureToTheResultScreen() {
		Sticker s = addMustache();
		click(R.id.final_done);
		// finalImage is the static the result screen reads its picture from.
		assertNotNull(EditorScreen.finalImage);
		assertEquals(image.getImage().getWidth(), EditorScreen.finalImage.getWidth());
		// The handed-over bitmap matches the render at the mustache centre, so the sticker is in
		// it.
		assertEquals(Flow.render(image).getPixel((int) s.getcX(), (int) s.getcY()),
				EditorScreen.finalImage.getPixel((int) s.getcX(), (int) s.getcY()));
		assertEquals(FinalScreen.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
		assertTrue(editor.isFinishing());
	}
}


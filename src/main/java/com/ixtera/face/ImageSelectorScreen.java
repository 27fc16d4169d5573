package com.ixtera.face;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.InputStream;

/**
 * Launcher: the user picks a photo from the gallery, places the eye, ear and eyebrow markers on
 * it, and the third Next fills the bald figures below and starts the editor.
 */
public class ImageSelectorScreen extends AdScreen implements View.OnClickListener {

	/** The photo being edited; MarkerController may crop and rescale it. */
	static Bitmap image1;
	/** Set by the editor and result screens when they send the user back here. */
	static boolean resume;
	/** Screen size in pixels. */
	static float width, height;
	// The bald figures read by Image: marker 0 and 1 centres and their distance, marker 3 and 4
	// y, marker 2 x, the ears' span and the higher eyebrow's y.
	static float eye1x, eye1y, eye2x, eye2y, eyed, eyeBro1y, eyeBro2y, pointx, pointy;
	static int requiredWidth;

	MarkerView markerView;
	ImageChooser imageChooser;
	Button gallery, rotate, next;
	/** 0 eyes, 1 ears, 2 eyebrows: the option handed to setMarkerVisibility. */
	int step;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_selector);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Kept as floats so the scaling in onActivityResult is done in float and not cut short by
		// integer division.
		width = metrics.widthPixels;
		height = metrics.heightPixels;

		imageChooser = new ImageChooser(this);
		gallery = (Button) findViewById(R.id.gallery);
		rotate = (Button) findViewById(R.id.rotate);
		next = (Button) findViewById(R.id.next);
		gallery.setOnClickListener(this);
		rotate.setOnClickListener(this);
		next.setOnClickListener(this);

		markerView = new MarkerView(this, this);
		((FrameLayout) findViewById(R.id.marker_layout)).addView(markerView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		loadAdmobInterstitial();
		setAdmobInterstitialListener(true);
		loadFBInterstitialAd();
		setFBIntersttialListener();
		loadMoreapp();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// resume is static and is set by other screens, so this reset runs once per return and
		// then clears the flag.
		if (resume) {
			resume = false;
			image1 = null;
			MarkerView.face = null;
			markerView.getMarkerController().clearMarker();
			rotate.setVisibility(View.GONE);
			next.setVisibility(View.GONE);
			markerView.invalidate();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gallery:
			imageChooser.actionChooser(ImageChooser.PICK_FROM_GALLERY);
			break;
		case R.id.rotate:
			// Rotating lays the markers out again, so the marker walk starts over at the eyes.
			markerView.rotateImage();
			showMarkers();
			break;
		case R.id.next:
			// Next moves step from 0 to 1 to 2; only a press with step already at 2 takes the
			// figures and starts the editor.
			if (step < 2) {
				step++;
				markerView.getMarkerController().setMarkerVisibility(step);
			} else {
				setBaldFigures();
				startActivity(new Intent(this, EditorScreen.class));
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, other request codes and empty results are ignored.
		if (requestCode != ImageChooser.PICK_FROM_GALLERY || resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap picked = null;
		// try-with-resources closes the stream; a failure to open or decode leaves picked null and
		// ends in the toast below.
		try (InputStream in = getContentResolver().openInputStream(data.getData())) {
			picked = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (picked == null) {
			Toast.makeText(this, "Could not open this picture", Toast.LENGTH_SHORT).show();
			return;
		}
		// Scaled to the screen width with the height kept in proportion: a 1000 x 1500 photo on a
		// 720-pixel-wide screen becomes 720 x 1080.
		image1 = Bitmap.createScaledBitmap(picked, (int) width,
				(int) (picked.getHeight() * width / picked.getWidth()), true);
		markerView.setImage();
		showMarkers();
		rotate.setVisibility(View.VISIBLE);
		next.setVisibility(View.VISIBLE);
	}

	/**
	 * Starts the markers again at the eyes, after setMarkers has laid them out anew.
	 */
	void showMarkers() {
		step = 0;
		MarkerController controller = markerView.getMarkerController();
		// With no face found the markers are still shown, so the user can place them by hand.
		if (controller.getNo_of_face_detected() == 0) {
			Toast.makeText(this, "No face found: place the markers by hand", Toast.LENGTH_LONG).show();
		}
		controller.setMarkerVisibility(0);
	}

	/**
	 * Marker indices are MarkerController's: 0, 1 eyes; 2, 5 ears; 3, 4 eyebrows.
	 */
	void setBaldFigures() {
		MarkerController controller = markerView.getMarkerController();
		Marker leftEye = controller.getMarker(0), rightEye = controller.getMarker(1);
		eye1x = leftEye.getX();
		eye1y = leftEye.getY();
		eye2x = rightEye.getX();
		eye2y = rightEye.getY();
		// Straight-line distance between the eye centres: eyes at (100, 200) and (160, 280) give
		// 100.
		eyed = (float) Math.hypot(eye2x - eye1x, eye2y - eye1y);
		eyeBro1y = controller.getMarker(3).getY();
		eyeBro2y = controller.getMarker(4).getY();
		pointx = controller.getMarker(2).getX();
		// The ear span is marker 5's x minus marker 2's x, cut to an int; it is negative if marker
		// 5 lies left of marker 2.
		requiredWidth = (int) (controller.getMarker(5).getX() - pointx);
		// A smaller y is higher on screen, so this takes the higher eyebrow.
		pointy = Math.min(eyeBro1y, eyeBro2y);
	}
}

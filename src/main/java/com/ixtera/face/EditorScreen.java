/*
 * Hosts the photo editor screen. On creation it finds the views, sizes them from the display, and
 * starts baldify(). That method builds the Image view, runs its balding process on a background
 * thread while a 100 ms timer animates the loading frames, and then adds the Image to image_view.
 * clickListener opens one tool at a time: it hides the button pager, shows delete_done_layout and
 * the tool's panel or seek bar. The activity's own onClick handles the drawing panel, and its
 * done_editing case snapshots image_view back into the Image and restores the pager. Back press
 * either offers Save or Cancel for the open tool or confirms leaving, and final_done stores the
 * result in the static finalImage before starting FinalScreen.
 */
package com.ixtera.face;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.viewpagerindicator.CirclePageIndicator;

public class EditorScreen extends AdScreen implements OnClickListener {
	/**
	 * Mustache thumbnails, in order. setMustache() adds one thumbnail per entry, and a tap passes
	 * that entry's position (0 to 11) to image.setMustache.
	 */
	int[] mustache = { R.drawable.mi0, R.drawable.mi1, R.drawable.mi2, R.drawable.mi3, R.drawable.mi4, R.drawable.mi5,
			R.drawable.mi6, R.drawable.mi7, R.drawable.mi8, R.drawable.mi9, R.drawable.mi10, R.drawable.mi11 };
	/**
	 * Sticker thumbnails. setStricker() shows all 16, and a tap passes the tapped index (0 to 15)
	 * to image.setSticker.
	 */
	int[] stickers = { R.drawable.si0, R.drawable.si1, R.drawable.si2, R.drawable.si3, R.drawable.si4, R.drawable.si5,
			R.drawable.si6, R.drawable.si7, R.drawable.si8, R.drawable.si9, R.drawable.si10, R.drawable.si11,
			R.drawable.si12, R.drawable.si13, R.drawable.si14, R.drawable.si15 };
	ImageButton brush, undo, redo, colorDia, picColor, reset, crop, brushAlpha, brushSize, doneEditing, stickerbtn,
			mustachebtn, binbtn, colorbtn, finalDonebtn, lightEffects;

	/**
	 * These views are driven by the loading animation: progress cycles through p0 to p7, while
	 * waiting and hi_ixtera step through frames and opacity by tick count.
	 */
	ImageView progress, waiting, hi_ixtera;

	ProgressDialog dialog;

	Image image;

	/**
	 * Loaded once in onCreate and reused for every panel: rightInAnim and leftOutAnim slide panels
	 * in and out, and topIn and topOut slide delete_done_layout in and out.
	 */
	Animation rightInAnim, leftOutAnim, topIn, topOut;

	/**
	 * Holds the main tool buttons. When it is GONE a tool is open, and onBackPressed relies on
	 * exactly that test to choose between the save dialog and the leave dialog.
	 */
	ViewPager buttonLayout;

	/**
	 * Stays null until the crop_image tool creates it. The crop and reset cases dereference it, so
	 * they work only after crop_image has run.
	 */
	CropView cropView;

	HorizontalScrollView horizontalScrollView_mustache, horizontalScrollView_draw, horizontalScrollView_brush,
			horizontalScrollView_orientation;

	boolean orientationclicked;

	LinearLayout linearScrollLayout;

	/**
	 * delete_done_layout is shown while any tool is open and hidden again by done_editing or back
	 * press.
	 */
	RelativeLayout image_view, waiting_layout, delete_done_layout;

	SeekBar seek_for_brushAlpha, seek_for_brushSize, seek_for_brightness, seek_for_contrast, seek_for_sharpen;

	/**
	 * Display size in pixels, read once in onCreate. Layout margins, brush size, thumbnail sizes,
	 * and the Image and CropView dimensions are all fractions of it.
	 */
	float screenHeight;
	float screenWidth;

	/**
	 * Static, so the saved bitmap stays referenced after this activity calls finish() in
	 * final_done.
	 */
	static Bitmap finalImage;
	/**
	 * brushAlphaValue starts at 200. burshSizeValue is set in onCreate to 1/32 of the screen
	 * width, so a 720 px wide screen gives 22.
	 */
	float brushAlphaValue = 200, burshSizeValue;
	/**
	 * Frame counter for progressupdate(). It is incremented before each call and reset to -1 at
	 * frame 7, so the frames cycle 1 to 7, then 0 to 7, and so on.
	 */
	int progresscount = 0;

	Dialog effectRatedialog;
	boolean isEffectRated;

	/**
	 * Brush size is only tracked while the thumb moves. On release the bar slides out and the last
	 * value is passed to the Image once.
	 */
	SeekBar.OnSeekBarChangeListener sizeChangeSeek = new SeekBar.OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar seekBar) {
			seek_for_brushSize.startAnimation(leftOutAnim);
			seek_for_brushSize.setVisibility(View.GONE);
			image.setBrushSize((int) burshSizeValue);
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			// Aligns the bar with the stored size before dragging starts, so a drag begins from
			// the value last applied.
			seekBar.setProgress((int) burshSizeValue);
		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			burshSizeValue = progress;
		}
	};

	/**
	 * Same flow as sizeChangeSeek, for brush alpha: the value is tracked during the drag and
	 * applied with setBurshAlpha only on release.
	 */
	SeekBar.OnSeekBarChangeListener alphaChangeSeek = new SeekBar.OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar seekBar) {

			seek_for_brushAlpha.startAnimation(leftOutAnim);
			seek_for_brushAlpha.setVisibility(View.GONE);
			image.setBurshAlpha((int) brushAlphaValue);
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			seekBar.setProgress((int) brushAlphaValue);
		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			brushAlphaValue = progress;
		}

	};

	/**
	 * ticks counts timer ticks since baldify() started and drives getWaitingImage(). countdown is
	 * cleared by the background task when balding ends, and the timer reads it to cancel itself.
	 */
	int ticks = 0;
	CountDownTimer ct = null;
	boolean countdown = true;

	/**
	 * Brightness is applied once, when the thumb is released, using the raw progress value. The
	 * bar stays visible until done_editing or back hides it.
	 */
	SeekBar.OnSeekBarChangeListener brightChangeSeek = new SeekBar.OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar seekBar) {
			image.startBrightness(brightnessValue);
		}

		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			brightnessValue = progress;
		}
	};
	/**
	 * Stays 0 until the brightness bar is first moved.
	 */
	int brightnessValue;

	/**
	 * Contrast follows the same release-to-apply pattern as brightness, passing the raw progress.
	 */
	SeekBar.OnSeekBarChangeListener contrastSeekbarListner = new SeekBar.OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar seekBar) {
			image.startContrastOnImage(contrastValue);
		}

		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			contrastValue = progress;
		}
	};
	int contrastValue;

	/**
	 * Sharpen is also applied on release, but with the progress shifted up by 200.
	 */
	SeekBar.OnSeekBarChangeListener sharpenSeekbarListner = new SeekBar.OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar seekBar) {
			image.startSharpenEffect(sharpenValue);
		}

		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// The offset maps progress 0 to 200 and progress 50 to 250, so the value sent to the
			// Image is never below 200 for non-negative progress.
			sharpenValue = progress + 200;
		}
	};
	/**
	 * Starts at 200, the value that progress 0 maps to.
	 */
	int sharpenValue = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, because every findViewById below reads from it.
		this.setContentView(R.layout.editor_screen);

		buttonLayout = (ViewPager) findViewById(R.id.pager);
		image_view = (RelativeLayout) findViewById(R.id.image_view);

		// Display.getHeight and getWidth return pixels. They are stored as floats so the
		// fractional margins below can be computed directly.
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		linearScrollLayout = (LinearLayout) findViewById(R.id.linearScrollLayout);
		delete_done_layout = (RelativeLayout) findViewById(R.id.delete_done_layout);
		binbtn = (ImageButton) findViewById(R.id.bin);

		horizontalScrollView_mustache = (HorizontalScrollView) findViewById(R.id.horizontalScrollView_mustache);
		horizontalScrollView_draw = (HorizontalScrollView) findViewById(R.id.horizontalScrollView_draw);
		horizontalScrollView_brush = (HorizontalScrollView) findViewById(R.id.horizontalScrollView_brushOption);
		horizontalScrollView_orientation = (HorizontalScrollView) findViewById(R.id.horizontalScrollView_orientation);

		brush = (ImageButton) findViewById(R.id.brush);

		Log.i("editorScreen", "editorScreen oncreate isnull imageview " + image_view + " buttonlayout " + buttonLayout);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) buttonLayout.getLayoutParams();
		// Places the pager at 86% of the screen height; on a 1280 px tall screen that is 1100 px
		// from the top.
		params.topMargin = (int) (0.860f * screenHeight);
		buttonLayout.setLayoutParams(params);

		loadIconad(R.id.iconad);
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) horizontalScrollView_mustache
				.getLayoutParams();
		// 4.89% of the height, about 62 px on a 1280 px screen. The same margin is applied to the
		// drawing strip below.
		param.bottomMargin = (int) (0.0489f * screenHeight);

		RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) horizontalScrollView_draw.getLayoutParams();
		param1.bottomMargin = (int) (0.0489f * screenHeight);

		waiting_layout = (RelativeLayout) findViewById(R.id.Waiting_animation);
		waiting = (ImageView) findViewById(R.id.Waiting_animation_images);
		hi_ixtera = (ImageView) findViewById(R.id.hi_ixtera);

		progress = (ImageView) findViewById(R.id.progressBar);
		finalDonebtn = (ImageButton) findViewById(R.id.final_done);

		seek_for_brushAlpha = (SeekBar) findViewById(R.id.seek_for_brush_alpha);
		seek_for_brushSize = (SeekBar) findViewById(R.id.seek_for_brush_size);
		seek_for_brightness = (SeekBar) findViewById(R.id.seek_for_brightness);
		seek_for_contrast = (SeekBar) findViewById(R.id.seek_for_contrast);
		seek_for_sharpen = (SeekBar) findViewById(R.id.seek_for_sharpen);
		binbtn.setOnClickListener(this);

		// Called only after progress, waiting_layout, waiting and hi_ixtera are found, because
		// baldify's pre-execute step and timer use them right away. execute() runs onPreExecute on
		// this thread, so image is non-null once this returns, but it joins the layout only after
		// the background work ends.
		baldify();

		rightInAnim = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		leftOutAnim = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
		topIn = AnimationUtils.loadAnimation(this, R.anim.top_in);
		topOut = AnimationUtils.loadAnimation(this, R.anim.top_up);

		redo = (ImageButton) findViewById(R.id.redo);
		undo = (ImageButton) findViewById(R.id.undo);
		colorDia = (ImageButton) findViewById(R.id.color_dialog);
		picColor = (ImageButton) findViewById(R.id.pic_color);
		doneEditing = (ImageButton) findViewById(R.id.done_editing);
		brushSize = (ImageButton) findViewById(R.id.brush_size);
		brushAlpha = (ImageButton) findViewById(R.id.brush_alpha);
		crop = (ImageButton) findViewById(R.id.crop);
		reset = (ImageButton) findViewById(R.id.reset);
		lightEffects = (ImageButton) findViewById(R.id.light_effects);
		redo.setOnClickListener(this);
		undo.setOnClickListener(this);
		colorDia.setOnClickListener(this);
		picColor.setOnClickListener(this);
		doneEditing.setOnClickListener(this);
		brush.setOnClickListener(this);
		brushAlpha.setOnClickListener(this);
		brushSize.setOnClickListener(this);

		findViewById(R.id.brush_type).setOnClickListener(this);
		// Crop, reset, final done, rotate, flip and light-effects buttons go to clickListener.
		// Drawing-panel buttons and the bin go to the activity's own onClick.
		crop.setOnClickListener(clickListener);
		reset.setOnClickListener(clickListener);
		finalDonebtn.setOnClickListener(clickListener);

		ImageButton rotate_AntiClock = (ImageButton) findViewById(R.id.rotate_anticlock);
		ImageButton rotate_Clock = (ImageButton) findViewById(R.id.rotate_clock);
		ImageButton flip_y = (ImageButton) findViewById(R.id.flip_y);
		ImageButton flip_x = (ImageButton) findViewById(R.id.flip_x);

		rotate_AntiClock.setOnClickListener(clickListener);
		rotate_Clock.setOnClickListener(clickListener);
		flip_y.setOnClickListener(clickListener);
		flip_x.setOnClickListener(clickListener);
		lightEffects.setOnClickListener(clickListener);

		// Each seek bar gets its own listener, and each listener writes one of the value fields
		// above.
		seek_for_brushAlpha.setOnSeekBarChangeListener(alphaChangeSeek);
		seek_for_brushSize.setOnSeekBarChangeListener(sizeChangeSeek);
		seek_for_brightness.setOnSeekBarChangeListener(brightChangeSeek);
		seek_for_contrast.setOnSeekBarChangeListener(contrastSeekbarListner);
		seek_for_sharpen.setOnSeekBarChangeListener(sharpenSeekbarListner);

		// Set before the seek bar's progress so the size bar starts at the computed brush size.
		burshSizeValue = (int) (0.03125f * screenWidth);
		seek_for_brushAlpha.setProgress((int) brushAlphaValue);
		seek_for_brushSize.setProgress((int) burshSizeValue);

		FragmentManager fm = getSupportFragmentManager();
		// The indicator uses the same color for its fill and its background, with a 10 px radius,
		// and follows the pager's pages.
		buttonLayout.setAdapter(new FragmentPagerAdapter(fm, this));
		CirclePageIndicator currentPageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		currentPageIndicator.setRadius(10f);
		currentPageIndicator.setBackgroundColor(Color.parseColor("#6c2600"));
		currentPageIndicator.setFillColor(Color.parseColor("#6c2600"));

		currentPageIndicator.setViewPager(buttonLayout);
	}

	public OnClickListener clickListener = new OnClickListener() {

		// Every tool case except text, light_effects, rotate, flip, crop, reset and final_done
		// hides the pager and slides in delete_done_layout. done_editing or a back press undoes
		// that.
		public void onClick(View v) {
			switch (v.getId()) {
			// Opens the light tool: the bin is hidden and the lightEffects button is shown, and
			// tapping that button runs image.imageEffects().
			case R.id.light: {
				buttonLayout.startAnimation(leftOutAnim);
				buttonLayout.setVisibility(View.GONE);
				delete_done_layout.setVisibility(View.VISIBLE);
				delete_done_layout.startAnimation(topIn);
				binbtn.setVisibility(View.GONE);
				lightEffects.setVisibility(View.VISIBLE);

			}
				break;

			case R.id.rotate_anticlock:
				Log.i("tag", "anticliock");
				image.rotateImageAntiClockWise();
				break;

			case R.id.rotate_clock:
				Log.i("tag", "cliock");
				image.rotateImageClockWise();
				break;

			case R.id.flip_y:
				image.setMirrorX();
				break;

			case R.id.flip_x:
				image.setMirrorY();
				break;

			case R.id.crop:
				// Swaps the crop button for reset, so only one of the two is visible at a time.
				crop.setVisibility(View.GONE);
				reset.setVisibility(View.VISIBLE);

				// The Image is marked as cropped before cropView cuts the picture. Setting crop =
				// true and invalidating makes the next draw use the cut result.
				image.setCropValue(true);
				cropView.cropTheImage();
				cropView.crop = true;
				cropView.invalidate();
				System.gc();
				break;

			case R.id.reset:
				reset.setVisibility(View.GONE);
				crop.setVisibility(View.VISIBLE);

				// Undoes the crop by pointing both the crop view and the Image back at
				// originalBitmap.
				cropView.crop = false;
				cropView.setImage(image.originalBitmap);
				image.image = image.originalBitmap;
				cropView.invalidate();
				break;

			case R.id.light_effects:
				image.imageEffects();
				break;

			case R.id.final_done:
				// The finished bitmap is stored in the static field before FinalScreen starts.
				// finish() then removes this editor from the back stack.
				finalImage = image.getFinalImageForSave();
				Intent intent = new Intent(EditorScreen.this, FinalScreen.class);
				EditorScreen.this.startActivity(intent);
				EditorScreen.this.finish();
				break;

			case R.id.mustache:
				buttonLayout.startAnimation(leftOutAnim);
				buttonLayout.setVisibility(View.GONE);
				delete_done_layout.setVisibility(View.VISIBLE);
				delete_done_layout.startAnimation(topIn);

				// The mustache and sticker strips share linearScrollLayout, so the old thumbnails
				// are cleared first. Without this, the two sets would stack.
				linearScrollLayout.removeAllViews();
				setMustache();

				horizontalScrollView_mustache.setVisibility(View.VISIBLE);
				horizontalScrollView_mustache.startAnimation(rightInAnim);
				break;

			case R.id.sticker:

				buttonLayout.startAnimation(leftOutAnim);
				buttonLayout.setVisibility(View.GONE);
				delete_done_layout.setVisibility(View.VISIBLE);
				delete_done_layout.startAnimation(topIn);

				linearScrollLayout.removeAllViews();
				// Fills the same shared strip as the mustache case, so the strip is cleared first
				// here too.
				setStricker();

				horizontalScrollView_mustache.setVisibility(View.VISIBLE);
				horizontalScrollView_mustache.startAnimation(rightInAnim);
				break;

			case R.id.color: {
				buttonLayout.startAnimation(leftOutAnim);
				buttonLayout.setVisibility(View.GONE);
				delete_done_layout.setVisibility(View.VISIBLE);
				delete_done_layout.startAnimation(topIn);

				binbtn.setVisibility(View.GONE);

				horizontalScrollView_draw.setVisibility(View.VISIBLE);
				horizontalScrollView_draw.startAnimation(rightInAnim);

				// Refreshes the pick-color and brush button colors from the Image, then turns path
				// drawing on.
				image.setPicColorButtonColor();
				image.setbrushButtonColor();
				image.drawPath(true);
			}
				break;
			case R.id.text:
				image.addTextOnImage();
				break;

			case R.id.orientation: {
				// Scales the current picture to 70% of the screen width by the full screen width;
				// a 720 px screen gives 504 x 720. This happens before the orientation panel
				// appears.
				orientationclicked = true;
				Bitmap b = Bitmap.createScaledBitmap(image.image, (int) (screenWidth * 0.7f), (int) screenWidth,
						false);
				image.image = b;
				buttonLayout.startAnimation(leftOutAnim);
				buttonLayout.setVisibility(View.GONE);
				delete_done_layout.setVisibility(View.VISIBLE);
				delete_done_layout.startAnimation(topIn);

				binbtn.setVisibility(View.GONE);

				horizontalScrollView_orientation.setVisibility(View.VISIBLE);
				horizontalScrollView_orientation.startAnimation(rightInAnim);

				break;
			}

			case R.id.brightness: {
				delete_done_layout.setVisibility(View.VISIBLE);
				delete_done_layout.startAnimation(topIn);

				binbtn.setVisibility(View.GONE);

				buttonLayout.startAnimation(leftOutAnim);
				buttonLayout.setVisibility(View.GONE);

				// Only the bar is shown here; brightChangeSeek applies the effect when the thumb
				// is released.
				seek_for_brightness.setVisibility(View.VISIBLE);
			}
				break;

			case R.id.contrast: {
				delete_done_layout.setVisibility(View.VISIBLE);
				delete_done_layout.startAnimation(topIn);

				binbtn.setVisibility(View.GONE);
				buttonLayout.startAnimation(leftOutAnim);
				buttonLayout.setVisibility(View.GONE);
				// Only the bar is shown here; contrastSeekbarListner applies contrast when the
				// thumb is released.
				seek_for_contrast.setVisibility(View.VISIBLE);
			}
				break;
			case R.id.sharpness: {
				delete_done_layout.setVisibility(View.VISIBLE);
				delete_done_layout.startAnimation(topIn);

				binbtn.setVisibility(View.GONE);
				buttonLayout.startAnimation(leftOutAnim);
				buttonLayout.setVisibility(View.GONE);

				// Only the bar is shown here; sharpenSeekbarListner applies the shifted value on
				// release.
				seek_for_sharpen.setVisibility(View.VISIBLE);

			}
				break;
			case R.id.splash: {
				delete_done_layout.setVisibility(View.VISIBLE);
				delete_done_layout.startAnimation(topIn);

				binbtn.setVisibility(View.GONE);
				buttonLayout.startAnimation(leftOutAnim);
				buttonLayout.setVisibility(View.GONE);

				// Puts the Image into splash mode and turns path drawing on. done_editing later
				// bakes the result into the picture.
				image.setSplashState(true);
				image.drawPath(true);

			}
				break;

			case R.id.crop_image: {
				delete_done_layout.setVisibility(View.VISIBLE);
				delete_done_layout.startAnimation(topIn);

				binbtn.setVisibility(View.GONE);

				buttonLayout.startAnimation(leftOutAnim);
				buttonLayout.setVisibility(View.GONE);
				// Reset is hidden and crop shown, so the user must crop before a reset is offered.
				reset.setVisibility(View.GONE);
				crop.setVisibility(View.VISIBLE);
				// A new CropView, sized to the full screen, is made on each visit and takes the
				// Image's place in image_view. done_editing or the back dialog swaps the Image
				// back in.
				cropView = new CropView(EditorScreen.this, (int) screenWidth, (int) screenHeight, image);
				image_view.removeView(image);
				image_view.addView(cropView);
			}
				break;

			default:
				break;
			}
		}

	};

	void setStricker() {
		// Re-reads the display size into locals that shadow the fields.
		float screenWidth = getWindowManager().getDefaultDisplay().getWidth() * 1.0f;
		float screenHeight = getWindowManager().getDefaultDisplay().getHeight() * 1.0f;
		// Thumbnail size is 14.522% of the width by 10.522% of the height, which is 104 x 134 on a
		// 720 x 1280 screen. One LayoutParams object is shared by every thumbnail.
		int w = (int) (screenWidth * 0.14522f);
		int h = (int) (screenHeight * 0.10522f);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
		lp.setMargins(4, 0, 4, 0);
		for (int i = 0; i < stickers.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(lp);
			Bitmap temp = BitmapFactory.decodeResource(getResources(), stickers[i]);
			iv.setImageBitmap(temp);
			// A final copy of the loop index, so each listener keeps its own sticker number.
			final int a = i;
			iv.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					image.setSticker(a);

				}

			});
			linearScrollLayout.addView(iv);
		}
	}

	/**
	 * Lets the user pick a hard or soft brush type. The dialog closes as soon as one is
	 * picked.
	 */
	public void brushTypePopUp() {
		final Dialog d = new Dialog(this);
		// The title feature has to be requested before setContentView. The transparent background
		// leaves only the brush_selector layout visible.
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		d.setContentView(R.layout.brush_selector);

		LinearLayout hardBrush = (LinearLayout) d.findViewById(R.id.hardbrush_layout);
		LinearLayout softBrush = (LinearLayout) d.findViewById(R.id.softbrush_layout);

		hardBrush.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// hard brush
				image.setBrushType(image.hard_brush);
				d.dismiss();
			}
		});

		softBrush.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// soft brush
				image.setBrushType(image.soft_brush);
				d.dismiss();
			}
		});

		d.show();
	}

	void setMustache() {
		// Same sizing as setStricker; each tap passes the mustache index to the Image.
		float screenWidth = getWindowManager().getDefaultDisplay().getWidth() * 1.0f;
		float screenHeight = getWindowManager().getDefaultDisplay().getHeight() * 1.0f;
		int w = (int) (screenWidth * 0.14522f);
		int h = (int) (screenHeight * 0.10522f);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
		lp.setMargins(4, 0, 4, 0);
		for (int i = 0; i < mustache.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(lp);
			Bitmap temp = BitmapFactory.decodeResource(getResources(), mustache[i]);
			iv.setImageBitmap(temp);
			final int a = i;
			iv.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					image.setMustache(a);

				}

			});
			linearScrollLayout.addView(iv);
		}
	}

	void baldify() {

		// Builds the Image on the UI thread in onPreExecute, runs the balding process in
		// doInBackground, and adds the Image to image_view in onPostExecute, also on the UI
		// thread.
		final AsyncTask<Integer, Integer, Integer> task = new AsyncTask<Integer, Integer, Integer>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progress.setVisibility(View.VISIBLE);
				waiting_layout.setVisibility(View.VISIBLE);
				image = new Image(EditorScreen.this, screenWidth, screenHeight);
			}

			@Override
			protected Integer doInBackground(Integer... params) {
				// Any exception is printed and swallowed. countdown is still cleared and
				// onPostExecute still adds the Image, so a failed run ends the loading screen the
				// same way as a successful one.
				try {
					image.baldingProcess();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Tells the UI timer that the work is done; the timer cancels itself on its next
				// tick.
				countdown = false;

				return ticks;
			}

			@Override
			protected void onPostExecute(Integer result) {
				progress.setVisibility(View.INVISIBLE);
				waiting_layout.setVisibility(View.GONE);
				image_view.addView(image);

				super.onPostExecute(result);
			}

		};

		task.execute(1);

		// Ticks every 100 ms until the background task ends. Each tick moves the progress frame
		// and the waiting image forward.
		ct = new CountDownTimer(Integer.MAX_VALUE, 100) {

			// The Integer.MAX_VALUE ms duration (about 24.8 days) means the timer never ends on
			// its own; it stops only through the cancel below. The frames advance before the
			// check, so the final tick still updates them.
			public void onTick(long millisUntilFinished) {
				Log.d("bald", "update ui" + ticks);
				ticks++;
				progresscount++;

				progressupdate(progresscount);
				getWaitingImage(ticks);
				if ((countdown == false) && (ct != null)) {
					ct.cancel();
					ct = null;
				}
			}

			// Empty, because the timer is always stopped through cancel() instead of running out.
			public void onFinish(){}
			
		};
		ct.start();

	}

	/**
	 * Maps the counter to one of eight progress frames; values outside 0 to 7 leave the frame
	 * unchanged.
	 */
	public void progressupdate(int i) {

		switch (i) {
		case 0: {

			progress.setImageResource(R.drawable.p0);

		}
			break;

		case 1: {

			progress.setImageResource(R.drawable.p1);

		}
			break;
		case 2: {

			progress.setImageResource(R.drawable.p2);

		}
			break;
		case 3: {

			progress.setImageResource(R.drawable.p3);

		}
			break;
		case 4: {

			progress.setImageResource(R.drawable.p4);

		}
			break;
		case 5: {

			progress.setImageResource(R.drawable.p5);

		}
			break;
		case 6: {

			progress.setImageResource(R.drawable.p6);

		}
			break;
		case 7: {

			progress.setImageResource(R.drawable.p7);

			// Set to -1 so the caller's next increment gives 0 and the cycle repeats every 8 ticks
			// (800 ms).
			progresscount = -1;
		}
			break;

		}
	}

	/**
	 * Fades in the waiting art on a fixed schedule. Every 12 ticks (1.2 s at 100 ms per tick) it
	 * shows the next frame and raises hi_ixtera's opacity. Alpha is set only on API 11 and up,
	 * where View.setAlpha(float) exists.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void getWaitingImage(int i) {

		switch (i) {

		case 12: {
			waiting.setImageResource(R.drawable.rh0);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				hi_ixtera.setAlpha(0.2f);
			}
		}
			break;

		case 24: {
			waiting.setImageResource(R.drawable.rh1);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				hi_ixtera.setAlpha(.3f);
			}
		}
			break;
		case 36: {
			waiting.setImageResource(R.drawable.rh2);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				hi_ixtera.setAlpha(.4f);
			}
		}
			break;
		case 48: {
			waiting.setImageResource(R.drawable.rh3);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				hi_ixtera.setAlpha(.5f);
			}
		}
			break;
		case 60: {
			waiting.setImageResource(R.drawable.rh4);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				hi_ixtera.setAlpha(.6f);
			}
		}
			break;
		case 72: {
			// Resource id 0 clears the waiting image. This case has no break, but it falls only
			// into default, which just breaks.
			waiting.setImageResource(0);
			waiting.setBackgroundColor(Color.TRANSPARENT);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				hi_ixtera.setAlpha(.7f);
			}
		}

		default:
			break;
		}
		// Between ticks 73 and 108 nothing changes. After tick 108 (about 10.8 s), every tick
		// re-sets rh4 and full opacity.
		if (i > 108) {
			waiting.setImageResource(R.drawable.rh4);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				hi_ixtera.setAlpha(1f);
			}
		}
	}

	/**
	 * Handles the drawing panel and the bin. Most cases first close whichever of the brush panel,
	 * alpha bar or size bar is open. doneEditing is hidden while the brush panel is open and shown
	 * again whenever it closes.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.undo:
			// Undo and redo first turn color picking off, so a tap on the picture after them draws
			// instead of sampling.
			image.picColorFromImage(false);
			image.invalidate();
			// The else-if chain closes only the first open control found, in the order: brush
			// panel, alpha bar, size bar.
			if (horizontalScrollView_brush.getVisibility() == View.VISIBLE) {
				horizontalScrollView_brush.startAnimation(leftOutAnim);
				horizontalScrollView_brush.setVisibility(View.GONE);
				doneEditing.setVisibility(View.VISIBLE);
			} else if (seek_for_brushAlpha.getVisibility() == View.VISIBLE) {
				seek_for_brushAlpha.startAnimation(leftOutAnim);
				seek_for_brushAlpha.setVisibility(View.GONE);
			} else if (seek_for_brushSize.getVisibility() == View.VISIBLE) {
				seek_for_brushSize.startAnimation(leftOutAnim);
				seek_for_brushSize.setVisibility(View.GONE);
			}
			image.undoPaths();

			break;

		case R.id.redo:
			image.picColorFromImage(false);
			image.invalidate();
			if (horizontalScrollView_brush.getVisibility() == View.VISIBLE) {
				horizontalScrollView_brush.startAnimation(leftOutAnim);
				horizontalScrollView_brush.setVisibility(View.GONE);
				doneEditing.setVisibility(View.VISIBLE);
			} else if (seek_for_brushAlpha.getVisibility() == View.VISIBLE) {
				seek_for_brushAlpha.startAnimation(leftOutAnim);
				seek_for_brushAlpha.setVisibility(View.GONE);
			} else if (seek_for_brushSize.getVisibility() == View.VISIBLE) {
				seek_for_brushSize.startAnimation(leftOutAnim);
				seek_for_brushSize.setVisibility(View.GONE);
			}
			image.redoPaths();
			break;
		case R.id.brush:
			image.picColorFromImage(false);
			image.invalidate();
			// brush closes an open seek bar first. If neither bar is open, it toggles the brush
			// panel, so a second tap hides the panel again.
			if (seek_for_brushAlpha.getVisibility() == View.VISIBLE) {
				seek_for_brushAlpha.startAnimation(leftOutAnim);
				seek_for_brushAlpha.setVisibility(View.GONE);
			} else if (seek_for_brushSize.getVisibility() == View.VISIBLE) {
				seek_for_brushSize.startAnimation(leftOutAnim);
				seek_for_brushSize.setVisibility(View.GONE);
			} else if (horizontalScrollView_brush.getVisibility() == View.VISIBLE) {
				horizontalScrollView_brush.startAnimation(leftOutAnim);
				horizontalScrollView_brush.setVisibility(View.GONE);
				doneEditing.setVisibility(View.VISIBLE);
			} else {
				horizontalScrollView_brush.setVisibility(View.VISIBLE);
				horizontalScrollView_brush.startAnimation(rightInAnim);
				doneEditing.setVisibility(View.GONE);
			}
			break;
		case R.id.pic_color:
			// Closes any open panel, then puts the Image into color-picking mode; the other cases
			// here pass false to turn it off.
			if (horizontalScrollView_brush.getVisibility() == View.VISIBLE) {
				horizontalScrollView_brush.startAnimation(leftOutAnim);
				horizontalScrollView_brush.setVisibility(View.GONE);
				doneEditing.setVisibility(View.VISIBLE);
			} else if (seek_for_brushAlpha.getVisibility() == View.VISIBLE) {
				seek_for_brushAlpha.startAnimation(leftOutAnim);
				seek_for_brushAlpha.setVisibility(View.GONE);
			} else if (seek_for_brushSize.getVisibility() == View.VISIBLE) {
				seek_for_brushSize.startAnimation(leftOutAnim);
				seek_for_brushSize.setVisibility(View.GONE);
			}
			image.picColorFromImage(true);
			break;

		case R.id.brush_size:
			// Replaces the brush panel with the size bar; sizeChangeSeek hides the bar again on
			// release.
			horizontalScrollView_brush.startAnimation(leftOutAnim);
			horizontalScrollView_brush.setVisibility(View.GONE);
			doneEditing.setVisibility(View.VISIBLE);
			seek_for_brushSize.setVisibility(View.VISIBLE);
			seek_for_brushSize.startAnimation(rightInAnim);

			break;
		case R.id.color_dialog:
			// Closes the brush panel before image.selectColor() opens its color chooser.
			horizontalScrollView_brush.startAnimation(leftOutAnim);
			horizontalScrollView_brush.setVisibility(View.GONE);
			doneEditing.setVisibility(View.VISIBLE);

			image.selectColor();

			break;
		case R.id.brush_alpha:
			horizontalScrollView_brush.startAnimation(leftOutAnim);
			horizontalScrollView_brush.setVisibility(View.GONE);
			doneEditing.setVisibility(View.VISIBLE);
			seek_for_brushAlpha.setVisibility(View.VISIBLE);
			seek_for_brushAlpha.startAnimation(rightInAnim);
			break;
		case R.id.brush_type:
			// Closes the brush panel if it is open, then shows the hard or soft brush dialog.
			if (horizontalScrollView_brush.getVisibility() == View.VISIBLE) {
				horizontalScrollView_brush.startAnimation(leftOutAnim);
				horizontalScrollView_brush.setVisibility(View.GONE);
				doneEditing.setVisibility(View.VISIBLE);
			}
			brushTypePopUp();
			break;

		case R.id.done_editing:
			// Commits the open tool: clears the pick and sticker selection, freezes the crop, and
			// snapshots image_view into a bitmap the size of the current picture. The Image is
			// then swapped back in, and the snapshot becomes the picture that saveChanges stores.
			image.picColorFromImage(false);

			image.setTouchedSticker(null);
			image.setStickerTouched(false);
			// cropView is null until crop_image has run, so this guard lets done_editing work for
			// every other tool.
			if (cropView != null) {
				cropView.crop = true;
				cropView.invalidate();
			}

			image.invalidate();

			Bitmap temp = Bitmap.createBitmap(image.getImage().getWidth(), image.getImage().getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas can = new Canvas(temp);
			image_view.removeView(cropView);

			// addView throws if the Image is already a child of image_view, which is the case for
			// every tool except crop, so the exception is caught and ignored.
			try {
				image_view.addView(image);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The picture is drawn unturned from the snapshot's corner; saveChanges turns it.
			horizontalScrollView_orientation.setVisibility(View.GONE);
			image.centerX = temp.getWidth() * 0.5f;
			image.centerY = temp.getHeight() * 0.5f;
			// Draws the whole container into the snapshot, so it holds whatever image_view shows,
			// clipped to the picture's width and height.
			image_view.draw(can);
			image.setImage(temp);
			image.resetValues();
			image.invalidate();

			image.saveChanges(true);

			System.gc();
			// Only the strip that is visible gets the slide-out animation; both strips are hidden
			// just below.
			if (horizontalScrollView_mustache.getVisibility() == View.VISIBLE) {
				horizontalScrollView_mustache.startAnimation(leftOutAnim);
			} else {
				horizontalScrollView_draw.startAnimation(leftOutAnim);
			}
			horizontalScrollView_draw.setVisibility(View.GONE);
			delete_done_layout.startAnimation(topOut);
			image.resetValues();
			delete_done_layout.setVisibility(View.GONE);
			horizontalScrollView_mustache.setVisibility(View.GONE);
			// Every tool panel and seek bar is hidden and the pager returns, putting the screen
			// back in its no-tool state.
			buttonLayout.setVisibility(View.VISIBLE);
			buttonLayout.startAnimation(rightInAnim);

			binbtn.setVisibility(View.VISIBLE);
			seek_for_brushAlpha.setVisibility(View.GONE);
			seek_for_brushSize.setVisibility(View.GONE);
			seek_for_brightness.setVisibility(View.GONE);
			seek_for_contrast.setVisibility(View.GONE);
			crop.setVisibility(View.GONE);
			reset.setVisibility(View.GONE);
			horizontalScrollView_mustache.setVisibility(View.GONE);
			seek_for_sharpen.setVisibility(View.GONE);
			lightEffects.setVisibility(View.GONE);
			horizontalScrollView_brush.setVisibility(View.GONE);

			System.gc();
			break;
		case R.id.bin:
			// Passes the bin tap to the Image, which removes a sticker.
			image.deleteSticker();
			break;

		default:
			break;
		}
	}

	/**
	 * Returns 0 while the mustache/sticker strip is visible, 1 while the brush panel is visible,
	 * and -1 otherwise. The strip is checked first, so it wins if both are visible.
	 */
	public int getCondition() {
		int i = -1;
		if (horizontalScrollView_mustache.getVisibility() == View.VISIBLE) {
			i = 0;
		} else if (horizontalScrollView_brush.getVisibility() == View.VISIBLE) {
			i = 1;
		}
		return i;
	}

	void alertDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set title
		alertDialogBuilder.setTitle("Message");

		// set dialog message
		alertDialogBuilder.setMessage("save the changes").setCancelable(false).setPositiveButton("Save",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Save repeats the done_editing commit: clear picking and stickers, freeze
						// the crop, swap the Image back, snapshot image_view, then saveChanges.
						image.picColorFromImage(false);
						binbtn.setVisibility(View.VISIBLE);
						image.setTouchedSticker(null);
						try {
							image.setStickerTouched(false);
						} catch (Exception e) {
						}

						image.invalidate();
						// cropView is null when no crop was started; this try lets Save go on in
						// that case.
						try {
							cropView.crop = true;
							cropView.invalidate();
						} catch (Exception e) {
							e.printStackTrace();
						}

						Bitmap temp = Bitmap.createBitmap(image.getImage().getWidth(), image.getImage().getHeight(),
								Bitmap.Config.ARGB_8888);
						Canvas can = new Canvas(temp);

						try {
							image_view.removeView(cropView);
							image_view.addView(image);
						} catch (Exception e) {

						}
						image.centerX = temp.getWidth() * 0.5f;
						image.centerY = temp.getHeight() * 0.5f;
						image_view.draw(can);
						image.setImage(temp);
						image.resetValues();
						image.invalidate();
						image.saveChanges(true);

						System.gc();

						// Here dialog is the callback's parameter, which shadows the
						// ProgressDialog field of the same name.
						dialog.cancel();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Cancel throws the edit away: values are reset, and the picture goes back
						// to originalBitmap with angle 0.
						image.picColorFromImage(false);
						image.resetValues();
						binbtn.setVisibility(View.VISIBLE);

						image.invalidate();

						try {
							cropView.crop = true;
							cropView.invalidate();
						} catch (Exception e) {
							e.printStackTrace();
						}

						image.image = image.originalBitmap;
						image.setAngle(0);
						// The Image takes the crop view's place again, as on Save.
						try {
							image_view.removeView(cropView);
							image_view.addView(image);
						} catch (Exception e) {
						}
						dialog.cancel();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();

	}

	public void onBackPressed() {
		// A GONE pager means a tool is open. The save dialog is shown, and every panel is closed
		// at once, without waiting for the answer.
		if (buttonLayout.getVisibility() == View.GONE) {
			alertDialog();
			seek_for_brushAlpha.setVisibility(View.GONE);
			seek_for_brushSize.setVisibility(View.GONE);
			seek_for_brightness.setVisibility(View.GONE);
			seek_for_contrast.setVisibility(View.GONE);

			// The crop state is set and crop and reset are hidden before the dialog's answer
			// arrives.
			image.cropState = true;
			crop.setVisibility(View.GONE);
			reset.setVisibility(View.GONE);
			horizontalScrollView_brush.setVisibility(View.GONE);
			doneEditing.setVisibility(View.VISIBLE);
			seek_for_sharpen.setVisibility(View.GONE);
			lightEffects.setVisibility(View.GONE);

			// Only the first visible strip, checked in the order mustache, draw, orientation, gets
			// the slide-out animation; all three are hidden below.
			if (horizontalScrollView_mustache.getVisibility() == View.VISIBLE) {
				horizontalScrollView_mustache.startAnimation(leftOutAnim);
			} else if (horizontalScrollView_draw.getVisibility() == View.VISIBLE) {
				horizontalScrollView_draw.startAnimation(leftOutAnim);
			} else if (horizontalScrollView_orientation.getVisibility() == View.VISIBLE) {
				horizontalScrollView_orientation.startAnimation(leftOutAnim);
			}
			horizontalScrollView_draw.setVisibility(View.GONE);
			delete_done_layout.startAnimation(topOut);
			delete_done_layout.setVisibility(View.GONE);
			binbtn.setVisibility(View.VISIBLE);
			horizontalScrollView_mustache.setVisibility(View.GONE);
			horizontalScrollView_orientation.setVisibility(View.GONE);
			buttonLayout.setVisibility(View.VISIBLE);
			buttonLayout.startAnimation(rightInAnim);
			image.invalidate();
		} else {
			// No tool is open, so back asks before leaving the editor.
			backpressAlertDialog();
		}

	}

	void backpressAlertDialog() {
		// Not cancelable, so back or an outside tap cannot dismiss it; the user must choose
		// Continue or Cancel.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set title
		alertDialogBuilder.setTitle("Message");

		// set dialog message
		alertDialogBuilder.setMessage("On Going back,all the progress will be lost").setCancelable(false)
				.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// if this button is clicked, close
						// current activity

						ImageSelectorScreen.resume = true;
						// Sets the static resume flag on ImageSelectorScreen, then finishes this
						// activity; all edits are discarded.
						EditorScreen.this.finish();
						System.gc();

						dialog.cancel();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// if this button is clicked, just close
						// the dialog box and do nothing
						dialog.cancel();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();

	}

}

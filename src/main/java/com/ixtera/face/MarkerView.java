/*
 * A View that shows the shared face bitmap with the markers on top and turns raw touches into
 * down, incremental move and up calls on its MarkerController. setImage and rotateImage copy
 * ImageSelectorScreen.image1 into face and rerun marker placement. When a face is found, that
 * placement replaces both image1 and face with the cropped, scaled image.
 */
package com.ixtera.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class MarkerView extends View{

	MarkerController markerController;

	int imageIndex;
	float initX,initY;
	float scale = 1,angle=0;

	ImageSelectorScreen main;

	/**
	 * Static, so every MarkerView shares one image; the controller also assigns to it.
	 */
	static Bitmap face;


	Canvas canvas;

	public MarkerView(Context c,ImageSelectorScreen main) {
		super(c);
		this.main = main;

		markerController = new MarkerController(c,(int) ImageSelectorScreen.width,this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		this.canvas = canvas;
		// Nothing is drawn until an image has been set.
		if(face !=null ){
			super.onDraw(canvas);
			canvas.drawBitmap(face, 0, 0, null);
			markerController.doDraw(canvas);	
		}
	}

	void setImage(){
		face = Bitmap.createBitmap(ImageSelectorScreen.image1);
		markerController.setMarkers(face);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// initX and initY hold the last pointer position, so each MOVE passes only the distance
		// since the previous event.
		switch(event.getAction()){

		case MotionEvent.ACTION_UP:
			markerController.onTouchUp(event.getX()-initX, event.getY()-initY);
			initX = event.getX();
			initY = event.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_DOWN:
			Log.d("check", "down "+event.getX()+" ,"+event.getY());
			markerController.onTouchDown(event.getX(), event.getY());
			initX = event.getX();
			initY = event.getY();

			// Returning true on DOWN makes Android deliver the MOVE and UP events that follow.
			return true;

		case MotionEvent.ACTION_MOVE:
			markerController.onTouchMove(event.getX()-initX, event.getY()-initY);
			initX = event.getX();
			initY = event.getY();
			invalidate();
			break;
		}		
		return super.onTouchEvent(event);
	}

	public void rotateImage() {

		// The angle is always 90, so each call turns the image a quarter turn and the branch
		// always runs.
		angle =   90f;

		Matrix mat = new Matrix();

		if(angle!=0){
			mat.setRotate(angle, ImageSelectorScreen.image1.getWidth()*0.5f, ImageSelectorScreen.image1.getHeight()*0.5f);

			ImageSelectorScreen.image1 = Bitmap.createBitmap(ImageSelectorScreen.image1, 0, 0, ImageSelectorScreen.image1.getWidth(), ImageSelectorScreen.image1.getHeight(), mat, true);
			face = Bitmap.createBitmap(ImageSelectorScreen.image1);
			
			System.gc();
			// Placement reruns on the rotated image, replacing every marker and, if a face is
			// found, cropping again.
			markerController.setMarkers(face);
			invalidate();
		}
	}

	public void setImageIndex(int imageIndex) {
		this.imageIndex = imageIndex;
	}

	public int getImageIndex() {
		return imageIndex;
	}

	MarkerController getMarkerController(){
		return this.markerController;
	}
}

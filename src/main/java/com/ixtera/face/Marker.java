/*
 * A touch-draggable bitmap marker, positioned by its centre, that draws itself on a canvas,
 * reports whether a point hits it and moves by deltas kept inside the screen size held by
 * ImageSelectorScreen. A marker built from a parent draws the parent's bitmap mirrored
 * horizontally. Moves apply only while movable is set; the controller sets it on touch down and
 * clears it on touch up.
 */
package com.ixtera.face;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Log;
import android.view.View;

public class Marker{
	
	public Bitmap marker;
	/**
	 * Centre of the marker in view coordinates; drawing and hit-testing offset by half the bitmap
	 * size from here.
	 */
	float x,y ;
	boolean movable,flip;
	Marker parent;
	int visibility = View.VISIBLE;
	
	Marker(Bitmap marker,float x,float y){
		this.marker = marker;
		this.x = x;
		this.y = y;
	}
	
	/**
	 * The mirrored form takes the parent's bitmap once for hit-testing and size, but doDraw reads
	 * parent.marker again on each draw.
	 */
	Marker(Marker parent,boolean flip,float x,float y){
		this.parent = parent;
		this.marker = parent.getMarker();
		this.flip = flip;
		this.x = x;
		this.y = y;
	}
	
	public void setVisibility(int visibility){
		this.visibility = visibility;
	}
	
	public int getVisibility(){
		return this.visibility;
	}
	
	void doDraw(Canvas canvas){

		canvas.save();
		if(flip && parent!=null){
			// mirrored copy of the parent's bitmap
			Matrix m = new Matrix();
			// preScale(-1,1) flips about x=0, so a bitmap of width w spans [-w,0]; adding x+w/2
			// puts it on [x-w/2, x+w/2], centred on x like the unflipped branch.
			m.preScale(-1, 1);
			m.postTranslate(this.x+(parent.marker.getWidth()*0.5f), y-(parent.marker.getHeight()*0.5f));
			canvas.drawBitmap(parent.marker, m, null);
		}else{
			canvas.drawBitmap(marker,x-marker.getWidth()/2f,y-marker.getHeight()/2f, null);
		}
		canvas.restore();

	}
	
	boolean isTouched(float x,float y){
		// Strict bounds with integer half sizes: a 40-pixel-wide marker at x=100 is hit only for
		// 80 < x < 120.
		return(
				x>this.x-(marker.getWidth()/2) && 
				x<this.x+(marker.getWidth()/2) &&
				y>this.y-(marker.getHeight()/2) && 
				y<this.y+(marker.getHeight()/2)
		);
	}

	public Bitmap getMarker() {
		return marker;
	}

	public void setMarker(Bitmap marker) {
		this.marker = marker;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}
	
	public void setMovable(boolean movable){
		this.movable = movable;
	}
		
	void moveMarker(float x_pos,float y_pos){
		Log.d("check", "marker pos x "+x_pos+" y "+y_pos);
		if(movable){
			this.x += x_pos;
			this.y += y_pos;
			
			
			// A step that goes below 0 is undone rather than clamped: x=5 with delta -10 gives -5,
			// then back to 5; past the screen width it is clamped to the width.
			if(this.x<0)
				this.x-=x_pos;
			if(this.x>ImageSelectorScreen.width)
				this.x = ImageSelectorScreen.width;
			if(this.y<0)
				this.y-=y_pos;
			if(this.y>ImageSelectorScreen.height)
				this.y = ImageSelectorScreen.height;
		}	
	}
	
	int getWidth(){
		return marker.getWidth();
	}
	
	int getHeight(){
		return marker.getHeight();
	}
	
	boolean isMovable(){
		return movable;
	}

}

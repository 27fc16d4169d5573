/*
 * Shows a bitmap centred in the view with a dashed crop rectangle over it, and lets the user
 * resize or move that rectangle by touch; cropTheImage then cuts out the covered pixels, scales
 * them to fit, and shows the result in place. The edges live in float fields that onTouch changes
 * and onDraw copies into rec. Touch hit tests and cropTheImage read rec, so they always see the
 * rectangle as last drawn. Moves are kept inside the image bounds that placeBounds computes, which
 * lets cropTheImage turn view coordinates into bitmap coordinates by subtracting imageLeft and
 * imageTop.
 */
package com.ixtera.face;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

@SuppressLint("NewApi") @TargetApi(Build.VERSION_CODES.HONEYCOMB) public class CropView extends View implements View.OnTouchListener
{
	/**
	 * Crop rectangle edges in view coordinates, kept as floats so fractional drag deltas build up
	 * between draws.
	 */
	float top,left,bottom,right;
	/**
	 * View size given by the caller; the image and rectangle are centred in it and the cropped
	 * output is fitted to it.
	 */
	int width,height;
	/**
	 * Where the bitmap lies in the view; every move of the rectangle is rejected if it would leave
	 * these bounds.
	 */
	int imageLeft, imageTop, imageRight,imageBottom;
	/**
	 * Touch position at the previous event, reset after each move so dx and dy are per-event
	 * steps, not totals since the press.
	 */
	int initX,initY;
	public static final int LEFT_POINT_TOUCH = 1;
	public static final int TOP_POINT_TOUCH = 2;
	public static final int RIGHT_POINT_TOUCH = 3;
	public static final int BOTTOM_POINT_TOUCH = 4;
	/**
	 * Integer copy of the edges, refreshed only in onDraw.
	 */
	Rect rec;
	float dx,dy;
	/**
	 * True while cropping, so the handles and dashed outline are not drawn.
	 */
	boolean crop;
	/**
	 * Which handle is held, one of the constants above; only read while touchPointBitmap is true.
	 */
	int touchPoint;
	/**
	 * touchPointBitmap is true from a press on a handle until the finger lifts; isRestart makes
	 * the next onDraw clear the canvas once and then resets itself.
	 */
	boolean touchPointBitmap,isRestart;		
	/**
	 * Handle image; its width alone sets both the x and y offsets when drawing handles and the
	 * size of their hit zones.
	 */
	Bitmap pointBitmap;
	Paint paintShape = new Paint();
	Image image;
	Bitmap bitmap;
	
	/**
	 * The image passed in must already hold a bitmap, because placeBounds reads its size here.
	 */
	public CropView(Context context,int width,int height, Image image) 
	{
		super(context);
		Log.i("test", "image in oncreate " + image);
		
		this.image = image;
		pointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.radio);
		this.height = height;
		this.width = width;
		paintShape.setColor(Color.WHITE);
		paintShape.setStyle(Paint.Style.STROKE);
		paintShape.setStrokeWidth(8);
		paintShape.setPathEffect(new DashPathEffect(new float[] { 20, 20, 20},0));
		rec = new Rect();
		
		// Needs width and height, which are set above.
		placeBounds(image.image);
		this.setOnTouchListener(this);
		this.invalidate();
	}
	
	/** Shows bitmap; the image bounds and the crop rectangle are placed for its size as at the start. */
	void setImage(Bitmap bitmap){
		image.image = bitmap;
		image.centerX = bitmap.getWidth() * 0.5f;
		image.centerY = bitmap.getHeight() * 0.5f;
		placeBounds(bitmap);
	}

	/** The crop rectangle starts at half the bitmap's size, centred; the image bounds are the whole bitmap, centred. */
	private void placeBounds(Bitmap bitmap){
		// Example: view 1080x1920 and bitmap 800x600 give a crop rectangle of 340,810 to 740,1110
		// and image bounds of 140,660 to 940,1260.
		left = (int)(width*0.5f - bitmap.getWidth() *0.25f);
		top = (int)(height*0.5f - bitmap.getHeight() *0.25f);
		right = (int)(width*0.5f + bitmap.getWidth() *0.25f);
		bottom = (int)(height*0.5f + bitmap.getHeight() *0.25f);
		imageLeft = (int)(width*0.5f - bitmap.getWidth() *0.5f);
		imageTop = (int)(height*0.5f - bitmap.getHeight() *0.5f);
		imageRight =(int)( width*0.5f + bitmap.getWidth() *0.5f);
		imageBottom = (int)(height*0.5f +  bitmap.getHeight() *0.5f);
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
			super.onDraw(canvas);
			Log.i("test", "image is " + image );
			canvas.drawColor(Color.TRANSPARENT);
			if(null != image)
			canvas.drawBitmap(image.image, width * 0.5f - image.image.getWidth()*0.5f, height*0.5f - image.image.getHeight() *0.5f, null);
		
			// Touch hit tests read this copy, so they follow the rectangle as last drawn.
			rec.set((int)left,(int)top,(int)right,(int)bottom);
			
			if(!crop)
			{
					// Handles sit at the midpoints of the top, right, bottom and left edges, each
					// shifted by half the handle width so it is centred on its edge.
					canvas.drawBitmap(pointBitmap, rec.left + rec.width()/2-pointBitmap.getWidth()/2, rec.top-pointBitmap.getWidth()/2, null);
					canvas.drawBitmap(pointBitmap, rec.right-pointBitmap.getWidth()/2,rec.top + rec.height()/2 - pointBitmap.getWidth()/2, null);
					canvas.drawBitmap(pointBitmap, rec.left + rec.width()/2 - pointBitmap.getWidth()/2, rec.bottom - pointBitmap.getWidth()/2, null);
					canvas.drawBitmap(pointBitmap, rec.left - pointBitmap.getWidth()/2,rec.height()/2 + rec.top - pointBitmap.getWidth()/2, null);	
					canvas.drawRect(rec, paintShape);
			}
			if(isRestart)
			{
				canvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
				isRestart = false;
			}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
			boolean returnVal = true;
			
			switch(event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					
					Log.i("onto","just on ondown view x is " + (int)event.getX() + " left is " + rec.left);
					// Each handle zone reaches half the handle width plus 20 px around its
					// midpoint; with rec.left 340 and a 40 px handle, x must fall between 300 and
					// 380. Handles are tested left, right, top, bottom, so where zones overlap the
					// earlier one wins.
					if( (int)event.getX() > rec.left - pointBitmap.getWidth()/2 - 20 && (int)event.getX() < rec.left + pointBitmap.getWidth()/2 + 20 && (int)event.getY() > rec.top + rec.height()/2 - pointBitmap.getWidth()/2 - 20  && (int)event.getY() < rec.top + rec.height()/2 + pointBitmap.getWidth()/2 + 20)
					{
						Log.i("onto","left point touch");
						initX = (int)event.getX();
						initY = (int)event.getY();
						touchPointBitmap = true;
						touchPoint = LEFT_POINT_TOUCH;				
					}
					else if((int)event.getX() > rec.right - pointBitmap.getWidth()/2 - 20 && (int)event.getX() < rec.right + pointBitmap.getWidth()/2 + 20 && (int)event.getY() > rec.top + rec.height()/2 - pointBitmap.getWidth()/2 - 20  && (int)event.getY() < rec.top + rec.height()/2 + pointBitmap.getWidth()/2 + 20)
					{
						Log.i("onto","right point touch");
						initX = (int)event.getX();
						initY = (int)event.getY();
						touchPointBitmap = true;
						touchPoint = RIGHT_POINT_TOUCH;
					}
					else if( (int)event.getX() > rec.left + rec.width() *0.5f - pointBitmap.getWidth()/2 - 20 && (int)event.getX() < rec.left + rec.width() *0.5f + pointBitmap.getWidth()/2 + 20 && (int)event.getY() > rec.top - pointBitmap.getWidth()/2 - 20 && (int)event.getY() < rec.top + pointBitmap.getWidth()/2 + 20)
					{
						Log.i("onto","top point touch");
						initX = (int)event.getX();
						initY = (int)event.getY();
						touchPointBitmap = true;
						touchPoint = TOP_POINT_TOUCH;
					}
					else if( (int)event.getX() > rec.left + rec.width() *0.5f - pointBitmap.getWidth()/2 - 20 && (int)event.getX() < rec.left + rec.width() *0.5f + pointBitmap.getWidth()/2 + 20 && (int)event.getY() > rec.bottom - pointBitmap.getWidth()/2 - 20 && (int)event.getY() < rec.bottom + pointBitmap.getWidth()/2 + 20)
					{
						Log.i("onto","bottom point touch");
						initX = (int)event.getX();
						initY = (int)event.getY();
						touchPointBitmap = true;
						touchPoint = BOTTOM_POINT_TOUCH;
					}
					else  if( (int)event.getX() >rec.left && (int)event.getX() < rec.right && (int)event.getY() > rec.top && (int)event.getY() < rec.bottom )
					{
						initX = (int)event.getX();
						initY = (int)event.getY();
					}
					else 
						returnVal = false;
					break;
				case MotionEvent.ACTION_MOVE:
					dx = event.getX() - initX;
					dy = event.getY() - initY;
					Log.i("onto", "onmove x is " + event.getX() + " y " + event.getY() + " initx  " + initX + " inity " + initY + " dx is " + dx + " dy " + dy);
					if(!touchPointBitmap)
					{
					
							// The whole rectangle moves only while the finger is over the image.
							if( event.getX() >= imageLeft  && event.getX() <= imageRight && event.getY() >= imageTop && event.getY() <=  	imageBottom)
							{
								Log.i("onto", "inside touch");
								// Left and right are tested once against the same bounds, so they
								// either both move or neither does, and the width stays the same.
								// For example, with left=100, right=300, imageRight=310 and dx=20,
								// right would reach 320, so neither edge moves. Top and bottom
								// likewise.
								if( left  + dx >= imageLeft && right + dx <= imageRight)
								{
								   left += dx;
								   right += dx;
								}
								if(top + dy >= imageTop && bottom + dy <=imageBottom)
								{
									Log.i("see", "rect top " + (top + dy) + " image top " + imageTop );
								
									top += dy;
									bottom += dy;
								}
							}
						 
					}
					else
					{
						// A handle moves only its own edge, keeping it at least 40 px from the
						// opposite edge and inside the image; a step that breaks either rule is
						// dropped, not clamped. With left 340, right 740, imageLeft 140 and dx
						// -250, left would reach 90, so it stays at 340.
						switch(touchPoint)
						{
							case LEFT_POINT_TOUCH:
								if(dx + left < right - 40  && left + dx >= imageLeft)
								    left += dx;		
								break;
							case TOP_POINT_TOUCH:
								if(dy + top < bottom - 40 && top + dy >= imageTop)
								{
									top += dy;		
								}
								break;
							case RIGHT_POINT_TOUCH:
								if(dx + right > left + 40 && right + dx <= imageRight)
								    right += dx;
								break;
							case BOTTOM_POINT_TOUCH:
								if(dy + bottom > top + 40 && bottom + dy <= imageBottom)
									bottom += dy;
								break;
						}
					}
					initX = (int)event.getX();
					initY = (int)event.getY();
					
					
					this.invalidate();
					break;
				// With no break, lifting the finger also runs the default branch, so it returns
				// false.
				case MotionEvent.ACTION_UP:
					touchPointBitmap = false;
					dx = 0;
					dy = 0;
				default:
					returnVal = false;
					break;
	
			}
		
			return returnVal;
	}
	
	public Bitmap cropTheImage(){
		crop = true;
		this.invalidate();
		Log.i("tag ", "before width  " + image.getWidth() + " hei " + image.getHeight());
		
		// Turns rec into bitmap coordinates: rec 340,810 to 740,1110 with image origin 140,660
		// gives a 400x300 region starting at 200,150. The move rules keep this region inside the
		// bitmap.
		Bitmap temp =  Bitmap.createBitmap(image.image, rec.left - imageLeft, rec.top - imageTop, rec.right - rec.left, rec.bottom - rec.top);
		float ratiox = width * 1.0f/temp.getWidth();
		float ratioy = height * 0.80f/temp.getHeight();
		// Uniform scale that fits the full width or 80% of the height, whichever is tighter:
		// 1080/400 = 2.7 and 1536/300 = 5.12, so 2.7 gives a 1080x810 result.
		float ratio = Math.min(ratiox, ratioy);
		Matrix mat = new Matrix();
		mat.setScale(ratio, ratio);
		temp = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), mat, true);
		// The scaled bitmap replaces the shown image, and a new crop rectangle is placed for its
		// size.
		setImage(temp);
		Log.i("tag ", "after width  " + image.getWidth() + " hei " + image.getHeight());

		System.gc();
		this.invalidate();
		crop = false;
		return image.image;
	}
	
	
	
	
	
	

}

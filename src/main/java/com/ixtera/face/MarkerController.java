/*
 * Finds a face in a bitmap, crops and scales the image around it and places six markers on it,
 * then lets the user drag them with a live masked preview. MarkerView calls setMarkers(Bitmap) to
 * build the list, forwards touches to onTouchDown, onTouchMove and onTouchUp, and calls doDraw
 * each frame. The list order is fixed by setMarkers: 0 and 1 use the eye bitmap, 2 and 5 the ear
 * bitmap, 3 and 4 the eyebrow bitmap, with 1, 4 and 5 mirrored from 0, 3 and 2.
 * setMarkerVisibility and onTouchDown depend on these indexes. The preview bitmaps are loaded on
 * touch down and dropped on touch up.
 */
package com.ixtera.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class MarkerController{
	private ArrayList<Marker> markers = new ArrayList<Marker>();
	/**
	 * Index of the marker being dragged, or -1 when none; gates onTouchMove and the preview.
	 */
	int selectedMarker = -1;
	/**
	 * Ratio from source-image pixels to view pixels, set only when a face is found.
	 */
	private float scale = 1;
	float eye_distance;
	
	/**
	 * Preview bitmaps for the current selection; null outside a drag, which turns displayPreview
	 * off.
	 */
	Bitmap marker;
	Bitmap face;
	Bitmap mask;
	Bitmap mask_boundry;
	
	Context context;
	
	int width;
	
	MarkerView markerView;
	
	private int no_of_face_detected;
	
	MarkerController(Context context, int width,MarkerView view){
		this.context = context;
		this.width = width;
		this.markerView = view;
	}

	void addMarker(Marker marker){
		markers.add(marker);
	}
	public int getNo_of_face_detected() {
		return no_of_face_detected;
	}
	
	/**
	 * Markers draw in list order, and the preview is drawn last so it sits above all of them.
	 */
	void doDraw(Canvas canvas){
		
		
		for(int i=0;i<markers.size();i++){
			Log.d("check", "mark count "+markers.size());
			if(markers.get(i).getVisibility() == View.VISIBLE)
				markers.get(i).doDraw(canvas);
		}
		
		if(selectedMarker!=-1)
			displayPreview(canvas);
	}
	
	
	public ArrayList<Marker> getMarkers() {
		return markers;
	}

	public void setMarkers(ArrayList<Marker> markers) {
		this.markers = markers;
	}
	
	/**
	 * Returns null past the end; a negative id still throws from ArrayList.
	 */
	Marker getMarker(int id){
		if(id<markers.size())
			return markers.get(id);
		else
			return null;
	}
	
	/**
	 * Option 0 shows markers 0 and 1, option 1 shows 2 and 5, option 2 shows 3 and 4; any other
	 * value changes nothing but still redraws. Needs at least six markers or get throws.
	 */
	public void setMarkerVisibility(int option){
		switch (option) {
		case 0:
			markers.get(0).setVisibility(View.VISIBLE);
			markers.get(1).setVisibility(View.VISIBLE);
			markers.get(2).setVisibility(View.INVISIBLE);
			markers.get(3).setVisibility(View.INVISIBLE);
			markers.get(4).setVisibility(View.INVISIBLE);
			markers.get(5).setVisibility(View.INVISIBLE);
			
			break;
		case 1:
			markers.get(0).setVisibility(View.INVISIBLE);
			markers.get(1).setVisibility(View.INVISIBLE);
			markers.get(2).setVisibility(View.VISIBLE);
			markers.get(3).setVisibility(View.INVISIBLE);
			markers.get(4).setVisibility(View.INVISIBLE);
			markers.get(5).setVisibility(View.VISIBLE);
			
			break;
		case 2:
			markers.get(0).setVisibility(View.INVISIBLE);
			markers.get(1).setVisibility(View.INVISIBLE);
			markers.get(2).setVisibility(View.INVISIBLE);
			markers.get(3).setVisibility(View.VISIBLE);
			markers.get(4).setVisibility(View.VISIBLE);
			markers.get(5).setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
		markerView.invalidate();
	}
	
	
	/**
	 * Selects the first marker in list order that contains the point and is not INVISIBLE, makes
	 * it movable and loads the preview bitmaps for its index. If nothing is hit, selectedMarker is
	 * left as it was.
	 */
	void onTouchDown(float x,float y){

		for(int i=0;i<markers.size();i++){
			if(markers.get(i).isTouched(x, y) && markers.get(i).getVisibility()!=View.INVISIBLE){
					markers.get(i).setMovable(true);
					selectedMarker = i;					
					if(selectedMarker<2){
						
						mask = BitmapFactory.decodeResource(context.getResources(), R.drawable.mask_eye);
						mask_boundry = BitmapFactory.decodeResource(context.getResources(), R.drawable.preview_eyeboundry);				
						marker = BitmapFactory.decodeResource(context.getResources(), R.drawable.markers_eye);
						
					}else {
						// Indexes 4 and 5 get a horizontally flipped marker bitmap so the preview
						// matches the mirrored marker on screen.
						if(selectedMarker==2 || selectedMarker==5){
							if(selectedMarker==5){
								Matrix m = new Matrix();
								m.preScale(-1, 1);
								Bitmap temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.markers_ear);
								this.marker = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), m, true);
							}else{
								marker = BitmapFactory.decodeResource(context.getResources(), R.drawable.markers_ear);
							}
							mask = BitmapFactory.decodeResource(context.getResources(), R.drawable.mask_ear);
							mask_boundry = BitmapFactory.decodeResource(context.getResources(), R.drawable.preview_ear);
							
						}else{
							mask = BitmapFactory.decodeResource(context.getResources(), R.drawable.mask_eyebro);						
							marker = BitmapFactory.decodeResource(context.getResources(), R.drawable.markers_eyebrow);							
							if(selectedMarker == 4){
								Matrix m = new Matrix();
								m.preScale(-1, 1);
								this.marker = Bitmap.createBitmap(marker, 0, 0, marker.getWidth(), marker.getHeight(), m, true);
							}
							
							mask_boundry = BitmapFactory.decodeResource(context.getResources(), R.drawable.preview_eyebro);
						}
					}
					Log.d("check", "selected marker index "+selectedMarker);
					return;
				}
		}
		System.gc();
		Log.d("check", markers.size()+" selected none");
	}
	
	void clearMarker(){
		markers.clear();
	}
	
	/**
	 * Deltas go through unchanged; the marker ignores them unless it is movable.
	 */
	void onTouchMove(float x_pos,float y_pos){
		
		if(selectedMarker != -1){
			markers.get(selectedMarker).moveMarker(x_pos,y_pos);
			
		}
	}
	
	/**
	 * Ends the drag and nulls the preview bitmaps so the next draw shows no preview.
	 */
	void onTouchUp(float x_pos,float y_pos){
		if(selectedMarker != -1){
			markers.get(selectedMarker).setMovable(false);
		}
			
		selectedMarker = -1;
		mask = null;
		mask_boundry = null;
		marker = null;
	}
	
	/**
	 * Returns false only if findFaces gives a negative count; found and not-found both return
	 * true. The detector is built for at most one face, and only the first is used.
	 */
	boolean setMarkers(Bitmap face){
		
		this.face = face;
	    FaceDetector.Face [] FacesArray = new FaceDetector.Face[1]; 
	    int  n;
	    float  mScale = 1;
	    Bitmap bmpFD;
	    boolean returncode = true;
	
	    	        
	    // With mScale 1 this is a same-size copy, and the divisions by mScale below leave the
	    // coordinates unchanged.
	    bmpFD = scaleBitmap(face, mScale);
	    
	    bmpFD = Effect.toGrayscale(bmpFD);
	    
	    FaceDetector fd = new FaceDetector(bmpFD.getWidth(), bmpFD.getHeight(),1);
	    n = fd.findFaces(bmpFD, FacesArray);
	    System.gc();
	    
	    Log.d("MarkerController", "No. of facedetected "+n);
	    
	    no_of_face_detected = n;
	    
	    if(n > 0 ){
	    	
	    	FaceDetector.Face detectedFace = FacesArray[0];
    	    
    	    PointF midPoint = new PointF();
    	    detectedFace.getMidPoint(midPoint);
    	    
    	    eye_distance = detectedFace.eyesDistance()/mScale;
    	    
    	    setEye_distance(eye_distance);
            
            Log.d("MarkerController", "eye distance "+eye_distance);
            
            Log.d("MarkerController", "face confidence  "+detectedFace.confidence());
	            
	            Log.d("MarkerControler", "eye_distance"+eye_distance);
	            
	            float modY = midPoint.y/mScale;
	            float modX = midPoint.x/mScale;
	            
	            // crop a region of 3 x 4.5 eye distances around the face
	            int x = (int) (modX-(1.5*eye_distance));
	            int y = (int) (modY-2*eye_distance);
	            
	            x = x >0 ? x:0; 
	            y = y >0 ? y:0;
	            
	            int desWidth = (int) (x+(3*eye_distance));
	            // A crop running past the right edge shrinks to fit: face width 500, x=250 gives
	            // 550 > 500, so desWidth becomes 250.
	            desWidth = desWidth > face.getWidth() ? ( face.getWidth()-x ): (int) (3*eye_distance);
	            
	            int desHeight = (int) (y+(4.5*eye_distance));
	            desHeight = desHeight > face.getHeight() ? ( face.getHeight()-y ): (int) (4.5*eye_distance);
	            
	            Log.d("MarkerController", "face x "+x+" y "+y+" width  "+desWidth+" height "+desHeight);
	            
	            // Makes 3 eye distances fill the screen width: width 600 and eye distance 100 give
	            // scale 2.
	            float scale = ImageSelectorScreen.width/(3*eye_distance);
	            
	            Matrix mat = new Matrix();
	            mat.setScale(scale, scale);
	            
			    // Clearing before adding matters because getMarker(0), (2) and (3) below must find
			    // the markers just added at those indexes.
			    clearMarker();
	            
	            // The scaled crop replaces the shared image1 and the view's face, so all marker
	            // coordinates are in this cropped, scaled space.
	            ImageSelectorScreen.image1 = Bitmap.createBitmap(face,x,y,desWidth,desHeight,mat,true);		             
	            
	            markerView.face = Bitmap.createBitmap(ImageSelectorScreen.image1);
	            
	            setScale(scale);
	            
	            Bitmap marker = BitmapFactory.decodeResource(context.getResources(), R.drawable.markers_eye);
	            // Positions are offsets from the crop origin times scale. With the example above,
	            // modX-x=150, so this eye sits at (150-50)*2=200 and y=(300-100)*2=400.
	            addMarker(new Marker(marker,((modX-x)-(eye_distance/2))*scale,((modY-y))*scale));	        
	            // Each mirrored marker takes an earlier marker as parent and shares its bitmap;
	            // the add order keeps indexes 0, 2 and 3 valid when they are referenced.
	            addMarker(new Marker(getMarker(0),true,((modX-x)+(eye_distance/2))*scale,((modY-y))*scale));
	            
	            marker = BitmapFactory.decodeResource(context.getResources(), R.drawable.markers_ear);
	            addMarker(new Marker(marker,((modX-x)-eye_distance)*scale,((modY-y))*scale));
	            
	            marker = BitmapFactory.decodeResource(context.getResources(), R.drawable.markers_eyebrow);
	            // The eyebrows sit 20 source pixels above the eyes before scaling, which is 40
	            // view pixels at scale 2.
	            addMarker(new Marker(marker,((modX-x)-(eye_distance/2))*scale,((modY-y)-20)*scale));
	            addMarker(new Marker(getMarker(3),true,((modX-x)+(eye_distance/2))*scale,((modY-y)-20)*scale));	        	            
	            addMarker(new Marker(getMarker(2),true,((modX-x)+(eye_distance))*scale,((modY-y))*scale));
	          
	            Log.d("LetsBald", "no. of facedetected: " +n );
	    
	    }else if(n==0){
	    	Log.d("LetsBald", "no. of facedetected: " +n );
	    	
	    	// Without a face the image is not cropped and scale keeps its old value; markers go
	    	// around the point (w/2, w/2), with w the width of bmpFD.
	    	clearMarker();
    	    
    	    Bitmap marker = BitmapFactory.decodeResource(context.getResources(), R.drawable.markers_eye);
            float modX;
            float modY;
            // Example: w=600 gives centre (300,300) and spacing 60, so the eyes land at (240,240)
            // and (360,240).
            float eye_distance = (bmpFD.getWidth()*0.1f);

            modX = modY= (bmpFD.getWidth()*0.5f);
            addMarker(new Marker(marker,modX-eye_distance,modY-eye_distance));	        
            addMarker(new Marker(getMarker(0),true,modX+eye_distance,modY-eye_distance));
            
            marker = BitmapFactory.decodeResource(context.getResources(), R.drawable.markers_ear);
            addMarker(new Marker(marker,modX-(marker.getWidth()*0.5f),modY+eye_distance));
            
            marker = BitmapFactory.decodeResource(context.getResources(), R.drawable.markers_eyebrow);
            addMarker(new Marker(marker,modX-(marker.getWidth()*0.5f),modY+(2*eye_distance)-20));
            addMarker(new Marker(getMarker(3),true,modX+(marker.getWidth()*0.5f),modY+(2*eye_distance)-20));	        	            
            addMarker(new Marker(getMarker(2),true,modX+(getMarker(2).getWidth()*0.5f),modY+(eye_distance)));

         	System.gc();

	    }else	    	
	    	returncode = false;
	    
	    return returncode;
	}
	
	
    
    private void setEye_distance(float eye_distance) {
		this.eye_distance = eye_distance;
	}

	public float getEye_distance() {
		return eye_distance;
	}

	private void setScale(float scale) {
		this.scale = scale;
	}
	
	public float getScale(){
		return this.scale;
	}

	private Bitmap scaleBitmap(Bitmap bm,float mScale) {
        Matrix matrix = new Matrix();
        matrix.setScale(mScale, mScale);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),  bm.getHeight(), matrix, true);
    }
	    
	    
	/**
	 * Builds a mask-sized bitmap. It draws the mask, then draws the face pixels under the marker
	 * with SRC_IN so they survive only where the mask is opaque, then adds the boundary and the
	 * centred marker bitmap. The result is drawn with its bottom edge at the top of the selected
	 * marker.
	 */
	void displayPreview(Canvas g){
		if(selectedMarker != -1 && mask!=null && mask_boundry!=null){
			float mx = markers.get(selectedMarker).getX();
			float my = markers.get(selectedMarker).getY();
			
			Bitmap output;
			Canvas bitmapCanvas;
				output = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
			
			bitmapCanvas = new Canvas(output);
					

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			
			bitmapCanvas.drawBitmap(mask, 0, 0, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		    
		    Rect rect = new Rect((int) (markers.get(selectedMarker).getX()- (mask.getWidth()/2f)),(int) (markers.get(selectedMarker).getY()+(mask.getHeight()/2f)),(int) (markers.get(selectedMarker).getX()+ (mask.getWidth()/2f)),(int) (markers.get(selectedMarker).getY()-(mask.getHeight()/2f)));
		    RectF f = new RectF(0,0,mask.getWidth(),mask.getHeight());
		    int x ;
		    int y ;
		    int width;
		    int height;
		    
		    
		    // The source rectangle is clamped to the face bitmap. Left and top stop at 0, and the
		    // width and height shrink when the mask would run past the right or bottom edge.
		    x = ((int) (mx-(mask.getWidth()/2f))) > 0 ? (int) (mx-(mask.getWidth()/2f)) : 0;
		    y = ((int) (my-(mask.getHeight()/2f)))>0 ? (int) (my-(mask.getHeight()/2f)) : 0;
		    
		    width = x + mask.getWidth() > markerView.face.getWidth() ? markerView.face.getWidth() - x :mask.getWidth() ;
		    height = y + mask.getHeight() > markerView.face.getHeight() ? (markerView.face.getHeight() - y):mask.getHeight() ;
		    
		    if(height<0)
		    	Log.d("check", "height "+height);
		    
		    // Skips the face pixels when the clamped region is empty, such as a marker past the
		    // right edge.
		    if(width >0 && height > 0){
			    // When the mask's left edge is negative, a narrower strip is copied and shifted
			    // right. With mask width 100 and mx=30, an 80-pixel strip from x=0 is drawn at
			    // offset 20, keeping face pixels aligned under the mask.
			    if(mx-(mask.getWidth()/2f)>0)
			    	bitmapCanvas.drawBitmap(Bitmap.createBitmap(markerView.face,x,y,width,height), 0, 0, paint);
			    else
			    	bitmapCanvas.drawBitmap(Bitmap.createBitmap(markerView.face,x,y,(int)((mask.getWidth()/2f)+mx),height), (int) ((mask.getWidth()/2f)-mx), 0, paint);
		    }
		    
		    bitmapCanvas.drawBitmap(mask_boundry, 0, 0,  null);
		    bitmapCanvas.drawBitmap(marker, (mask_boundry.getWidth()-marker.getWidth())/2f, (mask_boundry.getHeight()-marker.getHeight())/2f, null);
		    
		    g.drawBitmap(output, mx-(mask.getWidth()/2f), my-mask.getHeight()-(markers.get(selectedMarker).getHeight()/2), null);
		    
		    
		    System.gc();
		}
	}
}

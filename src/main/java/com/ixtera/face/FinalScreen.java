/*
 * Shows the finished image from EditorScreen.finalImage and offers save, share, retry and a store
 * button, closing at once if there is no image. The static count of openings alternates
 * interstitial ads: even openings show one on entry, odd ones when leaving through retry or back.
 * Save and share both write one PNG named at creation under local_path, and the saved flag keeps
 * the file from being written twice. A media scan then makes the file visible to other apps.
 */
package com.ixtera.face;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FinalScreen extends AdScreen implements View.OnClickListener
{
	ImageView imageView;
	ImageButton save,retry,rate;ImageButton share;
	LinearLayout buttonLayout;
	HorizontalScrollView hsv;
	ImageView imageLayout;
	/**
	 * Screen height in pixels, used only to size the button row's bottom margin.
	 */
	float screenHeight;	
	/**
	 * Fixed for this activity, so save, share and the media scan all use the same file.
	 */
	String file_name;
	final String local_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "Ixtera" + "/";
	/**
	 * Static, so it counts openings across every instance during the process.
	 */
	static int count =0 ;
	/**
	 * Set once a write succeeds; later saves and shares reuse the file.
	 */
	boolean saved;
	
	protected void onCreate(Bundle savedInstanceState)
	{
			super.onCreate(savedInstanceState);
			count++;
			setContentView(R.layout.final_screen);			
			loadIconad(R.id.iconad);
			nativeAdContainer = (ViewGroup) findViewById(R.id.banner);
			createAndLoadFBCustomNativeAd(false);
			screenHeight = this.getWindowManager().getDefaultDisplay().getHeight() ;
			imageLayout = (ImageView)findViewById(R.id.imageView);
			buttonLayout = (LinearLayout)findViewById(R.id.horizontalScrollView_layout);			
			this.imageView = (ImageView)findViewById(R.id.imageView);
			
			
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)buttonLayout.getLayoutParams();
			// About 5% of the screen height, e.g. 1920 px gives a 96 px margin.
			params.bottomMargin = (int)(0.05049f * screenHeight);
			if(EditorScreen.finalImage != null)
			{
				imageLayout.setImageBitmap(EditorScreen.finalImage);
				Log.d("check","result image " + EditorScreen.finalImage.getWidth() + " " + EditorScreen.finalImage.getHeight());
			
				file_name = String.valueOf(System.currentTimeMillis()) + ".png";
							
				save = (ImageButton)findViewById(R.id.save);
				share = (ImageButton)findViewById(R.id.share);
				retry = (ImageButton)findViewById(R.id.retry);
				rate = (ImageButton)findViewById(R.id.store);
			
				save.setOnClickListener(this);
				share.setOnClickListener(this);
				retry.setOnClickListener(this);
				rate.setOnClickListener(this);
				
				// The Facebook interstitial is preferred over AdMob; the one shown is reloaded for
				// next time.
				if(count % 2 == 0) {
					if(fbInterstitialAd!=null && fbInterstitialAd.isAdLoaded()){
						fbInterstitialAd.show();
						loadFBInterstitialAd();
					}else if(interstitial!=null && interstitial.isLoaded()){
						interstitial.show();
						loadAdmobInterstitial();
					}
				}
			}
			else
			{
				finish();
			}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.store:
				// Falls back to the Facebook interstitial when the other ad is not loaded; if
				// neither is, the click does nothing.
				if(moreapp!=null && moreapp.isAdLoaded()) moreapp.show();
				else if(fbInterstitialAd!=null && fbInterstitialAd.isAdLoaded()){
					fbInterstitialAd.show();
					loadFBInterstitialAd();
				}
				break;
			case R.id.save:
				getFinalImage();
				break;
			case R.id.retry:				
				retry();
				break;
			case R.id.share:				
				share();
				break;
		}
		
	}
	
	/**
	 * Clears the final image and sets ImageSelectorScreen.resume before finishing. On the first
	 * opening (count 1) the ad comes here and not on entry; on the second (count 2) it comes on
	 * entry and not here.
	 */
	void retry()
	{	
			ImageSelectorScreen.resume = true;
			EditorScreen.finalImage = null;
			if(count % 2 == 1) {
				if(fbInterstitialAd!=null && fbInterstitialAd.isAdLoaded()){
					fbInterstitialAd.show();
					finish();
					loadFBInterstitialAd();
				}else if(interstitial!=null && interstitial.isLoaded()){
					interstitial.show();
					finish(); 
					loadAdmobInterstitial();
				}else finish();
			}
			else finish();			
	}
		
	/**
	 * Each rating button records a rating and closes this screen; Cancel closes it without
	 * recording.
	 */
	void showRateOption()
	{
		 Log.d("check","ShowRateOption");
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setIcon(R.drawable.ic_launcher);
		 builder.setTitle("Rate This App");
		 builder.setMessage("If you like the application please rate us 5 Star in the market")
		 .setCancelable(false)
		 .setNegativeButton("Rate 5 Star",new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	            	 Uri marketUri = Uri.parse(String.format("market://details?id=%s",getPackageName()));
		             Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(marketUri);
		                
		             startActivity(marketIntent);
		                
		                dialog.cancel();
		                FinalScreen.this.finish();
		                rated(true);
	            	 }
	           })
		         .setNeutralButton("Need Work", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                 dialog.cancel();
		                 Toast.makeText(FinalScreen.this, "Thanks for your Feedback", Toast.LENGTH_SHORT).show();
		                 FinalScreen.this.finish();		
		                 rated(true);
		         }
		 })
		  .setPositiveButton("Cancel",new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	                dialog.cancel();
	                 FinalScreen.this.finish();
		   }
		   });
		 AlertDialog alert = builder.create();
		 alert.show();
	}
	
	void rated(boolean rate)
	{
			// Stored under "rate" in the preferences file "rate"; commit writes before returning.
			SharedPreferences pref = this.getSharedPreferences("rate",Context.MODE_WORLD_WRITEABLE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("rate", rate);
			editor.commit();
	}
	
	public void getFinalImage()
	{
		    save();		    
	}
	
	void save()
	{			
			// A failed write leaves saved false, so the next press tries again; once it succeeds,
			// each press only rescans and shows the message.
			if(!saved)
				saved = saveBitmapToSDCard(EditorScreen.finalImage);			
			if(saved)
			{
				scanNewImageAdded();
				Toast.makeText(this, "Image Saved to SD Card in Ixtera Folder", Toast.LENGTH_LONG).show();
			}			
	}
	
	 private void scanNewImageAdded()
	 {
		 // The initializer block creates the connection and connects at once; the callbacks scan
		 // the file when connected and disconnect when the scan ends.
		 new MediaScannerConnection.MediaScannerConnectionClient()
		 {     
				MediaScannerConnection con = new MediaScannerConnection(getApplicationContext(), this);
					{
							con.connect();
					}		
		        public void onMediaScannerConnected(){
		        	con.scanFile(local_path + file_name, "image/png");
		    	}
		    	public void onScanCompleted(String path, Uri uri) {
		    		con.disconnect();
		    	}
		 };	
	 }
		
	/**
	 * Writes only when external storage is mounted, creating the folder if needed. Returns
	 * compress's result, or false on any exception or missing storage; the local saved hides the
	 * field, which the callers set from the return value.
	 */
	boolean saveBitmapToSDCard(Bitmap bitmap) 
	{		
		boolean saved = false;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
		{
			File f = new File(local_path);
			boolean exist = f.exists();
			if(!exist)
				f.mkdirs();
            FileOutputStream out = null;
            try 
            {
            	out = new FileOutputStream(local_path + file_name);
                // PNG is lossless, so the file keeps every pixel of the edited image.
                saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            } 
            catch (FileNotFoundException e) 
            {
                e.printStackTrace();
                saved = false;
            } 
            catch (IOException e) 
            {
               e.printStackTrace();
               saved = false;
            }
            catch (Exception e) 
            {
                e.printStackTrace();
                saved = false;
            }            
            finally
            {
                // Closes the stream too when compress or flush threw before the close above.
                try { if(out != null) out.close(); } catch (IOException e) { }
            }
		}
		else Toast.makeText(this, "Please insert SD Card" , Toast.LENGTH_LONG).show();
        return saved;
	}

	
	/**
	 * Writes the file first if needed, because the share intent points at it by file Uri.
	 */
	void share()
	{
		if(!saved)
			saved = saveBitmapToSDCard(EditorScreen.finalImage);			
		
		if(!saved)
			Toast.makeText(this, "Could not save to temporary location...\nPlease insert SD card", Toast.LENGTH_SHORT).show();
		else
		{
			scanNewImageAdded();
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/*");
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(local_path, file_name)));
		   	share.putExtra(Intent.EXTRA_SUBJECT, "Ixtera");
		   	share.putExtra(Intent.EXTRA_TEXT, "");
		   	startActivity(Intent.createChooser(share, "Choose"));
		}
	}
	
	/**
	 * Back runs retry, so it clears the image and may show an ad.
	 */
	@Override
	public void onBackPressed() {	
		retry();
	}
}

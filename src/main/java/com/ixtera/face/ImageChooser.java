/*
 * Starts the system gallery picker from the wrapped activity; the chosen image comes back to that
 * activity's onActivityResult under PICK_FROM_GALLERY.
 */
package com.ixtera.face;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;

public class ImageChooser
{
	Button gallery_btn,camera_btn;
	/**
	 * Request code the activity checks for when the picker returns.
	 */
	static final int PICK_FROM_GALLERY = 1;	
	Activity context;
	Uri mImageUri; 

	ImageChooser(Activity context)
	{
		this.context = context;
	}

	/**
	 * Only PICK_FROM_GALLERY starts anything; other values do nothing.
	 */
	void actionChooser(int action)
	{
		Intent intent;
		switch (action) 
   		{
			case PICK_FROM_GALLERY:    				
				intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				context.startActivityForResult(intent, PICK_FROM_GALLERY);
				break;
   		}
	}
}

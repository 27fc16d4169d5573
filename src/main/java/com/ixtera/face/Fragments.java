/*
 * One page of editor tool buttons, chosen by the "current_page" argument: page 1 and page 2 have
 * their own layouts, and any other value gets the third. Every button on the page is wired to
 * EditorScreen's clickListener, so the activity handles all clicks.
 */
package com.ixtera.face;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragments extends Fragment 
{
	int mCurrentPageValue;
	/**
	 * Always replaced in onCreate by the hosting activity, which must be an EditorScreen or the
	 * cast fails.
	 */
	EditorScreen imageEditorActivity;
	
	public Fragments(EditorScreen imageEditorActivity) {
		this.imageEditorActivity = imageEditorActivity;
	}

	/** The framework's form, used when it recreates the page; onCreate takes the editor then. */
	public Fragments() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
			super.onCreate(savedInstanceState);
			imageEditorActivity = (EditorScreen) getActivity();
			
			// Arguments must be set before the page is created; a missing key gives 0, which shows
			// the third layout.
			mCurrentPageValue = getArguments().getInt("current_page", 0);			
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				View v;

				if(mCurrentPageValue==1)
				{
						v = inflater.inflate(R.layout.fragment_1, container, false);	
						v.findViewById(R.id.mustache).setOnClickListener(imageEditorActivity.clickListener);					
						v.findViewById(R.id.sticker).setOnClickListener(imageEditorActivity.clickListener);
						v.findViewById(R.id.color).setOnClickListener(imageEditorActivity.clickListener);
						v.findViewById(R.id.text).setOnClickListener(imageEditorActivity.clickListener);
				}
				else if(mCurrentPageValue == 2)
				{
						v = inflater.inflate(R.layout.fragment_2, container, false);
						v.findViewById(R.id.light).setOnClickListener(imageEditorActivity.clickListener);
						v.findViewById(R.id.orientation).setOnClickListener(imageEditorActivity.clickListener);
						v.findViewById(R.id.brightness).setOnClickListener(imageEditorActivity.clickListener);
						v.findViewById(R.id.contrast).setOnClickListener(imageEditorActivity.clickListener);				
				}
				else
				{
						// Covers every page number except 1 and 2.
						v = inflater.inflate(R.layout.fragment_3, container, false);	
						v.findViewById(R.id.sharpness).setOnClickListener(imageEditorActivity.clickListener);
						v.findViewById(R.id.splash).setOnClickListener(imageEditorActivity.clickListener);
						v.findViewById(R.id.crop_image).setOnClickListener(imageEditorActivity.clickListener);
				}

				return v;
	}

}

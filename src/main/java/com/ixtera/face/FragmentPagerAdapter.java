/*
 * Feeds the editor's tool pager three pages, each a new Fragments bound to the same EditorScreen
 * and told its one-based page number.
 */
package com.ixtera.face;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * The editor's three pages of tool buttons; page i gets "current_page" i + 1.
 */
public class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
	EditorScreen editorScreen;

	public FragmentPagerAdapter(FragmentManager fm, EditorScreen editorScreen) {
		super(fm);
		this.editorScreen = editorScreen;
	}

	@Override
	public Fragment getItem(int i) {
		Fragments fragment = new Fragments(editorScreen);
		Bundle args = new Bundle();
		args.putInt("current_page", i + 1);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		// Fixed at three, so the pager only asks getItem for positions 0 to 2.
		return 3;
	}
}

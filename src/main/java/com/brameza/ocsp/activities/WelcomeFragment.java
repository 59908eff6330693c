/*
 * Builds one full-screen welcome page. newInstance stores a drawable resource id in the fragment
 * arguments, and onCreateView reads it back into a stretched ImageView.
 */
package com.brameza.ocsp.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 一张欢迎图片
 */
public class WelcomeFragment extends Fragment {

	private static final String KEY_PIC = "pic";

	public static WelcomeFragment newInstance(int _pic) {
		WelcomeFragment fragment = new WelcomeFragment();
		Bundle args = new Bundle();
		// The id goes in the arguments, not a field, so it is still there when the system
		// recreates the fragment.
		args.putInt(KEY_PIC, _pic);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView image = new ImageView(getActivity());
		image.setImageResource(getArguments().getInt(KEY_PIC));
		// FIT_XY stretches the picture to fill the page and ignores its aspect ratio.
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		return image;
	}
}

/*
 * Pager adapter that serves welcome fragments, one for each of the four drawables in welcome_pics.
 */
package com.brameza.ocsp.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class WelcomeFragmentAdapter extends FragmentPagerAdapter {

	protected static final int[] welcome_pics = new int[] {
			R.drawable.welcome_1, R.drawable.welcome_2, R.drawable.welcome_3,
			R.drawable.welcome_4 };

	private int mCount = welcome_pics.length;
	
	public WelcomeFragmentAdapter(final FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(final int position) {
		// Taking position modulo mCount keeps the index in range. With 4 images, position 5 would
		// map to index 1, welcome_2, though getCount limits positions to 0–3.
		return WelcomeFragment.newInstance(welcome_pics[position % mCount]);
	}

	@Override
	public int getCount() {
		return mCount;
	}
}

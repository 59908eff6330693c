package com.brameza.ocsp.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.brameza.ocsp.controllers.OcspApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartJobsTest extends AppTestBase {

	@Test
	public void firstStartWithoutUpdateShowsWelcome() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(WelomeActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(OcspApplication.isWelcomed());
	}

	@Test
	public void homeGridFollowsFunctionList() {
		OcspApplication.setWelcomed();
		loadFunctions("23010001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.container_grid);
		waitFor(() -> grid.getAdapter() != null && server.deviceUploads().size() > 0);
		assertEquals(21, grid.getAdapter().getCount());
		assertEquals("冰城示范大学", main.getSupportActionBar().getTitle());
	}
}

/*
 * Checks smaller screen behaviour: the amount field's two-decimal limit, home grid tiles opening
 * their screens, logging out from settings and the first two rows of the settings list. Each test
 * builds activities under Robolectric and reads the next started Intent from the activity's
 * shadow.
 */
package com.brameza.ocsp.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;
import com.brameza.ocsp.controllers.AsyncLoginService;
import com.brameza.ocsp.controllers.OcspApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

public class ScreensTest extends AppTestBase {

	@Test
	public void amountKeepsTwoDecimals() {
		loadFunctions("23010001");
		AirRechargeActivity screen = Robolectric.buildActivity(AirRechargeActivity.class).setup().get();
		EditText money = (EditText) screen.findViewById(R.id.air_recharge_money_edit);
		money.setText("12.34");
		// A third decimal typed after 12.34 is dropped, while a single decimal, as in 0.5, is
		// kept.
		money.append("5");
		assertEquals("12.34", money.getText().toString());
		money.setText("0.5");
		assertEquals("0.5", money.getText().toString());
	}

	@Test
	public void officeAndContactTilesOpenTheirScreens() {
		MainActivity main = startHome("23010001");
		GridView grid = (GridView) main.findViewById(R.id.container_grid);
		// Waits for the grid, the device upload and for any dialog to close, so the taps below are
		// not taken by a dialog.
		waitFor(() -> grid.getAdapter() != null && server.deviceUploads().size() > 0 && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Drains the Intents started during startup, so the next one read is the tile's.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		Intent office = tap(main, grid, "移动办公");
		assertEquals(ExampleActivity.class.getName(), office.getComponent().getClassName());
		assertEquals("示例", Robolectric.buildActivity(ExampleActivity.class, office).setup().get().getSupportActionBar().getTitle());
		Intent contact = tap(main, grid, "通讯录");
		assertEquals(ContactToBarcodeActivity.class.getName(), contact.getComponent().getClassName());
		assertEquals("通讯录", Robolectric.buildActivity(ContactToBarcodeActivity.class, contact).setup().get().getSupportActionBar().getTitle());
	}

	@Test
	public void logoutFromSettings() {
		login();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The test builds the menu itself and passes it to onCreateOptionsMenu, so the item can be
		// read before and after logout.
		MenuBuilder menu = new MenuBuilder(settings);
		settings.onCreateOptionsMenu(menu);
		MenuItem logon = menu.findItem(R.id.menu_logon);
		assertEquals("登出", logon.getTitle());
		// Selecting the item first asks for confirmation, and the positive button then logs out.
		settings.onOptionsItemSelected(logon);
		assertEquals("确定登出吗？|", dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Logout is done once the server holds no session and the dialog has closed; the same item
		// then reads login again.
		waitFor(() -> server.loggedIn().isEmpty() && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(AsyncLoginService.getInstance().isAuthened());
		assertEquals("登录", logon.getTitle());
	}

	@Test
	public void settingsOpenAboutAndUpdate() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ListView list = settings.getListView();
		// Rows 0 and 1 open the about and update screens, and no login is needed for either.
		list.performItemClick(null, 0, 0);
		assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(null, 1, 1);
		assertEquals(UpdateSoftwareActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	/** Taps the grid tile with this title and returns the screen it started. */
	private static Intent tap(MainActivity main, GridView grid, String title) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (title.equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("title"))) {
				// Builds the tile's view from the adapter and passes it as the clicked view, with
				// position and id both set to the index.
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				return shadowOf(main).getNextStartedActivity();
			}
		}
		// An unknown title fails the test instead of returning null.
		throw new AssertionError("no tile " + title);
	}
}

/*
 * Covers startup: the version check, the welcome pages, choosing a school on the wheels and the
 * home grid built from the chosen school's function list. MainActivity starts the welcome screen
 * with request code 12341 and the navigate screen with 12342. Tests hand results back by calling
 * receiveResult on main's shadow with the child's result code. Wheels and views are driven with
 * synthetic touch events, and dialog buttons are clicked with the main looper idled afterwards so
 * posted work has run. The server is a field that a test may stop and replace.
 */
package com.brameza.ocsp.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.brameza.ocsp.controllers.AsyncFunctionService;
import com.brameza.ocsp.controllers.AsyncLogoService;
import com.brameza.ocsp.controllers.AsyncOrgService;
import com.brameza.ocsp.controllers.OcspApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import campus.CampusServer;
import kankan.wheel.widget.WheelView;

public class StartJobsTest extends AppTestBase {

	@Test
	public void firstStartWithoutUpdateShowsWelcome() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no newer version, the first screen after the check is welcome, and the check sends
		// android as the name.
		IntentForResult next = nextForResult(main);
		assertEquals(WelomeActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(12341, next.requestCode);
		assertEquals("android", server.lastParams("/Version").get("name"));
		// welcomed stays false until the start button on the last welcome page is pressed.
		assertFalse(OcspApplication.isWelcomed());
	}

	@Test
	public void newerVersionOffersOrForcesTheDownload() {
		// A newer minor version only offers the update, and the negative button carries the
		// upgrade label.
		server.setAppVersion("1.1.0");
		MainActivity may = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("更新软件|发现软件新版本，可升级", waitForDialog("可升级"));
		clickLatest(DialogInterface.BUTTON_NEGATIVE, "升级软件");
		// Upgrading opens the download address in a viewer and closes the main screen.
		assertDownloadAndExit(may);

		// a larger hundreds digit of the build number forces the update
		server.setAppVersion("1.0.100");
		MainActivity force = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForDialog("必须立即升级");
		clickLatest(DialogInterface.BUTTON_NEGATIVE, "必须升级");
		assertDownloadAndExit(force);
	}

	@Test
	public void unreachableServerShowsRetryThatGoesOn() {
		// With the server stopped the version check fails, and two dialogs appear.
		server.stop();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the retry dialog lies under the service's own network error note
		assertEquals("提示信息|网络异常，请检查网络", waitForDialog("网络异常"));
		AlertDialog retry = shownDialog("网络异常");
		// The new server is assigned before retrying, so the retried calls reach a running one.
		server = CampusServer.startFresh();
		click(retry, DialogInterface.BUTTON_NEGATIVE, "重试网络");
		// Once the retry succeeds, startup goes on to the welcome screen.
		assertEquals(WelomeActivity.class.getName(), nextForResult(main).intent.getComponent().getClassName());
	}

	@Test
	public void welcomePicturesThenChooseSchool() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		IntentForResult welcomeIntent = nextForResult(main);
		WelomeActivity welcome = Robolectric.buildActivity(WelomeActivity.class, welcomeIntent.intent).setup().get();
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_pager);
		Button start = (Button) welcome.findViewById(R.id.welcome_start_btn);
		// There are four pages, and the start button appears only on the last one, index 3.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(View.GONE, start.getVisibility());
		pager.setCurrentItem(3);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		assertTrue(welcome.isFinishing());
		assertTrue(OcspApplication.isWelcomed());

		// The welcome result is passed back to main, which then asks for a school with an extra
		// that marks the welcome path.
		shadowOf(main).receiveResult(welcomeIntent.intent, shadowOf(welcome).getResultCode(), null);
		IntentForResult navigate = nextForResult(main);
		assertEquals(NavigateActivity.class.getName(), navigate.intent.getComponent().getClassName());
		assertEquals(12342, navigate.requestCode);
		assertEquals("from_welcome", navigate.intent.getStringExtra("FromWelcome"));
	}

	@Test
	public void wheelsChooseAnotherSchoolAndOkStoresIt() {
		NavigateActivity nav = Robolectric.buildActivity(NavigateActivity.class).setup().get();
		WheelView province = (WheelView) nav.findViewById(R.id.country);
		WheelView city = (WheelView) nav.findViewById(R.id.city);
		WheelView school = (WheelView) nav.findViewById(R.id.university);
		EditText address = (EditText) nav.findViewById(R.id.navigate_address_content);
		EditText name = (EditText) nav.findViewById(R.id.navigate_university_content);
		// The school list loads asynchronously, and the default is the first province, city and
		// school.
		waitFor(() -> school.getViewAdapter() != null);
		assertEquals("黑龙江省|哈尔滨市|冰城示范大学", current(province) + "|" + current(city) + "|" + current(school));
		assertEquals("黑龙江省哈尔滨市", address.getText().toString());
		assertEquals("冰城示范大学", name.getText().toString());

		tap(nav.findViewById(R.id.navigate_layout));
		// Focusing the address field shows the address wheel.
		address.requestFocus();
		assertEquals(View.VISIBLE, nav.findViewById(R.id.navigate_address_wheel).getVisibility());
		// Dragging one row moves the province to the next entry. The city follows it and the
		// school name is cleared.
		drag(province, 1);
		assertEquals("北京市|北京市辖区", current(province) + "|" + current(city));
		assertEquals("北京市北京市辖区", address.getText().toString());
		assertEquals("", name.getText().toString());
		// Focusing the name field shows the school wheel and fills in the first school of the
		// chosen city.
		name.requestFocus();
		assertEquals(View.VISIBLE, nav.findViewById(R.id.navigate_university_wheel).getVisibility());
		assertEquals(2, school.getViewAdapter().getItemsCount());
		assertEquals("京华科技大学", name.getText().toString());
		drag(school, 1);
		assertEquals("燕园职业学院", name.getText().toString());

		// OK stores the chosen school's org code, marks the app as navigated and finishes with
		// result 200.
		nav.findViewById(R.id.navigate_ok_btn).performClick();
		assertEquals(200, shadowOf(nav).getResultCode());
		assertTrue(nav.isFinishing());
		assertEquals("11010002", AsyncOrgService.getInstance().getCurrentOrgCode());
		assertTrue(AsyncOrgService.getInstance().isNavigated());
	}

	@Test
	public void emptySchoolIsRefusedAndBackReturns300OrAsksFromWelcome() {
		NavigateActivity nav = Robolectric.buildActivity(NavigateActivity.class).setup().get();
		EditText name = (EditText) nav.findViewById(R.id.navigate_university_content);
		waitFor(() -> name.getText().length() > 0);
		// An empty school name is refused with a dialog and nothing is stored; back then finishes
		// with 300.
		name.setText("");
		nav.findViewById(R.id.navigate_ok_btn).performClick();
		assertEquals("提示信息|学校及其所在地不能为空", dialogMessage());
		assertFalse(nav.isFinishing());
		assertFalse(AsyncOrgService.getInstance().isNavigated());
		nav.onBackPressed();
		assertEquals(300, shadowOf(nav).getResultCode());
		assertTrue(nav.isFinishing());

		Intent fromWelcome = new Intent().putExtra("FromWelcome", "from_welcome");
		// When the screen was opened from welcome, back asks whether to exit instead of finishing.
		NavigateActivity first = Robolectric.buildActivity(NavigateActivity.class, fromWelcome).setup().get();
		first.onBackPressed();
		assertEquals("确定退出吗？|", dialogMessage());
		assertFalse(first.isFinishing());
	}

	@Test
	public void homeGridFollowsFunctionListWithLogoAndDeviceUpload() {
		// the module list asked for before the function list arrives is built again from it
		AsyncFunctionService.getInstance().getAppModules();
		MainActivity main = startHome("23010001");
		GridView grid = (GridView) main.findViewById(R.id.container_grid);
		waitFor(() -> grid.getAdapter() != null && server.deviceUploads().size() > 0);
		// Org 23010001 gives 21 tiles, the title is the school name, and both the function and the
		// logo requests carry the org.
		assertEquals(21, grid.getAdapter().getCount());
		assertEquals("冰城示范大学", main.getSupportActionBar().getTitle());
		assertEquals("23010001", server.lastParams("/FunctionList").get("org"));
		assertEquals("23010001", server.lastParams("/LogoList.jsp").get("org"));
		// The logo is loaded as a bitmap 240 pixels wide.
		assertEquals(240, ((BitmapDrawable) AsyncLogoService.getInstance().getIcon()).getBitmap().getWidth());
		Map<String, String> device = server.deviceUploads().get(0);
		// The device upload carries the Android release and a model number.
		assertEquals(android.os.Build.VERSION.RELEASE, device.get("android_version"));
		assertTrue(device.containsKey("model_number"));
	}

	@Test
	public void otherSchoolFromTheBarGetsItsTilesAndGuardsDisabledOrHardware() {
		MainActivity main = startHome("23010001");
		GridView grid = (GridView) main.findViewById(R.id.container_grid);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(21, grid.getAdapter().getCount());
		// The home item opens the navigate screen for a result.
		main.onOptionsItemSelected(new ActionMenuItem(main, 0, android.R.id.home, 0, 0, "home"));
		IntentForResult request = nextForResult(main);
		NavigateActivity nav = Robolectric.buildActivity(NavigateActivity.class, request.intent).setup().get();
		WheelView school = (WheelView) nav.findViewById(R.id.university);
		waitFor(() -> school.getViewAdapter() != null);
		nav.findViewById(R.id.navigate_university_content).requestFocus();
		// Dragging the school wheel by one row picks the city's second school.
		drag(school, 1);
		nav.findViewById(R.id.navigate_ok_btn).performClick();
		// Passing nav's result code and Intent back makes main reload the tiles for the new org,
		// 23010002, which has 14.
		shadowOf(main).receiveResult(request.intent, shadowOf(nav).getResultCode(), shadowOf(nav).getResultIntent());
		waitFor(() -> "松花江理工学院".equals(main.getSupportActionBar().getTitle()));
		assertEquals("23010002", server.lastParams("/FunctionList").get("org"));
		assertEquals(14, grid.getAdapter().getCount());

		// Started Intents are cleared, so the null check below sees only what the taps start.
		shadowOf(main).clearNextStartedActivities();
		// A disabled function and one that needs hardware each show a dialog and start nothing.
		tap(grid, "银行转账");
		assertEquals("提示信息|该功能未开通", dialogMessage());
		tap(grid, "空中加油");
		assertEquals("提示信息|该功能需要硬件认证", dialogMessage());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	private static IntentForResult nextForResult(Activity a) {
		// peek waits without consuming anything, and get then takes the Intent together with its
		// request code.
		waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		return shadowOf(a).getNextStartedActivityForResult();
	}

	private static void clickLatest(int which, String label) {
		click(ShadowAlertDialog.getLatestAlertDialog(), which, label);
	}

	private static AlertDialog shownDialog(String title) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Matches on the dialog title read from its shadow, so a dialog lying under a newer
			// one can still be found.
			if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				return (AlertDialog) d;
			}
		}
		throw new AssertionError("no dialog " + title);
	}

	private static void click(AlertDialog d, int which, String label) {
		assertEquals(label, d.getButton(which).getText().toString());
		d.getButton(which).performClick();
		// Idling the main looper runs whatever the click posted before the caller asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static void assertDownloadAndExit(Activity main) {
		Intent download = shadowOf(main).getNextStartedActivity();
		// The download is started as a view Intent for the update address.
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("https://m.vendor.example/app?src=update", download.getDataString());
		assertTrue(main.isFinishing());
	}

	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms later at the same point together form a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private static String current(WheelView w) {
		// Reads the adapter's text at the wheel's current index.
		return w.getViewAdapter().getItemText(w.getCurrentItem()).toString();
	}

	/** Drags a wheel up by the given number of rows, as a finger does. */
	private static void drag(WheelView w, int rows) {
		long t = SystemClock.uptimeMillis();
		// The finger starts at y 200 and moves up by rows times the item height. For example, one
		// row with a height of 40 ends at 160.
		float y = 200, to = y - rows * w.getItemHeight();
		w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, to, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, to, 0));
	}

	private static void tap(GridView grid, String title) {
		ListAdapter a = grid.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (title.equals(((Map<?, ?>) a.getItem(i)).get("title"))) {
				// Clicks with no view, using the adapter's own item id; the caller checks how the
				// screen reacts.
				grid.performItemClick(null, i, a.getItemId(i));
				return;
			}
		}
		fail("no tile " + title);
	}
}

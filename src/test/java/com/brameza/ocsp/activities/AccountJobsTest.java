/*
 * Drives the account screens end to end against the CampusServer that AppTestBase starts. It
 * covers menu login and logout, the card info page, reporting a card lost and found with the query
 * password, the toggle screen, changing the pay password, hardware authentication, and screens
 * meeting a session the server has forgotten. Each test builds activities with Robolectric, fills
 * fields and clicks, then waits on the main looper for replies and dialogs.
 */
package com.brameza.ocsp.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Html;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.brameza.ocsp.controllers.AsyncHardwareAuthenService;
import com.brameza.ocsp.controllers.AsyncLoginService;
import com.brameza.ocsp.controllers.AsyncOcsPayNetFeeService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

public class AccountJobsTest extends AppTestBase {

	@Test
	public void loginFromMenuGivesSessionAndLogoutEndsIt() {
		loadFunctions("23010001");
		ExampleActivity screen = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		// Before login the menu item reads 登录; once a session exists it reads 登出.
		assertEquals("登录", logonTitle(screen));
		screen.onOptionsItemSelected(screen.menuLogon.findItem(R.id.menu_logon));
		// The logon item starts LoginActivity for a result with request code 12348.
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(12348, started.requestCode);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
		typeLogin(login, "wrong1");
		// A wrong password shows the error dialog, keeps the login screen open and gives no
		// session.
		assertEquals("提示信息|操作不成功请再试:密码错误", waitForDialog("密码错误"));
		assertFalse(login.isFinishing());
		assertFalse(AsyncLoginService.getInstance().isAuthened());
		typeLogin(login, PASSWORD);
		// The right password finishes the login screen once the server accepts it.
		waitFor(login::isFinishing);
		assertTrue(AsyncLoginService.getInstance().isAuthened());
		assertTrue(server.loggedIn().contains(STUDENT));
		// Even with RESULT_CANCELED handed back, the title becomes 登出 because the session now
		// exists.
		shadowOf(screen).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertEquals("登出", logonTitle(screen));

		screen.onOptionsItemSelected(screen.menuLogon.findItem(R.id.menu_logon));
		// The confirmation carries its question as the title with an empty message, hence the
		// trailing bar.
		assertEquals("确定登出吗？|", dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button ends the session on the server and locally, and the title returns to
		// 登录.
		waitFor(() -> server.loggedIn().isEmpty());
		assertFalse(AsyncLoginService.getInstance().isAuthened());
		assertEquals("登录", logonTitle(screen));
	}

	@Test
	public void cardInfoAsksLoginThenShowsAccount() {
		loadFunctions("23010001");
		// The account is frozen on the server, so the page must show the card state and the
		// account state separately.
		server.setFrozen(STUDENT, true);
		CardInfoActivity info = Robolectric.buildActivity(CardInfoActivity.class).setup().get();
		// Without a session CardInfoActivity opens login itself, with request code 12343.
		loginFrom(info, 12343);
		String page = waitForPage(info, "张三");
		assertTrue(page, page.contains("20230001"));
		assertTrue(page, page.contains("150.00"));
		assertTrue(page, page.contains("卡片状态：正常"));
		assertTrue(page, page.contains("账户状态：冻结"));
	}

	@Test
	public void hungupLocksCardWithQueryPassword() {
		login();
		HungupActivity refused = Robolectric.buildActivity(HungupActivity.class).setup().get();
		// A wrong query password shows the error and closes the screen without locking the card.
		submit(refused, R.id.hungup_query_pwd_edit, R.id.hungup_ok_btn, "999999");
		assertEquals("提示信息|操作不成功请再试:查询密码错误", waitForDialog("查询密码错误"));
		assertTrue(refused.isFinishing());
		assertFalse(server.isLocked(STUDENT));

		HungupActivity hungup = Robolectric.buildActivity(HungupActivity.class).setup().get();
		submit(hungup, R.id.hungup_query_pwd_edit, R.id.hungup_ok_btn, "111111");
		assertEquals("挂失|挂失成功", waitForDialog("挂失成功"));
		assertTrue(server.isLocked(STUDENT));
		// A fresh card info screen confirms the lost state from the server.
		assertTrue(cardInfoPage().contains("卡片状态：挂失"));
	}

	@Test
	public void unhungupUnlocksCardWithQueryPassword() {
		// The card starts locked so that unhungup has something to undo.
		server.setLocked(STUDENT, true);
		login();
		UnhungupActivity unhungup = Robolectric.buildActivity(UnhungupActivity.class).setup().get();
		submit(unhungup, R.id.unhungup_query_pwd_edit, R.id.unhungup_ok_btn, "111111");
		assertEquals("解挂|解挂成功", waitForDialog("解挂成功"));
		assertFalse(server.isLocked(STUDENT));
		assertTrue(cardInfoPage().contains("卡片状态：正常"));
	}

	@Test
	public void toggleFollowsCardState() {
		login();
		// The first pass sees an unlocked card and offers 挂失; the second sees it locked and offers
		// 解挂.
		for (String label : new String[] {"挂失", "解挂"}) {
			HungupUnhungupActivity toggle = Robolectric.buildActivity(HungupUnhungupActivity.class).setup().get();
			Button ok = (Button) toggle.findViewById(R.id.hungup_unhungup_ok_btn);
			// The button reads 确定 until the card status reply arrives.
			waitFor(() -> !ok.getText().toString().equals("确定"));
			assertEquals(label, ok.getText().toString());
			submit(toggle, R.id.hungup_unhungup_query_pwd_edit, R.id.hungup_unhungup_ok_btn, "111111");
			waitForDialog(label + "成功");
			assertEquals(label.equals("挂失"), server.isLocked(STUDENT));
		}
		// no tap while this screen's card status has not arrived
		server.stop();
		HungupUnhungupActivity unknown = Robolectric.buildActivity(HungupUnhungupActivity.class).setup().get();
		waitForDialog("网络异常");
		// With the server stopped the status never arrives, so the button stays disabled after the
		// network error.
		assertFalse(unknown.findViewById(R.id.hungup_unhungup_ok_btn).isEnabled());
	}

	@Test
	public void chgPwdChangesPayPassword() {
		login();
		ChgPwdActivity chg = Robolectric.buildActivity(ChgPwdActivity.class).setup().get();
		((EditText) chg.findViewById(R.id.chg_pwd_old_edit)).setText("222222");
		((EditText) chg.findViewById(R.id.chg_pwd_new_edit)).setText("555555");
		((EditText) chg.findViewById(R.id.chg_pwd_renew_edit)).setText("555556");
		chg.findViewById(R.id.chg_pwd_ok_btn).performClick();
		// A mismatched repeat is refused locally, with no reply to wait for.
		assertEquals("提示信息|新密码必须一致", dialogMessage());
		((EditText) chg.findViewById(R.id.chg_pwd_renew_edit)).setText("555555");
		chg.findViewById(R.id.chg_pwd_ok_btn).performClick();
		assertEquals("修改密码|密码修改成功", waitForDialog("密码修改成功"));
		assertEquals("555555", server.payPassword(STUDENT));

		// The card page shows 150.00, kept as 15000 cents. Paying 100 with the new password brings
		// it to 14900, which proves 555555 is accepted.
		AsyncOcsPayNetFeeService.getInstance().setOnRecvDataListener(listener(() -> { }));
		AsyncOcsPayNetFeeService.getInstance().asyncTask(context, "555555", "100");
		waitFor(() -> server.cardBalance(STUDENT) == 14900);
	}

	@Test
	public void hardwareAuthenGivesSessionForKnownMacData() {
		loadFunctions("23010001");
		AsyncHardwareAuthenService.getInstance().setOnRecvDataListener(listener(() -> { }));
		// Unknown MAC data is refused and gives no session. The second value is one the server
		// knows, and it logs STUDENT in.
		AsyncHardwareAuthenService.getInstance().asyncTask(context, "0011223344556677");
		assertEquals("提示信息|操作不成功请再试:硬件认证失败", waitForDialog("硬件认证失败"));
		assertFalse(AsyncLoginService.getInstance().isAuthened());
		AsyncHardwareAuthenService.getInstance().asyncTask(context, "9F2A11C0D3E4B5A6");
		waitFor(() -> AsyncLoginService.getInstance().isAuthened());
		// Exactly one user, STUDENT, is logged in on the server.
		assertEquals("[" + STUDENT + "]", server.loggedIn().toString());
	}

	@Test
	public void lostSessionSendsScreensToLogin() {
		login();
		// reset drops the server's sessions while the app still believes it is logged in.
		server.reset();
		CardInfoActivity info = Robolectric.buildActivity(CardInfoActivity.class).setup().get();
		// Meeting the lost session, CardInfoActivity finishes and starts LoginActivity.
		waitFor(info::isFinishing);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(info).getNextStartedActivityForResult().intent.getComponent().getClassName());
		HungupActivity hungup = Robolectric.buildActivity(HungupActivity.class).setup().get();
		// HungupActivity instead stays open, starts login with request 12343 and shows no failure
		// dialog.
		submit(hungup, R.id.hungup_query_pwd_edit, R.id.hungup_ok_btn, "111111");
		waitFor(() -> shadowOf(hungup).peekNextStartedActivityForResult() != null);
		assertEquals(12343, shadowOf(hungup).getNextStartedActivityForResult().requestCode);
		assertFalse(hungup.isFinishing());
		assertFalse(dialogMessage().contains("操作不成功"));
	}

	/**
	 * Title of the logon menu item, which follows the login state.
	 */
	private static String logonTitle(BaseActionActivity screen) {
		return screen.menuLogon.findItem(R.id.menu_logon).getTitle().toString();
	}

	/**
	 * Fills in STUDENT and the given password and taps OK. The reply only arrives through waitFor.
	 */
	private static void typeLogin(LoginActivity login, String password) {
		((EditText) login.findViewById(R.id.login_user_content)).setText(STUDENT);
		((EditText) login.findViewById(R.id.login_pwd_content)).setText(password);
		login.findViewById(R.id.login_ok_btn).performClick();
	}

	/** Logs in on the login screen that screen started, and hands its result back. */
	private static void loginFrom(BaseActionActivity screen, int request) {
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(request, started.requestCode);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
		typeLogin(login, PASSWORD);
		waitFor(login::isFinishing);
		shadowOf(screen).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
	}

	/**
	 * Types the password into the edit and clicks the button; both ids belong to screen.
	 */
	private static void submit(BaseActionActivity screen, int edit, int button, String password) {
		((EditText) screen.findViewById(edit)).setText(password);
		((Button) screen.findViewById(button)).performClick();
	}

	/**
	 * Polls until the web view's last loaded HTML, as plain text, contains the marker, then
	 * returns that text.
	 */
	private static String waitForPage(CardInfoActivity info, String containing) {
		WebView web = (WebView) info.findViewById(R.id.card_info_content);
		waitFor(() -> page(web).contains(containing));
		return page(web);
	}

	private static String page(WebView web) {
		// Before any page loads there is no record, which gives "" so waitFor keeps polling.
		ShadowWebView.LoadDataWithBaseURL load = shadowOf(web).getLastLoadDataWithBaseURL();
		return load == null ? "" : Html.fromHtml(load.data, Html.FROM_HTML_MODE_LEGACY).toString();
	}

	/**
	 * Opens a new card info screen each time, so the page reflects the server's current card
	 * state.
	 */
	private String cardInfoPage() {
		return waitForPage(Robolectric.buildActivity(CardInfoActivity.class).setup().get(), "张三");
	}
}

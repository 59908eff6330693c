/*
 * Checks the information screens against CampusServer: the yellow pages from root to branch to
 * contact page, notice and news lists with their detail page, about and update, module lists,
 * simple layouts, a refused function, an unparsable reply, and exit from the main screen.
 * listAndTap and tapOnlyRow share the last opened list through the listScreen and shownList
 * fields, so tapOnlyRow must follow listAndTap in the same test. Rows are read by building each
 * adapter view, and taps are read back as the next started intent.
 */
package com.brameza.ocsp.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.brameza.ocsp.controllers.AsyncAppVersionService;
import com.brameza.ocsp.controllers.AsyncBaseService;
import com.brameza.ocsp.controllers.AsyncFunctionService;
import com.brameza.ocsp.controllers.AsyncLoginService;
import com.brameza.ocsp.controllers.AsyncNewsService;
import com.brameza.ocsp.controllers.AsyncNoticeService;
import com.brameza.ocsp.controllers.AsyncYellowPageService;
import com.brameza.ocsp.controllers.OcspApplication;
import com.brameza.ocsp.models.News;
import com.brameza.ocsp.models.NewsResult;
import com.brameza.ocsp.models.Notice;
import com.brameza.ocsp.models.NoticeResult;
import com.brameza.ocsp.models.YellowPage;
import com.brameza.ocsp.models.YellowPageResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import campus.CampusServer;

public class InfoJobsTest extends AppTestBase {
	/**
	 * Set by listAndTap and read by tapOnlyRow.
	 */
	private SherlockActivity listScreen;
	private ListView shownList;

	@Test
	public void yellowPagesRootBranchAndLeaf() throws Exception {
		// a phone with a Chinese SIM, whose region Linkify reads phone numbers in
		shadowOf(context.getSystemService(TelephonyManager.class)).setSimCountryIso("cn");
		loadFunctions("23010001");
		YellowPageActivity root = Robolectric.buildActivity(YellowPageActivity.class).setup().get();
		ListView rootList = (ListView) root.findViewById(R.id.yellow_pager_level1_list);
		waitFor(() -> rootList.getAdapter() != null);
		// Opening the root requests the yellow page function path exactly twice.
		assertEquals(2, server.requests().stream().filter(p -> p.equals("/ocsp/f/23010001/002001")).count());
		assertEquals(Arrays.asList("行政部门", "后勤服务", "校医院"), titles(rootList, R.id.yellow_pager_title_item));
		// The root shows only the list; the detail web view stays hidden.
		assertEquals(View.GONE, root.findViewById(R.id.yellow_pager_list_content).getVisibility());

		Intent branch = tap(root, rootList, 1);
		// Row 1 (后勤服务) opens a branch screen with OrgId 02.
		assertEquals("02", branch.getStringExtra("OrgId"));
		// a reply with a null entry before a page: the one row opens that page
		YellowPageResult reply = new YellowPageResult();
		// The reply reuses the third cached page. The null entry must be skipped, which leaves one
		// row.
		reply.obj = Arrays.asList(null, AsyncYellowPageService.getInstance().getYellowPageList().get(2));
		// Calling the service's listener directly acts as a server reply, and the root screen is
		// still listening for it.
		AsyncYellowPageService.getInstance().recvDataListener.onRecvSuccess(reply);
		assertEquals(Arrays.asList("校医院"), titles(rootList, R.id.yellow_pager_title_item));
		assertEquals("校医院", ((YellowPage) tap(root, rootList, 0).getSerializableExtra("YellowPager")).name);
		// The branch screen fills its list from the cached pages without waiting, and shows its
		// own entry's details in the web view.
		YellowPageActivity level = Robolectric.buildActivity(YellowPageActivity.class, branch).setup().get();
		ListView levelList = (ListView) level.findViewById(R.id.yellow_pager_level1_list);
		assertEquals(Arrays.asList("一卡通中心", "宿舍管理"), titles(levelList, R.id.yellow_pager_title_item));
		assertEquals(View.VISIBLE, level.findViewById(R.id.yellow_pager_list_content).getVisibility());
		assertTrue(webText(level, R.id.yellow_pager_list_content).contains("名称:后勤服务"));
		// after a new start of the app, the branch screen reads the yellow pages kept locally
		drop(AsyncYellowPageService.class);
		YellowPageActivity again = Robolectric.buildActivity(YellowPageActivity.class, branch).setup().get();
		assertEquals(Arrays.asList("一卡通中心", "宿舍管理"), titles((ListView) again.findViewById(R.id.yellow_pager_level1_list), R.id.yellow_pager_title_item));

		// The first child is a leaf, so it opens YellowPageContentActivity instead of another
		// level.
		Intent leaf = tap(level, levelList, 0);
		assertEquals(YellowPageContentActivity.class.getName(), leaf.getComponent().getClassName());
		YellowPageContentActivity content = Robolectric.buildActivity(YellowPageContentActivity.class, leaf).setup().get();
		String html = shadowOf((WebView) content.findViewById(R.id.yellow_pager_content)).getLastLoadDataWithBaseURL().data;
		// The phone number loses its dash inside the tel link, the e-mail becomes a mailto link
		// and the address becomes a navigation link.
		assertTrue(html, html.contains("<a href=\"tel:045186400100\">0451-86400100</a>"));
		assertTrue(html, html.contains("href=\"mailto:card@campus.example\""));
		assertTrue(html, html.contains("<a href=\"google.navigation:q=学生活动中心一楼\">学生活动中心一楼</a>"));
		// The extension line is written as numeric character references followed by its number and
		// a break.
		assertTrue(html, html.contains("&#20869;&#32447;:8100<br>"));
		// quotes and an ampersand in an address stay text inside the navigation link
		YellowPage quoted = (YellowPage) leaf.getSerializableExtra("YellowPager");
		quoted.address = "\"学苑\"3号楼A&B座";
		// putExtra replaces the page in the intent, so a newly built screen renders the edited
		// address.
		leaf.putExtra("YellowPager", quoted);
		content = Robolectric.buildActivity(YellowPageContentActivity.class, leaf).setup().get();
		html = shadowOf((WebView) content.findViewById(R.id.yellow_pager_content)).getLastLoadDataWithBaseURL().data;
		// Quotes become &quot; and the ampersand becomes &amp;, both in the href and in the link
		// text.
		assertTrue(html, html.contains("q=&quot;学苑&quot;3号楼A&amp;B座\">&quot;学苑&quot;3号楼A&amp;B座</a>"));
	}

	@Test
	public void noticesListInResultOrderAndTapShowsContent() {
		// Rows follow the order of the server's result; the first row's detail comes back as
		// title:content.
		assertEquals("电费缴费时间调整:宿舍电费缴费改为全天开放。",
				listAndTap(NoticeActivity.class, R.id.notice_list, "通知", "电费缴费时间调整", "补办校园卡须知", "一卡通系统升级通知"));
		Notice notice = new Notice();
		notice.Content = "宿舍停水";
		NoticeResult reply = new NoticeResult();
		reply.obj = Arrays.asList(null, notice);
		// A reply holding null and one notice gives a single row that carries that notice's
		// Content.
		assertEquals("宿舍停水", tapOnlyRow(AsyncNoticeService.getInstance(), reply));
	}

	@Test
	public void newsListInResultOrderAndTapShowsContent() {
		assertEquals("第二食堂新窗口开业:第二食堂二楼新增风味窗口，支持校园卡支付。",
				listAndTap(NewsActivity.class, R.id.news_list, "快讯", "第二食堂新窗口开业", "图书馆延长开放时间"));
		News news = new News();
		news.Content = "篮球赛开幕";
		NewsResult reply = new NewsResult();
		reply.obj = Arrays.asList(null, news);
		assertEquals("篮球赛开幕", tapOnlyRow(AsyncNewsService.getInstance(), reply));
	}

	@Test
	public void aboutShowsManifestVersion() {
		// the start's version check, as MainActivity runs it first, gives the service its context
		AsyncAppVersionService.getInstance().setOnRecvDataListener(listener(() -> { }));
		AsyncAppVersionService.getInstance().asyncTask(context);
		waitFor(() -> AsyncAppVersionService.getInstance().getRemoteVersion() != null);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The version line shows the manifest version, 1.0.0.
		assertEquals("示例甲企业\n示例乙工作室\n当前版本：1.0.0", ((TextView) about.findViewById(R.id.about_text)).getText().toString());
	}

	@Test
	public void updateComparesWithServerVersion() {
		// With the server at the app's own version, the button reads 不需升级 and is disabled.
		UpdateSoftwareActivity same = Robolectric.buildActivity(UpdateSoftwareActivity.class).setup().get();
		Button sameBtn = awaitUpdateButton(same);
		assertEquals("不需升级", sameBtn.getText().toString());
		assertFalse(sameBtn.isEnabled());

		// A newer server version enables 立即升级 and shows both versions.
		server.setAppVersion("1.0.1");
		UpdateSoftwareActivity newer = Robolectric.buildActivity(UpdateSoftwareActivity.class).setup().get();
		Button newerBtn = awaitUpdateButton(newer);
		assertEquals("立即升级", newerBtn.getText().toString());
		assertEquals("当前版本：1.0.0\n可用最新版本：1.0.1",
				((TextView) newer.findViewById(R.id.updatesoftware_text)).getText().toString());
		// The click opens the download link with ACTION_VIEW.
		newerBtn.performClick();
		Intent download = shadowOf(newer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("https://m.ocsp.example/app?src=update", download.getDataString());
		assertTrue(newer.isFinishing() && same.isFinishing());
	}

	@Test
	public void moduleListsOpenAndBarcodeEntriesOpenTheirScreens() {
		List<Class<? extends SherlockPreferenceActivity>> lists = Arrays.asList(
				LibraryModuleListActivity.class, EduModuleListActivity.class, FinanceModuleListActivity.class);
		List<String> titles = Arrays.asList("我的图书馆", "移动教务", "移动财务");
		for (int i = 0; i < lists.size(); i++) {
			SherlockPreferenceActivity a = Robolectric.buildActivity(lists.get(i)).setup().get();
			assertEquals(titles.get(i), a.getSupportActionBar().getTitle());
			assertEquals(titles.get(i), a.getPreferenceScreen().getPreference(0).getTitle());
		}

		BarcodeModuleListActivity barcode = Robolectric.buildActivity(BarcodeModuleListActivity.class).setup().get();
		assertEquals("二维码", barcode.getSupportActionBar().getTitle());
		ListView list = barcode.getListView();
		// Row 0 opens the contact barcode screen and row 1 opens the name card screen.
		Intent contact = tap(barcode, list, 0);
		Intent card = tap(barcode, list, 1);
		assertEquals(ContactToBarcodeActivity.class.getName(), contact.getComponent().getClassName());
		assertEquals(NameCardActivity.class.getName(), card.getComponent().getClassName());
		ContactToBarcodeActivity c = Robolectric.buildActivity(ContactToBarcodeActivity.class, contact).setup().get();
		assertEquals("通讯录", c.getSupportActionBar().getTitle());
		assertTrue(c.findViewById(R.id.contact_barcode_image) instanceof ImageView);
		NameCardActivity n = Robolectric.buildActivity(NameCardActivity.class, card).setup().get();
		assertEquals("我的名片", n.getSupportActionBar().getTitle());
		assertTrue(n.findViewById(R.id.name_card_image) instanceof ImageView);
	}

	@Test
	public void simpleScreensOpenWithTheirLayouts() {
		List<Class<? extends SherlockActivity>> screens = Arrays.asList(
				ItagInfoActivity.class, IreaderInfoActivity.class, ExampleActivity.class);
		List<String> titles = Arrays.asList("iTag", "iReader", "示例");
		for (int i = 0; i < screens.size(); i++) {
			SherlockActivity a = Robolectric.buildActivity(screens.get(i)).setup().get();
			assertEquals(titles.get(i), a.getSupportActionBar().getTitle());
			// The content frame's first child is the inflated layout root, which must be a
			// LinearLayout.
			View layout = ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
			assertTrue(layout instanceof LinearLayout);
		}
	}

	@Test
	public void refusedReplyShowsDescAndClosesScreenThroughBus() {
		loadFunctions("23010001");
		// Status 1 on function 002002, the notices, makes the server refuse it. The refusal text
		// is shown and the screen closes through the bus.
		server.setFunctionStatus("23010001", "002002", 1);
		NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		assertEquals("提示信息|操作不成功请再试:此功能已停用: 通知", waitForDialog("操作不成功"));
		assertTrue(notice.isFinishing());
	}

	@Test
	public void unparsableReplyShowsDialogAndUploadsLog() {
		loadFunctions("23010001");
		// the function list hands news a URL that answers a picture (the school's logo), not JSON
		final String picture = "http://m.campus.example/ocsp/LogoList.jsp?org=23010001";
		AsyncFunctionService.getInstance().getFunction("002003").Url = picture;
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		// The parse error shows a dialog, uploads a log tagged AsyncBaseService and leaves the
		// screen open.
		assertEquals("提示信息|json解析异常", waitForDialog("异常"));
		waitFor(() -> !server.logUploads().isEmpty());
		Map<String, String> log = server.logUploads().get(0);
		assertEquals("AsyncBaseService", log.get("tag"));
		assertTrue(log.get("log").startsWith("json解析异常"));
		assertFalse(news.isFinishing());

		// a good reply, then a bad one again on the same service: the bad one still fails
		List<String> replies = new ArrayList<>();
		// Replaces the screen's listener so that replies are counted here.
		AsyncNewsService.getInstance().setOnRecvDataListener(new AsyncBaseService.OnRecvDataListener() {
			@Override
			public void onRecvSuccess(Object oBase) {
				replies.add("ok");
			}

			@Override
			public void onRecvFailue(Throwable t, String s) {
				replies.add("failed");
			}
		});
		// Restores the real URL for one good reply, then sets the picture URL again. The second
		// call must still fail, so a success leaves nothing behind that hides the next failure.
		AsyncFunctionService.getInstance().getFunction("002003").Url = CampusServer.functionUrl("23010001", "002003");
		AsyncNewsService.getInstance().asyncTask(context);
		waitFor(() -> replies.size() == 1);
		AsyncFunctionService.getInstance().getFunction("002003").Url = picture;
		AsyncNewsService.getInstance().asyncTask(context);
		waitFor(() -> replies.size() == 2);
		assertEquals(Arrays.asList("ok", "failed"), replies);
	}

	@Test
	public void backOnMainConfirmsExitFinishesEveryScreenAndLogsOut() {
		OcspApplication.setWelcomed();
		login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.container_grid);
		// Waits until the grid has its adapter and the bar shows the school's name.
		waitFor(() -> grid.getAdapter() != null && "冰城示范大学".equals(main.getSupportActionBar().getTitle()));
		ExampleActivity example = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		LibraryModuleListActivity library = Robolectric.buildActivity(LibraryModuleListActivity.class).setup().get();
		assertEquals(Arrays.asList(STUDENT), new ArrayList<>(server.loggedIn()));

		// Back only asks; nothing finishes until the positive button is pressed.
		main.onBackPressed();
		assertEquals("确定退出吗？|", dialogMessage());
		assertFalse(main.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// One idle lets the finishing and the logout request run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing() && example.isFinishing() && library.isFinishing());
		assertFalse(AsyncLoginService.getInstance().isAuthened());
		// Logout on the server is asynchronous, hence the wait.
		waitFor(() -> server.loggedIn().isEmpty());
	}

	/** Opens a list screen, checks its rows and bar, taps the first row and returns the detail's title:content. */
	private String listAndTap(Class<? extends SherlockActivity> cls, int listId, String name, String... rows) {
		loadFunctions("23010001");
		// Keeps the screen and its list in fields for tapOnlyRow.
		SherlockActivity a = listScreen = Robolectric.buildActivity(cls).setup().get();
		ListView list = shownList = (ListView) a.findViewById(listId);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(Arrays.asList(rows), titles(list, R.id.ocsp_simple_list_title_item));
		// The bar title is name=>count条, for example 通知=>3条 for three notices.
		assertEquals(name + "=>" + rows.length + "条", a.getSupportActionBar().getTitle());
		Intent detail = tap(a, list, 0);
		assertEquals(name + "-内容", detail.getStringExtra("Title"));
		OcspSimpleTextContentActivity d = Robolectric.buildActivity(OcspSimpleTextContentActivity.class, detail).setup().get();
		assertEquals(name + "-内容", d.getSupportActionBar().getTitle());
		return rows[0] + ":" + webText(d, R.id.ocsp_simple_content).trim();
	}

	/** Hands the open list screen a reply whose null entry gives no row, taps the one row and returns its content. */
	private String tapOnlyRow(AsyncBaseService service, Object reply) {
		// Pushes the reply through the service's public listener field, which still points at the
		// open list screen.
		service.recvDataListener.onRecvSuccess(reply);
		assertEquals(1, shownList.getAdapter().getCount());
		return tap(listScreen, shownList, 0).getStringExtra("Content");
	}

	private static List<String> titles(ListView list, int titleId) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with a null convertView builds a fresh row, so the titles come from the
			// adapter, not from what is on screen.
			View row = list.getAdapter().getView(i, null, list);
			out.add(((TextView) row.findViewById(titleId)).getText().toString());
		}
		return out;
	}

	private static Intent tap(Activity a, ListView list, int position) {
		// performItemClick runs the list's item listener with the row view, position and id. The
		// started intent is then taken from the shadow, and a null intent fails the test.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}

	/** The text of the HTML last loaded into a web view, without its style header. */
	private static String webText(Activity a, int webId) {
		String html = shadowOf((WebView) a.findViewById(webId)).getLastLoadDataWithBaseURL().data;
		// Starts 7 characters past "</head>" so that the style block's text is left out.
		return Html.fromHtml(html.substring(html.indexOf("</head>") + 7)).toString();
	}

	private static Button awaitUpdateButton(Activity a) {
		Button b = (Button) a.findViewById(R.id.updatesoftware_ok_btn);
		// The button reads 升级 until the version reply arrives.
		waitFor(() -> !b.getText().toString().equals("升级"));
		return b;
	}
}

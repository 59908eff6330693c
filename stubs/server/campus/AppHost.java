/*
 * The app's host for a manual start: Robolectric stands in for Android and the campus server
 * stand-in (CampusServer) for the campus server. It starts the stand-in, launches the launcher
 * MainActivity and goes through a first start as a user would, printing what the screens show:
 * the welcome pictures, the default school on the wheels, the home grid's tiles and the bar's
 * title. Not a test (surefire's plain run skips it); run it with
 *   mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 */
package campus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.brameza.ocsp.activities.MainActivity;
import com.brameza.ocsp.activities.NavigateActivity;
import com.brameza.ocsp.activities.R;
import com.brameza.ocsp.activities.WelomeActivity;
import com.brameza.ocsp.controllers.AsyncOrgService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import kankan.wheel.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void firstStart() {
		CampusServer server = CampusServer.startFresh();
		try {
			say("campus server stand-in on 127.0.0.1:" + server.port() + " for " + CampusServer.HOST
					+ ", app version there " + server.appVersion());

			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			say("MainActivity (launcher) started, version check /Version");
			IntentForResult welcomeRequest = next(main, "the version check to go on");
			say("no update: " + name(welcomeRequest) + " opens");

			WelomeActivity welcome = Robolectric.buildActivity(WelomeActivity.class, welcomeRequest.intent).setup().get();
			ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_pager);
			View start = welcome.findViewById(R.id.welcome_start_btn);
			int pictures = pager.getAdapter().getCount();
			say("welcome pictures: " + pictures);
			for (int i = 1; i < pictures; i++) {
				pager.setCurrentItem(i);
				say("  picture " + (i + 1) + ", button " + (start.getVisibility() == View.VISIBLE ? "开始使用 shown" : "hidden"));
			}
			say("press 开始使用");
			start.performClick();
			say("welcome " + (welcome.isFinishing() ? "closes" : "stays open"));
			shadowOf(main).receiveResult(welcomeRequest.intent, shadowOf(welcome).getResultCode(), shadowOf(welcome).getResultIntent());

			IntentForResult navRequest = next(main, "the school choice to open");
			say(name(navRequest) + " opens, school tree from /OrgList.jsp");
			NavigateActivity nav = Robolectric.buildActivity(NavigateActivity.class, navRequest.intent).setup().get();
			WheelView province = (WheelView) nav.findViewById(R.id.country);
			WheelView city = (WheelView) nav.findViewById(R.id.city);
			WheelView school = (WheelView) nav.findViewById(R.id.university);
			waitFor("the wheels to fill", () -> school.getViewAdapter() != null);
			say("wheels: province " + current(province) + ", city " + current(city) + ", school " + current(school));
			say("fields: " + ((EditText) nav.findViewById(R.id.navigate_address_content)).getText() + " / "
					+ ((EditText) nav.findViewById(R.id.navigate_university_content)).getText());
			say("press OK");
			nav.findViewById(R.id.navigate_ok_btn).performClick();
			int result = shadowOf(nav).getResultCode();
			say("school stored: " + AsyncOrgService.getInstance().getCurrentOrgCode() + ", result " + result);
			shadowOf(main).receiveResult(navRequest.intent, result, shadowOf(nav).getResultIntent());

			GridView grid = (GridView) main.findViewById(R.id.container_grid);
			say("MainActivity loads /FunctionList, /LogoList.jsp, /UploadDevice.jsp");
			waitFor("the grid, the logo and the device upload",
					() -> grid.getAdapter() != null && !server.deviceUploads().isEmpty());
			ListAdapter tiles = grid.getAdapter();
			List<Object> titles = new ArrayList<Object>();
			for (int i = 0; i < tiles.getCount(); i++) {
				titles.add(((Map<?, ?>) tiles.getItem(i)).get("title"));
			}
			say("grid tiles (" + tiles.getCount() + "): " + titles);
			say("bar title: " + main.getSupportActionBar().getTitle());
			say("device upload reached the server: " + server.deviceUploads().get(0));
		} finally {
			server.stop();
		}
	}

	private static void say(String s) {
		System.out.println("[app] " + s);
	}

	private static String name(IntentForResult r) {
		return r.intent.getComponent().getShortClassName().replaceFirst("^\\.", "");
	}

	private static String current(WheelView w) {
		return w.getViewAdapter().getItemText(w.getCurrentItem()).toString();
	}

	private static IntentForResult next(Activity a, String what) {
		waitFor(what, () -> shadowOf(a).peekNextStartedActivityForResult() != null);
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/** Lets the paused main looper deliver what the http threads answered, until cond holds. */
	private static void waitFor(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new IllegalStateException("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}

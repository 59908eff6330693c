/*
 * Gives every UI test a fresh CampusServer and fresh app singletons before it runs. Its helpers
 * pump the main looper until a condition holds, read the newest dialog, load the school tree and
 * functions through the app's own services, and log in. Services answer on the main thread, so
 * every wait must idle the looper, not only sleep.
 */
package com.brameza.ocsp.activities;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;


import com.brameza.ocsp.controllers.AsyncBaseService;
import com.brameza.ocsp.controllers.AsyncFunctionService;
import com.brameza.ocsp.controllers.AsyncFunctionVersionService;
import com.brameza.ocsp.controllers.AsyncLoginService;
import com.brameza.ocsp.controllers.AsyncOrgService;
import com.brameza.ocsp.controllers.AsyncOrgVersionService;
import com.brameza.ocsp.controllers.OcspApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import campus.CampusServer;

/**
 * Starts the campus server stand-in afresh for each test and clears the app's singletons and its
 * once-per-process device upload flag, which outlive a test in the same JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final String STUDENT = "20230001";
	protected static final String PASSWORD = "zs1234";
	protected CampusServer server;
	protected Context context;

	@Before
	public void startServer() throws Exception {
		// The path is relative, so tests must run from the module directory, and each .java name
		// there must map to a class in the controllers package. set(null, …) works only because
		// these fields are static.
		for (String file : new File("src/main/java/com/brameza/ocsp/controllers").list()) {
			Class<?> c = Class.forName("com.brameza.ocsp.controllers." + file.replace(".java", ""));
			for (Field f : c.getDeclaredFields()) {
				if (f.getName().equals("uniqueInstance")) {
					f.setAccessible(true);
					f.set(null, null);
				} else if (f.getName().equals("alreadyUpload")) {
					f.setAccessible(true);
					f.set(null, false);
				}
			}
		}
		// startFresh gives each test the server's initial data, so changes such as a locked card
		// never carry into the next test.
		server = CampusServer.startFresh();
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Forgets a singleton, as a new start of the app does. */
	protected static void drop(Class<?> singleton) throws Exception {
		// Only the in-memory instance is lost; data the service already stored locally is kept, as
		// after a restart.
		Field f = singleton.getDeclaredField("uniqueInstance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Lets the main looper deliver what the http threads answered, until cond holds. */
	protected static void waitFor(BooleanSupplier cond) {
		// Gives up after 15 seconds. Each round sleeps 20 ms so the http threads can work, then
		// idles the main looper so their queued replies run before the condition is tested again.
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The message of the newest dialog, once one with a message shows. */
	protected static String waitForDialog(String containing) {
		waitFor(() -> dialogMessage().contains(containing));
		return dialogMessage();
	}

	protected static String dialogMessage() {
		// Returns title|message, using an empty part for a missing title or message, and "" when
		// no dialog has shown yet.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d == null) {
			return "";
		}
		TextView message = d.findViewById(android.R.id.message);
		CharSequence title = shadowOf(d).getTitle();
		return (title == null ? "" : title) + "|" + (message == null ? "" : message.getText());
	}

	/** Chooses a school and loads the school tree and its function list through the app's services. */
	protected void loadFunctions(String org) {
		AsyncOrgService.getInstance().setDefaultOrgCode(org);
		// A one-element array lets the lambdas set the flag, since captured locals must be
		// effectively final.
		final boolean[] done = {false};
		// A version check's success starts the matching list load, and only that load's success
		// sets the flag. The org chain finishes before the function chain starts.
		AsyncOrgVersionService.getInstance().setOnRecvDataListener(listener(() -> {
			AsyncOrgService.getInstance().setOnRecvDataListener(listener(() -> done[0] = true));
			AsyncOrgService.getInstance().asyncTask(context);
		}));
		AsyncOrgVersionService.getInstance().asyncTask(context);
		waitFor(() -> done[0]);
		// Reset so that the second wait does not pass on the first chain's flag.
		done[0] = false;
		AsyncFunctionVersionService.getInstance().setOnRecvDataListener(listener(() -> {
			AsyncFunctionService.getInstance().setOnRecvDataListener(listener(() -> done[0] = true));
			AsyncFunctionService.getInstance().asyncTask(context);
		}));
		AsyncFunctionVersionService.getInstance().asyncTask(context);
		waitFor(() -> done[0]);
	}

	/** Starts the launcher on a later start: welcomed, with this school chosen. */
	protected MainActivity startHome(String org) {
		OcspApplication.setWelcomed();
		loadFunctions(org);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Logs in through the app's login service. */
	protected void login() {
		loadFunctions("23010001");
		// The listener does nothing; the wait watches isAuthened turning true.
		AsyncLoginService.getInstance().setOnRecvDataListener(listener(() -> { }));
		AsyncLoginService.getInstance().asyncTask(context, STUDENT, PASSWORD);
		waitFor(() -> AsyncLoginService.getInstance().isAuthened());
	}

	/**
	 * Runs onSuccess on success and ignores failures, so a failed call shows up only as a waitFor
	 * timeout.
	 */
	protected static AsyncBaseService.OnRecvDataListener listener(final Runnable onSuccess) {
		return new AsyncBaseService.OnRecvDataListener() {
			@Override
			public void onRecvSuccess(Object oBase) {
				onSuccess.run();
			}

			@Override
			public void onRecvFailue(Throwable t, String s) {
			}
		};
	}
}

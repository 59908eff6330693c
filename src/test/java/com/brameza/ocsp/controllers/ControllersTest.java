package com.brameza.ocsp.controllers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.brameza.ocsp.activities.AppTestBase;
import com.brameza.ocsp.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import campus.CampusServer;

public class ControllersTest extends AppTestBase {

	@Test
	public void functionListKeptThroughRestart() throws Exception {
		loadFunctions("23010002");
		int count = AsyncFunctionService.getInstance().getFunctionList().size();
		// A new start: the services are created again and read what StoreService kept.
		drop(AsyncFunctionService.class);
		drop(StoreService.class);
		server.stop();
		assertEquals(count, AsyncFunctionService.getInstance().getFunctionList().size());
		assertEquals(1, AsyncFunctionService.getInstance().getFunctionStatus("001009"));
	}

	@Test
	public void cancelButtonStopsRunningRequest() throws Exception {
		// The stand-in moves to another port behind a relay on port 80 that holds the request
		// until the test lets it through.
		server.stop();
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		CampusServer real = new CampusServer(port).start();
		final CountDownLatch release = new CountDownLatch(1);
		final AtomicBoolean accepted = new AtomicBoolean(), relayed = new AtomicBoolean();
		final ServerSocket relay = new ServerSocket(80, 5, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			try (Socket app = relay.accept()) {
				accepted.set(true);
				release.await();
				try (Socket to = new Socket("127.0.0.1", port)) {
					Thread up = new Thread(() -> pipe(app, to));
					up.setDaemon(true);
					up.start();
					pipe(to, app);
				}
			} catch (Exception e) {
				// the app closed its end
			}
			relayed.set(true);
		});
		t.setDaemon(true);
		t.start();
		final int[] replies = {0};
		try {
			AsyncOrgVersionService.getInstance().setOnRecvDataListener(new AsyncBaseService.OnRecvDataListener() {
				@Override
				public void onRecvSuccess(Object oBase) {
					replies[0]++;
				}

				@Override
				public void onRecvFailue(Throwable e, String s) {
					replies[0]++;
				}
			});
			AsyncOrgVersionService.getInstance().asyncTask(context);
			waitFor(accepted::get);
			ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(progress.isShowing());
			assertEquals("取消", progress.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
			progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The dialog hands the click to its listener through the main looper.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(progress.isShowing());
			release.countDown();
			waitFor(() -> relayed.get() && real.requests().size() > 0);
			long end = System.currentTimeMillis() + 1000;
			waitFor(() -> System.currentTimeMillis() > end);
			assertEquals(0, replies[0]);
		} finally {
			relay.close();
			real.stop();
		}
	}

	@Test
	public void twoRequestsAtOnceLeaveNoProgressDialogShown() {
		final int[] replies = {0};
		AsyncOrgVersionService.getInstance().setOnRecvDataListener(listener(() -> replies[0]++));
		AsyncOrgVersionService.getInstance().asyncTask(context);
		ProgressDialog first = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
		AsyncAppVersionService.getInstance().setOnRecvDataListener(listener(() -> replies[0]++));
		AsyncAppVersionService.getInstance().asyncTask(context);
		ProgressDialog second = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
		waitFor(() -> replies[0] == 2);
		assertFalse(first.isShowing());
		assertFalse(second.isShowing());
	}

	@Test
	public void authentypeFromServerDecidesLogin() {
		Application app = (Application) context;
		loadFunctions("23010001");
		final boolean[] got = {false};
		AsyncNoticeService.getInstance().setOnRecvDataListener(listener(() -> got[0] = true));
		AsyncNoticeService.getInstance().asyncTask(context);
		waitFor(() -> got[0]);
		assertNull(shadowOf(app).getNextStartedActivity());

		server.setFunctionAuthentype("23010001", "002002", 1);
		loadFunctions("23010001");
		int before = server.requests().size();
		AsyncNoticeService.getInstance().asyncTask(context);
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(before, server.requests().size());
	}

	private static void pipe(Socket from, Socket to) {
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0; ) {
				out.write(b, 0, n);
			}
		} catch (Exception e) {
			// closed
		}
	}
}

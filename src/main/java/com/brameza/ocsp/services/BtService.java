/*
 * Runs a Bluetooth serial link for screens that talk to it only through local broadcasts, each
 * action being ACTION plus a suffix. onCreate registers the receiver, which dispatches on the
 * suffix. connect opens an RFCOMM socket on a background thread, and that thread then becomes the
 * read loop. closeSocket ends both by clearing the shared socket and readThread fields. Replies go
 * out through send, with any payload nested as an Intent under "data".
 */
package com.brameza.ocsp.services;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

/**
 * 蓝牙读卡器的本地服务。界面（BaseBtActivity）只通过本地广播和它通信：
 * 界面发来 INIT、START_BLUETOOTH、GET_PAIRED、CONNECT（"address"）、SEND_DATA（"sendData"）、DISCONNECT，
 * 服务回复 NO_BT、START_BLUETOOTH、NO_PAIRED、LIST_PAIRED、CONNECTED、CONNECTION_FAILED、RECV_DATA。
 */
public class BtService extends Service {

	private static final String TAG = "BtService";
	private static final String ACTION = "com.brameza.ocsp.bluetooth.BtService.";
	/** 串口服务（SPP）的 UUID */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * A plain Binder exposes no methods; binding only ties the service's life to its clients.
	 */
	private final IBinder binder = new Binder();
	private LocalBroadcastManager broadcastManager;
	private BluetoothAdapter adapter;
	/**
	 * These fields are volatile because the receiver, the connect thread and write all read them.
	 * socket is set only after a connect succeeds while still current.
	 */
	private volatile BluetoothSocket socket;
	/**
	 * Marks the one connect thread whose result still counts. A newer connect replaces it and
	 * closeSocket clears it.
	 */
	private volatile Thread readThread;

	@Override
	public void onCreate() {
		super.onCreate();
		adapter = BluetoothAdapter.getDefaultAdapter();
		broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
		// 监听界面发来的广播。
		IntentFilter filter = new IntentFilter(ACTION + "INIT");
		filter.addAction(ACTION + "START_BLUETOOTH");
		filter.addAction(ACTION + "GET_PAIRED");
		filter.addAction(ACTION + "CONNECT");
		filter.addAction(ACTION + "SEND_DATA");
		filter.addAction(ACTION + "DISCONNECT");
		broadcastManager.registerReceiver(receiver, filter);
		Log.d(TAG, "created");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		broadcastManager.unregisterReceiver(receiver);
		closeSocket();
		super.onDestroy();
		Log.d(TAG, "destroyed");
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Strips the common prefix, so ACTION + "CONNECT" becomes "CONNECT".
			String action = intent.getAction().substring(ACTION.length());
			// With no adapter, every action is answered with NO_BT. This is checked first so that
			// no branch below touches a null adapter.
			if (adapter == null) {
				// 本机没有蓝牙。
				send("NO_BT", null);
			} else if (action.equals("INIT")) {
				if (!adapter.isEnabled()) {
					// 蓝牙未打开：界面收到后弹出系统的打开蓝牙提示。
					send("START_BLUETOOTH", null);
				}
			} else if (action.equals("START_BLUETOOTH")) {
				// 界面自己也收到这条广播并弹出打开蓝牙提示，服务这里不用再回复（否则会循环）。
			} else if (action.equals("GET_PAIRED")) {
				listPaired();
			} else if (action.equals("CONNECT")) {
				connect(intent.getStringExtra("address"));
			} else if (action.equals("SEND_DATA")) {
				write(intent.getStringExtra("sendData"));
			} else if (action.equals("DISCONNECT")) {
				closeSocket();
			}
		}
	};

	/** 发出一条 BtService.* 广播，data 不为空时放在 "data" 中（界面把它当作 Intent 读取）。 */
	private void send(String action, Intent data) {
		Intent i = new Intent(ACTION + action);
		if (data != null) {
			i.putExtra("data", data);
		}
		broadcastManager.sendBroadcast(i);
	}

	/** 已配对设备列表，格式与 BtDevListActivity 读取的一致。 */
	private void listPaired() {
		// A null set and an empty set both answer NO_PAIRED.
		Set<BluetoothDevice> bonded = adapter.getBondedDevices();
		if (bonded == null || bonded.isEmpty()) {
			send("NO_PAIRED", null);
			return;
		}
		ArrayList<HashMap<String, String>> devices = new ArrayList<HashMap<String, String>>();
		for (BluetoothDevice device : bonded) {
			// Each device becomes a name/address map inside an ArrayList, which is Serializable so
			// putExtra can carry it.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("name", device.getName());
			map.put("address", device.getAddress());
			devices.add(map);
		}
		Intent data = new Intent();
		data.putExtra("devices", devices);
		send("LIST_PAIRED", data);
	}

	/** 在后台线程中连接设备的串口服务，成功后循环读取数据。 */
	private void connect(final String address) {
		// Closing first clears socket and interrupts any earlier thread, so at most one connection
		// is live.
		closeSocket();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				BluetoothSocket s = null;
				try {
					// Discovery is cancelled before connecting because an ongoing scan slows the
					// connection down.
					adapter.cancelDiscovery();
					s = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID);
					s.connect();
				} catch (Exception e) {
					Log.e(TAG, "connection failed", e);
					// s is still null if getRemoteDevice or createRfcommSocketToServiceRecord
					// threw; close skips null.
					close(s);
					send("CONNECTION_FAILED", null);
					return;
				}
				if (readThread != Thread.currentThread()) {
					// 连接期间又有新的连接或服务已销毁：丢弃这个连接。
					close(s);
					return;
				}
				// socket is set only now, so write drops text until the connection is up.
				socket = s;
				send("CONNECTED", null);
				read(s);
			}
		}, "BtService-" + address);
		thread.setDaemon(true);
		// readThread is set before start, so the thread's check after connecting finds itself
		// current unless something replaced it meanwhile.
		readThread = thread;
		thread.start();
	}

	/** 每读到一次数据发一条 RECV_DATA，"data" 中的 Intent 带有收到的文本（"data"）。 */
	private void read(BluetoothSocket s) {
		byte[] buffer = new byte[1024];
		try {
			InputStream in = s.getInputStream();
			int n;
			// The loop ends when closeSocket or a newer connect replaces socket, when read returns
			// end of stream, or when the closed socket makes read throw. Each chunk of up to 1024
			// bytes is sent as its own RECV_DATA.
			while (socket == s && (n = in.read(buffer)) > 0) {
				Intent data = new Intent();
				data.putExtra("data", new String(buffer, 0, n, "UTF-8"));
				send("RECV_DATA", data);
			}
		} catch (IOException e) {
			Log.d(TAG, "read stopped: " + e);
		}
	}

	/** 把界面发来的文本写到已连接的设备。 */
	private void write(String text) {
		// The field is read once so that a concurrent closeSocket cannot null it between the check
		// and the use.
		BluetoothSocket s = socket;
		if (s == null || text == null) {
			Log.d(TAG, "not connected, data dropped");
			return;
		}
		try {
			s.getOutputStream().write(text.getBytes("UTF-8"));
			s.getOutputStream().flush();
		} catch (IOException e) {
			Log.e(TAG, "write failed", e);
		}
	}

	private void closeSocket() {
		BluetoothSocket s = socket;
		// Both fields are cleared before closing. The read loop's socket == s test then fails, and
		// a connect that finishes late sees it is no longer current.
		socket = null;
		close(s);
		Thread t = readThread;
		readThread = null;
		if (t != null) {
			// 关闭套接字会让阻塞的读取返回；中断线程作为补充。
			t.interrupt();
		}
	}

	/**
	 * Close errors are only logged, so the cleanup paths never throw.
	 */
	private static void close(BluetoothSocket s) {
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				Log.e(TAG, "close failed", e);
			}
		}
	}
}

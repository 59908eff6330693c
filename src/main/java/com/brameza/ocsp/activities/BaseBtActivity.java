/*
 * Base screen for activities that drive BtService purely through local broadcasts. onCreate
 * registers btMessageReceiver for the service's actions and binds the service; once bound, an INIT
 * broadcast asks it to set up Bluetooth. Replies drive a chain: START_BLUETOOTH opens the system
 * enable request (code 1), whose OK sends GET_PAIRED; LIST_PAIRED opens BtDevListActivity (code
 * 2), whose chosen address is sent with CONNECT; CONNECTED and CONNECTION_FAILED clear the
 * connecting flag, and RECV_DATA hands text to receiveDataListener. sendData broadcasts SEND_DATA,
 * and the logon menu item follows AsyncLoginService like the other base activities.
 */
package com.brameza.ocsp.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.brameza.ocsp.R;
import com.brameza.ocsp.controllers.AsyncLoginService;
import com.brameza.ocsp.controllers.AsyncLogoutService;
import com.brameza.ocsp.services.BtService;

public class BaseBtActivity extends SherlockActivity{

    private static String TAG = "BaseBtActivity";
    /**
     * Carried across recreation through onSaveInstanceState and onCreate, but only logged.
     */
    private String temp;

    protected Context mAppContext;
    
    protected Menu menuLogon;
    
    protected Intent intentService;
    /**
     * Set true when a device address comes back from the device list and reset to false on
     * CONNECTED or CONNECTION_FAILED.
     */
    protected Boolean connecting = false;
    protected ProgressDialog progressDialog;
    
    /**
     * Subclass callback for text received over Bluetooth; read only in the RECV_DATA branch.
     */
    protected OnReceiveDataListener receiveDataListener;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mAppContext = getApplicationContext();
        
        // The receiver is registered and the service bound on every create, a restored one too.
        if (savedInstanceState != null) {
            temp = savedInstanceState.getString("temp");
            System.out.println("onCreate: temp = " + temp);
            Log.d(TAG, "restore state");
        }
        // 注册一个接收器，接受服务发来的广播信息。:
        IntentFilter filter = new IntentFilter("com.brameza.ocsp.bluetooth.BtService.NO_BT");
        // These actions match the branches of btMessageReceiver one for one; a new service action
        // needs both a filter entry and a branch.
        filter.addAction("com.brameza.ocsp.bluetooth.BtService.START_BLUETOOTH");
        filter.addAction("com.brameza.ocsp.bluetooth.BtService.NO_PAIRED");
        filter.addAction("com.brameza.ocsp.bluetooth.BtService.LIST_PAIRED");
        filter.addAction("com.brameza.ocsp.bluetooth.BtService.CONNECTED");
        filter.addAction("com.brameza.ocsp.bluetooth.BtService.CONNECTION_FAILED");
        filter.addAction("com.brameza.ocsp.bluetooth.BtService.RECV_DATA");
        LocalBroadcastManager.getInstance(mAppContext)
                .registerReceiver(btMessageReceiver, filter);

        // 启动服务：
        Log.d(TAG, "starting service");
        // BIND_AUTO_CREATE creates BtService if needed; because the receiver is registered first,
        // replies to the INIT sent from onServiceConnected cannot be missed.
        bindService(new Intent(mAppContext, BtService.class), conn,
                Context.BIND_AUTO_CREATE);
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("temp", this.temp);
        Log.d(TAG, "save state");
    }
    
    protected void onStart(){
        super.onStart();
        if(menuLogon != null){
            MenuItem logonItem = menuLogon.findItem(R.id.menu_logon);
            if(logonItem != null){
                if (AsyncLoginService.getInstance().isAuthened()) {
                    logonItem.setTitle("登出");
                } else {
                    logonItem.setTitle("登录");
                }   
            }           
        }
    }

    protected ServiceConnection conn = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // 当服务完全连接之后，通知服务实例化蓝牙服务。
            LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(
                    new Intent("com.brameza.ocsp.bluetooth.BtService.INIT"));
        }

        // Empty, so a dropped service connection changes no state here.
        public void onServiceDisconnected(ComponentName className) {

        }
    };

    @Override
    public void onDestroy() {
        // These pair with registerReceiver and bindService in onCreate.
        LocalBroadcastManager.getInstance(mAppContext).unregisterReceiver(btMessageReceiver);
        unbindService(conn);
        super.onDestroy();
        Log.d(TAG, "service destroy");
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the Bluetooth menu instead of base_action, adding connect, disconnect, start
        // and send items next to settings and logon.
        getSupportMenuInflater().inflate(R.menu.bt_menu, menu);
        menuLogon = menu;
        MenuItem logonItem = menuLogon.findItem(R.id.menu_logon);
        if (AsyncLoginService.getInstance().isAuthened()) {
            logonItem.setTitle("登出");
        } else {
            logonItem.setTitle("登录");
        }
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        Intent intent = null;
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        case R.id.bt_menu_connect:
            // Relies on this activity's own receiver hearing the broadcast it sends; see
            // startBluetooth.
            startBluetooth();
            break;
        case R.id.bt_menu_disconnect:
            LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(
                    new Intent("com.brameza.ocsp.bluetooth.BtService.DISCONNECT"));
            break;
        case R.id.bt_menu_start:
            // 通知服务实例化蓝牙系统。
            LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(
                    new Intent("com.brameza.ocsp.bluetooth.BtService.INIT"));
            break;
        case R.id.bt_menu_send_data:
            break;
        case R.id.menu_settings:
            Intent intentSetting = new Intent();
            intentSetting.setClass(mAppContext, SettingActivity.class);
            startActivity(intentSetting);
            break;
        case R.id.menu_logon:
            if (AsyncLoginService.getInstance().isAuthened()) {
                // When logged in, the logout task starts and the item is relabelled, without a
                // confirmation.
                AsyncLogoutService.getInstance().asyncTask(mAppContext);
                menuLogon.findItem(R.id.menu_logon).setTitle("登录");
            } else {
                intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivityForResult(intent, 12343);
            }
            break;
        default:
            // Unknown items return false instead of going to the superclass, so they are not
            // consumed here.
            result = false;
        }
        return result;
    }

    /**
     * 本地广播服务的监听器。
     */
    private BroadcastReceiver btMessageReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            Intent data = null;
            String action = intent.getAction();
            // LIST_PAIRED and RECV_DATA carry a nested Intent under "data"; for actions without
            // it, data stays null.
            if (intent.hasExtra("data")) {
                data = (Intent) intent.getExtras().get("data");

            }
            // The action is never null here, because only broadcasts that matched the filter
            // arrive.
            if (action.equals("com.brameza.ocsp.bluetooth.BtService.NO_BT")) {
                Toast.makeText(mAppContext, "no bt", Toast.LENGTH_LONG).show();
            } else if (action.equals("com.brameza.ocsp.bluetooth.BtService.START_BLUETOOTH")) {
                // The system enable dialog answers under request code 1, handled in
                // onActivityResult.
                startActivityForResult(new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
            } else if (action.equals("com.brameza.ocsp.bluetooth.BtService.NO_PAIRED")) {
                Toast.makeText(mAppContext, "no_paired", Toast.LENGTH_LONG).show();
            } else if (action.equals("com.brameza.ocsp.bluetooth.BtService.LIST_PAIRED")) {
                Toast.makeText(mAppContext, "select_bt", Toast.LENGTH_LONG).show();
                Intent iPaired = new Intent(mAppContext, BtDevListActivity.class);
                // The nested Intent is passed on unchanged, so the device list reads the paired
                // devices from the same extra.
                iPaired.putExtra("data", data);
                startActivityForResult(iPaired, 2);
                Log.d(TAG, "select bt");
            } else if (action.equals("com.brameza.ocsp.bluetooth.BtService.CONNECTED")) {
                connecting = false;
                Toast.makeText(mAppContext, "connect success",
                        Toast.LENGTH_SHORT).show();
            } else if (action.equals("com.brameza.ocsp.bluetooth.BtService.CONNECTION_FAILED")) {
                connecting = false;
                Toast.makeText(mAppContext, "connect failue",
                        Toast.LENGTH_SHORT).show();
            } else if (action.equals("com.brameza.ocsp.bluetooth.BtService.RECV_DATA")) {
                Toast.makeText(mAppContext, "data received",
                        Toast.LENGTH_SHORT).show();
                // receiveDataListener must be set before RECV_DATA arrives. It is handed the text
                // that BtService puts under "data" in the nested Intent.
                receiveDataListener.onReceiveData(data.getStringExtra("data"));
            }
        }
    };

    /**
     * activity返回之后的返回值处理函数
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No super call; request code 1 is the Bluetooth enable request, 2 the device list and
        // 12343 the login screen.
        if (requestCode == 1) {
            // 蓝牙接口调用完之后返回值。
                if (resultCode == Activity.RESULT_OK) {
                    LocalBroadcastManager.getInstance(mAppContext)
                            .sendBroadcast(
                                    new Intent("com.brameza.ocsp.bluetooth.BtService.GET_PAIRED"));
                }
        } else if (requestCode == 2) {
            // 从已配对设备列表界面返回的值。
            if (resultCode == Activity.RESULT_OK) {
                connecting = true;
                Bundle bunble = data.getExtras();
                // CONNECT is only broadcast when the returned extras hold a non-null "address".
                if (bunble != null
                        && bunble.getString("address") != null) {
                    String address = bunble
                            .getString("address");
                    Intent i = new Intent("com.brameza.ocsp.bluetooth.BtService.CONNECT");
                    i.putExtra("address", address);
                    LocalBroadcastManager.getInstance(mAppContext)
                            .sendBroadcast(i);
                }
            }
        } else if (requestCode == 12343) {
            // Retitles only; this class has no logon listener to notify.
            MenuItem logonItem = menuLogon.findItem(R.id.menu_logon);
            if (AsyncLoginService.getInstance().isAuthened()) {
                logonItem.setTitle("登出");
            } else {
                logonItem.setTitle("登录");
            }
        }
    }

    public void startBluetooth() {
        // Every receiver registered for START_BLUETOOTH gets this, btMessageReceiver included,
        // which answers it by opening the system enable request.
        LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(
                new Intent("com.brameza.ocsp.bluetooth.BtService.START_BLUETOOTH"));
    }

    protected void sendData(String _data) {
        Intent i = new Intent("com.brameza.ocsp.bluetooth.BtService.SEND_DATA");
        // The payload travels under the extra "sendData"; nothing comes back here except through a
        // later RECV_DATA broadcast.
        i.putExtra("sendData", _data);
        LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(i);

    }

    public interface OnReceiveDataListener {
        void onReceiveData(String data);
    }

    public void setOnReceiveDataListener(OnReceiveDataListener listener) {
        receiveDataListener = listener;
    }

}

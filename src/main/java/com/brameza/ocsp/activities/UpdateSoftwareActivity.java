/*
 * Asks the version service for update info when created and shows the result when it arrives. With
 * no update, it shows only the local version and disables the button. Otherwise it shows local and
 * remote versions and enables upgrading. Pressing the button opens the download page in a browser
 * and then exits the app through OcspApplication. If no version info arrives, a dialog says so and
 * the button text stays as the layout set it.
 */
package com.brameza.ocsp.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brameza.ocsp.controllers.AsyncAppVersionService;
import com.brameza.ocsp.controllers.AsyncBaseService;
import com.brameza.ocsp.controllers.OcspApplication;
import com.brameza.ocsp.controllers.SynComm;

/*******
 * 更新软件 
 */
public class UpdateSoftwareActivity extends BaseActionActivity {

	private Context context;
	private TextView tvContent;
	private Button btnOk;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_software);
		context = getApplicationContext();
		tvContent = (TextView) findViewById(R.id.updatesoftware_text);
		btnOk = (Button) findViewById(R.id.updatesoftware_ok_btn);
		// 头部条
		SynComm.setBar(this, "更新软件");
		
		// 注册登录监听事件
		setOnLogonChangedListener(new OnLogonChangedListener(){

			@Override
			public void onLogonChanged(Boolean _logon) {
				
			}
			
		});
		
		// The listener is set before asyncTask below, so the response finds it in place.
		AsyncAppVersionService.getInstance().setOnRecvDataListener(new AsyncBaseService.OnRecvDataListener() {
			
			@Override
			public void onRecvSuccess(Object _objBase) {
				setButtonText();
			}
			
			@Override
			public void onRecvFailue(Throwable t, String message) {
				SynComm.viewDialog(context, "未能收到版本信息");
			}
		});
		
		AsyncAppVersionService.getInstance().asyncTask(context);
		
		// 按钮事件
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			// The download intent is sent first and the app exit follows.
			@Override
			public void onClick(View v) {
				// 开始下载新版本
				download();
				// 退出应用
				exitApp();
			}
		});
	}
	
	// 下载 
	private void download(){
		// 使用浏览器下载
		Uri uri = Uri.parse("https://m.ocsp.example/app?src=update");
		// ACTION_VIEW on an https URI lets the system hand the page to a browser.
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	// 退出app
	private void exitApp(){
		OcspApplication.getInstance().exit();
	}
	/***
	 * 设置按钮文本信息
	 */
	private void setButtonText(){
		
		// Only the exact string "false" counts as up to date. Any other value is treated as an
		// update being available.
		if (AsyncAppVersionService.getInstance().getAppUpdateInfo().equals("false")){
			
			tvContent.setText("当前已是最新版本："
                    + AsyncAppVersionService.getInstance()
                    .getLocalVersion());
			btnOk.setEnabled(false);
			btnOk.setText("不需升级");
		} else {
			tvContent.setText("当前版本："
					+ AsyncAppVersionService.getInstance()
					.getLocalVersion() + "\n"
					+ "可用最新版本："
					+ AsyncAppVersionService.getInstance()
					.getRemoteVersion());
			btnOk.setEnabled(true);
			btnOk.setText("立即升级");
		}
		

	}
}

/*
 * Runs the home screen grid and drives a startup chain in which each step starts from the previous
 * step's success callback on a service singleton. The steps are an app-version check, the welcome
 * and navigation screens as needed, a function-version request, the function list, the logo and a
 * device-info upload. When the version or function steps fail, a retry dialog re-sends the same
 * request. The grid is filled from the modules the function service returns. A tap checks that
 * function's status and authentication type before starting its activity by class name. Request
 * codes 12341 and 12342 bring the welcome and navigation results back into the chain.
 */
package com.brameza.ocsp.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.brameza.ocsp.R;
import com.brameza.ocsp.controllers.AsyncAppVersionService;
import com.brameza.ocsp.controllers.AsyncBaseService;
import com.brameza.ocsp.controllers.AsyncDeviceService;
import com.brameza.ocsp.controllers.AsyncFunctionService;
import com.brameza.ocsp.controllers.AsyncFunctionVersionService;
import com.brameza.ocsp.controllers.AsyncLogService;
import com.brameza.ocsp.controllers.AsyncLogoService;
import com.brameza.ocsp.controllers.AsyncLogoutService;
import com.brameza.ocsp.controllers.AsyncOrgService;
import com.brameza.ocsp.controllers.OcspApplication;
import com.brameza.ocsp.controllers.SynComm;
import com.brameza.ocsp.controllers.syn_microlog4android;
import com.brameza.ocsp.models.AuthenType;
import com.brameza.ocsp.models.BusinessModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends BaseActionActivity {

	private final String TAG = "MainActivity";
	private Context context;
	private GridView gv;
	/**
	 * Replaced as a whole by the function service's module list once the function request
	 * succeeds. Until then it is empty and the grid shows nothing. Grid positions index straight
	 * into this list, so it must stay the same between setgrid and a click.
	 */
	private List<BusinessModule> modules = new ArrayList<BusinessModule>();
	private ActionBar bar;
	/**
	 * Window width and action bar height, read in onCreate and later passed to the logo request so
	 * the logo can be sized for the bar.
	 */
	private int barWidth;
	private int barHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		gv = (GridView) findViewById(R.id.container_grid);

		syn_microlog4android.debug("hello demouser");

		try {
			context = getApplicationContext();

			// The version result picks the path: "force" (any case) opens the mandatory-update
			// dialog, "true" opens the optional one, and any other value continues as if no update
			// exists. A failed request opens a retry dialog instead.
			AsyncAppVersionService.getInstance().setOnRecvDataListener(
					new AsyncBaseService.OnRecvDataListener() {
						@Override
						public void onRecvSuccess(Object _objBase) {

							if (AsyncAppVersionService.getInstance()
									.getAppUpdateInfo()
									.equalsIgnoreCase("force")) {
								forceUpdate();
							} else if (AsyncAppVersionService.getInstance()
									.getAppUpdateInfo()
									.equalsIgnoreCase("true")) {
								mayUpdate();
							} else {
								noUpdate();
							}
						}

						@Override
						public void onRecvFailue(Throwable arg0, String arg1) {
							retryAppVer();
						}
					});
			// The rest of the startup chain hangs off this request's callbacks, so nothing further
			// loads until it answers.
			AsyncAppVersionService.getInstance().asyncTask(context);

			bar = getSupportActionBar();
			barWidth = getWindow().getAttributes().width;
			barHeight = bar.getHeight();

			setOnLogonChangedListener(new OnLogonChangedListener() {

				@Override
				public void onLogonChanged(Boolean _logon) {

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int id = item.getItemId();
		// The home/up button reopens the navigation screen with request code 12342. Its result
		// re-enters onActivityResult the same way as during startup, so a 200 result reloads the
		// function data.
		if (id == android.R.id.home) {
			Intent intent = new Intent();
			intent.setClass(this, NavigateActivity.class);
			startActivityForResult(intent, 12342);
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * Maps each module to a row keyed "image" and "title". SimpleAdapter binds those keys, in
	 * order, to the grid item's image and text views, so the key array and the view-id array must
	 * keep the same length and order.
	 */
	private void setgrid() {
		ArrayList<HashMap<String, Object>> al = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < modules.size(); i++) {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("image", modules.get(i).iconId);
			hm.put("title", modules.get(i).title);
			al.add(hm);
		}
		SimpleAdapter sa = new SimpleAdapter(context, al,
				R.layout.container_grid_items, new String[] { "image", "title" },
				new int[] { R.id.container_grid_image, R.id.container_grid_text });
		gv.setAdapter(sa);
	}

	/**
	 * Only attached after the function list loads, so grid taps do nothing before then.
	 */
	private void gridViewListener() {
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String preClass = "com.brameza.ocsp.activities.";
				try {
					//Check authen type and enabled
					String fCodeString = AsyncFunctionService.getInstance().getFunctionCode(modules.get(position).activityClassName);
					// A module is refused when its class name has no function code (null or empty)
					// or its status is anything but 0; only status 0 passes.
					if (fCodeString == null || fCodeString.equals("") || AsyncFunctionService.getInstance().getFunctionStatus(fCodeString) != 0) {
						SynComm.viewDialog(context, (String) context.getResources().getText(R.string.refused_function_notify));
					} else {
						// Functions marked for hardware authentication only show a notice and are
						// never opened from here.
						if (AsyncFunctionService.getInstance().getAuthenType(fCodeString) == AuthenType.Hardware) {
							SynComm.viewDialog(context, (String) context.getResources().getText(R.string.authen_hardware));
						} else {
							// activityClassName is a simple name, so the package prefix is added;
							// "NoticeActivity" becomes com.brameza.ocsp.activities.NoticeActivity.
							// A name with no matching class lands in the catch below.
							startActivity(new Intent(MainActivity.this, Class
									.forName(preClass + modules.get(position).activityClassName)));
						}
					}

				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					// The class name is sent to the log service with a note that it was not found;
					// the user sees no dialog.
					AsyncLogService.uploadLog(context, TAG, modules.get(position).activityClassName + "类名未发现");
				}
			}
		});
	}

	/**
	 * Builds a fixed list of 19 modules, each with the same code string, a title, an icon and a
	 * target activity name; several entries point at ExampleActivity.
	 */
	private List<BusinessModule> getAppModules() {
		List<BusinessModule> mods = new ArrayList<BusinessModule>();
		BusinessModule[] bm = new BusinessModule[] {
				new BusinessModule("100100", "通知", R.drawable.container_notice,
						"NoticeActivity", false),
				new BusinessModule("100100", "快讯", R.drawable.container_news,
						"NewsActivity", false),
				new BusinessModule("100100", "电费缴费", R.drawable.container_power_rate,
						"PayPowerFeeActivity", true),
				new BusinessModule("100100", "网费缴费", R.drawable.pay_network,
						"PayNetworkFeeActivity", true),
				new BusinessModule("100100", "一卡通查询", R.drawable.card_info,
						"CardInfoActivity", true),
				new BusinessModule("100100", "挂失解挂", R.drawable.hungup_unhungup,
						"HungupUnhungupActivity", true),
				new BusinessModule("100100", "银行转账", R.drawable.container_inform,
						"BankToCardActivity", true),
				new BusinessModule("100100", "空中加油", R.drawable.container_air_recharged,
						"AirRechargeActivity", true),
				new BusinessModule("100100", "银行卡余额", R.drawable.container_bank_card_info,
						"BankCardInfoActivity", true),
				new BusinessModule("100100", "黄页", R.drawable.container_history_trjn,
						"YellowPageActivity", false),
				new BusinessModule("100100", "当前交易流水",
						R.drawable.container_current_trjn, "CurrentTrjnActivity",
						false),
				new BusinessModule("100100", "历史交易流水", R.drawable.container_history_trjn_true,
						"BeforeHistoryTrjnFirstActivity", false),
				new BusinessModule("100100", "修改密码",
						R.drawable.container_yellow_pager, "ChgPwdActivity", true),
				new BusinessModule("100100", "个人资料",
						R.drawable.container_person, "ExampleActivity", true),
				new BusinessModule("100100", "我的图书馆", R.drawable.container_library,
						"LibraryModuleListActivity", true),
				new BusinessModule("100100", "移动办公",
						R.drawable.container_oa, "ExampleActivity", true),
				new BusinessModule("100100", "移动财务",
						R.drawable.container_finance, "FinanceModuleListActivity",
						true),
				new BusinessModule("100100", "移动教务", R.drawable.container_teach,
						"EduModuleListActivity", true),
				new BusinessModule("100100", "移动迎新",
						R.drawable.container_welcome_new_student, "ExampleActivity",
						true) };

		for (int i = 0; i < bm.length; i++) {
			mods.add(bm[i]);
		}

		return mods;
	}

	/**
	 * 请求获取功能列表版本号
	 */
	private void loadFunctionVer() {
		AsyncFunctionVersionService.getInstance().setOnRecvDataListener(
				new AsyncBaseService.OnRecvDataListener() {
					@Override
					public void onRecvSuccess(Object _objBase) {
						try {
							// Asking for the function list only after its version answers keeps
							// the two requests in order.
							loadFunction();
						} catch (Exception e) {
							e.printStackTrace();
							syn_microlog4android.debug(e.getMessage());
						}
					}

					@Override
					public void onRecvFailue(Throwable arg0, String arg1) {
						try {
							// On failure the cached function list decides: with nothing cached
							// (null or empty) the user must retry, but any list already held lets
							// startup go on through loadFunction.
							if (AsyncFunctionService.getInstance().getFunctionList() == null) {
								retryFunctionVer();
							}
							else if(AsyncFunctionService.getInstance().getFunctionList().size() == 0){
								retryFunctionVer();
							}
							else {
								loadFunction();
							}
						} catch (Exception e) {
							e.printStackTrace();
							syn_microlog4android.debug(e.getMessage());
						}
					}
				});
		AsyncFunctionVersionService.getInstance().asyncTask(context);
	}

	/**
	 * 请求获取功能列表
	 */
	private void loadFunction() {
		AsyncFunctionService.getInstance().setOnRecvDataListener(new AsyncBaseService.OnRecvDataListener() {
			@Override
			public void onRecvSuccess(Object _objBase) {
				// Replacing modules before setgrid and gridViewListener keeps the adapter and the
				// click handler on the same list. The logo request follows, so the bar is styled
				// only after functions have loaded.
				modules = AsyncFunctionService.getInstance().getAppModules();
				setgrid();
				gridViewListener();

				getLogo();
			}

			@Override
			public void onRecvFailue(Throwable arg0, String arg1) {
				try {
					// Unlike the version step, a failure while a non-empty list is cached does
					// nothing here and leaves the grid unchanged.
					if (AsyncFunctionService.getInstance().getFunctionList() == null) {
						retryFunction();
					}
					else if(AsyncFunctionService.getInstance().getFunctionList().size() == 0){
						retryFunction();
					}
				} catch (Exception e) {
					e.printStackTrace();
					syn_microlog4android.debug(e.getMessage());
				}
			}
		});
		AsyncFunctionService.getInstance().asyncTask(context);
	}

	/**
	 * 请求获取微标
	 */
	private void getLogo() {
		AsyncLogoService.getInstance().setOnRecvDataListener(new AsyncLogoService.OnRecvLogoListener() {

			@Override
			public void onRecvSuccess(Object _objBase) {
				// Keeps the default bar background when no icon came back.
				if (AsyncLogoService.getInstance().getIcon() != null) {
					bar.setBackgroundDrawable(AsyncLogoService.getInstance().getIcon());
				}
				bar.setDisplayShowHomeEnabled(false);
				bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				try {
					// If reading the organization name throws, the fixed placeholder title in the
					// catch is shown instead.
					bar.setTitle(AsyncOrgService.getInstance().getCurrentOrgName());
				} catch (Exception e) {
					// 如果没有取到组织名称
					bar.setTitle("示例公司");
					e.printStackTrace();
				}

				bar.setDisplayHomeAsUpEnabled(true);
				// The device upload is the last step of the chain and is started only here.
				// Because the logo's failure callback is empty, a logo failure means device info
				// is never sent.
				uploadDeviceInfo();
			}

			@Override
			public void onRecvFailue(Throwable arg0, String arg1) {
			}
		});
		// Passes the window width and bar height captured in onCreate.
		AsyncLogoService.getInstance().asyncTask(context, barWidth, barHeight);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Returning from the welcome screen, whatever its result code, always leads on to the
		// navigation screen, tagged with a FromWelcome extra.
		if (requestCode == 12341) {
			Intent intent = new Intent();
			intent.setClass(this, NavigateActivity.class);
			intent.putExtra("FromWelcome", "from_welcome");
			startActivityForResult(intent, 12342);
		}
		// Navigation result 200 continues startup with the function-version request. Result 300
		// leaves the activity as it is. Any other code, including a cancel, finishes this
		// activity.
		if (requestCode == 12342) {
			if (resultCode == 200) {
				// 开始进行接下来的操作
				loadFunctionVer();
			}
			else if (resultCode != 300) {
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {

		// Back never closes the activity directly; it always asks for confirmation first.
		confirmExit();
	}

	private void confirmExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setTitle("确定退出吗？");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Exits the application before sending the logout request. The logout callbacks
				// are empty, so nothing waits on its answer.
				OcspApplication.getInstance().exit();
				logout();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		AlertDialog mDialog = builder.create();
		// The system-alert window type lets the dialog show outside this activity's own window;
		// every dialog in this class uses the same setting.
		mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		mDialog.show();
	}

	private void forceUpdate() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setTitle("更新软件");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage("发现软件新版本，必须立即升级才能继续使用");
		builder.setCancelable(false);
		builder.setPositiveButton("退出应用", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				exitApp();
			}
		}).setNegativeButton("必须升级", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens the download page and then exits, so the user cannot go on with the old
				// version from this dialog.
				download();

				exitApp();
			}
		});
		AlertDialog mDialog = builder.create();
		mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		mDialog.show();
	}

	private void mayUpdate() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setTitle("更新软件");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage("发现软件新版本，可升级");
		builder.setCancelable(false);
		builder.setPositiveButton("暂不升级", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining the optional update takes the same path as having no update.
				noUpdate();
			}
		}).setNegativeButton("升级软件", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				download();

				exitApp();
			}
		});

		AlertDialog mDialog = builder.create();
		mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		mDialog.show();
	}

	private void noUpdate() {
		// Decides where startup goes next. First-run users see the welcome screen (request 12341),
		// and users already marked as navigated go straight to the function requests. Everyone
		// else sees the navigation screen (request 12342).
		if (!OcspApplication.isWelcomed()) {
			Intent intent = new Intent();
			intent.setClass(this, WelomeActivity.class);
			startActivityForResult(intent, 12341);

		} else if (AsyncOrgService.getInstance().isNavigated()) {
			// 开始进行接下来的操作
			loadFunctionVer();
		} else {
			Intent intent = new Intent();
			intent.setClass(this, NavigateActivity.class);
			startActivityForResult(intent, 12342);
		}
	}

	private void download() {
		Uri uri = Uri
				.parse("https://m.vendor.example/app?src=update");
		// ACTION_VIEW hands the link to whichever installed app handles it.
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	private void exitApp() {
		OcspApplication.getInstance().exit();
	}

	private void uploadDeviceInfo() {
		// Both callbacks only log or ignore the outcome, so a failed upload is silent.
		AsyncDeviceService.getInstance().setOnRecvDataListener(new AsyncBaseService.OnRecvDataListener() {

			@Override
			public void onRecvSuccess(Object _objBase) {
				Log.d(TAG, "upload device success");
			}

			@Override
			public void onRecvFailue(Throwable arg0, String arg1) {

			}
		});
		AsyncDeviceService.getInstance().asyncTask(context);
	}
	/**
	 * 网络获取异常时，对话框
	 */
	private void retryAppVer() {
		// Built on the application context, which is why the system-alert window type below is
		// set. The retry button re-sends the version request on the same service singleton.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("网络异常");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage("请确认WiFi、GPRS、3G、WAP已打开，且能访问Internet");
		builder.setCancelable(false);
		builder.setPositiveButton("退出应用", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				OcspApplication.getInstance().exit();
			}
		}).setNegativeButton("重试网络", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				AsyncAppVersionService.getInstance().asyncTask(context);
			}
		});
		AlertDialog mDialog = builder.create();
		mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		mDialog.show();
	}

	/**
	 * 网络获取异常时，对话框
	 */
	private void retryFunctionVer() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("网络异常");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage("请确认WiFi、GPRS、3G、WAP已打开，且能访问Internet");
		builder.setCancelable(false);
		builder.setPositiveButton("退出应用", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				OcspApplication.getInstance().exit();
			}
		}).setNegativeButton("重试网络", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Retry re-sends only the function-version request.
				AsyncFunctionVersionService.getInstance().asyncTask(context);
			}
		});
		AlertDialog mDialog = builder.create();
		mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		mDialog.show();
	}
	/**
	 * 网络获取异常时，对话框
	 */
	private void retryFunction() {
		// Unlike the other two retry dialogs, this one does not set cancelable to false, so it can
		// be dismissed without pressing either button.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("网络异常");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage("请确认WiFi、GPRS、3G、WAP已打开，且能访问Internet");
		builder.setPositiveButton("退出应用", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				OcspApplication.getInstance().exit();
			}
		}).setNegativeButton("重试网络", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				AsyncFunctionService.getInstance().asyncTask(context);
			}
		});
		AlertDialog mDialog = builder.create();
		mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		mDialog.show();
	}
	
	private void logout(){
		// Sends the logout request and ignores both outcomes.
		AsyncLogoutService.getInstance().setOnRecvDataListener(new AsyncBaseService.OnRecvDataListener() {

			@Override
			public void onRecvSuccess(Object _objBase) {

			}

			@Override
			public void onRecvFailue(Throwable arg0, String arg1) {

			}
		});
		AsyncLogoutService.getInstance().asyncTask(context);
	}
}

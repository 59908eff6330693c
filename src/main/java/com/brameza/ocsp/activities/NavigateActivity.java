/*
 * Lets the user pick a province, a city and an organization on three linked wheels, then saves the
 * chosen organization's code as the default. onCreate starts a version request through
 * AsyncOrgVersionService. A success leads to loadOrg. A failure also leads to loadOrg when a
 * province list is already held, and otherwise to a retry dialog. loadOrg's result, or the locally
 * held result, is stored in organization, and success() then wires the listeners and fills the
 * wheels. The wheel positions are indices into organization.obj, then listCity, then
 * listOrganization, and the two text fields mirror the current selection. A scrolling flag shared
 * by all three wheels holds back touch and province-change handling during a fling, and that work
 * is redone when the scroll finishes.
 */
package com.brameza.ocsp.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.brameza.ocsp.R;
import com.brameza.ocsp.controllers.AsyncBaseService;
import com.brameza.ocsp.controllers.AsyncLogoutService;
import com.brameza.ocsp.controllers.AsyncOrgService;
import com.brameza.ocsp.controllers.AsyncOrgVersionService;
import com.brameza.ocsp.controllers.OcspApplication;
import com.brameza.ocsp.controllers.SynComm;
import com.brameza.ocsp.controllers.syn_microlog4android;
import com.brameza.ocsp.models.OrganizationResult;

import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Registers itself with OcspApplication in onCreate, so OcspApplication.exit() in the dialogs
 * below can close it along with the rest of the app.
 */
public class NavigateActivity extends SherlockFragmentActivity {
	
	private final String TAG = "NavigateActivity";
	
	// Scrolling flag
	private boolean scrolling = false;
	
	// Organization bean
	private OrganizationResult organization;
	
	/**
	 * Root layout; touching it takes focus away from the two text fields, which makes their focus
	 * listeners hide the wheel panels.
	 */
	private LinearLayout layoutNavigate;
	/**
	 * Panel holding the province and city wheels; it is shown while etAddress has focus.
	 */
	private LinearLayout linearLayoutAddress;
	/**
	 * Panel holding the organization wheel; it is shown while etOrganization has focus, so the two
	 * panels are never visible together.
	 */
	private LinearLayout linearLayoutOrg;
	
	// Controls
	private WheelView provincesView;
	/**
	 * Its items are the cities of the province selected in provincesView, so they must be reloaded
	 * whenever the province changes.
	 */
	private WheelView citiesView;
	private WheelView universitiesView;
	private EditText etAddress;
	private EditText etOrganization;
	private Button btnOk;
	// Application context
	private static Context context = null;
	
	/**
	 * Empty by default so the equals() call in onBackPressed never runs on null; "from_welcome"
	 * turns the back key into an exit prompt.
	 */
	private String fromWelcome = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigate);
		OcspApplication.getInstance().addActivity(this);
		// Extras are optional; a missing "FromWelcome" key leaves fromWelcome as "".
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			try {
				if (bundle.getString("FromWelcome") != null) {
					fromWelcome = bundle.getString("FromWelcome");
				}
			} catch (Exception e) {
				e.printStackTrace();
				fromWelcome = "";
			}
		}
		// Do the initialization work
		context = getApplicationContext();
		// success() uses the views found by initView, so initView has to stay in onCreate
		// alongside the request started here.
		loadOrgVer();
		initView();
		// Only sets the logout callbacks; the logout task itself is started from the OK button.
		AsyncLogoutService.getInstance().setOnRecvDataListener(new AsyncBaseService.OnRecvDataListener() {
			@Override
			public void onRecvSuccess(Object _objBase) {
				Log.d("asd", "asd");
			}
			
			@Override
			public void onRecvFailue(Throwable error, String message) {
				Log.d("aaa", "aaa");
			}
		});
	}
	
	/**
	 * Version check that gates the organization download; on failure it falls back to the held
	 * province list when that list has entries, and shows the retry dialog when it is null or
	 * empty.
	 */
	private void loadOrgVer() {
		AsyncOrgVersionService.getInstance().setOnRecvDataListener(new AsyncBaseService.OnRecvDataListener() {
			@Override
			public void onRecvSuccess(Object _objBase) {
				try {
					loadOrg();
				}  catch (Exception e) {
					e.printStackTrace();
					syn_microlog4android.debug(e.getMessage());
				}
			}
			
			@Override
			public void onRecvFailue(Throwable error, String message) {
				try {
					if (AsyncOrgService.getInstance().getProvinceList() == null) {
						retryOrgVer();
					} else {
						if (AsyncOrgService.getInstance().getProvinceList().size() == 0) {
							retryOrgVer();
						} else {
							loadOrg();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					syn_microlog4android.debug(e.getMessage());
				}
			}
		});
		// The listener is set before the task starts, so the task's callback reaches the handlers
		// above.
		AsyncOrgVersionService.getInstance().asyncTask(context);
	}
	
	/**
	 * Downloads the organization tree; on failure it uses getLocalOrgResult() when a province list
	 * is held, and otherwise offers a retry.
	 */
	private void loadOrg() {
		AsyncOrgService.getInstance().setOnRecvDataListener(new AsyncBaseService.OnRecvDataListener() {
			@Override
			public void onRecvSuccess(Object _objBase) {
				// The success payload is the full OrganizationResult that every wheel index below
				// refers to.
				organization = (OrganizationResult) _objBase;
				success();
			}
			
			@Override
			public void onRecvFailue(Throwable error, String message) {
				try {
					if (AsyncOrgService.getInstance().getProvinceList() == null) {
						retryOrg();
					} else {
						if (AsyncOrgService.getInstance().getProvinceList().size() == 0) {
							retryOrg();
						} else {
							// Fallback: the locally held result feeds success() exactly as a fresh
							// download would.
							organization = AsyncOrgService.getInstance().getLocalOrgResult();
							success();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					syn_microlog4android.debug(e.getMessage());
				}
			}
		});
		AsyncOrgService.getInstance().asyncTask(context);
	}
	
	private void initView() {
		layoutNavigate = (LinearLayout) findViewById(R.id.navigate_layout);
		linearLayoutAddress = (LinearLayout) findViewById(R.id.navigate_address_wheel);
		linearLayoutOrg = (LinearLayout) findViewById(R.id.navigate_university_wheel);
		provincesView = (WheelView) findViewById(R.id.country);
		citiesView = (WheelView) findViewById(R.id.city);
		universitiesView = (WheelView) findViewById(R.id.university);
		etAddress = (EditText) findViewById(R.id.navigate_address_content);
		etOrganization = (EditText) findViewById(R.id.navigate_university_content);
		btnOk = (Button) findViewById(R.id.navigate_ok_btn);
	}
	
	/**
	 * Writes both text fields from the current wheel positions.
	 */
	private void viewData() {
		setAddressContext();
		setOrgContext();
	}
	
	/**
	 * On gaining focus the address panel is shown and the organization panel hidden; on losing
	 * focus the address panel is removed and the organization panel left INVISIBLE, so it keeps
	 * its space without being drawn.
	 */
	private void addressListeners() {
		etAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v.getId() == R.id.navigate_address_content) {
					if (hasFocus) {
						linearLayoutOrg.setVisibility(View.GONE);
						linearLayoutAddress.setVisibility(View.GONE);
						linearLayoutAddress.setVisibility(View.VISIBLE);
					} else {
						linearLayoutAddress.setVisibility(View.GONE);
						linearLayoutOrg.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
	}
	
	private void btnListeners() {
		// OK is refused with a dialog while either text field is blank after trimming; the wheel
		// handlers clear etOrganization on a province or city change, so the user must pick an
		// organization again before OK passes.
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 学校地址和学校名称是否为空
				if (etAddress.getText().toString().trim().equals("") || etOrganization.getText().toString().trim().equals("")) {
					SynComm.viewDialog(context, "学校及其所在地不能为空");
				} else {
					// The three wheel positions walk the tree; for example, province 2, city 0 and
					// organization 3 give obj.get(2).listCity.get(0).listOrganization.get(3).Code.
					AsyncOrgService.getInstance().setDefaultOrgCode(organization.obj.get(provincesView.getCurrentItem())
							.listCity.get(citiesView.getCurrentItem()).listOrganization.get(universitiesView.getCurrentItem()).Code);
					Intent intent = new Intent();
			    	// Result code 200 marks a confirmed choice; onBackPressed uses 300, so the
			    	// caller can tell the two apart.
			    	setResult(200, intent);
			    	AsyncLogoutService.getInstance().asyncTask(context);
					finish();
				}
			}
		});
	}
	
	/**
	 * The organization wheel only opens once etAddress holds a province and city; opening it
	 * reloads the list for the current province and city through setOrgWheel().
	 */
	private void orgListeners() {
		etOrganization.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v.getId() == R.id.navigate_university_content) {
					if (hasFocus) {
						// 选择学校名称前是否选择了省市
						if (etAddress.getText().toString().trim().equals("")) {
							SynComm.viewDialog(context, "请先选择省市");
						} else {
							linearLayoutAddress.setVisibility(View.GONE);
							linearLayoutOrg.setVisibility(View.GONE);
							linearLayoutOrg.setVisibility(View.VISIBLE);
							setOrgWheel();
						}
					} else {
						linearLayoutOrg.setVisibility(View.GONE);
						linearLayoutAddress.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
	}
	
	/**
	 * The default indices are chained, since the city index depends on the province and the
	 * organization index on both. The wheels must also be set in this order, because setCityWheel
	 * and setOrgWheel read the positions of the wheels set before them.
	 */
	private void setWheel() {
		int nProvincePos = AsyncOrgService.getInstance().getDefaultProvinceIndex();
		int nCityPos = AsyncOrgService.getInstance().getDefaultCityIndex(nProvincePos);
		int nOrgPos = AsyncOrgService.getInstance().getDefaultOrgIndex(nProvincePos, nCityPos);
		
		setProvinceWheel(nProvincePos);
		setCityWheel(nCityPos);
		setOrgWheel(nOrgPos);
	}
	
	/**
	 * Reloads the city wheel for whatever province is selected now, using the service's default
	 * city for it.
	 */
	private void setCityWheel() {
		int nCityPos = AsyncOrgService.getInstance().getDefaultCityIndex(provincesView.getCurrentItem());
		setCityWheel(nCityPos);
	}
	
	/**
	 * Same as setCityWheel() for organizations, keyed by the current province and city.
	 */
	private void setOrgWheel() {
		int nOrgPos = AsyncOrgService.getInstance().getDefaultOrgIndex(provincesView.getCurrentItem(), citiesView.getCurrentItem());
		setOrgWheel(nOrgPos);
	}
	
	/**
	 * A null or empty province list hides the address panel and shows a network dialog; any
	 * exception is printed and the wheel is left as it was.
	 */
	private void setProvinceWheel(int _nProvincePos) {
		try {
			List<String> listProvinceName = AsyncOrgService.getInstance().getProvinceNameList();
			if (listProvinceName == null) {
				linearLayoutAddress.setVisibility(View.GONE);
				SynComm.viewDialog(context, "尚未下载省份数据，请检查网络");
			} else {
				if (listProvinceName.size() == 0) {
					linearLayoutAddress.setVisibility(View.GONE);
					SynComm.viewDialog(context, "尚未下载省份数据，请检查网络");
				}
				ArrayWheelAdapter<String> adapterProvinces = new ArrayWheelAdapter<String>(this, 
						listProvinceName.toArray(new String[listProvinceName.size()]));
				adapterProvinces.setTextSize(20);
				provincesView.setViewAdapter(adapterProvinces);
				provincesView.setCurrentItem(_nProvincePos);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads provincesView's current item, so the province wheel must already be positioned; on a
	 * null or empty list the previous city adapter stays in place.
	 */
	private void setCityWheel(int _nCityPos) {
		try {
			List<String> listCityName = AsyncOrgService.getInstance().getCityNameList(provincesView.getCurrentItem());
			if (listCityName == null) {
				linearLayoutAddress.setVisibility(View.GONE);
				SynComm.viewDialog(context, "尚未下载城市数据，请检查网络");
			} else {
				if (listCityName.size() == 0) {
					linearLayoutAddress.setVisibility(View.GONE);
					SynComm.viewDialog(context, "尚未下载城市数据，请检查网络");
				} else {
					ArrayWheelAdapter<String> adapterCitys = new ArrayWheelAdapter<String>(this, 
							listCityName.toArray(new String[listCityName.size()]));
					adapterCitys.setTextSize(20);
					citiesView.setViewAdapter(adapterCitys);
					citiesView.setCurrentItem(_nCityPos);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * An index of -1 from getDefaultOrgIndex is treated as "no organization here": the wheel is
	 * hidden and a dialog asks for another province and city. On success it also refreshes
	 * etOrganization through setOrgContext().
	 */
	private void setOrgWheel(int _nOrgPos) {
		try {
			if (_nOrgPos == -1) {
				universitiesView.setVisibility(View.INVISIBLE);
				SynComm.viewDialog(context, "所在省市无可用学校，请重新选择省市");
			} else {
				universitiesView.setVisibility(View.VISIBLE);
				List<String> listOrgName = AsyncOrgService.getInstance().getOrgNameList(provincesView.getCurrentItem(), citiesView.getCurrentItem());
				if (listOrgName == null) {
					linearLayoutOrg.setVisibility(View.GONE);
				} else {
					if (listOrgName.size() == 0) {
						linearLayoutOrg.setVisibility(View.GONE);
					} else {
						ArrayWheelAdapter<String> adapterOrgs = new ArrayWheelAdapter<String>(this, 
								listOrgName.toArray(new String[listOrgName.size()]));
						adapterOrgs.setTextSize(20);
						universitiesView.setViewAdapter(adapterOrgs);
						universitiesView.setCurrentItem(_nOrgPos);
						setOrgContext();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The three wheels share one scrolling flag. Touch and province-change handling is skipped
	 * while any wheel scrolls, and each scroll-finished handler redoes that work.
	 */
	private void wheelListeners() {
		// Province changed listener
		provincesView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				try {
					if (wheel.getId() == R.id.country) {
						// Skipped mid-fling; onScrollingFinished below repeats the city reload
						// once the wheel settles.
						if (!scrolling) {
							setCityWheel();
							setAddressContext();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Touch listener
		provincesView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!scrolling) {
						setCityWheel();
						setAddressContext();
						// Clearing the organization name forces a new organization choice after
						// the province changes.
						etOrganization.setText("");
					}
				}
				// Returning false leaves the touch unconsumed, so the WheelView still receives it
				// and can scroll.
				return false;
			}
		});
		// Touch listener
		citiesView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!scrolling) {
						setAddressContext();
						etOrganization.setText("");
					}
				}
				return false;
			}
		});
		// Touch listener
		universitiesView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!scrolling) {
						setOrgContext();
					}
				}
				return false;
			}
		});
		// Scrolling listener
		provincesView.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				// Set by any of the three wheels, so a fling on one also blocks the touch handlers
				// of the others until it finishes.
				scrolling = true;
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				try {
					if (wheel.getId() == R.id.country) {
						setCityWheel();
						setAddressContext();
						etOrganization.setText("");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Unlike the province handler, this runs even while scrolling; it rewrites the address and
		// clears the organization on every step.
		citiesView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				setAddressContext();
				etOrganization.setText("");
			}
		});
		citiesView.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				setAddressContext();
				etOrganization.setText("");
			}
		});
		universitiesView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				setOrgContext();
			}
		});
		universitiesView.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				setOrgContext();
			}
		});
		// LinearLayout listener
		layoutNavigate.setOnTouchListener(new View.OnTouchListener() {
			// Making the root layout focusable and requesting focus pulls focus from the
			// EditTexts, which fires their focus listeners and collapses the wheel panels.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Remove focus from text edits
				layoutNavigate.setFocusable(true);
				layoutNavigate.setFocusableInTouchMode(true);
				layoutNavigate.requestFocus();
				return false;
			}
		});
	}
	
	/**
	 * Joins the province Name and city Name with no separator, so "A" and "B" give "AB". An
	 * exception, such as organization still being null or an index out of range, is printed and
	 * the text stays unchanged.
	 */
	private void setAddressContext() {
		try {
			etAddress.setText(organization.obj.get(provincesView.getCurrentItem()).Name
					+ organization.obj.get(provincesView.getCurrentItem()).listCity
							.get(citiesView.getCurrentItem()).Name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the name of the organization at the three current wheel positions; exceptions are
	 * handled as in setAddressContext.
	 */
	private void setOrgContext() {
		try {
			etOrganization.setText(organization.obj.get(provincesView.getCurrentItem())
							.listCity.get(citiesView.getCurrentItem()).listOrganization
							.get(universitiesView.getCurrentItem()).Name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	// Items handled here report true; other items take the result of the superclass.
    	boolean handled = true;
    	switch (item.getItemId()) {
			// The action-bar home button closes the screen without setting a result.
			case android.R.id.home:
	    		finish();
	    		break;
    		case R.id.menu_settings:
    			Intent intentSetting = new Intent(); 
        		intentSetting.setClass(NavigateActivity.this, SettingActivity.class);
        		startActivity(intentSetting);
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
    	}
    	return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_navigate, menu);
		return true;
	}
	
	@Override
	public void onBackPressed() {
		// When opened from the welcome flow, back asks before exiting: the positive button closes
		// the whole app, and the negative button only dismisses the dialog.
		if (fromWelcome.equals("from_welcome")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("确定退出吗？");
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setCancelable(false);
			builder.setPositiveButton("确定",
	                new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                    	OcspApplication.getInstance().exit();
	                    }
	                }).setNegativeButton("取消",
	                new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                    	
	                    }
	                });
			AlertDialog mDialog = builder.create();
            // TYPE_SYSTEM_ALERT lets the dialog appear above other windows; on Android this window
            // type needs the system-alert-window permission.
            mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    		mDialog.show();
		} else {
			Intent intent = new Intent();
			// Result code 300 tells the caller the user backed out without choosing.
			setResult(300, intent);
			finish();
		}
	}
	
	/**
	 * The dialog is built on the application context, which has no window of its own, so the
	 * system-alert window type below is what lets it show.
	 */
	private void retryOrgVer() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("网络异常");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage("请确认WiFi、GPRS、3G、WAP已打开，且能访问Internet");
		builder.setCancelable(false);
		builder.setPositiveButton("退出应用",
        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	OcspApplication.getInstance().exit();
            }
        }).setNegativeButton("重试网络",
        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// Retrying reuses the listener set in loadOrgVer, so a later success continues on
            	// to loadOrg.
            	AsyncOrgVersionService.getInstance().asyncTask(context);
            }
        });
		AlertDialog mDialog = builder.create();
        mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		mDialog.show();
	}
	
	private void retryOrg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("网络异常");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage("请确认WiFi、GPRS、3G、WAP已打开，且能访问Internet");
		builder.setCancelable(false);
		builder.setPositiveButton("退出应用",
        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	OcspApplication.getInstance().exit();
            }
        }).setNegativeButton("重试网络",
        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// Retrying reuses the listener set in loadOrg, so a later success still reaches
            	// success().
            	AsyncOrgService.getInstance().asyncTask(context);
            }
        });
		AlertDialog mDialog = builder.create();
        mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		mDialog.show();
	}
	
	/**
	 * The single point where data is known to be present; listeners are attached only here, so no
	 * wheel or text handler runs before organization is set.
	 */
	private void success() {
		// Register listeners and fill the wheels
		addressListeners();
		orgListeners();
		wheelListeners();
		btnListeners();
		// setWheel comes before viewData so the text fields show the default positions it selects.
		setWheel();
		viewData();
		// Set the number of items that should be visible
		provincesView.setVisibleItems(7);
		citiesView.setVisibleItems(7);
		universitiesView.setVisibleItems(7);
	}
	
}

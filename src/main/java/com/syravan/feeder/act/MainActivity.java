/*
 * Hosts the four main tabs in a FragmentTabHost, starts the BLE service and listens for its local
 * broadcasts. Tab labels, icons and fragment classes come from parallel arrays. onTabChanged swaps
 * each tab between its selected and normal icon and recolours the status bar. The receiver
 * registered in onCreate updates the current user and shows alarm and low-battery dialogs; it is
 * unregistered in onDestroy, which also clears the static AppContext.context set in onCreate.
 * upgradeRom asks for confirmation and then hands a firmware file to AutoDfuActivity.
 */
package com.syravan.feeder.act;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.syravan.feeder.AppContext;
import com.syravan.feeder.MyApplication;
import com.syravan.feeder.R;
import com.syravan.feeder.base.BleParentActivity;
import com.syravan.feeder.ble.BLEService;
import com.syravan.feeder.dfu.AutoDfuActivity;
import com.syravan.feeder.fragment.DataFragment;
import com.syravan.feeder.fragment.HelperFragment;
import com.syravan.feeder.fragment.HomeFragment;
import com.syravan.feeder.fragment.SettingsFragment;
import com.syravan.feeder.model.User;
import com.syravan.feeder.utils.StatusBarCompat;
import com.syravan.feeder.view.DialogUtils;

public class MainActivity extends BleParentActivity implements
		TabHost.OnTabChangeListener {
	private FragmentTabHost tabHost;
	/**
	 * tabs, ids, selectedIds and clz are parallel arrays indexed by tab position and must stay the
	 * same length. selectedIds holds the selected-state icons.
	 */
	int[] tabs = new int[] { R.string.home, R.string.helper, R.string.data,
			R.string.settings };

	int[] ids = new int[] { R.mipmap.home, R.mipmap.helper,
			R.mipmap.data, R.mipmap.setting };

	int[] selectedIds = new int[] { R.mipmap.home_f, R.mipmap.helper_f,
			R.mipmap.data_f, R.mipmap.setting_f };
	Class[] clz = new Class[] { HomeFragment.class, HelperFragment.class, DataFragment.class, SettingsFragment.class};
	
	private Dialog updialog; 
	private Dialog xuxuDialog;
	private String brand;
	private String path ;
	private int targetRomVer = 32;
	private String hexName2 = "NP_v03.hex";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base theme is applied only below Android 6.0, and before setContentView so the
		// layout inflates with it.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			   setTheme(R.style.AppBaseTheme);
		}
		setContentView(R.layout.activity_main);
		// Static reference to this activity, cleared again in onDestroy.
		AppContext.context = this;
		tabHost = super.findViewById(android.R.id.tabhost);
		// Tab fragments are placed in contentLayout through the support fragment manager. setup
		// must come before any tab is added.
		tabHost.setup(this, super.getSupportFragmentManager(),
				R.id.contentLayout);
		tabHost.getTabWidget().setDividerDrawable(
				null);
		tabHost.setOnTabChangedListener(this);
		// getTabView gives tab 0 its selected icon up front, matching setCurrentTab(0) below.
		initTab();
		tabHost.setCurrentTab(0);
		Intent intent = new Intent(this, BLEService.class);
		startService(intent);
		// Receives the service's broadcasts that match getXuxuBleServiceIntentFilter. The matching
		// unregister is in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, AppContext.getXuxuBleServiceIntentFilter());
		
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Dismisses any earlier upgrade dialog so only one is shown. On OK it copies the named asset
	 * hex file to the root of external storage and sends 5560 to the device. It then detaches the
	 * service's handler and starts AutoDfuActivity with that file path and the address saved under
	 * ADDR, using request code 1000.
	 */
	private void upgradeRom(final String hexName){
		if (updialog != null && updialog.isShowing()) {
			updialog.dismiss();
		}
		DialogUtils dialogUtils = new DialogUtils();
		updialog = dialogUtils
				.showHint(
						getCurrentContext(),
						R.mipmap.ask,
						getResources().getString(R.string.rom_upgrade));
		updialog.show();
		dialogUtils.setDialogLinstener(new DialogUtils.OnDialogClickListener() {

			@Override
			public void onOkClickListener(View v) {
				String path = Environment
						.getExternalStorageDirectory() + "/" + hexName;
				 
				// The file must be copied before AutoDfuActivity starts, because only its path is
				// passed along.
				AppContext.copyFilesFassets(getCurrentContext(), hexName, path);
				mBleService.sendDataToBle("5560");
				AppContext.logInfo("removeHandler");
				mBleService.removeHandler();
				Intent intent = new Intent(getCurrentContext(),
						AutoDfuActivity.class);
				intent.putExtra("path", path);
				intent.putExtra("devAdd", AppContext.getSharedPreferencesStringKey(getCurrentContext(), "ADDR"));
				startActivityForResult(intent, 1000);

				
			}

			@Override
			public void onCancleClickListener(View v) {

			}
		});
	}
	/**
	 * Each tab's tag is its label resource id as a string, and clz[i] supplies its fragment.
	 */
	private void initTab() {
		for (int i = 0; i < tabs.length; i++) {
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabs[i] + "")
					.setIndicator(getTabView(i));
			tabHost.addTab(tabSpec, clz[i], null);
			tabHost.setTag(i);
		}
	}

	private View getTabView(int idx) {
		View view = LayoutInflater.from(this).inflate(R.layout.footer_tabs,
				null);

		((TextView) view.findViewById(R.id.tvTab)).setText(tabs[idx]);
		// Only tab 0 starts with its selected icon; both branches use white text.
		if (idx == 0) {
			((TextView) view.findViewById(R.id.tvTab)).setTextColor(Color.WHITE);
			((ImageView) view.findViewById(R.id.ivImg)).setImageResource(selectedIds[idx]);
		} else {
			((TextView) view.findViewById(R.id.tvTab)).setTextColor(Color.WHITE);
			((ImageView) view.findViewById(R.id.ivImg)).setImageResource(ids[idx]);
		}

		

		return view;
	}

	@Override
	public void onTabChanged(String tabId) {

		TabWidget tabw = tabHost.getTabWidget();

		// Every indicator is reset on each change: the current tab gets selectedIds[i] and every
		// other tab gets ids[i].
		for (int i = 0; i < tabw.getChildCount(); i++) {
			View view = tabw.getChildAt(i);
			ImageView iv = view.findViewById(R.id.ivImg);
			if (i == tabHost.getCurrentTab()) {// 选中

				((TextView) view.findViewById(R.id.tvTab)).setTextColor(Color.WHITE);
				iv.setImageResource(selectedIds[i]);// 选中后的图片
			} else {// 不选中

				((TextView) view.findViewById(R.id.tvTab)).setTextColor(Color.WHITE);
				iv.setImageResource(ids[i]); // 不选中时的图片
			}
		}
		
		// The home tab gets a white status bar with the true flag; the other tabs use the main
		// colour with false.
		if(tabHost.getCurrentTab() == 0){
			StatusBarCompat.compat(this, getResources().getColor(R.color.white), true);
		}else{
			StatusBarCompat.compat(this, getResources().getColor(R.color.mainColor), false);
		}
	}



	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			// The application's current user is replaced only when the USER_DATA extra is present.
			if (action.equals("USER_DATA_UPDATE")) {
				User u = null;
				if(intent.getSerializableExtra("USER_DATA") != null){
					u = (User)intent.getSerializableExtra("USER_DATA");
					MyApplication pintoApp = (MyApplication) getApplication();
					pintoApp.setCurrentUser(u);
				}
			} else if(action.equals("ACTION_ALARM_TIP")){
				if(intent.getStringExtra("content") != null){
					String alarmTip = intent.getStringExtra("content");
					System.out.println("alarmTip:"+alarmTip);
					// Any earlier alarm tip dialog is dismissed first, so at most one is on
					// screen.
					if ( xuxuDialog != null && xuxuDialog.isShowing()) {
						xuxuDialog.dismiss();
						
					}
					xuxuDialog = new DialogUtils().showEnsure(getCurrentContext(), R.mipmap.please, alarmTip);
					xuxuDialog.show();
				}
					
			}else if (action.equals("iPINTO.Waterever.ACTION_SOC_UPDATED")) {
				// Warns only when bat_current is above 0 and below 20: 15 shows the dialog, while
				// 0 and 20 do not.
				if(BLEService.bat_current > 0 && BLEService.bat_current < 20){
					 new DialogUtils()
			  		.showEnsure(
			  				getCurrentContext(),
			  				R.mipmap.please,
			  				getResources().getString(
			  						R.string.low_bat_tip))
			  				.show();
				}
			}else if("Alarm_Start".equals(action)) {
				AppContext.logInfo("MainActivity Alarm_Start");
				 // Appends a fixed time's-up message to the alarm's content extra.
				 String content = intent.getStringExtra("content") + " 时间到了！";
			     final Dialog dialog = new DialogUtils()
			  		.showEnsure(
			  				getCurrentContext(),
			  				R.mipmap.please,
			  				content);
			        dialog.show();
			}else if (action.equals("ACTION_SN_COMING")) {
				if(intent.getStringExtra("content") != null){
					String content = intent.getStringExtra("content");
					AppContext.logInfo("ParentActivity content:"+content);
					if(!content.equals("") && content.length() == 17){
						
					}
				}
			}else if (action.equals("ACTION_ROM_VER_COMING")) {
				if(intent.getStringExtra("content") != null){
					String content = intent.getStringExtra("content");
					AppContext.logInfo("content:"+content);
					if(!content.equals("")){
					}
				}
				
			}

		}
	};

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		AppContext.context = null;
		if(receiver !=null){
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		}
	}
}

/*
 * Base activity for the BLE screens. onCreate registers the activity with the application. On
 * Android M and later it asks for location (request 101) and storage (request 100) if they are not
 * granted. It then binds BLEService, CloudService and AlarmService; each service field is null
 * until its own callback runs. After the BLE binding, iServiceBinder.bindOK lets a subclass react.
 * A refusal the system will not ask about again leads to gotoSetting, which offers the app's
 * system settings page. onDestroy removes the activity from the application and unbinds all three
 * services.
 */
package com.syravan.feeder.base;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.syravan.feeder.AppContext;
import com.syravan.feeder.ble.BLEService;
import com.syravan.feeder.service.AlarmService;
import com.syravan.feeder.service.CloudService;
import com.syravan.feeder.utils.PermissionsChecker;
import com.syravan.feeder.view.DialogUtils;

public class BleParentActivity extends BaseActivity {

	/**
	 * Must be set before the BLE binding completes, for example in a subclass's instance
	 * initializer. Otherwise bindOK is never called for this binding.
	 */
	public IBLEServiceBinder iServiceBinder;
	protected BLEService mBleService = null;
	protected CloudService mcloudService = null;
	/**
	 * Filled in by conn once AlarmService is bound; null until then.
	 */
	protected AlarmService alarmService = null;

	/**
	 * The cast in onServiceConnected assumes AlarmService returns its MyBinder.
	 * onServiceDisconnected does not clear alarmService.
	 */
	ServiceConnection conn = new ServiceConnection() {
		// 当Activity与service断开连接
		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
		
		// 当Activity与service连接

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// 取得AlarmService的Binder
			alarmService = ((AlarmService.MyBinder) service).getService();
		}

	};
	/**
	 * Created in onCreate, so it is null before super.onCreate returns in a subclass.
	 */
	protected PermissionsChecker mPermissionsChecker;

	private ServiceConnection mBLEServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			// bindOK runs only when the service is non-null and a listener is set. It runs again
			// on every reconnect.
			mBleService = ((BLEService.LocalBinder) rawBinder).getService();
			if (mBleService != null) {
				if (iServiceBinder != null) {
					iServiceBinder.bindOK();
				}
				if (mBleService.isConnected()) {
					AppContext.logInfo("ParentActivity is connected");
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName classname) {
		}
	};

	private ServiceConnection mCloudServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			mcloudService = ((CloudService.ServiceBinder) rawBinder).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName classname) {
		}
	};

	public interface IBLEServiceBinder {
		void bindOK();
	}
	
	//引导用户去设置界面开启权限
	public void gotoSetting(String msg)
	{
		// Shows msg in a hint dialog. OK opens this app's details page in the system settings;
		// Cancel does nothing. An exception from startActivity is printed and swallowed.
		DialogUtils dialogUtils = new DialogUtils();
		dialogUtils.showHint(BleParentActivity.this, 0,msg ).show();
		dialogUtils.setDialogLinstener(new DialogUtils.OnDialogClickListener() {
			@Override
			public void onOkClickListener(View v) {
				try {
					Intent intent = new Intent();
			           intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			           // Builds a "package:<this app's package name>" URI, which the
			           // details-settings action uses to pick the app.
			           Uri uri = Uri.fromParts("package", getPackageName(), null);
			           intent.setData(uri);
			           startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onCancleClickListener(View v) {
				
			}
		});
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// pintoApp is assigned in BaseActivity.onCreate, so the super call must come first.
		pintoApp.addActivity(this);
		
		mPermissionsChecker= new PermissionsChecker(BleParentActivity.this);
        // Runtime permissions exist only from Android M. On older versions these checks are
        // skipped and both bindings below proceed as before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int per = ContextCompat.checkSelfPermission(BleParentActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (per != PackageManager.PERMISSION_GRANTED) {
                // The rationale check is false both before the first request and after "don't ask
                // again", so in both cases the permission is requested; a refusal then sends the
                // user to the settings screen (onRequestPermissionsResult).
                if (ActivityCompat.shouldShowRequestPermissionRationale(BleParentActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    // The rationale is true when the user refused before without choosing "don't
                    // ask again". Then the request is made only after the user taps the sure
                    // button.
                    DialogUtils dialogUtils = new DialogUtils();
            		dialogUtils.showEnsure(BleParentActivity.this, 0, "程序需要请求位置定位权限，请点击允许，否则程序无法正常运行").show();
            		dialogUtils.setDialogSureLinstener(new DialogUtils.onDialogSureLinstener() {
						@Override
						public void onSureClickListener(View v) {
							String[] per = {Manifest.permission.ACCESS_COARSE_LOCATION};
	                        ActivityCompat.requestPermissions(BleParentActivity.this, per, 101);
						}
					});
                } else {
                	ActivityCompat.requestPermissions(BleParentActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 101);
                }
            }
                    
            // Storage is checked independently of location, so both requests can be issued in one
            // onCreate.
            per=ContextCompat.checkSelfPermission(BleParentActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (per != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(BleParentActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                	DialogUtils dialogUtils = new DialogUtils();
            		dialogUtils.showEnsure(BleParentActivity.this, 0, "程序需要请求存储权限，请点击允许，否则程序无法正常运行").show();
            		dialogUtils.setDialogSureLinstener(new DialogUtils.onDialogSureLinstener() {
						@Override
						public void onSureClickListener(View v) {
							String[] per={Manifest.permission.WRITE_EXTERNAL_STORAGE};
		                    ActivityCompat.requestPermissions(BleParentActivity.this, per, 100);
						}
					});
                } else {
                	ActivityCompat.requestPermissions(BleParentActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                }
            }
        }
		
		// The services are bound whatever the permission results, so the bindings do not wait for
		// the user's answer.
		Intent intent = new Intent(BleParentActivity.this, BLEService.class);
		Intent cloudIntent = new Intent(BleParentActivity.this, CloudService.class);
		Intent alarm_intent = new Intent(BleParentActivity.this, AlarmService.class);
		bindService(intent, mBLEServiceConnection, Activity.BIND_AUTO_CREATE);
		bindService(cloudIntent, mCloudServiceConnection, Activity.BIND_AUTO_CREATE);
		bindService(alarm_intent, conn, Activity.BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Refused, and the system shows no more prompts: only the settings screen can grant it.
		if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED
				&& !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
			// Only request codes 101 and 100 are handled here. Other codes, such as 102 from a
			// subclass, are left to the subclass's override.
			if (requestCode == 101) {
				gotoSetting("程序需要位置定位权限，请到应用-权限设置中点击允许");
			} else if (requestCode == 100) {
				gotoSetting("程序需要存储权限，请到应用-权限设置中点击允许");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Result 1000 starts the BLE handler whatever resultCode is, so mBleService must already
		// be bound or this throws.
		case 1000:
			AppContext.logInfo("startHandler");
			mBleService.startHandler();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public Activity getCurrentContext() {
		// Delegates to the application, which tracks the activities added in onCreate.
		return pintoApp.getCurrentContext();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the activity from the application's list. The three unbindService calls then
		// match the three bindService calls in onCreate.
		pintoApp.removeActivity(this);
		if(mBLEServiceConnection!=null){
		unbindService(mBLEServiceConnection);
		}
		if(mCloudServiceConnection!=null){
			unbindService(mCloudServiceConnection);	
			}
		if(conn!=null){
			unbindService(conn);	
		}
	}
}

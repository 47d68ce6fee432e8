package com.syravan.feeder.base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syravan.feeder.R;
import com.syravan.feeder.ble.BLEService;
import com.syravan.feeder.view.DialogUtils;

/**
 * Activity base that puts subclass layouts inside activity_base, under a title bar with a back
 * button and optional right-side text and image.
 */
public class BleBaseActivity extends BleParentActivity {

	private TextView title;
	private ImageView rightImageView, backImageView;
	private TextView rightTextView;
	private RelativeLayout top_rl;
	/** The bound BLEService under the other versions' names; null until it is bound. */
	protected BLEService bleService, bleManager, bleController;
	private String permissionText;

	{
		// Set before onCreate binds the service. A subclass that sets its own binder
		// (ConnectingequipmentActivity) does this itself.
		iServiceBinder = new IBLEServiceBinder() {
			@Override
			public void bindOK() {
				bleService = bleManager = bleController = mBleService;
				refreshConnectedDevice();
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must call the parent version: the override below adds into layout_content, which does
		// not exist until activity_base is set.
		super.setContentView(R.layout.activity_base);
		title = findViewById(R.id.title);
		rightTextView = findViewById(R.id.rightTextView);
		rightImageView = findViewById(R.id.rightImageView);
		top_rl = findViewById(R.id.top_rl);
		backImageView = findViewById(R.id.backImageView);
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/** Called once the BLE service is bound, for a screen to show the connected feeder. */
	public void refreshConnectedDevice() {
	}

	/** A plain title bar: back and title only. */
	public void initTitleBar() {
		setRightTextViewVisibility(false);
		setRightImageViewVisibility(false);
	}

	/** A scan finds feeders only with the location permission. */
	public boolean canScan() {
		return mPermissionsChecker.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/** No feeder is saved yet: BLEService looks for one and connects the only feeder it finds. */
	public void showScanHint() {
		new DialogUtils().showPrompt(this, R.drawable.please, getString(R.string.scan_hint));
		startService(new Intent(this, BLEService.class));
	}

	/**
	 * True when all are granted. Otherwise they are asked for, and the answer goes to
	 * onPermissionsGranted or onPermissionsDenied; text tells what they are for. key names the
	 * request for the caller.
	 */
	public boolean checkPermissions(String[] permissions, String text, String key) {
		if (mPermissionsChecker.hasPermissions(permissions)) {
			return true;
		}
		permissionText = text;
		ActivityCompat.requestPermissions(this, permissions, 102);
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != 102) {
			return;
		}
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				onPermissionsDenied(permissions);
				return;
			}
		}
		onPermissionsGranted(permissions);
	}

	public void onPermissionsGranted(String[] permissions) {
	}

	/** Shows what they are for, and the way to grant them in the settings. */
	public void onPermissionsDenied(String[] permissions) {
		gotoSetting(permissionText);
	}

	@Override
	public void setContentView(int layoutResID) {
		LayoutInflater inflater = LayoutInflater.from(this);
		((LinearLayout) findViewById(R.id.layout_content)).addView(
				inflater.inflate(layoutResID, null), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public void replaceContentView(int layoutResID) {
		LayoutInflater inflater = LayoutInflater.from(this);
		((LinearLayout) findViewById(R.id.layout_content)).removeAllViews();
		((LinearLayout) findViewById(R.id.layout_content)).addView(
				inflater.inflate(layoutResID, null), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public void setTitle(int stringID) {
		title.setText(stringID);
	}

	public void setTitle(String string) {
		title.setText(string);
	}

	/**
	 * 在操作的button
	 */
	public void setRightImageViewVisibility(boolean visible) {
		if (visible) {
			rightImageView.setVisibility(View.VISIBLE);
		} else {
			rightImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Setting an image also makes it visible.
	 */
	public void setRightImageViewResource(int rsid) {
		rightImageView.setImageResource(rsid);
		rightImageView.setVisibility(View.VISIBLE);
	}

	public void setRightImageViewClickLis(View.OnClickListener onClickListener) {
		rightImageView.setOnClickListener(onClickListener);
	}

	/**
	 * 
	 * 在操作的button
	 * 
	 */
	public void setRightTextViewText(String text) {
		// Setting text also makes the right text visible.
		rightTextView.setText(text);
		rightTextView.setVisibility(View.VISIBLE);
	}

	public void setRightTextViewVisibility(boolean visible) {
		if (visible) {
			rightTextView.setVisibility(View.VISIBLE);
		} else {
			rightTextView.setVisibility(View.GONE);
		}
	}

	public void setRightTextViewClickLis(View.OnClickListener onClickListener) {
		rightTextView.setOnClickListener(onClickListener);
	}

	/**
	 * Takes a color value, not a resource id.
	 */
	public void setTopBackgroud(int color) {
		top_rl.setBackgroundColor(color);
	}
}

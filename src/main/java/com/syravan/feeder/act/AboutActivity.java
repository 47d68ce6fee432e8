/*
 * Shows the app's version name with a "V" prefix, plus the firmware version and serial number read
 * from shared preferences under "ROM_VER" and "SN".
 */
package com.syravan.feeder.act;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.syravan.feeder.AppContext;
import com.syravan.feeder.R;
import com.syravan.feeder.base.BleBaseActivity;

public class AboutActivity extends BleBaseActivity {
	private TextView serial_number_txt;
	private TextView firmware_version_tv;
	private TextView soft_ver_tv;
	String oldVerName; // 版本名称（形如1.0.x）
	int oldCode; // 版本号（形如21等整数）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		setTitle(R.string.about);

		serial_number_txt = this.findViewById(R.id.serial_number);
		firmware_version_tv = this.findViewById(R.id.rom_ver_tv);
		soft_ver_tv = this.findViewById(R.id.soft_ver_tv);
		
		PackageManager packageManager = getPackageManager();

		try {
			// Flag 0 asks for no extra package details; only versionName and versionCode are read
			// from the result.
			PackageInfo Info = packageManager.getPackageInfo(getPackageName(), 0);

			oldVerName = Info.versionName;
			oldCode = Info.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		soft_ver_tv.setText("V" + oldVerName);
		
		String rom_ver = AppContext.getSharedPreferencesStringKey(this, "ROM_VER");
		firmware_version_tv.setText(rom_ver);

		String sn = AppContext.getSharedPreferencesStringKey(this, "SN");
		// When no serial has been stored (the value is empty), the serial field keeps the text
		// from the layout.
		if (!sn.equals("")) {
			serial_number_txt.setText(sn);
		}
	}
}

package com.syravan.feeder.dfu;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syravan.feeder.R;
import com.syravan.feeder.base.BleBaseActivity;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * Sends the hex file at the "path" extra to the device at "devAdd" through DfuService and shows
 * the library's progress. The result is RESULT_OK once the update completes, RESULT_CANCELED when
 * it fails or is aborted; the outcome stays on screen for two seconds before finishing.
 */
public class AutoDfuActivity extends BleBaseActivity {
	private TextView statusTv;
	private ProgressBar progressBar;

	private final DfuProgressListener dfuListener = new DfuProgressListenerAdapter() {
		@Override
		public void onProgressChanged(String deviceAddress, int percent, float speed,
				float avgSpeed, int currentPart, int partsTotal) {
			progressBar.setProgress(percent);
			statusTv.setText(getString(R.string.auto_dfu_progress, percent));
		}

		@Override
		public void onDfuCompleted(String deviceAddress) {
			finishWith(RESULT_OK, getString(R.string.auto_dfu_completed));
		}

		@Override
		public void onDfuAborted(String deviceAddress) {
			finishWith(RESULT_CANCELED, getString(R.string.auto_dfu_aborted));
		}

		@Override
		public void onError(String deviceAddress, int error, int errorType, String message) {
			finishWith(RESULT_CANCELED, getString(R.string.auto_dfu_failed, message));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_dfu);
		setTitle(R.string.auto_dfu_title);
		statusTv = findViewById(R.id.dfu_status_tv);
		progressBar = findViewById(R.id.dfu_pb);

		DfuServiceListenerHelper.registerProgressListener(this, dfuListener);
		// From Android 8.0 the library's notifications need its channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			DfuServiceInitiator.createDfuNotificationChannel(this);
		}
		new DfuServiceInitiator(getIntent().getStringExtra("devAdd"))
				.setBinOrHex(DfuBaseService.TYPE_APPLICATION, getIntent().getStringExtra("path"))
				.start(this, DfuService.class);
	}

	private void finishWith(int resultCode, String text) {
		statusTv.setText(text);
		setResult(resultCode);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 2000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DfuServiceListenerHelper.unregisterProgressListener(this, dfuListener);
	}
}

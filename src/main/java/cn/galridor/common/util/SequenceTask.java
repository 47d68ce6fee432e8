package cn.galridor.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syravan.feeder.R;

import cn.galridor.common.view.BaseDialog;
import cn.galridor.common.view.CommonDialog;

/**
 * A set command, its query and the check of the reply, on the main thread: onFirst now, onSecond
 * 600 ms later, onFinish 400 ms after that, the device's reply having come in by then.
 */
public class SequenceTask {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface Callback {
		void onFirst();

		void onSecond();

		void onFinish();
	}

	public SequenceTask(Context context) {
		this.context = context;
	}

	/** showWaiting: a waiting dialog until just before onFinish. */
	public void start(final Callback callback, boolean showWaiting) {
		final BaseDialog waiting = new CommonDialog();
		if (showWaiting) {
			waiting.showWaiting(context, context.getString(R.string.watting));
		}
		callback.onFirst();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				callback.onSecond();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						waiting.dismiss();
						callback.onFinish();
					}
				}, 400);
			}
		}, 600);
	}
}

/*
 * Sets or cancels a reminder's daily alarm by binding to AlarmService, calling the matching method
 * once the binder arrives, and unbinding straight after. The work is asynchronous, so the alarm is
 * not yet changed when schedule or cancel returns.
 */
package com.syravan.feeder.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.syravan.feeder.model.FeedItem;

/**
 * Sets or cancels a reminder's daily alarm through AlarmService, bound for the one call.
 */
public class FeedAlarmScheduler {

	public static void schedule(Context context, FeedItem item) {
		call(context, item, true);
	}

	public static void cancel(Context context, FeedItem item) {
		call(context, item, false);
	}

	private static void call(Context context, final FeedItem item, final boolean set) {
		// The application context outlives the caller, so the binding still completes if an
		// activity finishes before the service connects.
		final Context app = context.getApplicationContext();
		app.bindService(new Intent(app, AlarmService.class), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				AlarmService service = ((AlarmService.MyBinder) binder).getService();
				if (set) {
					service.setFeedItemDailyAlarmClock(item);
				} else {
					service.cancelFeedItemDailyAlarmClock(item);
				}
				// Unbinds right after the single call. With BIND_AUTO_CREATE, the service may then
				// stop if no other client is bound to it.
				app.unbindService(this);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
	}
}

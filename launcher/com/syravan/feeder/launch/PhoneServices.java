package com.syravan.feeder.launch;

import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The phone's part for the app's own services, which Robolectric records but never runs: the first
 * start or bind creates the service, a start calls onStartCommand, and a bind hands the connection
 * the binder that onBind returns (none when it returns null, as a phone does). Registered for every
 * test in robolectric.properties.
 */
@Implements(Instrumentation.class)
public class PhoneServices extends ShadowInstrumentation {
	private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
	private int startId;

	@SuppressWarnings("unchecked")
	private Service service(Intent intent) {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> controller = running.get(name);
		if (controller == null) {
			try {
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException("no such service: " + name, e);
			}
			running.put(name, controller);
		}
		return controller.get();
	}

	@Override
	protected ComponentName startService(Intent intent) {
		ComponentName name = super.startService(intent);
		if (intent.getComponent() != null) {
			// a phone runs services on the app's main thread, whoever starts them
			Runnable start = () -> service(intent).onStartCommand(intent, 0, ++startId);
			if (Looper.myLooper() == Looper.getMainLooper()) {
				start.run();
			} else {
				new Handler(Looper.getMainLooper()).post(start);
			}
		}
		return name;
	}

	@Override
	protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
		return bindService(intent, flags, new Handler(Looper.getMainLooper())::post, connection);
	}

	@Override
	protected boolean bindService(Intent intent, int flags, Executor executor, ServiceConnection connection) {
		if (intent.getComponent() == null) {
			return super.bindService(intent, flags, executor, connection);
		}
		IBinder binder = service(intent).onBind(intent);
		if (binder != null) {
			executor.execute(() -> connection.onServiceConnected(intent.getComponent(), binder));
		}
		return true;
	}
}

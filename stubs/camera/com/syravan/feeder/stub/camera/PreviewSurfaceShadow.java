/*
 * Stand-in for the phone's window system as far as a camera preview needs it: Robolectric's
 * SurfaceView never gets a surface, so a preview never starts; here each SurfaceView's surface is
 * created once the view is on a window, and its holder's callbacks hear surfaceCreated, as on a phone.
 * Registered as a shadow of android.view.SurfaceView.
 */
package com.syravan.feeder.stub.camera;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class PreviewSurfaceShadow extends ShadowSurfaceView {

	@Override
	@Implementation
	protected void onAttachedToWindow() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (SurfaceHolder.Callback callback : new ArrayList<>(getFakeSurfaceHolder().getCallbacks())) {
					callback.surfaceCreated(getFakeSurfaceHolder());
				}
			}
		});
	}
}

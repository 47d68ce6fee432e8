/*
 * Stand-in for the phone's window system as far as a camera preview needs it: Robolectric's
 * SurfaceView never gets a surface, so a preview never starts; here each SurfaceView's surface is
 * created once the view is on a window, and its holder's callbacks hear surfaceCreated, as on a phone;
 * hidden (setVisibility) on a window, the surface is destroyed (surfaceDestroyed), and shown again,
 * made again (surfaceCreated).
 * Registered as a shadow of android.view.SurfaceView.
 */
package com.syravan.feeder.stub.camera;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

@Implements(SurfaceView.class)
public class PreviewSurfaceShadow extends ShadowSurfaceView {

	@Override
	@Implementation
	protected void onAttachedToWindow() {
		created();
	}

	@Implementation
	protected void setVisibility(int visibility) {
		boolean wasShown = realView.isAttachedToWindow() && realView.getVisibility() == View.VISIBLE;
		Reflector.reflector(SurfaceViewReflector.class, realView).setVisibility(visibility);
		if (wasShown && visibility != View.VISIBLE) {
			for (SurfaceHolder.Callback callback : new ArrayList<>(getFakeSurfaceHolder().getCallbacks())) {
				callback.surfaceDestroyed(getFakeSurfaceHolder());
			}
		} else if (!wasShown && realView.isAttachedToWindow() && visibility == View.VISIBLE) {
			created();
		}
	}

	private void created() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (SurfaceHolder.Callback callback : new ArrayList<>(getFakeSurfaceHolder().getCallbacks())) {
					callback.surfaceCreated(getFakeSurfaceHolder());
				}
			}
		});
	}

	@ForType(SurfaceView.class)
	interface SurfaceViewReflector {
		@Direct
		void setVisibility(int visibility);
	}
}

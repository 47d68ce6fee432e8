package com.syravan.feeder.launch;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Replaces Robolectric's ShadowTabHost, which fakes tabs and leaves the TabWidget empty, so that the
 * real TabHost runs and its tab strip shows and takes taps. Use with
 * {@code @Config(shadows = {RealTabHostShadow.class, RealTabHostShadow.RealTabSpec.class})}.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {
	/** Replaces ShadowTabHost.ShadowTabSpec. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}

package com.syravan.feeder;

/**
 * Build flags of the maker's app family; this is the feeder app, not the vendor's build.
 */
public class AppConfig {
	/** The vendor's own build of the app. */
	public static boolean isVendorApp = false;
	/** Web pages point at the vendor's site. */
	public static boolean useVendorSite = false;
	/** The first-run guide shows 4 pages instead of 6. */
	public static boolean shortGuide = false;
}

package com.ellelia.elena.anisearch.cons;

/** Class paths of the ad platforms that Adlib mediates, as bound in each screen's initAds. */
public class StrConstants {
	/**
	 * These are plain strings, not class references, so a renamed or missing class is not caught
	 * at compile time.
	 */
	public static final String ADLIB_GARRIDOR_PACKAGE_PATH = "com.co.garridor.sdk.GarriDorBanner";
	public static final String ADLIB_CAULY_PACKAGE_PATH = "com.mocoplex.adlib.platform.SubAdlibAdViewCauly";
	public static final String ADLIB_ADMOB_PACKAGE_PATH = "com.mocoplex.adlib.platform.SubAdlibAdViewAdmob";
	public static final String ADLIB_ADMIXER_PACKAGE_PATH = "com.mocoplex.adlib.platform.SubAdlibAdViewAdmixer";
	public static final String ADLIB_FACEBOOK_PACKAGE_PATH = "com.mocoplex.adlib.platform.SubAdlibAdViewFacebook";
}

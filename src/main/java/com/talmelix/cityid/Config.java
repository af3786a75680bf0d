/*
 * Holds build-time switches and key mappings as interface constants; because the booleans are
 * compile-time constants, the compiler drops any code guarded by a false flag.
 */
package com.talmelix.cityid;

/**
 * Applications constants and compiler flags.
 */
public interface Config {

	/*
	 * Controls inclusion of verbose Log.d statements and debug PopupWindows
	 */
	public static final boolean ENABLE_VERBOSE_LOGGING = false;

	/*
	 * controls inclusion of version numbers and changesets in About and Home screens
	 */
	public static final boolean ENABLE_VERSION_CHANGESET = false;

	/*
	 * Controls extra UI elements for QA work
	 */
	public static final boolean ENABLE_SCREEN_TAGS = false;

	/**
	 * Device key code mappings for the Menu, Back, Search and Home keys.
	 * Empty by default.
	 */
	public static final int[] D27_KEYCODE_MAPPINGS = new int[] {};

	/**
	 * A compile-time false, so any code guarded by this flag is left out of the build.
	 */
	public static final boolean debug = false;
}

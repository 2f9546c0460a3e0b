/*
 * Fixed build identifiers; Tracking copies BUILD_VERSION into its version parameter and
 * CHANNEL_CODE into both its channel and recommend parameters.
 */
package com.daltedex.pref;

public class BuildConstants
{
	/**
	 * build version
	 */
	public static final String BUILD_VERSION = "55621";
	
	/**
	 * build number
	 */
	public static final String BUILD_NUMBER = "20180614101753";
	
	/**
	 * build timestamp
	 */
	public static final String BUILD_TIMESTAMP = "1528942674015";

	/**
	 * CHANNEL_CODE
	 */
	public static final String CHANNEL_CODE = "OEM 342 B50 100";
}

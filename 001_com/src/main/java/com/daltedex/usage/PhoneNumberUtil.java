/*
 * Reads the device's line-one number and subscriber ID through TelephonyManager, storing each
 * latest result in a static field and returning NONE if the lookup throws.
 */
package com.daltedex.usage;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneNumberUtil
{
	public static final String NONE = "N/A";
	public static String mNumber;
	public static String mImsi;
	
	public static final String GetTelephoneNumber(Context context)
	{
		boolean returnValue = true;
		// Reset first so a failed lookup leaves NONE, not an earlier number, in mNumber.
		mNumber = NONE;
		try
		{
			mNumber = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		}
		catch (Exception error)
		{
			error.printStackTrace();
			returnValue = false;
		}
		return returnValue ? mNumber : NONE;
	}

	public static final String GetTelephoneIMSI(Context context)
	{
		boolean returnValue = true;
		// Same reset for the subscriber ID.
		mImsi = NONE;
		try
		{
			mImsi = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		}
		catch(Exception error)
		{
			error.printStackTrace();
			returnValue = false;
		}
		return returnValue ? mImsi : NONE;
	}
}

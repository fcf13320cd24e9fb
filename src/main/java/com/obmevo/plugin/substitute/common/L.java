/*
 * e() writes to the Android error log under tag "debug" only while isDebug is true.
 */
package com.obmevo.plugin.substitute.common;

import android.util.Log;

public class L {
    private static boolean isDebug = false;

	private static final String TAG = "debug";
	
	public static void e(String s)
	{
		if(isDebug)
		{
			Log.e(TAG,s==null?"null":s);
		}
	}
	
	
	
}

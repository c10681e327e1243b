/*
 * Reads values from the app's manifest meta-data through AppContext's context, and rounds doubles
 * to a fixed number of decimal places.
 */
package com.melteno.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.melteno.common.AppContext;
import com.melteno.common.Log;

public class Util {

	/**
	 * Needs AppContext.onCreate to have run first. Returns null when the package has no meta-data
	 * or the key is absent.
	 */
	public static Object getMetaDataObject(String key) {
		Object v = null;
		try {
			Context context = AppContext.getContext();
			ApplicationInfo props = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
			Bundle bundle = props.metaData;
			v = bundle != null ? bundle.get(key) : null;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w("%s not found in AndroidManifest.xml!", key);
		}
		return v;
	}

	public static String getMetaData(String key) {
		Object v = getMetaDataObject(key);
		return v != null ? v.toString() : null;
	}
	
	/**
	 * Only a Boolean value replaces ret; a value of another type keeps the default but is still
	 * logged.
	 */
	public static boolean getMetaDataBoolean(String key, boolean ret) {
		Object v = getMetaDataObject(key);
		if (v != null) {
			if (v instanceof Boolean) {
				ret = (Boolean) v;
			}
			
			Log.d("getMetaData:key=%s,value=%s", key, ret);
		}
		
		return ret;
	}
	
	public static long getMetaDataLong(String key, long ret) {
		Object v = getMetaDataObject(key);
		// An Integer value is widened to long; any other type, Float included, leaves the default
		// in place.
		if (v != null && (v instanceof Long || v instanceof Integer)) {
			if (v instanceof Integer) {
				ret = (Integer)v;
			}
			else {
				ret = (Long) v;
			}
			
			Log.d("getMetaData:key=%s,value=%s", key, ret);
		}
		
		return ret;
	}
	
	/**
	 * Rounds half up at scale decimal places: for 1.23456 and scale 2, m is 100, round(123.456) is
	 * 123, giving 1.23.
	 */
	public static double reserve(double value,int scale) {
		double m = Math.pow(10.,scale);
		return Math.round(value * m) / m;
	}
}

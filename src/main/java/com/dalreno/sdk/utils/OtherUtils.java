/*
 * Checks whether a string or a JSON array is null or empty, and whether two views are the same
 * object.
 */
package com.dalreno.sdk.utils;

import android.view.View;

import org.json.JSONArray;

public class OtherUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isEmpty(JSONArray array) {
		return array == null || array.length() == 0;
	}

	// 点击的是否为该控件
	public static boolean isclicked(View v, View target) {
		// Compares references, not ids, so a null v never matches.
		return v != null && v == target;
	}
}

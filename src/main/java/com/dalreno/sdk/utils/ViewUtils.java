/*
 * Turns a resource name and its type, for example "id", into a resource id, and uses that id to
 * find a view in an Activity or inside a View.
 */
package com.dalreno.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * 按名称查找资源和控件
 */
public class ViewUtils {

	public static int getIdByName(Context context, String type, String name) {
		// Searches the app's own package, and getIdentifier returns 0 when no resource has that
		// name.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static View find(Activity activity, String type, String name) {
		return activity.findViewById(getIdByName(activity, type, name));
	}

	public static View find(View view, String type, String name) {
		return view.findViewById(getIdByName(view.getContext(), type, name));
	}
}

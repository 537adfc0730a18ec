/*
 * Reads a color attribute from the application's manifest theme, falling back to defaultValue when
 * that theme does not set it.
 */
package com.android.uamp.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;

public class ThemeUtils
{
	public static int getThemeColor(Context context, int attrId, int defaultValue){
		int color = 0;
		String packageName = context.getPackageName();
		try{
			// Theming a separate package context leaves the caller's own theme unchanged.
			final Context themeContext = context.createPackageContext(packageName, 0);
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
			themeContext.setTheme(appInfo.theme);

			TypedArray ta = themeContext.getTheme().obtainStyledAttributes(new int[]{attrId});
			color = ta.getColor(0, defaultValue);

			ta.recycle();
		} catch (PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		// If the package lookup fails, the result is 0 rather than defaultValue.
		return color;
	}
}

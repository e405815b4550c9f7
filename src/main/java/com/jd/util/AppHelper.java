/*
 * Reads the installed package's label and version, limits update checks to one per calendar day
 * through the private "update" preferences, and starts the package installer for a downloaded
 * file. The methods share no state apart from that preference file.
 */
package com.jd.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 应用信息、更新检查周期与安装
 */
public final class AppHelper {

	private static PackageInfo getPackageInfo(Context context, String pkg) {
		try {
			return context.getPackageManager().getPackageInfo(pkg, 0);
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package surfaces as an unchecked IllegalStateException, so version lookups
			// need no checked exception handling at their call sites.
			throw new IllegalStateException(e);
		}
	}

	/** 闪屏文字：应用名与版本名 */
	public static String getAppInfo(Context context, String pkg) {
		PackageInfo info = getPackageInfo(context, pkg);
		return info.applicationInfo.loadLabel(context.getPackageManager()) + " V" + info.versionName;
	}

	public static String getVersionName(Context context, String pkg) {
		return getPackageInfo(context, pkg).versionName;
	}

	public static int getVersion(Context context, String pkg) {
		return getPackageInfo(context, pkg).versionCode;
	}

	/** 每天最多检查一次更新 */
	public static boolean needCheckUpdate(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("update", Context.MODE_PRIVATE);
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// The first call on a new day stores that day and returns true. Every later call that day
		// returns false, whatever became of the first check.
		if (today.equals(prefs.getString("checkDay", null))) {
			return false;
		}
		prefs.edit().putString("checkDay", today).commit();
		return true;
	}

	public static void install(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		// NEW_TASK lets the install screen start even when the context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}

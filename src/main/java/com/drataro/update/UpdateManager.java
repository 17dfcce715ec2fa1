/*
 * Reads this app's installed package record once, at construction, and exposes its version name;
 * the lookup uses flags 0, so only basic package fields are requested.
 */
package com.drataro.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class UpdateManager {

	private PackageManager packageManager;
	private String packageName;
	private PackageInfo packageInfo;

	public UpdateManager(Context context) {
		super();
		this.packageName = context.getPackageName();
		this.packageManager = context.getPackageManager();
		try {
			// getVerName relies on this lookup succeeding; if it throws, packageInfo stays null
			// and only the stack trace is printed.
			this.packageInfo = packageManager.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public String getVerName() {
		return packageInfo.versionName;

	}
}

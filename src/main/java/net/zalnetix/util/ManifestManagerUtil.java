/*
 * Reads the app's manifest meta-data and version details through the package manager of the
 * activity from ActivityUtil, for the package name held in ConfigUtil. Each lookup logs failures
 * through LogInfoUtil and returns a fallback instead of throwing.
 */
package net.zalnetix.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 获取AndroidManifest数据，版本号获取等
 */
public class ManifestManagerUtil {

	private static ManifestManagerUtil self;

	public static ManifestManagerUtil getInstance() {

		if (self == null)
			self = new ManifestManagerUtil();

		return self;
	}

	/**
	 * Returns null when the package is not found, when the application has no meta-data, or when
	 * the name is absent. Otherwise it returns the raw value, whose type depends on how the entry
	 * was declared.
	 */
	public Object getMetaData(String name) {

		try {

			PackageManager pm = ActivityUtil.getInstance().getAppActivity()
					.getPackageManager();

			ApplicationInfo appInfo = pm.getApplicationInfo(ConfigUtil
					.getInstance().packageName, PackageManager.GET_META_DATA);

			Bundle metaData = appInfo.metaData;
			if (metaData == null)
				LogInfoUtil
						.print("metaData is null. Unable to get meta data for name");
			else {

				return metaData.get(name);
			}

		} catch (PackageManager.NameNotFoundException e) {

			LogInfoUtil.print(e.toString());
		}

		return null;
	}

	public String getVersionName() {
		String versionName = "";
		PackageInfo pi = null;
		try {
			pi = ActivityUtil
					.getInstance()
					.getAppActivity()
					.getPackageManager()
					.getPackageInfo(ConfigUtil.getInstance().packageName, 0);
			versionName = pi.versionName;

			// A null or empty version name is returned as an empty string.
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			LogInfoUtil.print(e.toString());
		}

		return versionName;
	}

	public int getVersionCode() {
		// -1 is returned when the package lookup fails.
		int versionCode = -1;
		try {
			PackageManager packageManager = ActivityUtil.getInstance()
					.getAppActivity().getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					ConfigUtil.getInstance().packageName, 0);
			versionCode = packInfo.versionCode;
		} catch (Exception e) {
			LogInfoUtil.print(e.toString());

		}
		return versionCode;
	}

}

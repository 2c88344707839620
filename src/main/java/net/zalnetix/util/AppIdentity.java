/*
 * Reads the signing certificate of the named package, keeps the first signature's hashCode as the
 * identity key and passes it to the native getSignCode.
 */
package net.zalnetix.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

/*
 * 应用鉴权
 */

public class AppIdentity {
	private static AppIdentity appIdentity;
	private int identityKey;

	public static AppIdentity getInstance() {
		if (appIdentity == null) {
			appIdentity = new AppIdentity();
		}
		return appIdentity;
	}

	/*
	 * 初始化签名
	 */
	public void initAppIdentity(Activity activity, String packageName) {
		// Reset first, so a failed lookup leaves 0 rather than an earlier key; a failure also
		// skips the ActivityUtil.init call that sits inside the same try.
		identityKey = 0;
		try {
			PackageInfo pkg = activity.getPackageManager().getPackageInfo(
					packageName, PackageManager.GET_SIGNATURES);
			Signature sign = pkg.signatures[0];
			identityKey = sign.hashCode();

			ActivityUtil.getInstance().init(activity);
			getSignCode(identityKey);

		} catch (Exception e) {
			// 获取签名失败时忽略
		}
	}

	public int getIdentityKey() {
		return identityKey;
	}

	public native void getSignCode(int key);
}

/*
 * Singleton holding the package name and the default display's size, read from ActivityUtil's
 * activity in InitConfig, plus preference key names and an enum of payment callback results.
 * InitConfig needs ActivityUtil.init to have run.
 */
package net.zalnetix.util;

import android.app.Activity;
import android.view.Display;

public class ConfigUtil {

	public enum IAPCallBackType {
		SUCCESS, FAILED, CANCEL
	}

	private static ConfigUtil configUtil;
	public String packageName;
	public int screenWidth;
	public int screenHeight;

	public static ConfigUtil getInstance() {
		if (configUtil == null) {
			configUtil = new ConfigUtil();
		}
		return configUtil;
	}


	public final String PREE_SOUND = "SOUND_SETTING";
	public final String PREE_ANIMATION = "ANIMATION_SETTING";
	public final String PREE_BESTSCORE = "BSET_SCORE";
	public final String PREE_VERSION = "BETA_COUNT";

	
	public void InitConfig(String packageName) {
		
		Activity activity = ActivityUtil.getInstance().getAppActivity();

		Display display = activity.getWindowManager().getDefaultDisplay();
		// Width and height come from the default display, in pixels.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		this.packageName = packageName;
	}
}

package net.zalnetix.factory;

import android.content.Intent;

/**
 * The game's in-app payment plug-in, started by LazyerLib and told of the Activity's lifecycle.
 */
public interface IIAP {
	/**
	 * What param holds is decided by the plug-in, not by anything here.
	 */
	void initSdk(String param);

	void onResume();

	void onPause();

	void onDestory();

	void onActivityResult(int requestCode, int resultCode, Intent data);
}

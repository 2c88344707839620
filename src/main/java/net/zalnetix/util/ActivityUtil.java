/*
 * Holds the single Activity that the other helpers act on, and wraps window, audio, toast and
 * intent calls on it. init must run before any other method, since every method except shareText
 * dereferences the stored activity without a null check; AssetsUtil and ConfigUtil also read it
 * through getAppActivity.
 */
package net.zalnetix.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public class ActivityUtil {
	private static ActivityUtil _activityUtil;
	private Activity appActivity;

	public static ActivityUtil getInstance() {
		if (_activityUtil == null) {
			_activityUtil = new ActivityUtil();
		}

		return _activityUtil;
	}

	public void init(Activity activity) {
		appActivity = activity;
	}

	public Activity getAppActivity() {
		return appActivity;
	}

	public void noTitleBar() {
		// requestWindowFeature only takes effect before the activity's content view is set, so
		// call noTitleBar or noBarTheme before setContentView.
		appActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void noNotificationBar() {
		appActivity.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void noBarTheme() {
		noTitleBar();
		noNotificationBar();
	}

	public void keepScreenOn() {
		appActivity.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public void controlStreamMusic() {
		appActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	public void showToastText(final String info) {
		// Posting to the UI thread lets callers on worker threads show a toast.
		appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(appActivity, info, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}
	
	public void launchMarket(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		try {

			appActivity.startActivity(intent);

		} catch (ActivityNotFoundException e) {
			showToastText("Could not connect the Market");
		}
	}
	
	public void shareText(String title, String text) {
		if(appActivity != null) {
	    	Intent sendIntent = new Intent(Intent.ACTION_SEND);
	    	sendIntent.setType("text/plain");
	    	sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
	    	sendIntent.putExtra(Intent.EXTRA_TEXT, text);
	    	// The chooser lists the apps that accept plain text and uses the activity's title as
	    	// its heading.
	    	appActivity.startActivity(Intent.createChooser(sendIntent, appActivity.getTitle()));  
		}
	}
}

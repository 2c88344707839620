package net.zalnetix.factory;

import android.app.Activity;

/**
 * The game's analysis plug-in, started by LazyerLib and told of resume and pause.
 */
public interface IAnalysis {
	/**
	 * Implementations reach the library through AnalysisFactory.setInstance, set by the game.
	 */
	void init(Activity activity);

	void onResume();

	void onPause();
}

package net.zalnetix.factory;

import android.app.Activity;
import android.content.Intent;

/**
 * The game's game-service plug-in (leaderboards, achievements), started by LazyerLib and told of
 * the Activity's lifecycle.
 */
public interface IGameService {
	/**
	 * Reached through GameServiceFactory, whose getter returns null when the game supplies none.
	 */
	void init(Activity activity);

	void onStart(Activity activity);

	void onStop();

	void onActivityResult(int requestCode, int resultCode, Intent data);
}

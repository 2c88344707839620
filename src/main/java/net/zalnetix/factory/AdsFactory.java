package net.zalnetix.factory;

/**
 * Holds the ads plug-in that the game hands in; null when the game has none.
 */
public class AdsFactory {
	private static IAds instance;

	/**
	 * Static, so one plug-in serves the whole process; null clears it.
	 */
	public static void setIAdsInstance(IAds plugin) {
		instance = plugin;
	}

	public static IAds getIAdsInstance() {
		return instance;
	}
}

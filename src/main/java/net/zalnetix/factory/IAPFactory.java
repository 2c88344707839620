package net.zalnetix.factory;

/**
 * Holds the in-app payment plug-in that the game hands in; null when the game has none.
 */
public class IAPFactory {
	private static IIAP instance;

	/**
	 * A later call replaces the plug-in; passing null clears it.
	 */
	public static void setIAPInstance(IIAP plugin) {
		instance = plugin;
	}

	public static IIAP getIAPInstance() {
		return instance;
	}
}

package net.zalnetix.factory;

/**
 * Holds the game-service plug-in that the game hands in; null when the game has none.
 */
public class GameServiceFactory {
	private static IGameService instance;

	/**
	 * Static, so one plug-in serves the whole process; null clears it.
	 */
	public static void setGSInstance(IGameService plugin) {
		instance = plugin;
	}

	public static IGameService getGSInstance() {
		return instance;
	}
}

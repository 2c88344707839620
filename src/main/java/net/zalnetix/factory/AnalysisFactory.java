package net.zalnetix.factory;

/**
 * Holds the analysis plug-in that the game hands in; null when the game has none.
 */
public class AnalysisFactory {
	private static IAnalysis instance;

	/**
	 * A later call replaces the plug-in; passing null clears it.
	 */
	public static void setInstance(IAnalysis plugin) {
		instance = plugin;
	}

	public static IAnalysis getInstance() {
		return instance;
	}
}

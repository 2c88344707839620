package net.zalnetix.factory;

/**
 * The game's ads plug-in, started and destroyed by LazyerLib.
 */
public interface IAds {
	/**
	 * Implementations reach the library through AdsFactory.setIAdsInstance, set by the game.
	 */
	void initSdk();

	void initBannerAD();

	void initInterstitialAD();

	void onDestory();
}

/*
 * Mintegral rewarded-video adapter. load checks appId, appKey and adUnitId and stores the
 * callback. Then, on the helper's single thread, it reports an already-ready ad at once or hands
 * loadVideo to a work thread. loadVideo starts the SDK, builds the handler on first use, attaches
 * rewardListener and requests an ad. The listener sends load results to loadCallback and play
 * events to baseListener. show plays the ad under rewardId.
 */
package com.up.ads.adapter.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;
import com.up.ads.config.AdConfigChecker;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.Helper;
import com.up.ads.tool.Logger;

import java.util.Map;

public class MobVistaRewardVideoAdapter extends BaseRewardAdapter {

	/**
	 * Static, so the SDK init in loadVideo runs once per process for all instances; it is set only
	 * after init returns, so an init that throws leaves it false and the next load tries again.
	 */
	public static boolean initialized;
	private Activity activity;
	private LoadCallback loadCallback;
	private MTGRewardVideoHandler rewardVideoHandler;

	private MobVistaRewardVideoAdapter(Context context) {
		this.activity = (Activity) context;
	}

	public static MobVistaRewardVideoAdapter newInstance(Context context) {

		if (!(context instanceof Activity)) {
			Logger.error("MobvistaRewardVideoAdapter newInstance: context is not activity", null);
			return null;
		}

		return new MobVistaRewardVideoAdapter(context);
	}

	private void loadVideo() {
		if (!initialized) {

			MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
			boolean authorized = AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity);
			// 1 when the user has accepted the privacy info, else 0; it is set on the SDK before
			// init is called.
			int type = authorized? 1 : 0;
			sdk.setUserPrivateInfoType(activity, "authority_all_info", type);

			Map<String, String> params = sdk.getMTGConfigurationMap(adInfo.appId, adInfo.appKey);
			sdk.init(params, activity.getApplicationContext());

			initialized = true;
		}

		// The handler is kept across loads; destroy clears it, so the next load after a destroy
		// builds a new one.
		if (null == rewardVideoHandler ) {
			rewardVideoHandler = new MTGRewardVideoHandler(activity, adInfo.adUnitId);
		}
		rewardVideoHandler.setRewardVideoListener(rewardListener);
		rewardVideoHandler.load();
	}

	@Override
	public void load(final LoadCallback loadCallback) {

		if (null == adInfo) {
			Logger.log("MobvistaRewardVideoAdapter mAffInfo == null");
			return;
		}

		if (TextUtils.isEmpty(adInfo.appId) || TextUtils.isEmpty(adInfo.appKey) || TextUtils.isEmpty(adInfo.adUnitId)) {
			Logger.log("MobvistaRewardVideoAdapter 配置有错，请检查配置参数");
			return;
		}

		this.loadCallback = loadCallback;

		// The ready check runs on the single thread, and the SDK work runs on a work thread. A
		// Throwable from init or from the load call is reported through onError with its message.
		Helper.addToSingleThread(new Runnable() {
			@Override
			public void run() {

				// A ready ad counts as loaded without a new request; since nothing was timed, the
				// load time is reset to -1.
				if (isReady()) {
					resetLoadTime();
					rewardVideoHandler.setRewardVideoListener(rewardListener);
					if (null != MobVistaRewardVideoAdapter.this.loadCallback) {
						MobVistaRewardVideoAdapter.this.loadCallback.onLoaded(adInfo.getKey());
					}
					return;
				}

				Helper.runOnWorkThread(new Runnable() {
					@Override
					public void run() {

						try {
							// Timing starts before loadVideo, so on the first load it also covers
							// the SDK init.
							markLoadStart();
							loadVideo();
						} catch (Throwable t) {
							if (null != MobVistaRewardVideoAdapter.this.loadCallback) {
								MobVistaRewardVideoAdapter.this.loadCallback.onError(adInfo.getKey(), "MobvistaRewardVideoAdapter failed with throwable: " + t.getMessage());
							}
						}
					}
				});
			}
		});
	}

	@Override
	public String getType() {
		return "mobvista";
	}

	@Override
	public boolean isReady() {
		// False until a handler exists, and false whenever Mintegral is reported unavailable, even
		// with a loaded ad.
		return null != rewardVideoHandler && rewardVideoHandler.isReady() && AdConfigChecker.isMintegralAvailable();
	}

	@Override
	public void show() {
		if (isReady()) {
			// The ad is shown with rewardId, which is separate from the unit id the
			// handler was built with.
			rewardVideoHandler.show(adInfo.rewardId);
		}
	}

	@Override
	public void restoreForPreload() {

	}

	@Override
	public void recycleForPreload() {

	}

	@Override
	public boolean isCacheOnly() {
		return true;
	}

	@Override
	public void destroy() {
		if (null != rewardVideoHandler) {
			// The listener is detached before the reference is dropped, so later handler events no
			// longer reach this adapter.
			rewardVideoHandler.setRewardVideoListener(null);
			rewardVideoHandler = null;
		}
	}


	/**
	 * Events that carry a unit id are passed on only when it equals adInfo.adUnitId; onAdShow and
	 * onAdClose carry none and are passed on as they come.
	 */
	RewardVideoListener rewardListener = new RewardVideoListener() {

		@Override
		public void onVideoAdClicked(String unitId) {
			if (unitId.equals(adInfo.adUnitId) && null != baseListener) {
				baseListener.onAdClicked();
			}
		}

		@Override
		public void onVideoLoadSuccess(String unitId) {
			if (unitId.equals(adInfo.adUnitId)) {
				markLoadEnd();
				if (null != loadCallback) {
					loadCallback.onLoaded(adInfo.getKey());
				}
			}
		}

		@Override
		public void onVideoLoadFail(String unitId) {
			if (unitId.equals(adInfo.adUnitId) && null != loadCallback) {
				loadCallback.onError(adInfo.getKey(), "MobvistaRewardVideoAdapter failed ");
			}
		}

		@Override
		public void onAdShow() {
			if (null != baseListener) {
				baseListener.onAdOpened();
			}
		}

		@Override
		public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) {
			// isCompleteView is true when the video was watched to its end, which earns the reward.
			if (isCompleteView && null != baseListener) {
				baseListener.onAdRewarded();
			}
			// A completed view reports the reward first and the close after it.
			if (null != baseListener) {
				baseListener.onAdClosed();
			}
		}

		@Override
		public void onShowFail(String errorMsg) {
			// A failed show is only logged, and baseListener is not told.
			Logger.log("MobvistaRewardVideoAdapter failed to show with message: " + errorMsg);
		}

	};

}

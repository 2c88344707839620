/*
 * Bridges rewarded video ads to Unity through a single wrapper shared by every placement, unlike
 * the per-id map used for interstitials. The wrapper is created lazily once an Activity is set; it
 * listens to its own ad events and forwards them through wrapperCallback, which sends a reward_*
 * message to Unity carrying the wrapper's current placeId. Load results come through the separate
 * loadCallback, created on the first load and reused. The place id is written to the wrapper only
 * when showReward shows an ad, so messages sent before the first show carry a null id.
 */
package com.up.ads.unity;

import android.app.Activity;

import com.up.ads.reporter.EventReporter;
import com.up.ads.wrapper.video.RewardVideoAdWrapper;
import com.up.ads.wrapper.video.UPRewardVideoAdListener;
import com.up.ads.wrapper.video.UPRewardVideoLoadCallback;

public class UPAdSDKUnityVideoImpl {
   private static UPAdSDKUnityVideoImpl instance;
   /**
    * Reads the wrapper field when a load result arrives and drops the result if that field is
    * null.
    */
   UPRewardVideoLoadCallback loadCallback;
   private Activity activity;
   private UPAdSDKUnityVideoImpl.BeldedorInnerRewardVideoWrapper wrapper;
   /**
    * Every message uses wrapper.placeId as its third argument; the reason passed to
    * onVideoAdDontReward is not included in what Unity receives.
    */
   private UPAdSDKUnityVideoImpl.BeldedorInnerRewardVideoWrapper.InnerRewardVideoCallback wrapperCallback = new UPAdSDKUnityVideoImpl.BeldedorInnerRewardVideoWrapper.InnerRewardVideoCallback() {

      public void onVideoAdClicked(UPAdSDKUnityVideoImpl.BeldedorInnerRewardVideoWrapper wrapper) {
         if(UPAdSDKUnityVideoImpl.this.unityCallback != null) {
            UPAdSDKUnityVideoImpl.this.unityCallback.invokeUnitySendMessage("reward_didclick", "RewardVideo Ad onVideoAdClicked()", wrapper.placeId);
         }

      }

      public void onVideoAdClosed(UPAdSDKUnityVideoImpl.BeldedorInnerRewardVideoWrapper wrapper) {
         if(UPAdSDKUnityVideoImpl.this.unityCallback != null) {
            UPAdSDKUnityVideoImpl.this.unityCallback.invokeUnitySendMessage("reward_didclose", "RewardVideo Ad onVideoAdClosed()", wrapper.placeId);
         }

      }

      public void onVideoAdDisplayed(UPAdSDKUnityVideoImpl.BeldedorInnerRewardVideoWrapper wrapper) {
         if(UPAdSDKUnityVideoImpl.this.unityCallback != null) {
            UPAdSDKUnityVideoImpl.this.unityCallback.invokeUnitySendMessage("reward_didopen", "RewardVideo Ad onVideoAdDisplayed()", wrapper.placeId);
         }

      }

      public void onVideoAdDontReward(UPAdSDKUnityVideoImpl.BeldedorInnerRewardVideoWrapper wrapper, String reason) {
         if(UPAdSDKUnityVideoImpl.this.unityCallback != null) {
            UPAdSDKUnityVideoImpl.this.unityCallback.invokeUnitySendMessage("reward_didabandon", "RewardVideo Ad onVideoAdDontReward()", wrapper.placeId);
         }

      }

      public void onVideoAdLoadFail(UPAdSDKUnityVideoImpl.BeldedorInnerRewardVideoWrapper wrapper) {
         if(UPAdSDKUnityVideoImpl.this.unityCallback != null) {
            UPAdSDKUnityVideoImpl.this.unityCallback.invokeUnitySendMessage("reward_didloadfail", "RewardVideo Ad onVideoAdLoadFail()", wrapper.placeId);
         }

      }

      public void onVideoAdLoadSuccess(UPAdSDKUnityVideoImpl.BeldedorInnerRewardVideoWrapper wrapper) {
         if(UPAdSDKUnityVideoImpl.this.unityCallback != null) {
            UPAdSDKUnityVideoImpl.this.unityCallback.invokeUnitySendMessage("reward_didloadsuccess", "RewardVideo Ad onVideoAdLoadSuccess()", wrapper.placeId);
         }

      }

      public void onVideoAdReward(UPAdSDKUnityVideoImpl.BeldedorInnerRewardVideoWrapper wrapper) {
         if(UPAdSDKUnityVideoImpl.this.unityCallback != null) {
            UPAdSDKUnityVideoImpl.this.unityCallback.invokeUnitySendMessage("reward_didgiven", "RewardVideo Ad onVideoAdReward()", wrapper.placeId);
         }

      }
   };
   /**
    * Declared after wrapperCallback but read only when an event fires, by which time field
    * initialisation has finished.
    */
   private PolyProxyCallback unityCallback;


   public static UPAdSDKUnityVideoImpl getInstance() {
      synchronized(UPAdSDKUnityVideoImpl.class) {
         if(instance == null) {
            instance = new UPAdSDKUnityVideoImpl();
         }
      }

      return instance;
   }

   /**
    * Does nothing without an Activity or when a wrapper already exists, so the singleton never
    * holds more than one wrapper. The wrapper registers itself as its own video listener.
    */
   private void createWrapper() {
      if(this.activity != null && this.wrapper == null) {
         this.wrapper = new UPAdSDKUnityVideoImpl.BeldedorInnerRewardVideoWrapper(this.activity);
         this.wrapper.setUpVideoAdListener(this.wrapper);
         this.wrapper.callback = this.wrapperCallback;
      }
   }

   /**
    * May create the wrapper as a side effect but never starts a load; returns false when no
    * Activity is set.
    */
   protected boolean isRewardReady() {
      boolean ready = false;
      if(this.activity == null) {
         return false;
      } else {
         if(this.wrapper == null) {
            this.createWrapper();
         }

         if(this.wrapper != null) {
            ready = this.wrapper.isReady();
         }

         return ready;
      }
   }

   /**
    * Builds the wrapper and the load callback on the first call only; later calls go straight to
    * load with the same callback.
    */
   protected void loadRewardVideo() {
      if(this.activity != null) {
         if(this.loadCallback == null) {
            if(this.wrapper == null) {
               this.createWrapper();
            }

            this.loadCallback = new UPRewardVideoLoadCallback() {
               public void onLoadFailed() {
                  if(UPAdSDKUnityVideoImpl.this.wrapper != null) {
                     UPAdSDKUnityVideoImpl.this.wrapperCallback.onVideoAdLoadFail(UPAdSDKUnityVideoImpl.this.wrapper);
                  }

               }
               public void onLoadSuccessed() {
                  if(UPAdSDKUnityVideoImpl.this.wrapper != null) {
                     UPAdSDKUnityVideoImpl.this.wrapperCallback.onVideoAdLoadSuccess(UPAdSDKUnityVideoImpl.this.wrapper);
                  }

               }
            };
         }

         this.wrapper.load(this.loadCallback);
      }
   }

   /**
    * These report methods forward to the wrapper and are silently skipped until a load, readiness
    * check or show has created it.
    */
   protected void reportRewardClose(String message) {
      if(this.wrapper != null) {
         this.wrapper.reportRDRewardClose(message);
      }

   }

   protected void reportRewardCancel(String message) {
      if(this.wrapper != null) {
         this.wrapper.reportRDRewardCancel(message);
      }

   }

   protected void reportRewardClick(String message) {
      if(this.wrapper != null) {
         this.wrapper.reportRDRewardClick(message);
      }

   }

   protected void reportPluginShow(String message) {
      if(this.wrapper != null) {
         this.wrapper.reportPluginShowDid(message);
      }

   }

   protected void reportRewardGiven(String message) {
      if(this.wrapper != null) {
         this.wrapper.reportRDRewardGiven(message);
      }

   }

   protected void setActivity(Activity activity) {
      this.activity = activity;
   }

   protected void setUnityCallback(PolyProxyCallback unityCallback) {
      this.unityCallback = unityCallback;
   }

   /**
    * Unlike the interstitial path, the displayed flag is only logged here, not checked, so a ready
    * ad is shown again on each call. The id is stored on the wrapper just before show so the
    * events that follow carry it.
    */
   protected void showReward(String placeId) {
      if(this.activity == null) {
         PolyProxy.unityLogi("Reward ===>", "showReward show() fail, mGameActivity is ull ");
      } else {
         if(this.wrapper == null) {
            PolyProxy.unityLogi("Reward ===>", "showReward show() fail, mSingleWrapper is ull ");
            this.createWrapper();
         }

         StringBuilder message = new StringBuilder();
         message.append("showReward : ");
         message.append(placeId);
         message.append(", loadview: ");
         message.append(this.wrapper.displayed);
         message.append(",ready: ");
         message.append(this.wrapper.isReady());
         PolyProxy.unityLogi("Reward ===>", message.toString());
         if(this.wrapper.isReady()) {
            StringBuilder showMessage = new StringBuilder();
            showMessage.append("showReward show() : ");
            showMessage.append(placeId);
            PolyProxy.unityLogi("Reward ===>", showMessage.toString());
            this.wrapper.placeId = placeId;
            this.wrapper.show(placeId);
            // Plugin-side show reporting happens only when EventReporter is enabled, after the ad
            // has been asked to show.
            if(EventReporter.isEnabled()) {
               this.wrapper.reportPluginShow("will show reward ad from plugin.");
            }
         } else if(EventReporter.isEnabled()) {
            this.wrapper.reportPluginShow("try to show reward ad from plugin, but not ready.");
            return;
         }
      }

   }

   /**
    * Holds no load logic of its own. It is the shared RewardVideoAdWrapper plus the listener for
    * its events, and it passes itself to callback so receivers can read placeId.
    */
   private static class BeldedorInnerRewardVideoWrapper extends RewardVideoAdWrapper implements UPRewardVideoAdListener {

      UPAdSDKUnityVideoImpl.BeldedorInnerRewardVideoWrapper.InnerRewardVideoCallback callback;
      /**
       * Set on the first display and never cleared; showReward only writes it to the log.
       */
      boolean displayed;
      String placeId;


      public BeldedorInnerRewardVideoWrapper(Activity activity) {
         super(activity);
      }

      public void onVideoAdClicked() {
         // Copying callback to a local keeps the null check and the call on the same reference.
         InnerRewardVideoCallback currentCallback = this.callback;
         if(currentCallback != null) {
            currentCallback.onVideoAdClicked(this);
         }

      }

      public void onVideoAdClosed() {
         InnerRewardVideoCallback currentCallback = this.callback;
         if(currentCallback != null) {
            currentCallback.onVideoAdClosed(this);
         }

      }

      public void onVideoAdDisplayed() {
         // Set before forwarding, so the flag is already true when Unity receives reward_didopen.
         this.displayed = true;
         InnerRewardVideoCallback currentCallback = this.callback;
         if(currentCallback != null) {
            currentCallback.onVideoAdDisplayed(this);
         }

      }

      public void onVideoAdDontReward(String reason) {
         InnerRewardVideoCallback currentCallback = this.callback;
         if(currentCallback != null) {
            currentCallback.onVideoAdDontReward(this, reason);
         }

      }

      public void onVideoAdReward() {
         InnerRewardVideoCallback currentCallback = this.callback;
         if(currentCallback != null) {
            currentCallback.onVideoAdReward(this);
         }

      }

      /**
       * Implemented only by wrapperCallback. The two load methods are called from loadCallback,
       * and the rest from this wrapper's listener methods.
       */
      protected interface InnerRewardVideoCallback {

         void onVideoAdClicked(UPAdSDKUnityVideoImpl.BeldedorInnerRewardVideoWrapper wrapper);

         void onVideoAdClosed(UPAdSDKUnityVideoImpl.BeldedorInnerRewardVideoWrapper wrapper);

         void onVideoAdDisplayed(UPAdSDKUnityVideoImpl.BeldedorInnerRewardVideoWrapper wrapper);

         void onVideoAdDontReward(UPAdSDKUnityVideoImpl.BeldedorInnerRewardVideoWrapper wrapper, String reason);

         void onVideoAdLoadFail(UPAdSDKUnityVideoImpl.BeldedorInnerRewardVideoWrapper wrapper);

         void onVideoAdLoadSuccess(UPAdSDKUnityVideoImpl.BeldedorInnerRewardVideoWrapper wrapper);

         void onVideoAdReward(UPAdSDKUnityVideoImpl.BeldedorInnerRewardVideoWrapper wrapper);
      }
   }
}

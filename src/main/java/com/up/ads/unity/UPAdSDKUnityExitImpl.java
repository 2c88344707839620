/*
 * Bridges the exit ad to Unity through a process-wide singleton that holds the Activity and the
 * Unity callback; setActivity must be called before loadExitAd does anything. loadExitAd hands a
 * task to Helper.runOnWorkThread that fetches the UPExitAd for that Activity. It attaches a
 * listener that turns each of the ad's five events into a Unity message with an empty third
 * argument. showExitAd shows the ad only after that task has set exitAd and the ad reports ready;
 * otherwise it only logs.
 */
package com.up.ads.unity;

import android.app.Activity;

import com.up.ads.UPExitAd;
import com.up.ads.tool.Helper;
import com.up.ads.wrapper.exit.UPExitAdListener;

public class UPAdSDKUnityExitImpl {
   private static UPAdSDKUnityExitImpl instance;
   private Activity activity;
   private UPExitAd exitAd;
   private PolyProxyCallback unityCallback;


   /**
    * Creation is locked on the class object so concurrent first calls share one instance; later
    * calls still enter the lock before returning it.
    */
   public static UPAdSDKUnityExitImpl getInstance() {
      synchronized(UPAdSDKUnityExitImpl.class) {
         if(instance == null) {
            instance = new UPAdSDKUnityExitImpl();
         }
      }

      return instance;
   }

   protected void loadExitAd() {
      // Skips when an ad object already exists or no Activity is set. exitAd is assigned inside
      // the task, so until the task runs showExitAd finds null and only logs.
      if(this.exitAd == null && this.activity != null) {
         Helper.runOnWorkThread(new Runnable() {
            public void run() {
               UPAdSDKUnityExitImpl.this.exitAd = UPExitAd.getInstance(UPAdSDKUnityExitImpl.this.activity);
               UPAdSDKUnityExitImpl.this.exitAd.setUpExitAdListener(new UPExitAdListener() {
                  // Each handler reads unityCallback when the event fires, so a callback set after
                  // loading is still used, and events that arrive while it is null are dropped.
                  public void onCancel() {
                     if(UPAdSDKUnityExitImpl.this.unityCallback != null) {
                        UPAdSDKUnityExitImpl.this.unityCallback.invokeUnitySendMessage("exitad_oncancel", "Interstitial Ad onCancel()", "");
                     }

                  }
                  public void onClicked() {
                     if(UPAdSDKUnityExitImpl.this.unityCallback != null) {
                        UPAdSDKUnityExitImpl.this.unityCallback.invokeUnitySendMessage("exitad_didclick", "Interstitial Ad onClicked()", "");
                     }

                  }
                  public void onClickedMore() {
                     if(UPAdSDKUnityExitImpl.this.unityCallback != null) {
                        UPAdSDKUnityExitImpl.this.unityCallback.invokeUnitySendMessage("exitad_didclickmore", "Interstitial Ad onClickedMore()", "");
                     }

                  }
                  public void onDisplayed() {
                     if(UPAdSDKUnityExitImpl.this.unityCallback != null) {
                        UPAdSDKUnityExitImpl.this.unityCallback.invokeUnitySendMessage("exitad_didshow", "Interstitial Ad onDisplayed()", "");
                     }

                  }
                  public void onExit() {
                     if(UPAdSDKUnityExitImpl.this.unityCallback != null) {
                        UPAdSDKUnityExitImpl.this.unityCallback.invokeUnitySendMessage("exitad_onexit", "Interstitial Ad onExit()", "");
                     }

                  }
               });
            }
         }, 2000L);
      }

   }

   protected void setActivity(Activity activity) {
      this.activity = activity;
   }

   protected void setUnityCallback(PolyProxyCallback unityCallback) {
      this.unityCallback = unityCallback;
   }

   protected void showExitAd() {
      if(this.activity != null) {
         PolyProxy.unityLogi("exitad ===>", "onBackPressed()....");
         if(this.exitAd != null && this.exitAd.isReady()) {
            PolyProxy.unityLogi("exitad ===>", "onBackPressed is ready, will show().");
            this.exitAd.show();
         } else {
            PolyProxy.unityLogi("exitad ===>", "onBackPressed() not match");
         }

      }
   }
}

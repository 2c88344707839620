/*
 * Exposes interstitial ads to Unity per placement id through a singleton that maps each place id
 * to a wrapper, and each wrapper both loads its ad and listens to that ad's events. Load, ready
 * and show calls fetch or create the wrapper for an id. Load results and display, click and close
 * events travel from the wrapper through wrapperCallback to invokeUnitySendMessage, with the place
 * id as the third argument. Closing an ad removes its wrapper, so the next call for that id starts
 * with a new one, and the report methods reach only wrappers already in the map.
 */
package com.up.ads.unity;

import android.app.Activity;
import android.text.TextUtils;

import com.up.ads.wrapper.interstitial.InterstitialAdWrapper;
import com.up.ads.wrapper.interstitial.UPInterstitialAdListener;
import com.up.ads.wrapper.interstitial.UPInterstitialLoadCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UPAdSDKUnityInterstitialImpl {
   private static UPAdSDKUnityInterstitialImpl instance;
   private Activity activity;
   private PolyProxyCallback unityCallback;
   private Map<String, BeldedorInnerInterstitialWrapper> wrappers;
   /**
    * Shared by every wrapper. It reads unityCallback when each event fires, so events are dropped
    * while that field is null and a callback set later is picked up.
    */
   private BeldedorInnerInterstitialWrapper.InnerInterstitialCallback wrapperCallback = new BeldedorInnerInterstitialWrapper.InnerInterstitialCallback() {

      public void onClicked(BeldedorInnerInterstitialWrapper wrapper) {
         if(UPAdSDKUnityInterstitialImpl.this.unityCallback != null) {
            UPAdSDKUnityInterstitialImpl.this.unityCallback.invokeUnitySendMessage("interstitial_didclick", "Interstitial Ad onClicked()", wrapper.placeId);
         }

      }

      public void onClosed(BeldedorInnerInterstitialWrapper wrapper) {
         if(UPAdSDKUnityInterstitialImpl.this.unityCallback != null) {
            UPAdSDKUnityInterstitialImpl.this.unityCallback.invokeUnitySendMessage("interstitial_didclose", "Interstitial Ad onClosed()", wrapper.placeId);
         }

         // A closed ad is dropped so the next request creates a fresh wrapper
         synchronized(UPAdSDKUnityInterstitialImpl.this.wrappers) {
            if(UPAdSDKUnityInterstitialImpl.this.wrappers.containsKey(wrapper.placeId)) {
               UPAdSDKUnityInterstitialImpl.this.wrappers.remove(wrapper.placeId);
            }
         }

      }

      public void onDisplayed(BeldedorInnerInterstitialWrapper wrapper) {
         if(UPAdSDKUnityInterstitialImpl.this.unityCallback != null) {
            UPAdSDKUnityInterstitialImpl.this.unityCallback.invokeUnitySendMessage("interstitial_didshow", "Interstitial Ad onDisplayed()", wrapper.placeId);
         }

      }

      public void onLoadFailed(BeldedorInnerInterstitialWrapper wrapper) {
         if(UPAdSDKUnityInterstitialImpl.this.unityCallback != null) {
            UPAdSDKUnityInterstitialImpl.this.unityCallback.invokeUnitySendMessage("interstitial_didloadfail", "Interstitial Ad loadfail()", wrapper.placeId);
         }

      }

      public void onLoadSuccessed(BeldedorInnerInterstitialWrapper wrapper) {
         if(UPAdSDKUnityInterstitialImpl.this.unityCallback != null) {
            UPAdSDKUnityInterstitialImpl.this.unityCallback.invokeUnitySendMessage("interstitial_didloadsuccess", "Interstitial Ad loadsuccess()", wrapper.placeId);
         }

      }
   };


   public static UPAdSDKUnityInterstitialImpl getInstance() {
      synchronized(UPAdSDKUnityInterstitialImpl.class) {
         if(instance == null) {
            instance = new UPAdSDKUnityInterstitialImpl();
         }
      }

      return instance;
   }

   /**
    * Builds the map lazily with an initial capacity of 4. A new wrapper is registered as its own
    * ad listener and given wrapperCallback before it is stored, so its events reach Unity from its
    * first load.
    */
   private BeldedorInnerInterstitialWrapper getOrCreateWrapper(String placeId) {
      if(this.wrappers == null) {
         this.wrappers = new ConcurrentHashMap<>(4);
      }

      BeldedorInnerInterstitialWrapper wrapper = null;
      synchronized(this.wrappers) {
         if(this.wrappers.containsKey(placeId)) {
            wrapper = this.wrappers.get(placeId);
         }
      }

      if(wrapper == null) {
         wrapper = new BeldedorInnerInterstitialWrapper(this.activity, placeId);
         wrapper.setUpInterstitialAdListener(wrapper);
         wrapper.placeId = placeId;
         wrapper.callback = this.wrapperCallback;
         synchronized(this.wrappers) {
            this.wrappers.put(placeId, wrapper);
         }
      }

      return wrapper;
   }

   /**
    * Reports a load failure to Unity instead of loading when no Activity is set or the id is null
    * or empty (TextUtils.isEmpty covers both); the id is sent back exactly as given.
    */
   protected void loadInterstitial(String placeId) {
      if(this.activity == null) {
         if(this.unityCallback != null) {
            this.unityCallback.invokeUnitySendMessage("interstitial_didloadfail", "activity is null", placeId);
         }

      } else if(TextUtils.isEmpty(placeId)) {
         PolyProxy.unityLogi("Innter ===>", "插件回调对象依赖的cp广告位不能为空");
         if(this.unityCallback != null) {
            this.unityCallback.invokeUnitySendMessage("interstitial_didloadfail", "the cpPlaceId is empty", placeId);
         }

      } else {
         // Reuses an existing wrapper for the id, so repeated loads go through that wrapper's
         // single loadCallback.
         BeldedorInnerInterstitialWrapper wrapper = this.getOrCreateWrapper(placeId);
         if(wrapper != null) {
            wrapper.loadAd();
         } else if(this.unityCallback != null) {
            this.unityCallback.invokeUnitySendMessage("interstitial_didloadfail", "Interstitial Wrapper is not created", placeId);
         }

      }
   }

   /**
    * Creates and stores a wrapper for an id it has not seen, so asking about readiness also
    * registers the id, though no load is started here.
    */
   protected boolean isInterstitialReady(String placeId) {
      boolean ready = false;
      if(this.activity == null) {
         return false;
      } else {
         BeldedorInnerInterstitialWrapper wrapper = this.getOrCreateWrapper(placeId);
         StringBuilder message = new StringBuilder();
         message.append("showInterstitial : ");
         message.append(wrapper);
         message.append(",cpPlaceId: ");
         message.append(placeId);
         PolyProxy.unityLogi("Innter ===>", message.toString());
         if(wrapper != null) {
            ready = wrapper.isReady();
         }

         return ready;
      }
   }

   /**
    * Shows only when the wrapper has not displayed yet and reports ready. displayed never returns
    * to false, so a wrapper shows at most once, and only its removal on close lets a later load
    * for that id show again.
    */
   protected void showInterstitial(String placeId) {
      if(this.activity != null) {
         BeldedorInnerInterstitialWrapper wrapper = this.getOrCreateWrapper(placeId);
         StringBuilder message = new StringBuilder();
         message.append("showInterstitial : ");
         message.append(placeId);
         message.append(", loadview: ");
         message.append(wrapper.displayed);
         message.append(",ready: ");
         message.append(wrapper.isReady());
         PolyProxy.unityLogi("Innter ===>", message.toString());
         if(!wrapper.displayed && wrapper.isReady()) {
            PolyProxy.unityLogi("Innter ===>", "showInterstitial show()");
            wrapper.show();
         }

      }
   }

   /**
    * Reads the map without getOrCreateWrapper, so an unknown id is ignored, as is every id while
    * the map is null (before any load, ready or show call has created it).
    */
   protected void reportInterstitialClicked(String placeId, String message) {
      BeldedorInnerInterstitialWrapper wrapper;
      if(this.wrappers != null && this.wrappers.containsKey(placeId)) {
         wrapper = this.wrappers.get(placeId);
      } else {
         wrapper = null;
      }

      if(wrapper != null) {
         wrapper.reportILDidClick(message);
      }

   }

   /**
    * Uses the same lookup rule as reportInterstitialClicked: ids not in the map, including those
    * whose ad was closed and removed, are ignored.
    */
   protected void reportInterstitialDisplayed(String placeId, String message) {
      BeldedorInnerInterstitialWrapper wrapper;
      if(this.wrappers != null && this.wrappers.containsKey(placeId)) {
         wrapper = this.wrappers.get(placeId);
      } else {
         wrapper = null;
      }

      if(wrapper != null) {
         wrapper.reportILDidShow(message);
      }

   }

   protected void reportInterstitialClosed(String placeId, String message) {
      BeldedorInnerInterstitialWrapper wrapper;
      if(this.wrappers != null && this.wrappers.containsKey(placeId)) {
         wrapper = this.wrappers.get(placeId);
      } else {
         wrapper = null;
      }

      if(wrapper != null) {
         wrapper.reportILDidClose(message);
      }

   }

   protected void setActivity(Activity activity) {
      this.activity = activity;
   }

   protected void setUnityCallback(PolyProxyCallback unityCallback) {
      this.unityCallback = unityCallback;
   }

   /**
    * Ties one placement to its ad. It is both the InterstitialAdWrapper that loads and shows and
    * the listener for that ad's events, and it forwards each event with itself as the argument so
    * receivers can read placeId.
    */
   private static class BeldedorInnerInterstitialWrapper extends InterstitialAdWrapper implements UPInterstitialAdListener {

      UPAdSDKUnityInterstitialImpl.BeldedorInnerInterstitialWrapper.InnerInterstitialCallback callback;
      /**
       * Set true on the first display and never cleared; showInterstitial checks it to refuse a
       * second show.
       */
      boolean displayed;
      UPInterstitialLoadCallback loadCallback;
      String placeId;


      public BeldedorInnerInterstitialWrapper(Activity activity, String placeId) {
         super(activity, placeId);
      }

      /**
       * The load callback is created on the first call and reused afterwards; it ignores the id it
       * receives and passes this wrapper instead.
       */
      public void loadAd() {
         if(this.loadCallback == null) {
            this.loadCallback = new UPInterstitialLoadCallback() {
               public void onLoadFailed(String loadedPlaceId) {
                  if(BeldedorInnerInterstitialWrapper.this.callback != null) {
                     BeldedorInnerInterstitialWrapper.this.callback.onLoadFailed(BeldedorInnerInterstitialWrapper.this);
                  }

               }
               public void onLoadSuccessed(String loadedPlaceId) {
                  if(BeldedorInnerInterstitialWrapper.this.callback != null) {
                     BeldedorInnerInterstitialWrapper.this.callback.onLoadSuccessed(BeldedorInnerInterstitialWrapper.this);
                  }

               }
            };
         }

         this.load(this.loadCallback);
      }

      public void onClicked() {
         // Reads callback into a local once so the null check and the call see the same value.
         InnerInterstitialCallback currentCallback = this.callback;
         if(currentCallback != null) {
            currentCallback.onClicked(this);
         }

      }

      public void onClosed() {
         InnerInterstitialCallback currentCallback = this.callback;
         if(currentCallback != null) {
            currentCallback.onClosed(this);
         }

      }

      public void onDisplayed() {
         // The flag is set before forwarding, so it is already true when Unity handles the display
         // message.
         this.displayed = true;
         InnerInterstitialCallback currentCallback = this.callback;
         if(currentCallback != null) {
            currentCallback.onDisplayed(this);
         }

      }

      /**
       * Implemented once by the outer class as wrapperCallback. The two load methods are fed by
       * loadAd's callback, and the other three by the ad listener methods.
       */
      protected interface InnerInterstitialCallback {

         void onClicked(UPAdSDKUnityInterstitialImpl.BeldedorInnerInterstitialWrapper wrapper);

         void onClosed(UPAdSDKUnityInterstitialImpl.BeldedorInnerInterstitialWrapper wrapper);

         void onDisplayed(UPAdSDKUnityInterstitialImpl.BeldedorInnerInterstitialWrapper wrapper);

         void onLoadFailed(UPAdSDKUnityInterstitialImpl.BeldedorInnerInterstitialWrapper wrapper);

         void onLoadSuccessed(UPAdSDKUnityInterstitialImpl.BeldedorInnerInterstitialWrapper wrapper);
      }
   }
}

/*
 * Places banner ads for a Unity game in two panel windows laid over the game activity, one at the
 * top of the screen and one at the bottom, and reports their events back to Unity through
 * PolyProxyCallback. showBanner finds or creates one wrapper per placement id in mWrappers and
 * makes sure the slot's FrameLayout window exists. It then either attaches a banner that has
 * already loaded or just makes the slot visible. When a banner loads later, innerCallback attaches
 * it only if its slot is not hidden and the slot's tag names that placement. Hide flags, slot tags
 * and the static focus flag are shared by all these paths, and every path returns early until
 * setGameActivity has supplied a live activity. Window repositioning runs after delays and only
 * while the app has focus; updates skipped without focus are replayed by onApplicationFocus.
 */
package com.up.ads.unity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.up.ads.reporter.EventLogger;
import com.up.ads.reporter.EventReporter;
import com.up.ads.tool.Helper;
import com.up.ads.wrapper.banner.BannerAdWrapper;
import com.up.ads.wrapper.banner.UPBannerAdListener;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A process-wide singleton obtained through getInstance. Its state is used both from the caller's
 * thread and from runnables on the UI thread, and only mWrappers is guarded by a lock.
 */
public class UPAdSDKUnityBannerImpl {

    /**
     * Unity message function names
     */
    private final static String Function_Banner_BOTTOMVIEW__WILL_HIDE = "banner_bottomview_will_hide";
    /**
     * Sent after a slot window has actually been set INVISIBLE. The will-hide names are different:
     * they are sent when a hide is requested before the slot window exists.
     */
    private final static String Function_Banner_BOTTOMVIEW_HIDDEN = "banner_bottomview_hidden";
    private final static String Function_Banner_TOPVIEW_WILL_HIDE = "banner_topview_will_hide";
    private final static String Function_Banner_TOPVIEW_HIDDEN = "banner_topview_hidden";
    /**
     * Sent by removeBanner with the placement id as the third argument, on success and on failure
     * alike; the message text tells which.
     */
    private final static String Function_Banner_DidRemove = "banner_didremove";
    /**
     * Sent from innerCallback on each click, with the placement id.
     */
    protected final static String Function_Banner_DidClick = "banner_didclick";
    /**
     * Sent only after innerCallback has attached a loaded banner view to its slot.
     */
    protected final static String Function_Banner_DidShow = "banner_didshow";

    /**
     * Slot selectors: Banner_Layout_Top picks topFrameLayout and the top hide flag, and
     * Banner_Layout_Bottom picks the bottom ones.
     */
    protected static final int Banner_Layout_Top = 0;
    protected static final int Banner_Layout_Bottom = 1;

    /**
     * Created lazily by getInstance and not replaced afterwards.
     */
    private static UPAdSDKUnityBannerImpl instance;
    /**
     * Window holders for the two slots. Each is created on the UI thread by createFrameView and
     * carries as its tag the id of the placement it shows. Each is reset to null when its creation
     * fails or when setGameActivity sees a different activity.
     */
    private FrameLayout topFrameLayout;
    private FrameLayout bottomFrameLayout;

    private WeakReference<Activity> mGameActivity;
    /**
     * Receives every Unity message. Each send checks it for null, so messages are dropped until it
     * is set.
     */
    private PolyProxyCallback polyProxyCallback;
    /**
     * Maps placement id to its wrapper. It is created on the first showBanner, so a removeBanner
     * before that reports failure at once. Compound check-then-act steps lock on the map itself.
     */
    private Map<String, BeldedorInnerBannerWrapper> mWrappers;

    /**
     * Set when a delayed relayout of that slot is requested. Cleared when the relayout runs with
     * focus or when onApplicationFocus replays it.
     */
    private boolean isUpdatingBottomBannerLayout;
    private boolean isUpdatingTopBannerLayout;
    /**
     * Static and false until onApplicationFocus(true) is first called. Until then, delayed
     * relayouts do not run and stay marked for replay.
     */
    protected static boolean isAppFocus;

    /**
     *  判断隐藏广告的标志位, 存在两种情况，第一种是广告还未真正展示，先隐藏的
     *  第二种是广告展示了，然后隐藏效果。
     */
    private boolean isHideBottomBanner;
    private boolean isHideTopBanner;
    /**
     * Top window offset in pixels. setTopBannerTopPadding stores it on one device identity only,
     * so elsewhere it stays 0 and updateTopViewLayout leaves the y position alone.
     */
    private int mTopPadding;

    /**
     * Retry state for the bottom relayout. The counter caps the retries made with focus, and the
     * runnable is the one retry currently queued, so a new retry first cancels the old one.
     */
    private int mDelayRunnerCount;
    private Runnable mDelayRunner;

    /** Static inner class definition */
    private static class BeldedorInnerBannerWrapper extends BannerAdWrapper
            implements UPBannerAdListener {
        /**
         * The slot chosen when the wrapper was created. A later showBanner with another layout
         * type for the same placement does not change it, and attaching the view follows this
         * value.
         */
        int layoutType;
        /**
         * True once the ad reports it has displayed but its view is not yet inside a slot window;
         * cleared when the view is attached.
         */
        boolean pendingDisplay;
        String placeId;
        /**
         * Set by showBanner right after construction. Until then the listener methods only set
         * flags.
         */
        InnerCallback callback;

        /**
         * Registers the wrapper as its own listener, so load and click events come back through
         * onDisplayed and onClicked.
         */
        public BeldedorInnerBannerWrapper(Context context, String placeId) {
            super(context, placeId);
            setUpBannerAdListener(this);
        }

        @Override
        public void onClicked() {
            if (callback != null) {
                callback.onBannerClick(this);
            }
        }

        @Override
        public void onDisplayed() {
            // Marked before the registration check. A banner that loads while its slot is hidden
            // or tagged for another placement therefore keeps the flag, and a later showBanner
            // attaches it at once.
            pendingDisplay = true;
            // The check skips wrappers already gone from mWrappers, such as one that loads after
            // removeBanner destroyed it.
            if (callback != null && callback.existWrapperByPlaceid(placeId)) {
                callback.onBannerDisplayed(this);
            }
        }

        /**
         * Implemented by innerCallback in the outer class; the wrapper reaches slot windows and
         * Unity messages only through it.
         */
        protected interface InnerCallback {
            boolean existWrapperByPlaceid(String placeId);
            void onBannerDisplayed(BeldedorInnerBannerWrapper wrapper);
            void onBannerClick(BeldedorInnerBannerWrapper wrapper);
        }
    } /** End of BeldedorInnerBannerWrapper */

    /**
     * The check and the creation share the class lock, so concurrent first calls get the same
     * instance; the field is returned after the lock is released.
     */
    protected static UPAdSDKUnityBannerImpl getInstance() {
        synchronized (UPAdSDKUnityBannerImpl.class) {
            if (instance == null) {
                instance = new UPAdSDKUnityBannerImpl();
            }
        }
        return instance;
    }

    protected void setTopBannerTopPadding(int topPadding) {
        // Only a changed value is considered. It is stored only when DEVICE, BRAND and MODEL all
        // match one exact device; on any other device the call just logs the unchanged padding.
        if (mTopPadding != topPadding) {
            if (Build.DEVICE.equals("HWEML")
                    && Build.BRAND.equals("HUAWEI") && Build.MODEL.equals("EML-AL00")) {
                mTopPadding = topPadding;
            }
            unityLogi("mTopPadding:" + mTopPadding);
        }
    }

    protected void setPolyProxyCallback (PolyProxyCallback callback) {
        polyProxyCallback = callback;
    }

    /**
     * Only a weak reference is kept, so the activity is not held alive by the singleton. Every
     * method checks for a cleared reference before touching views. Windows and banners made on
     * another activity (the game's was recreated) are dropped, so showBanner makes them anew.
     */
    protected void setGameActivity(Activity gameActivity) {
        // Clearing the old reference does not affect the activity itself.
        if(mGameActivity != null) {
            mGameActivity.clear();
        }
        mGameActivity = new WeakReference<>(gameActivity);
        final FrameLayout oldTop = topFrameLayout;
        final FrameLayout oldBottom = bottomFrameLayout;
        FrameLayout old = oldTop != null ? oldTop : oldBottom;
        // Nothing is reset when the activity is null, when no slot window exists yet, or when the
        // windows already belong to this activity. Only a change of activity drops the old windows
        // and wrappers.
        if (gameActivity == null || old == null || old.getContext() == gameActivity) {
            return;
        }
        // The fields are nulled at once on the calling thread, so the next showBanner creates
        // fresh windows on the new activity even before the old ones are taken down.
        topFrameLayout = null;
        bottomFrameLayout = null;
        // Every wrapper was built with the old activity as context, so all are destroyed and
        // forgotten; their placements load again on the next showBanner.
        if (mWrappers != null) {
            synchronized (mWrappers) {
                for (BeldedorInnerBannerWrapper wrapper : mWrappers.values()) {
                    wrapper.destroy();
                }
                mWrappers.clear();
            }
        }
        // Each old window is removed through its frame's own context, since it was added through
        // the old activity's WindowManager. A failure for one frame is printed, and the other
        // frame is still tried.
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (FrameLayout frame : new FrameLayout[]{oldTop, oldBottom}) {
                    try {
                        if (frame != null) {
                            frame.removeAllViews();
                            ((WindowManager) frame.getContext().getSystemService(Context.WINDOW_SERVICE))
                                    .removeView(frame);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Returns at once without a live activity. Usual first call from a non-UI thread: the wrapper
     * is created and window creation is only queued, so the slot is still null. pendingDisplay is
     * false, so showBanner(layoutType, true) finds no slot and only clears the hide flag. The ad
     * view is attached later by onBannerDisplayed, once the ad loads.
     */
    protected void showBanner(String cpplaceid,  int layoutType) {
        if (mGameActivity == null || mGameActivity.get() == null) {
            return;
        }
        if (mWrappers == null) {
            mWrappers = new ConcurrentHashMap<>(4);
        }
        BeldedorInnerBannerWrapper bannerWrapper = null;
        synchronized (mWrappers) {
            if(mWrappers.containsKey(cpplaceid)) {
                bannerWrapper = mWrappers.get(cpplaceid);
            }
        }
        if (bannerWrapper == null) {
            unityLogi("create bannerWrapper cpPlaceId:" + cpplaceid +", type: "
                    +layoutType);
            // The wrapper uses the activity as its context, which is why setGameActivity destroys
            // all wrappers when the activity changes.
            bannerWrapper = new BeldedorInnerBannerWrapper(mGameActivity.get(), cpplaceid);
            bannerWrapper.placeId = cpplaceid;
            bannerWrapper.layoutType = layoutType;
            bannerWrapper.callback = innerCallback;

            synchronized (mWrappers) {
                mWrappers.put(cpplaceid, bannerWrapper);
            }
        } else if (bannerWrapper.isBannerHidden()){
            bannerWrapper.setBannerHide(false);
        }

        // Creates the slot window if it is missing. This runs at once only on the UI thread and is
        // queued otherwise, so the slot may still be null below.
        createFrameView(layoutType, cpplaceid);
        Object tagObj = null;
        if(layoutType == Banner_Layout_Top) {
            if (topFrameLayout != null)
                tagObj = topFrameLayout.getTag();
        } else if (bottomFrameLayout != null){
            tagObj = bottomFrameLayout.getTag();
        }

        // A slot tagged with another placement is switched to this one, but only if this wrapper
        // has no loaded view waiting to be attached.
        if (tagObj != null && tagObj instanceof String) {
            final String tagcpid = (String)tagObj;
            if (!tagcpid.equals(cpplaceid) && !bannerWrapper.pendingDisplay) {
                unityLogi("show bannerWrapper from cpid:" + tagcpid
                        +", changed to : " + cpplaceid);
                FrameLayout slotLayout = (layoutType == Banner_Layout_Top)
                        ? topFrameLayout : bottomFrameLayout;
                slotLayout.setTag(cpplaceid);

                // Example: placement B asks for a bottom slot tagged A. If B's banner view already
                // exists, pendingDisplay becomes true and B replaces A just below. If not, the
                // slot now names B, and A's view stays until B loads and onBannerDisplayed swaps
                // it.
                bannerWrapper.pendingDisplay = bannerWrapper.getBannerView() != null;
            }
        }

        // Attaches into the slot named by the wrapper's own layoutType. addAdView replaces any
        // previous child, makes the slot visible and retags it; the window is then repositioned
        // after a delay.
        if (bannerWrapper.pendingDisplay) {
            bannerWrapper.pendingDisplay = false;
            if (bannerWrapper.layoutType == Banner_Layout_Top) {
                isHideTopBanner = false;
                addAdView(topFrameLayout, bannerWrapper.getBannerView(),
                        Banner_Layout_Top, cpplaceid);
                updateWindowViewToTop(topFrameLayout, Gravity.LEFT | Gravity.TOP);
            } else if (bannerWrapper.layoutType == Banner_Layout_Bottom) {
                isHideBottomBanner = false;
                addAdView(bottomFrameLayout, bannerWrapper.getBannerView(),
                        Banner_Layout_Bottom, cpplaceid);
                updateWindowViewToBottom(bottomFrameLayout, Gravity.LEFT | Gravity.BOTTOM);
            }
        } else {
            // Nothing is ready to attach, so the slot window itself is forced visible. That shows
            // any ad view already inside it, or only clears the hide flag when the slot does not
            // exist yet.
            unityLogi("call showBanner at cpid:" + cpplaceid
                    + ", type : "+ layoutType);
            showBanner(layoutType, true);
        }
    }

    /**
     * Entry point for Unity. It is forced, so when the slot exists it is made invisible and the
     * hidden message is sent even if the slot was not visible.
     */
    protected void hideBanner(int layoutType) {
        unityLogi("call hideBanner(" + layoutType + ") ");
        hideBanner(layoutType, true);
    }

    /**
     * With no map yet, the failure is reported at once on the calling thread. Otherwise removal,
     * destroy, messages and logging all run on the main thread.
     */
    protected void removeBanner(final String cpPlaceId) {
        unityLogi("will removeBanner cpPlaceId:" + cpPlaceId);
        if(mWrappers == null) {
            if (polyProxyCallback != null) {
                polyProxyCallback.invokeUnitySendMessage(Function_Banner_DidRemove,
                        "removeBanner() fail, at:" + cpPlaceId, cpPlaceId);
            }
            return;
        }
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                BeldedorInnerBannerWrapper wrapper = null;
                // After removal under the lock, existWrapperByPlaceid returns false for this id,
                // so late load events from the destroyed wrapper are ignored.
                synchronized (mWrappers) {
                    if(mWrappers.containsKey(cpPlaceId)){
                        wrapper = mWrappers.remove(cpPlaceId);
                        if(wrapper != null) {
                            wrapper.destroy();
                        }
                        unityLogi("did removeBanner :"+ (wrapper != null));
                    }
                }
                if (wrapper != null){
                    // A slot shows the placement its tag names; another placement's view stays.
                    if (wrapper.layoutType == Banner_Layout_Top){
                        if (topFrameLayout != null && cpPlaceId.equals(topFrameLayout.getTag()))
                            removeAdViewFrom(topFrameLayout);
                    } else if(wrapper.layoutType == Banner_Layout_Bottom) {
                        if (bottomFrameLayout != null && cpPlaceId.equals(bottomFrameLayout.getTag()))
                            removeAdViewFrom(bottomFrameLayout);
                    }
                    if (polyProxyCallback != null) {
                        polyProxyCallback.invokeUnitySendMessage(Function_Banner_DidRemove,
                                "removeBanner() success, at:" + cpPlaceId, cpPlaceId);
                    }

                    // Success and failure are each logged only when event reporting is enabled.
                    // The return after the success log keeps the failure log from also running.
                    if(EventReporter.isEnabled()) {
                        EventLogger.logRemoveBanner(cpPlaceId, null, "removeBanner() success");
                    }
                    return;
                } else if (polyProxyCallback != null) {
                    polyProxyCallback.invokeUnitySendMessage(Function_Banner_DidRemove,
                            "removeBanner() fail, at:" + cpPlaceId, cpPlaceId);
                }
                if(EventReporter.isEnabled()) {
                    EventLogger.logRemoveBanner(cpPlaceId, null, "removeBanner() fail, bannerWrapper is null.");
                }
            }
        });

    }

    /**
     * The static focus flag gates every delayed relayout. Gaining focus first replays any relayout
     * still marked as pending, then re-applies the hide state of slots marked hidden.
     */
    protected void onApplicationFocus(boolean hasFocus) {
        isAppFocus = hasFocus;
        unityLogi("onApplicationFocus hasfocus: " + hasFocus);
        if(isAppFocus) {
            if(isUpdatingBottomBannerLayout) {
                isUpdatingBottomBannerLayout = false;
                if(bottomFrameLayout != null && !isHideBottomBanner) {
                    updateWindowViewToBottom(bottomFrameLayout,
                            Gravity.LEFT | Gravity.BOTTOM);
                }
            }
            if(isUpdatingTopBannerLayout) {
                isUpdatingTopBannerLayout = false;
                if(topFrameLayout != null && !isHideTopBanner) {
                    updateWindowViewToTop(topFrameLayout,
                            Gravity.LEFT | Gravity.BOTTOM);
                }
            }

            unityLogi("topFrameLayout    is hide:" + isHideTopBanner
                    +", visibility: "
                    + (topFrameLayout == null ? -100 : topFrameLayout.getVisibility()));
            unityLogi("bottomFrameLayout is hide:" + isHideBottomBanner
                    +", visibility: "
                    + (bottomFrameLayout == null ? -100 : bottomFrameLayout.getVisibility()));

            // A top slot marked hidden is hidden again without force, so only a currently visible
            // slot changes. On API 26 and later this waits 350 ms on the main thread; below that
            // it runs at once.
            if (isHideTopBanner && topFrameLayout != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Helper.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            hideBanner(Banner_Layout_Top, false);
                        }
                    }, 350L);
                } else {
                    hideBanner(Banner_Layout_Top, false);
                }
            }
            // For the bottom slot on API 26 and later, the slot is first shown without force,
            // which clears the flag and makes it visible. The non-forced hide 350 ms later then
            // finds it VISIBLE, sets the flag again and sends the hidden message.
            if (isHideBottomBanner && bottomFrameLayout != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    showBanner(Banner_Layout_Bottom, false);
                    Helper.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            hideBanner(Banner_Layout_Bottom, false);
                        }
                    }, 350L);
                } else {
                    hideBanner(Banner_Layout_Bottom, false);
                }
            }

        }
    }

    /**
     * Empties the slot and sets it GONE on the UI thread. The slot keeps its tag and its window,
     * so a later showBanner reuses it.
     */
    protected void removeAdViewFrom(final ViewGroup viewgroup){
        if (viewgroup == null || mGameActivity == null || mGameActivity.get() == null)
            return;
        mGameActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    unityLogi("removeAdViewFrom getChildCount:"+viewgroup.getChildCount());
                    viewgroup.removeAllViews();
                    viewgroup.setVisibility(View.GONE);
                } catch (Throwable e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * private method
     */
    private static void unityLogi(String msg) {
        // Every log line of this class goes through PolyProxy under the same banner prefix.
        PolyProxy.unityLogi("banner ====>", msg);
    }

    /**
     * While the app has focus, retries the bottom relayout every 600 ms. The counter allows 31
     * retries: it is checked at 0 through 30, and at 31 the method returns. The counter is reset
     * only while unfocused; in that case the retry is left to onApplicationFocus through the
     * updating flag.
     */
    private void tryToDelayUpdateBottomViewLayout(final View view) {
        if (!isAppFocus) {
            isUpdatingBottomBannerLayout = true;
            mDelayRunnerCount = 0;
        } else {
            if (mDelayRunnerCount > 30)
                return;

            mDelayRunnerCount++;
            // Only one retry is queued at a time; a newer request cancels the pending one and
            // takes its place.
            if (mDelayRunner != null) {
                Helper.removeOnMainThread(mDelayRunner);
                mDelayRunner = null;
            }
            mDelayRunner = new Runnable() {
                @Override
                public void run() {
                    mDelayRunner = null;
                    updateBottomViewLayout(view);
                }
            };
            Helper.runOnMainThread(mDelayRunner, 600L);
        }
    }

    /**
     * Records the hide request even when nothing changes on screen. With a slot window, the view
     * is hidden if it is visible or force is set. Without one, only the flag is set and the
     * will-hide message is sent; the flag later stops onBannerDisplayed from attaching a loaded
     * view.
     */
    private void hideBanner(int layoutType, boolean force) {
        FrameLayout currentLayout = null;
        if (layoutType == Banner_Layout_Top && topFrameLayout != null) {
            isHideTopBanner = true;
            boolean isShowTop = topFrameLayout.getVisibility() == View.VISIBLE;
            unityLogi("hide top Banner, view is shown: " + isShowTop +", force: " + force);
            if (isShowTop || force)
                currentLayout = topFrameLayout;
        } else if (layoutType == Banner_Layout_Bottom
                && bottomFrameLayout != null){
            isHideBottomBanner = true;
            boolean isShowBottom = bottomFrameLayout.getVisibility() == View.VISIBLE;
            unityLogi("hide bottom Banner, view is shown: " + isShowBottom
                    + ", force: " + force);
            if(isShowBottom || force)
                currentLayout = bottomFrameLayout;
        } else {
            if (layoutType == Banner_Layout_Bottom){
                isHideBottomBanner = true;

                if (polyProxyCallback != null) {
                    polyProxyCallback.invokeUnitySendMessage(Function_Banner_BOTTOMVIEW__WILL_HIDE,
                            "BottomBanner will be invisible", "");
                }
            } else if(layoutType == Banner_Layout_Top){
                isHideTopBanner = true;

                if (polyProxyCallback != null) {
                    polyProxyCallback.invokeUnitySendMessage(Function_Banner_TOPVIEW_WILL_HIDE,
                            "TopBanner will be invisible", "");
                }
            }
            unityLogi("hideBanner do nothing, maybe the parent view is null.");
            return;
        }
        if (currentLayout != null) {
            hideBannerView(currentLayout, force);
        }
    }

    /**
     * Counterpart of hideBanner: clears the slot's hide flag and makes the slot visible if it is
     * not already visible or if force is set. With no slot window, only the flag is cleared and no
     * message is sent.
     */
    private void showBanner(int layoutType, boolean force) {
        FrameLayout currentLayout = null;
        if (layoutType == Banner_Layout_Top && topFrameLayout != null) {
            isHideTopBanner = false;
            boolean isShowTop = topFrameLayout.getVisibility() == View.VISIBLE;
            unityLogi("show top Banner, view is shown: " + isShowTop +", force: " + force);
            if (!isShowTop || force)
                currentLayout = topFrameLayout;
        } else if (layoutType == Banner_Layout_Bottom
                && bottomFrameLayout != null){
            isHideBottomBanner = false;
            boolean isShowBottom = bottomFrameLayout.getVisibility() == View.VISIBLE;
            unityLogi("show bottom Banner, view is shown: " + isShowBottom
                    + ", force: " + force);
            if (!isShowBottom || force)
            currentLayout = bottomFrameLayout;
        } else {
            if (layoutType == Banner_Layout_Bottom){
                isHideBottomBanner = false;
            } else if(layoutType == Banner_Layout_Top){
                isHideTopBanner = false;
            }
            unityLogi("showBanner do nothing, maybe the parent view is null.");
            return;
        }
        if (currentLayout != null) {
            showBannerView(currentLayout);
        }
    }

    /**
     * The wrapper is marked hidden at once on the calling thread, while the visibility change is
     * posted. Visibility is checked again on the UI thread because the slot may have changed in
     * between.
     */
    private void hideBannerView(final ViewGroup viewGroup, final boolean force) {
        if (mGameActivity == null || mGameActivity.get() == null)
            return;
        Object object = viewGroup.getTag();
        String cpPlaceId = null;
        if (object != null && object instanceof String) {
            cpPlaceId = (String) object;
            BeldedorInnerBannerWrapper wrapper = mWrappers.get(cpPlaceId);
            if (wrapper != null && !wrapper.isBannerHidden()) {
                wrapper.setBannerHide(true);
            }
        }
        final Activity ac = mGameActivity.get();
        if (viewGroup != null && ac != null) {
            final String hiddenPlaceId = cpPlaceId;
            ac.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // INVISIBLE keeps the slot's layout space, while GONE is used by
                    // removeAdViewFrom and for new slots; showBannerView restores either.
                    if (viewGroup.getVisibility() == View.VISIBLE || force) {
                        viewGroup.clearAnimation();
                        if (viewGroup.getChildCount() > 0) {
                            View child = viewGroup.getChildAt(0);
                            child.clearAnimation();
                        }
                        viewGroup.setVisibility(View.INVISIBLE);
                        unityLogi("hideBannerView() did set view INVISIBLE, force: " + force);

                        if (polyProxyCallback != null) {
                            String methodname = Function_Banner_BOTTOMVIEW_HIDDEN;
                            String msg = "BottomBanner";
                            // Top or bottom is decided by comparing with the current
                            // topFrameLayout.
                            if (viewGroup == topFrameLayout) {
                                methodname = Function_Banner_TOPVIEW_HIDDEN;
                                msg = "TopBanner";
                            }
                            polyProxyCallback.invokeUnitySendMessage(methodname,
                                    msg + " is invisible", "");

                            unityLogi(msg + " is invisible:" + viewGroup.getVisibility());
                        }

                        if (EventReporter.isEnabled()) {
                            boolean isTop = viewGroup == topFrameLayout;
                            EventLogger.logHideBanner(hiddenPlaceId, null,
                                    isTop ? "hide top banner" : "hide bottom banner");
                        }
                    }
                }
            });
        }
    }

    /**
     * Clears the hidden mark of the placement named by the slot's tag. Then, on the UI thread, an
     * INVISIBLE or GONE slot becomes VISIBLE; an already visible slot is left as it is.
     */
    private void showBannerView(final ViewGroup layout) {
        if (mGameActivity == null || mGameActivity.get() == null)
            return;
        Object tag = layout.getTag();
        if (tag != null && tag instanceof String) {
            BeldedorInnerBannerWrapper wrapper = mWrappers.get(tag);
            if (wrapper != null && wrapper.isBannerHidden()) {
                wrapper.setBannerHide(false);
            }
        }

        Activity ac = mGameActivity.get();
        if (layout != null && ac != null) {
            ac.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (layout.getVisibility() == View.INVISIBLE
                            || layout.getVisibility() == View.GONE) {
                        layout.setVisibility(View.VISIBLE);
                        unityLogi("showBannerView is call invisible:" + layout.getVisibility());
                    }
                }
            });
        }
    }


    /**
     * Moves the bottom window to the bottom of the real screen, replacing the bottom gravity it
     * was added with by top gravity and an explicit y. If the screen shape disagrees with
     * BaseProxy.sActivityOrentation, the layout is left alone and a retry is scheduled. For
     * example, a 2340 by 1080 point with portrait expected triggers a retry.
     */
    private void updateBottomViewLayout(View view) {
        if (mGameActivity == null || mGameActivity.get() == null)
            return;
        Activity ac = mGameActivity.get();

        WindowManager wdm = (WindowManager) ac.getSystemService(Context.WINDOW_SERVICE);
        // The real size includes system bars, so y below counts from the physical top of the
        // display.
        Point point = getRealScreenSize(ac);

        if (BaseProxy.sActivityOrentation == Configuration.ORIENTATION_PORTRAIT) {
            if (point.x > point.y) {
                tryToDelayUpdateBottomViewLayout(view);
                unityLogi("updateWindowViewToBottom, Screen is not portrait.");
                return;
            }
        } else if (BaseProxy.sActivityOrentation == Configuration.ORIENTATION_LANDSCAPE) {
            if (point.x < point.y) {
                tryToDelayUpdateBottomViewLayout(view);
                unityLogi("updateWindowViewToBottom, Screen is not landscape.");
                return;
            }
        }

        // The navigation bar height only gates this block and appears in the log; it is not
        // subtracted from y.
        int mNavBarHeight = getNavBarHeight(ac);
        if (mNavBarHeight >= 0) {
            WindowManager.LayoutParams params = createWindowParams(Gravity.LEFT | Gravity.TOP);
            // Example: a screen 2340 pixels tall and a banner 150 pixels tall give y = 2190, so
            // the window's bottom edge meets the bottom of the screen.
            params.y = point.y - view.getHeight();
            // Width stays MATCH_PARENT unless the view is wider than the screen, in which case it
            // is clamped to the screen width.
            if (view.getWidth() > point.x)
                params.width = point.x;
            int[] sp = new int[2];
            view.getLocationOnScreen(sp);
            try {
                // The window is updated only when its current top on screen differs from the
                // target, so a window already in place is not laid out again.
                if (params.y != sp[1]) {
                    wdm.updateViewLayout(view, params);
                    unityLogi("updateWindowViewToBottom ok");
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            unityLogi("updateWindowViewToBottom, params.y:" + params.y + ", type: 16843169");
            unityLogi("updateWindowViewToBottom, wd:" + point.x + ",view wd: " + view.getWidth());
            unityLogi("updateWindowViewToBottom, measureht:" + view.getHeight());
            unityLogi("updateWindowViewToBottom, spositation[1]:" + sp[1]);
        }
        unityLogi("updateWindowViewToBottom, screenHt:" + point.y + ", navht: " + mNavBarHeight);

        if (EventReporter.isEnabled()) {
            Object obj = view.getTag();
            String cpPlaceId = null;
            if(obj != null && obj instanceof String)
                cpPlaceId = (String) obj;
            int sp[] = new int[2];
            view.getLocationOnScreen(sp);
            EventLogger.logBannerLayout(cpPlaceId, null, "updateBottomViewLayout()," +
                    "screenHeight: " + point.y + ", top: " + sp[1]);
        }

    }

    /**
     * Changes the top window only when the view is wider than the screen or a top padding is set.
     * The width then becomes the screen width and, with padding, y becomes mTopPadding. Example:
     * padding 0 and a view 1080 wide on a screen 1080 wide leave the window as created.
     */
    private void updateTopViewLayout(View view) {
        if(mGameActivity == null || mGameActivity.get() == null) {
            return;
        }
        Activity ac = mGameActivity.get();
        WindowManager wdm = (WindowManager) ac.getSystemService(Context.WINDOW_SERVICE);
        Point point = getRealScreenSize(ac);
        final boolean paddingChanged = mTopPadding != 0;
        unityLogi("updateTopViewLayout mTopPadding: " + mTopPadding +", y: "+point.y);
        if (view.getWidth() > point.x || paddingChanged) {
            WindowManager.LayoutParams mainParams = createWindowParams(Gravity.LEFT | Gravity.TOP);
            mainParams.width = point.x;
            if (paddingChanged) {
                mainParams.y = mTopPadding;
            }
            try {
                wdm.updateViewLayout(view, mainParams);
                unityLogi("updateTopViewLayout ok, topPaddingChanged: "+paddingChanged);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if(EventReporter.isEnabled()) {
            String cpPlaceId = null;
            Object tag = view.getTag();
            if (tag != null && tag instanceof String) {
                cpPlaceId = (String) tag;
            }
            int[] sp = new int[2];
            view.getLocationOnScreen(sp);
            EventLogger.logBannerLayout(cpPlaceId, null, "updateTopViewLayout()," +
            "left: " + sp[0] +", top: " + sp[1]);
        }

        unityLogi("updateTopViewLayout, screen:" + point.x + ", view wd: " + view.getWidth());
    }

    /**
     * Marks the bottom relayout as pending and runs it 300 ms later on the main thread, but only
     * if the app has focus then. Otherwise the mark stays and onApplicationFocus runs the
     * relayout.
     */
    private void updateWindowViewToBottom(final View view, final int gravity) {
        isUpdatingBottomBannerLayout = true;
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isAppFocus) {
                    isUpdatingBottomBannerLayout = false;
                    updateBottomViewLayout(view);
                }
            }
        }, 300L);

    }

    /**
     * Same pattern as the bottom slot with a 200 ms delay, but posted on the view itself rather
     * than through Helper.
     */
    private void updateWindowViewToTop(final View view, final int gravity) {
        isUpdatingTopBannerLayout = true;
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAppFocus) {
                    isUpdatingTopBannerLayout = false;
                    updateTopViewLayout(view);
                }
            }
        }, 200L);
    }

    /**
     * Bridges wrapper events to the slot windows and to Unity, reading the singleton's current
     * slots and flags.
     */
    private BeldedorInnerBannerWrapper.InnerCallback innerCallback = new BeldedorInnerBannerWrapper.InnerCallback() {
        @Override
        public boolean existWrapperByPlaceid(String cpPlaceId) {
            // False for a null id, before the first showBanner, and after removeBanner has removed
            // the id.
            boolean exist = mWrappers != null && cpPlaceId != null && mWrappers.get(cpPlaceId)!=null;
            unityLogi("exist cpPlaceId:"+cpPlaceId+",exist: " + exist);
            return exist;
        }

        @Override
        public void onBannerDisplayed(BeldedorInnerBannerWrapper wrapper) {
            // Acts only on a view waiting to be attached. The view is attached only if its slot
            // exists, is not marked hidden and is tagged with this placement. In every other case
            // pendingDisplay stays true, so a later showBanner for this placement attaches the
            // view directly.
            if(wrapper.pendingDisplay) {
                if (wrapper.layoutType == Banner_Layout_Top && topFrameLayout != null){
                    if (isHideTopBanner) {
                        unityLogi("top banner is hidden, don't to show it, cpid:" + wrapper.placeId);
                        return;
                    }
                    Object tag = topFrameLayout.getTag();
                    if (tag != null && tag instanceof String) {
                        String tagid = (String) tag;
                        if (!tagid.equals(wrapper.placeId)){
                            unityLogi("onBannerDisplayed don't addAdView tagid"+tagid + " unequals" +
                                    "  cpid:" + wrapper.placeId);
                            return;
                        }
                        wrapper.pendingDisplay = false;
                        addAdView(topFrameLayout, wrapper.getBannerView(),
                               Banner_Layout_Top, wrapper.placeId);
                        updateWindowViewToTop(topFrameLayout, Gravity.LEFT | Gravity.TOP);
                    } else {
                        unityLogi("onBannerDisplayed not exist tag value at cpid:" + wrapper.placeId);
                        return;
                    }
                } else if (wrapper.layoutType == Banner_Layout_Bottom && bottomFrameLayout != null){
                    if (isHideBottomBanner) {
                        unityLogi("bottom banner is hidden, don't to show it, cpid:" + wrapper.placeId);
                        return;
                    }
                    Object tag = bottomFrameLayout.getTag();
                    if (tag != null && tag instanceof String) {
                        String tagid = (String) tag;
                        if (!tagid.equals(wrapper.placeId)){
                            unityLogi("onBannerDisplayed don't addAdView tagid"+tagid + " unequals" +
                                    "  cpid:" + wrapper.placeId);
                            return;
                        }
                        wrapper.pendingDisplay = false;
                        addAdView(bottomFrameLayout, wrapper.getBannerView(),
                               Banner_Layout_Bottom, wrapper.placeId);
                        updateWindowViewToBottom(bottomFrameLayout, Gravity.LEFT | Gravity.BOTTOM);
                    } else {
                        unityLogi("onBannerDisplayed not exist tag value at cpid:" + wrapper.placeId);
                        return;
                    }
                }
                // DidShow is sent only when the view was really attached. When the slot window is
                // missing, the flag is still set and nothing is sent.
                if (polyProxyCallback != null && !wrapper.pendingDisplay) {
                    polyProxyCallback.invokeUnitySendMessage(Function_Banner_DidShow,
                            "Banner Ad onBannerDisplayed(), at:" + wrapper.placeId, wrapper.placeId);
                }
            }
        }

        @Override
        public void onBannerClick(BeldedorInnerBannerWrapper wrapper) {
            if (polyProxyCallback != null) {
                polyProxyCallback.invokeUnitySendMessage(Function_Banner_DidClick,
                        "Banner Ad onBannerClick(), at:" + wrapper.placeId, wrapper.placeId);
            }
        }
    };

    /**
     * Each slot gets a single window, created once per game activity and left in place. It is
     * tagged with the first requesting placement and starts GONE until an ad view is added. If
     * adding the window fails, the field stays null, so the next showBanner retries.
     */
    private void createFrameView(final int layoutType, final String cpid) {
        if(mGameActivity == null || mGameActivity.get() == null) {
            return;
        }
        final Activity activity = mGameActivity.get();
        Runnable runnable = null;
        if(layoutType == Banner_Layout_Top) {
            if (topFrameLayout != null) {
                return;
            }
            runnable = new Runnable() {
                @Override
                public void run() {
                    // The frame is built on the activity captured when the request was made, which
                    // may differ from the one current when the runnable runs.
                    topFrameLayout = new FrameLayout(activity);
                    try {
                        addToWindow(topFrameLayout, Gravity.LEFT | Gravity.TOP);
                        topFrameLayout.setTag(cpid);
                    } catch (Throwable e) {
                        topFrameLayout = null;
                        e.printStackTrace();
                    } finally {
                        if(topFrameLayout != null) {
                            topFrameLayout.setVisibility(View.GONE);
                        }
                    }
                }
            };
        } else {
            // Layout types other than top and bottom create nothing.
            if (layoutType != Banner_Layout_Bottom || bottomFrameLayout != null) {
                return;
            }
            runnable = new Runnable() {
                @Override
                public void run() {
                    bottomFrameLayout = new FrameLayout(activity);
                    try {
                        addToWindow(bottomFrameLayout, Gravity.LEFT | Gravity.BOTTOM);
                        bottomFrameLayout.setTag(cpid);
                    } catch (Throwable e) {
                        bottomFrameLayout = null;
                        e.printStackTrace();
                    } finally {
                        if(bottomFrameLayout != null) {
                            bottomFrameLayout.setVisibility(View.GONE);
                        }
                    }
                }
            };
        }
        activity.runOnUiThread(runnable);
    }

    /**
     * Returns without adding if the activity is gone. Otherwise an addView failure propagates to
     * createFrameView, which drops the frame.
     */
    private void addToWindow(View contentView, int gravity){
        if(mGameActivity == null || mGameActivity.get() == null) {
            return;
        }
        Activity activity = mGameActivity.get();
        WindowManager windowManager =
                (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = createWindowParams(gravity);
        windowManager.addView(contentView, params);
    }

    /**
     * Window settings shared by creation and relayout: full width, content height, translucent,
     * and a panel type attached to the activity's window. LAYOUT_IN_SCREEN makes positions count
     * from the screen's top. NOT_TOUCH_MODAL passes touches outside the banner to the game behind
     * it. NOT_FOCUSABLE keeps key input and focus with the game.
     */
    private WindowManager.LayoutParams createWindowParams(int gravity) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = gravity;
        return params;
    }

    /**
     * Physical display size including system bars. On API 17 and later it comes from getRealSize;
     * on API 14 to 16 from the raw size methods, called by reflection. A failed reflective call,
     * or an older API level, leaves the point at 0 by 0.
     */
    private Point getRealScreenSize(Context context) {
        Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(point);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                try {
                    Method mGetRawWidth = Display.class.getMethod("getRawWidth");
                    Method mGetRawHeight = Display.class.getMethod("getRawHeight");
                    point.x = (Integer) mGetRawWidth.invoke(display);
                    point.y = (Integer) mGetRawHeight.invoke(display);
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                } catch (NoSuchMethodException e) {
                }
            }
        }
        return point;
    }

    /**
     * Returns 0 on devices with a hardware menu or back key. Otherwise it reads a system dimension
     * by name: the bar height in portrait, and in landscape the landscape height on large screens
     * or the bar width on smaller ones. A missing resource gives 0.
     */
    private int getNavBarHeight(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        if (hasMenuKey || hasBackKey) {
            return 0;
        }
        Resources resources = context.getResources();
        int orientation = resources.getConfiguration().orientation;
        String r;
        if (isTablet(context)) {
            r = orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape";
        } else {
            r = orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_width";
        }
        int resourceId = resources.getIdentifier(r, "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Large or extra-large screen size class, read from the masked screenLayout bits.
     */
    private boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * True when FLAG_FULLSCREEN is set in the activity window's attributes.
     */
    private boolean isFullScreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
                == WindowManager.LayoutParams.FLAG_FULLSCREEN;

    }

    /**
     * Returns early without a live activity, a slot or a view. On the UI thread it retags the slot
     * with the placement and drops any previous child, so a slot holds one ad view. It then makes
     * the slot visible and adds the view at its own size, centered horizontally. Any exception,
     * such as adding a view that still has another parent, is printed and leaves the slot as far
     * as it got.
     */
    private void addAdView(final ViewGroup groupView, final View adView, final int layoutType,
                           final String placeId) {
        unityLogi("addAdView adView is null:"+(adView == null) + " at cpId:" + placeId);
        if (mGameActivity == null || mGameActivity.get() == null) {
            return;
        }
        Activity ac = mGameActivity.get();
        if (groupView == null || adView == null || mGameActivity == null)
            return;
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        Runnable addRunnable = new Runnable() {
            @Override
            public void run() {
                unityLogi("addAdView groupView removeAllViews, type:"+layoutType);
                try {
                    groupView.setTag(placeId);
                    groupView.removeAllViews();
                    unityLogi("addAdView groupView groupView");

                    if (groupView.getVisibility() == View.INVISIBLE || groupView.getVisibility() == View.GONE) {
                        groupView.setVisibility(View.VISIBLE);
                    }
                    groupView.addView(adView, params);
                    groupView.requestLayout();
                    groupView.postInvalidate();

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        ac.runOnUiThread(addRunnable);
    }

}

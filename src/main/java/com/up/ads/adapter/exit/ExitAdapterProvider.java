/*
 * Maps an exit ad type name to its adapter, handing back the one shared instance of the single or
 * list exit adapter, so every caller gets the same object.
 */
package com.up.ads.adapter.exit;

import android.content.Context;

import com.up.ads.adapter.AdBaseAdapter;
import com.up.ads.adapter.common.AdAdapterFactory;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.adapter.exit.adapters.InnerListExitAdapter;
import com.up.ads.adapter.exit.adapters.InnerSingleExitAdapter;

public class ExitAdapterProvider extends AdAdapterFactory {
    @Override
    public AdBaseAdapter createAdapter(Context context, String type) {
        if (type.equals(AdPlatform.EXIT_INNER_SINGLE.getPlatformName()))
            return InnerSingleExitAdapter.getInstance();
        if (type.equals(AdPlatform.EXIT_INNER_LIST.getPlatformName()))
            return InnerListExitAdapter.getInstance();
        // Any other type name yields null.
        return null;
    }
}

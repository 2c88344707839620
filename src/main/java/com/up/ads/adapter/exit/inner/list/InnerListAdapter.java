/*
 * Backs the exit list with one row per selected ad and recycles rows through a ViewHolder kept in
 * each row's tag. Each row shows the ad's title and description, plus the icon found by its id in
 * the bitmap map. The free button sends the ad's click callback request, opens its market URL and
 * tells the listener, then logs a click event with the aff JSON, placement and package. The item
 * list and bitmap map are stored as handed in, so the screen and this adapter read the same
 * collections.
 */
package com.up.ads.adapter.exit.inner.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.up.ads.adapter.common.AdSlot2;
import com.up.ads.adapter.exit.inner.InnerExitCallback;
import com.up.ads.request.AdRequestSender;
import com.up.ads.tool.Helper;
import com.up.ads.tool.Logger;
import com.up.ads.tool.TrackingHelper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InnerListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<AdSlot2> items;
    private Context context;
    /**
     * May stay null; clicks then skip the listener.
     */
    private InnerExitCallback listener;
    /**
     * Must be set before rows are drawn, because getView reads it for every row.
     */
    private Map<String, Bitmap> bitmaps;
    private String affJson;
    private String placement;

    public InnerListAdapter(Context context, List<AdSlot2> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    public void setListener(InnerExitCallback listener) {
        this.listener = listener;
    }

    public void setAffJson(String affJson) {
        this.affJson = affJson;
    }

    public void setBitmaps(Map<String, Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        try {
            ViewHolder holder;
            // A null convertView means a new row: it is inflated and its views are found once and
            // kept in the tag, while a recycled row reuses them.
            if (convertView == null) {
                // 初始化view
                view = inflater.inflate(Helper.getResId(context, "layout", "ad_activity_exit_list_item"), null);
                holder = new ViewHolder();
                holder.titleView = view.findViewById(Helper.getResId(context, "id", "ad_inner_exit_list_item_title"));
                holder.descView = view.findViewById(Helper.getResId(context, "id", "ad_inner_exit_list_item_desc"));
                holder.freeButton = view.findViewById(Helper.getResId(context, "id", "ad_inner_exit_list_item_free"));
                holder.iconView = view.findViewById(Helper.getResId(context, "id", "ad_inner_exit_list_item_icon"));
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final AdSlot2 adSlot = items.get(position);
            holder.titleView.setText(adSlot.title); // 名称
            holder.descView.setText(adSlot.desc); // 描述信息
            // A new click handler is set on each bind so the button acts on the ad now in this
            // row, not the one it showed before recycling.
            holder.freeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click callback request is sent before the store opens, whether or not
                    // opening works.
                    AdRequestSender.send(adSlot.clickCallback);
                    try {
                        Uri uri = Uri.parse(adSlot.marketUrl);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        // In the exit screen the context is that activity, so no new-task flag is
                        // needed here.
                        context.startActivity(it);
                    } catch (Throwable t) {
                        Logger.error("退出列表广告，打开链接失败：" + adSlot.marketUrl);
                    }
                    // The listener hears the click even when opening the link failed.
                    if (listener != null)
                        listener.onClicked();

                    try {
                        // The debug line counts from one: position 0 is order 1.
                        Logger.debug("退出列表广告，被点击的广告，package: " + adSlot.packageName + " order: " + (position + 1));
                        HashMap<String, String> clickParams = new HashMap<>();
                        if (affJson != null)
                            clickParams.put("__aff_info", URLEncoder.encode(affJson, "UTF-8"));
                        clickParams.put("__ad_id", placement);
                        clickParams.put("__click_pkg", adSlot.packageName);
                        TrackingHelper.build().setKey("_NEW_INNER_CLICK").addParams(clickParams).log();
                    } catch (Throwable ignore) {
                    }
                }
            });
            // Icons are keyed by ad id; a missing key leaves the icon empty.
            holder.iconView.setImageBitmap(bitmaps.get(adSlot.id));
        } catch (Throwable t) {
            // A failure while binding a row is logged and reported, and the view is returned as it
            // stands.
            Logger.error(t.getMessage());
            TrackingHelper.build().error("InnerListExitItemAdapter getView: " + t.getMessage());
        }
        return view;
    }

    static class ViewHolder {
        TextView titleView;
        TextView descView;
        Button freeButton;
        ImageView iconView;
    }
}

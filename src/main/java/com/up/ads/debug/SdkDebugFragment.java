package com.up.ads.debug;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * For each SDK platform the debug screen knows, whether the position's config names it; a
 * configured platform the list doesn't know is shown too.
 */
public class SdkDebugFragment extends Fragment {
    private static final String ARG_TYPE = "type";
    private static final String ARG_CONFIGURED = "configured";

    public static Fragment newInstance(String type, ArrayList<String> configuredPlatformNames) {
        SdkDebugFragment fragment = new SdkDebugFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        args.putStringArrayList(ARG_CONFIGURED, configuredPlatformNames);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<String> configured = getArguments().getStringArrayList(ARG_CONFIGURED);
        if (configured == null) configured = new ArrayList<>();
        // "video" is the rewarded-video screen's list; any other type takes the list of all SDKs.
        ArrayList<String> names = "video".equals(getArguments().getString(ARG_TYPE))
                ? DebugConfig.getRewardPlatformNames() : DebugConfig.getSdkPlatformNames();
        for (String name : configured) {
            if (!names.contains(name)) names.add(name);
        }

        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        LinearLayout list = new LinearLayout(getActivity());
        list.setOrientation(LinearLayout.VERTICAL);
        for (String name : names) {
            boolean isConfigured = configured.contains(name);
            LinearLayout row = new LinearLayout(getActivity());
            row.setPadding(padding, padding / 2, padding, padding / 2);
            TextView nameView = new TextView(getActivity());
            nameView.setText(name);
            nameView.setTextColor(Color.BLACK);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.addView(nameView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView stateView = new TextView(getActivity());
            stateView.setText(isConfigured ? "已配置" : "未配置");
            stateView.setTextColor(isConfigured ? DebugConfig.getHighlightColor() : DebugConfig.getWarningColor());
            stateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.addView(stateView);
            list.addView(row);
        }
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(list);
        return scrollView;
    }
}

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

import com.up.ads.adapter.AdBaseAdapter;
import com.up.ads.manager.load.LoadManager;

import java.util.ArrayList;

/**
 * The position's ad instances, each with whether it is loaded; the states are read again every
 * second while the page is on the screen.
 */
public class PlayDebugFragment extends Fragment {
    private static final String ARG_POSITION = "position";
    private static final String ARG_INSTANCES = "instances";
    private static final long REFRESH_MILLIS = 1000;

    private final ArrayList<TextView> stateViews = new ArrayList<>();
    private ArrayList<String> instanceKeys;
    private View rootView;

    public static Fragment newInstance(String position, ArrayList<String> instanceKeys) {
        PlayDebugFragment fragment = new PlayDebugFragment();
        Bundle args = new Bundle();
        args.putString(ARG_POSITION, position);
        args.putStringArrayList(ARG_INSTANCES, instanceKeys);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instanceKeys = getArguments().getStringArrayList(ARG_INSTANCES);
        if (instanceKeys == null) instanceKeys = new ArrayList<>();
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        LinearLayout list = new LinearLayout(getActivity());
        list.setOrientation(LinearLayout.VERTICAL);

        TextView header = new TextView(getActivity());
        header.setText(getArguments().getString(ARG_POSITION) + ": " + instanceKeys.size());
        header.setTextColor(Color.DKGRAY);
        header.setPadding(padding, padding, padding, padding / 2);
        list.addView(header);

        stateViews.clear();
        for (String key : instanceKeys) {
            LinearLayout row = new LinearLayout(getActivity());
            row.setPadding(padding, padding / 2, padding, padding / 2);
            TextView keyView = new TextView(getActivity());
            keyView.setText(key);
            keyView.setTextColor(Color.BLACK);
            keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.addView(keyView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView stateView = new TextView(getActivity());
            stateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.addView(stateView);
            stateViews.add(stateView);
            list.addView(row);
        }
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(list);
        rootView = scrollView;
        refresh();
        return scrollView;
    }

    /**
     * Shows each instance's loaded state now; does nothing before the page has its views.
     */
    void refresh() {
        if (rootView == null) return;
        for (int i = 0; i < stateViews.size(); i++) {
            AdBaseAdapter adapter = LoadManager.getInstance().getLoadedAdapter(instanceKeys.get(i));
            boolean loaded = adapter != null && adapter.isValid();
            stateViews.get(i).setText(loaded ? "已加载" : "未加载");
            stateViews.get(i).setTextColor(loaded ? DebugConfig.getHighlightColor() : DebugConfig.getWarningColor());
        }
    }

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refresh();
            rootView.postDelayed(this, REFRESH_MILLIS);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        rootView.postDelayed(refreshTask, REFRESH_MILLIS);
    }

    @Override
    public void onPause() {
        super.onPause();
        rootView.removeCallbacks(refreshTask);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }
}

/*
 * Parses a payment-configuration JSON string into a singleton's fields: SDK id, pay type, order
 * string, a success flag and a map of IAPPoint settings keyed by "pos". A missing or mistyped key
 * stops parsing at that point and logs it. Fields set before that point keep their new values, and
 * the rest keep their earlier ones.
 */
package net.zalnetix.util;

import android.annotation.SuppressLint;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IAPJosnUtil {

	private static IAPJosnUtil iapJosn;
	private int sdkId;
	private int payType;
	private String sdkIdString;
	private boolean accessResult;
	private Map<Integer, IAPPoint> points;

	public static IAPJosnUtil getInstance() {
		if (iapJosn == null) {
			iapJosn = new IAPJosnUtil();

		}
		return iapJosn;
	}

	@SuppressLint("UseSparseArrays")
	public void init(String jsonString) {
		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			sdkId = jsonObj.getInt("sdkid");
			payType = jsonObj.getInt("paytype");
			sdkIdString = jsonObj.getString("sdkorder");
			accessResult = jsonObj.getBoolean("success");
			JSONArray array = jsonObj.getJSONArray("points");
			if (array != null) {
				// A new map is created on each call that reaches this point, so points from an
				// earlier init are dropped.
				points = new HashMap<Integer, IAPPoint>();
				int size = array.length();
				for (int j = 0; j < size; j++) {
					JSONObject item = array.getJSONObject(j);
					IAPPoint iapPoint = new IAPPoint();
					iapPoint.setPosition(item.getInt("pos"));
					iapPoint.setIsClear(item.getBoolean("isclear"));
					iapPoint.setIsTwice(item.getBoolean("istwice"));
					iapPoint.setIsShow(item.getBoolean("isshow"));
					iapPoint.setPercent(item.getInt("percent"));
					// A repeated pos replaces the earlier point in the map.
					points.put(item.getInt("pos"), iapPoint);
				}

			}

		} catch (Exception e) {
			Log.e("josn!!!", e.toString());
		}

	}

	public int getSdkID() {
		return sdkId;
	}

	public int getPayType() {
		return payType;
	}

	public String getSdkIdString() {
		return sdkIdString;
	}

	/**
	 * Returns null if no init ever reached the points array.
	 */
	public Map<Integer, IAPPoint> getPoints() {
		return points;
	}
	
	public boolean getAccessResult(){
		return accessResult;
	}
}

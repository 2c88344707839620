/*
 * Parses a reverse-geocoding JSON reply into coordinates and address parts. Fields are filled only
 * when status is OK, ignoring case. result.location supplies lat and lng, and
 * result.addressComponent supplies the city, district, province and street number.
 */
package net.zalnetix.util;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class SItude implements Serializable{
	private static final long serialVersionUID = 2554206812038662249L;
	private double latitude;// 纬度
	private double longitude;// 经度
	private String address;
	private String cityName;
	private String district;
	private String province;
	private String streetName;

	public SItude(String json) {
		// A missing key or malformed JSON is logged and stops parsing, leaving the remaining
		// fields at null or 0.0. Getters may therefore return null strings and zero coordinates.
		try {
			JSONObject jsonObj = new JSONObject(json);
			Log.e("locationjosn!!!", json);
			if (jsonObj.getString("status").equalsIgnoreCase("OK")) {

				JSONObject resultObj = new JSONObject(jsonObj
						.getString("result"));

				JSONObject locationObj = new JSONObject(resultObj
						.getString("location"));
				
				latitude = locationObj.getDouble("lat");
				longitude = locationObj.getDouble("lng");
				address = resultObj.getString("formatted_address");
				Log.e("locationjosn!!!", latitude + "   " + longitude + " "
						+ address);
				JSONObject addressObj = new JSONObject(resultObj
						.getString("addressComponent"));
				cityName = addressObj.getString("city");
				district = addressObj.getString("district");
				province = addressObj.getString("province");
				streetName = addressObj.getString("street_number");

				Log.e("addressObj!!!", cityName + " " + district + " "
						+ province + " " + streetName);
			}

		} catch (Exception e) {
			Log.e("locationjosn!!!", e.toString());

		}
	}

	/**
	 * The primitive double is boxed, so this never returns null.
	 */
	public Double getLatitude() {

		return latitude;

	}

	public Double getLongitude() {

		return longitude;

	}

	public String getAdress() {

		return address;

	}

	public String getCityName() {
		return cityName;
	}
	public String getDistrict() {
		return district;
	}

	public String getProvince() {
		return province;
	}

	public String getStreetName() {
		return streetName;
	}
}

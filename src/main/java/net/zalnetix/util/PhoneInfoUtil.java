/*
 * Reads device and SIM details from the telephony service and from Build constants, through a
 * lazily created singleton whose TelephonyManager is fetched once from the activity in
 * ActivityUtil. Most getters catch exceptions, log them through LogInfoUtil and return the string
 * -1. hasSimCard lets exceptions pass to its caller.
 */
package net.zalnetix.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

//获取手机信息
public class PhoneInfoUtil {

	private static PhoneInfoUtil phoneInfoUtil;
	private TelephonyManager telephonyManager;

	public static PhoneInfoUtil getInstance() {

		// init runs only on the first call, so the TelephonyManager comes from whichever activity
		// is current then.
		if (phoneInfoUtil == null) {
			phoneInfoUtil = new PhoneInfoUtil();
			phoneInfoUtil.init();
		}

		return phoneInfoUtil;
	}

	private void init() {

		telephonyManager = (TelephonyManager) ActivityUtil.getInstance()
				.getAppActivity().getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	* @Title: getTelIMEI
	* @Description: 获取手机IMEI
	* @return String
	*/
	public String getTelIMEI() {
		try {
			return telephonyManager.getDeviceId();
		} catch (Exception e) {
			LogInfoUtil.printError(e.toString());
			return "-1";
		}
	}

	/**
	* @Title: getIMSI
	* @Description: 获取手机IMSI
	* @return String
	*/
	public String getIMSI() {
		try {
			return telephonyManager.getSubscriberId();
		} catch (Exception e) {
			LogInfoUtil.printError(e.toString());
			return "-1";
		}
	}

	/**
	* @Title: getNativePhoneNumber
	* @Description: 获取手机本机号码
	* @return String
	*/
	public String getNativePhoneNumber() {
		// A null from getLine1Number is passed through as is; -1 only replaces an exception.
		String NativePhoneNumber = "-1";
		try {
			NativePhoneNumber = telephonyManager.getLine1Number();
		} catch (Exception e) {
			LogInfoUtil.printError(e.toString());
		}
		return NativePhoneNumber;
	}

	/**
	* @Title: getPhoneType
	* @Description: 获取手机型号
	* @return String
	*/
	public String getPhoneType() {
		
		try {
			return Build.MODEL;
		} catch (Exception e) {
			LogInfoUtil.printError(e.toString());
			return "-1";
		}
		
	}

	/**
	* @Title: getSDKVersion
	* @Description: 获取SDK版本
	* @return String
	*/
	public String getSDKVersion() {

		try {
			return Build.VERSION.SDK;
		} catch (Exception e) {
			LogInfoUtil.printError(e.toString());
			return "-1";
		}
	}

	public String getOsVersion() {

		try {

			return Build.VERSION.RELEASE;

		} catch (Exception e) {
			LogInfoUtil.printError(e.toString());
			return "-1";
		}
	}

	/**
	* @Title: getProvidersName
	* @Description: 获取运营商
	* @return String 移动，联通，电信
	*/
	public String getProvidersName() {
		// Matches the first five digits of the IMSI, the country code 460 plus a network code.
		// 46000 and 46002 map to the first carrier name, 46001 and 46003 to the other two. Any
		// other prefix keeps -1, and so does a null IMSI, whose startsWith call throws.
		String providerName = "-1";
		try {
			String IMSI = telephonyManager.getSubscriberId();

			if (IMSI.startsWith("46000") || IMSI.startsWith("46002"))
				providerName = "中国移动";
			else if (IMSI.startsWith("46001"))
				providerName = "中国联通";
			else if (IMSI.startsWith("46003"))
				providerName = "中国电信";
		} catch (Exception e) {
			LogInfoUtil.printError(e.toString());
		}
		return providerName;
	}

	/**
	* @Title: hasSimCard
	* @Description: 是否有SIM卡
	* @return boolean
	*/
	public boolean hasSimCard() {
		// No SIM is reported when the serial is null or empty.
		String sim = telephonyManager.getSimSerialNumber();
		if (sim == null || sim.equals(""))
			return false;
		return true;
	}
}

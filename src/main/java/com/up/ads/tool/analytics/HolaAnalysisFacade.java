/*
 * Static pass-throughs to the HolaAnalysis SDK class that offer nearly the same methods as
 * AnalysisFacade. The differences are that init takes no debug flag, logWithParams goes to the Map
 * overload of HolaAnalysis.log, the privacy switch is disableAccessPrivacyInformation, and there
 * is a getDid in place of getDeviceId. getProductId is the only method with logic of its own.
 */
package com.up.ads.tool.analytics;

import android.content.Context;

import com.hola.sdk.HolaAnalysis;
import com.statistics.channel.ChannelS;
import com.up.ads.tool.Helper;

import java.util.Map;

public class HolaAnalysisFacade {
	
	public static String getOpenId(Context ctx) {
		return HolaAnalysis.getOpenId(ctx);
	}
	
	public static void disableAccessPrivacyInformation() {
		HolaAnalysis.disableAccessPrivacyInformation();
	}
	
	public static void init(Context ctx, String productId, String customerId){
		HolaAnalysis.init(ctx, productId, customerId);
	}
	
	public static void setCustomerId(String customerId) {
		HolaAnalysis.setCustomerId(customerId);
	}
	
	public static void log(String event, String tag) {
		HolaAnalysis.log(event, tag);
	}
	
	public static void logWithParams(String event, Map<String, String> params) {
		HolaAnalysis.log(event, params);
	}
	
	public static void enableDebugMode(boolean enable) {
		HolaAnalysis.enalbeDebugMode(enable);
	}
	
	public static String getCustomerId() {
		return HolaAnalysis.getCustomerId();
	}
	
	public static String getProductId(Context ctx) {
		// When Helper.hasClass reports the ChannelS class name, the product id comes from ChannelS
		// using the Context. Otherwise it comes from HolaAnalysis, whose getter takes no Context.
		if ( Helper.hasClass("com.statistics.channel.ChannelS") ) {
			ChannelS.getInstance();
			return ChannelS.getProductId(ctx);
		} else {
            return HolaAnalysis.getProductId();
        }
	}
	
	public static void count(String event) {
		HolaAnalysis.count(event);
	}
	
	public static String getUserId() {
		return HolaAnalysis.getUserId();
	}
	
	public static String getAid(Context ctx) {
		return HolaAnalysis.getAid(ctx);
	}
	
	public static String getDid(Context ctx) {
		return HolaAnalysis.getDid(ctx);
	}
}

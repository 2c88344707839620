/*
 * Static pass-throughs to com.up.ads.analysis.sdk.api.AnalysisApi. Each method hands its arguments
 * on unchanged and returns what AnalysisApi returns, so what happens on null input, or before
 * init, is up to AnalysisApi. The class holds no state of its own: values such as the customer id
 * are stored inside the API, and that is where setCustomerId and getCustomerId meet.
 */
package com.up.ads.tool.analytics;

import android.content.Context;

import java.util.Map;

public class AnalysisFacade {
	
	public static String getOpenId(Context ctx) {
		return com.up.ads.analysis.sdk.api.AnalysisApi.getOpenId(ctx);
	}
	
	public static void disablePrivacyInfo() {
		com.up.ads.analysis.sdk.api.AnalysisApi.disablePrivacyInfo();
	}
	
	public static void init(Context ctx, String productId, String customerId, boolean enableDebug){
		com.up.ads.analysis.sdk.api.AnalysisApi.init(ctx, productId, customerId, enableDebug);
	}
	
	public static void setCustomerId(String customerId) {
		com.up.ads.analysis.sdk.api.AnalysisApi.setCustomerId(customerId);
	}
	
	public static void log(String event, String tag) {
		com.up.ads.analysis.sdk.api.AnalysisApi.log(event, tag);
	}
	
	public static void logWithParams(String event, Map<String, String> params) {
		com.up.ads.analysis.sdk.api.AnalysisApi.logWithParams(event, params);
	}
	
	public static void enableDebugMode(boolean enable) {
		com.up.ads.analysis.sdk.api.AnalysisApi.enableDebugMode(enable);
	}
	
	public static String getCustomerId() {
		return com.up.ads.analysis.sdk.api.AnalysisApi.getCustomerId();
	}
	
	/**
	 * Both Context-taking getters pass the caller's Context straight to the API; the other getters
	 * take none.
	 */
	public static String getAid(Context ctx) {
		return com.up.ads.analysis.sdk.api.AnalysisApi.getAid(ctx);
	}
	
	public static void count(String event) {
		com.up.ads.analysis.sdk.api.AnalysisApi.count(event);
	}
	
	public static String getUserId() {
		return com.up.ads.analysis.sdk.api.AnalysisApi.getUserId();
	}
	
	public static String getProductId(Context ctx) {
		return com.up.ads.analysis.sdk.api.AnalysisApi.getProductId(ctx);
	}
	
	public static String getDeviceId() {
		return com.up.ads.analysis.sdk.api.AnalysisApi.getDeviceId();
	}
}

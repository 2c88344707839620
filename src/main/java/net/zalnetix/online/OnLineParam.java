/*
 * Fetches a JSON object of named parameters over HTTP on a background thread and serves typed
 * lookups from it. The singleton from getInstance holds the parsed object. init starts the thread,
 * which builds a GET URL from a system property base (with a default) plus the pkg and channel
 * query values, reads the body only on status 200 and stores the parse result. Until that parse
 * ends, or if the fetch or parse fails, each getter returns its default: empty string, 0 or false.
 */
package net.zalnetix.online;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class OnLineParam {

	private static OnLineParam onLineParam;
	/**
	 * Stays null until a non-blank body parses; getters read it without locking.
	 */
	private volatile JSONObject jsonObj = null;
	public static OnLineParam getInstance() {
		if (onLineParam == null) {
			onLineParam = new OnLineParam();
		}
		return onLineParam;
	}
	public void init(final String pkg, final String channel){  
        new Thread(){  
            @Override  
            public void run() {  
                super.run();  
                String httpUrl = System.getProperty("zalnetix.params.url", "https://params.example/config.json") + "?pkg=" + pkg + "&&channel=" + channel;  
        		String jsonString = "";  
                try {  
                    HttpGet httpGet=new HttpGet(httpUrl);  
                    HttpClient httpClient=new DefaultHttpClient();  
                    HttpResponse httpResponse=httpClient.execute(httpGet);  
                    // Any other status leaves jsonString empty, so the blank check below returns
                    // early and jsonObj keeps its previous value.
                    if(httpResponse.getStatusLine().getStatusCode()==200)  
                    {  
                    	jsonString=EntityUtils.toString(httpResponse.getEntity());  
                    }  
                } catch (ClientProtocolException e) {  
                    Log.e("error", e.toString());  
                } catch (IOException e) {  
                    Log.e("error", e.toString());  
                }  			
        	
         
        		// A network failure also ends here, because the catches above leave the initial
        		// empty string in place.
        		if(jsonString.trim().equalsIgnoreCase("")){
        			Log.d("online param", "服务器端未配置在线参数");
        			return;
        		}
        		try {
					// jsonObj is volatile, so getters on other threads see it once parsing ends.
					jsonObj = new JSONObject(jsonString);

				} catch (Exception e) {
					Log.e("error", e.toString());
				}
	}}.start();   
}  
			
	/**
	 * 获取字符串类型的参数
	 */
	public String getStringParam(String paramName){
	
		if(jsonObj != null){		
			try {
				// A missing key, or a value that can't be converted, throws and falls through to
				// the "" default below.
				return jsonObj.getString(paramName);
			} catch (Exception e) {
				Log.d("error", "服务器端为配置" + paramName + "参数！");
			}
		}
		return "";
	
	}
	
	/**
	 * 获取整型类型的参数
	 */
	public int getIntParam(String paramName){
				if(jsonObj != null){	
		try {
			return jsonObj.getInt(paramName);
		} catch (Exception e) {
			Log.d("error", "服务器端为配置" + paramName + "参数！");
		}
				}
		return 0;
		
	}
	
	
	/**
	 * 获取布尔类型的参数
	 */
	public boolean getBooleanParam(String paramName){
		if(jsonObj != null){	
			try {
				return jsonObj.getBoolean(paramName);
			} catch (Exception e) {
				Log.d("error", "服务器端为配置" + paramName + "参数！");
			}
		}
			return false;
	}
}

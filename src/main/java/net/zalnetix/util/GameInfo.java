/*
 * Loads the game's settings from gi_data.dat, decoded into JSON by ShareBaseUtil.xorCode, and
 * keeps them in public fields on a singleton. The file comes from assets when configPath is null
 * or empty, and otherwise from the configPath directory. Required keys are read first. The
 * optional UID to EXT3 group follows in its own try, so an older file without that group still
 * fills the required fields.
 */
package net.zalnetix.util;

import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 游戏信息类
 */
public class GameInfo {
	private static GameInfo gameInfo;

	public String ANALYSIS_CLASS;
	public String GAME_CHANNEL;
	public String GAME_ID;
	public String GAME_KEY;
	public boolean GAME_ISCPLUS;
	public String GAME_URL;

	public String ConfigPath;
	public String UID;
	public String TID;
	public String EXT1;
	public String EXT2;
	public String EXT3;
	public ArrayList<String> smsSdkList;
	public String ConfigFolder;

	public static GameInfo getInstance() {
		if (gameInfo == null) {
			gameInfo = new GameInfo();

		}
		return gameInfo;
	}

	public void init(String configFolder,String configPath) {
		ConfigFolder = configFolder;
		ConfigPath = configPath;
		InputStream inputStream = null;
		if (ConfigPath == null || ConfigPath == "") {
			// 加载配置文件gi_data.dat
			AssetsUtil assetsUtil = AssetsUtil.getInstance();

			// Reading from assets depends on ActivityUtil.init, because AssetsUtil gets its
			// AssetManager from that activity.
			inputStream = assetsUtil.readFile("gi_data.dat");
		} else {
			try {
				inputStream = new FileInputStream(ConfigPath + "/gi_data.dat");
			} catch (Exception e) {
				Log.e("读取gidataError", e.toString());
			}
		}

		String configContent = ShareBaseUtil.getInstance().streamConvertString(
				inputStream);
		
		String jsonString = ShareBaseUtil.getInstance().xorCode(configContent);
		Log.e("gidata:", jsonString);
		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			GAME_ID = jsonObj.getString("GAME_ID");
			GAME_KEY = jsonObj.getString("GAME_KEY");
			GAME_CHANNEL = jsonObj.getString("GAME_CHANNEL");
			// A channel that doesn't match the zt_ pattern is treated as a manifest meta-data key,
			// and the value stored under that key replaces it.
			if (!matchesChannelPattern(GAME_CHANNEL))
				GAME_CHANNEL = ManifestManagerUtil.getInstance().getMetaData(
						GAME_CHANNEL).toString();

			GAME_ISCPLUS = jsonObj.getBoolean("GAME_ISCPLUS");
			ANALYSIS_CLASS = jsonObj.getString("ANALYSIS_CLASS");
			GAME_URL = jsonObj.getString("GAME_URL");

			try {

				UID = jsonObj.getString("UID");
				TID = jsonObj.getString("TID");
				EXT1 = jsonObj.getString("EXT1");
				EXT2 = jsonObj.getString("EXT2");
				EXT3 = jsonObj.getString("EXT3");
				// EXT3 is a comma-separated list, e.g. "a,b" gives ["a", "b"].
				parseSmsSdk(EXT3);
			} catch (Exception e) {
				Log.d("info", "please update gi_data!");

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private boolean matchesChannelPattern(String str) {
		Pattern pattern = Pattern
				.compile("^zt_[a-zA-Z_]{0,}[0-9]{0,}$");
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}

	private void parseSmsSdk(String EXT3) {
		smsSdkList = new ArrayList<String>();
		// Null or empty yields an empty list.
		if (EXT3 == null || EXT3.isEmpty()) {
			return;
		}
		// split drops trailing empty strings, so "a,b," gives two entries while ",a" keeps a
		// leading "".
		String[] sdkNames = EXT3.split(",");
		for (int i = 0; i < sdkNames.length; i++) {
			smsSdkList.add(sdkNames[i]);
		}

	}
}

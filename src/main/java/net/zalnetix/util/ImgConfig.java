/*
 * Builds a map from logical image names to asset paths by parsing res.xml from assets on the first
 * getInstance, reading each img element's real_name and path attributes.
 * AssetsUtil.GetImageFromAssetWithDecode calls getFileByName to find the file to open.
 */
package net.zalnetix.util;

import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ImgConfig {

	private static ImgConfig imgConfig;
	HashMap<String, String> imgMap;

	public static ImgConfig getInstance() {
		if (imgConfig == null) {
			imgConfig = new ImgConfig();
			imgConfig.init();
		}
		return imgConfig;
	}

	private void init() {
		Element rootElement = null;
		NodeList iconlist = null;

		InputStream inputStream = null;

		AssetsUtil assetsUtil = AssetsUtil.getInstance();

		inputStream = assetsUtil.readFile("res.xml");
		
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			Document doc = builder.parse(inputStream);

			rootElement = doc.getDocumentElement();

			iconlist = rootElement.getElementsByTagName("img");
			// Created only after the parse succeeds; if res.xml can't be read or parsed, the map
			// stays null.
			imgMap = new HashMap<String, String>();
			for (int i = 0; i < iconlist.getLength(); i++) {
				Element ele = (Element) iconlist.item(i);
				String real_name = ele.getAttribute("real_name").toString();
				String path = ele.getAttribute("path").toString();
				// A repeated real_name keeps the last path; a missing attribute gives "".
				imgMap.put(real_name, path);
			}

		} catch (Exception ex) {
			Log.i(this.getClass().getName(), ex.toString());
		}
	}

	public String getFileByName(String name) {
		if (imgMap.containsKey(name)) {
			return imgMap.get(name);
		}
		// A name not listed in res.xml gives null.
		return null;
	}
}

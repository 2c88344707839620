/*
 * Loads a billing-point configuration from an encoded XML file and exposes its channel settings
 * and a map of purchase points keyed by position. The constructor reads from assets when
 * GameInfo's ConfigPath is empty, and otherwise from ConfigPath/ConfigFolder/fileName on disk.
 * init then passes the text through ShareBaseUtil.xorCode, parses it and fills the fields. Any
 * read or parse failure is logged and leaves the fields at their defaults, so getters can return
 * null.
 */
package net.zalnetix.util;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

//渠道计费点配置文件类
public class SDKConfig {
	private String sdkId;
	private String className;
	private String appId;
	private String appKey;
	private String appChannelId;
	private String appChannelName;
	private boolean isDefault;
	private String configFile;
	@SuppressLint("UseSparseArrays")
	private Map<Integer, IAPPoint> allPoint = new HashMap<Integer, IAPPoint>();

	public SDKConfig(String fileName) {
		try {

			if (GameInfo.getInstance().ConfigPath == "")
				init(AssetsUtil.getInstance().readFile(fileName));
			else
				init(new FileInputStream(GameInfo.getInstance().ConfigPath
						+ "/" + GameInfo.getInstance().ConfigFolder + "/"
						+ fileName));
			// configFile is set only after init returns, so it stays null when opening the file
			// throws.
			this.configFile = fileName;

		} catch (Exception e) {
			Log.d("LazyerLib", fileName + ":读取计费点配置文件出错" + e.toString());
		}
	}

	private void init(InputStream stream) {
		try {

			DocumentBuilder builder = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();

			// xml解密
			String xmlStr = ShareBaseUtil.getInstance().streamConvertString(
					stream);
			String xml = ShareBaseUtil.getInstance().xorCode(xmlStr);
			InputStream streamXml = ShareBaseUtil.getInstance().strConvertStream(xml);
			Document doc = builder.parse(streamXml);

			Element root = doc.getDocumentElement();

			// Each Config element overwrites the same fields, so with several the last one wins.
			NodeList nodes = root.getElementsByTagName("Config");
			for (int i = 0; i < nodes.getLength(); ++i) {
				Element element = (Element) nodes.item(i);
				this.sdkId = element.getAttribute("sdkid");
				this.className = element.getAttribute("classname");
				this.appId = element.getAttribute("appid");
				this.appKey = element.getAttribute("appkey");
				this.appChannelId = element.getAttribute("channelid");
				this.appChannelName = element.getAttribute("channelname");
				// isdefault is true only for the text 1, case aside.
				this.isDefault = element.getAttribute("isdefault")
						.equalsIgnoreCase("1");
			}

			nodes = root.getElementsByTagName("Point");
			IAPPoint point = null;
			for (int i = 0; i < nodes.getLength(); ++i) {
				point = new IAPPoint();
				Element element = (Element) nodes.item(i);
				// Position defaults to the 1-based index, and a numeric pos replaces it. A missing
				// pos gives an empty string from getAttribute, which fails parsing and keeps the
				// index.
				point.setPosition(i + 1);
				if (element.getAttribute("pos") != null) {
					try {
						point.setPosition(Integer.parseInt(element
								.getAttribute("pos")));
					} catch (Exception e) {

					}
				}
				point.setSkuID(element.getAttribute("skuid"));
				point.setName(element.getAttribute("name"));
				point.setProductID(element.getAttribute("productid"));

				point.setDesc(element.getAttribute("desc"));
				// 处理price属性
				String priceStr = element.getAttribute("price");
				// A missing or non-numeric price gives 0 and a log line.
				int p = 0;
				try {
					p = Integer.parseInt(priceStr);
				} catch (Exception e) {

					Log.d("LazyerLib", "计费点配置文件中的price必须为数值型");
				}
				point.setPrice(p);

				// 处理type属性
				point.setType(element.getAttribute("type"));

				// 可选参数初始化
				if (element.getAttribute("isshow") != null
						|| element.getAttribute("isshow") != "") {
					point.setIsShow(element.getAttribute("isshow").equalsIgnoreCase(
							"true"));
				}
				if (element.getAttribute("isclear") != null
						|| element.getAttribute("isclear") != "") {
					point.setIsClear(element.getAttribute("isclear").equalsIgnoreCase(
							"true"));
				}
				if (element.getAttribute("istwice") != null
						|| element.getAttribute("istwice") != "") {
					point.setIsTwice(element.getAttribute("istwice")
							.equalsIgnoreCase("true"));
				}
				// 处理percent属性
				if (element.getAttribute("percent") != null) {
					String percentStr = element.getAttribute("percent");
					// percent defaults to 50 when missing or non-numeric, since the empty string
					// from getAttribute fails parsing.
					int per = 50;
					try {
						per = Integer.parseInt(percentStr);
					} catch (Exception e) {
						Log.d("LazyerLib", "计费点配置文件中的percent必须为数值型");
					}
					point.setPercent(per);
				}

				// Points sharing a position replace earlier ones; two points with pos 3 leave only
				// the later one in the map.
				allPoint.put(point.getPosition(), point);
			}
		} catch (Exception e) {
			Log.e("LazyerLib", "分析计费点配置文件出错" + e.toString());
		}
	}

	/**
	 * Returns 0 when sdkid is missing or not a number.
	 */
	public int getSdkId() {
		int id = 0;
		try {
			id = Integer.parseInt(this.sdkId);
		} catch (Exception e) {

		}
		return id;
	}

	public String getClassName() {
		return this.className;
	}

	public String getAppId() {
		return this.appId;
	}

	public String getAppKey() {
		return this.appKey;
	}

	public String getAppChannelId() {
		return this.appChannelId;
	}

	public String getAppChannelName() {
		return this.appChannelName;
	}

	public boolean getIsDefault()
	{
		return this.isDefault;
	}
	
	/**
	 * Returns the live map, so changes made by callers affect this config.
	 */
	public Map<Integer, IAPPoint> getPoints() {
		return allPoint;
	}

	public String getConfigFile() {
		return this.configFile;
	}
}

/*
 * Reads files from the app's assets as streams, text, name lists, bitmaps and typefaces. The
 * singleton takes its AssetManager from ActivityUtil's activity on the first getInstance, so
 * ActivityUtil.init must come first. GetImageFromAssetWithDecode maps a logical name to an asset
 * path through ImgConfig and runs the bytes through ShareBaseUtil.xorCode before decoding.
 */
package net.zalnetix.util;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/*
 * 本地资源操作类
 */

public class AssetsUtil {
	private static AssetsUtil assetsUtil;
	private AssetManager assetManager;
	public static AssetsUtil getInstance(){
		if(assetsUtil == null){
			assetsUtil = new AssetsUtil();
			assetsUtil.init();
		}
		return assetsUtil;
		
	}
	
	private void init(){
		assetManager = ActivityUtil.getInstance().getAppActivity().getAssets();
	}

	public InputStream readFile(String filename) {
		InputStream inputStream = null;
		try {
			// On failure the exception is printed and null is returned, so callers must check the
			// result.
			inputStream = assetManager.open(filename);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return inputStream;

	}
	//获取Asset里面的文件内容
	public String getAssetFileWithFileName(String assetsFile) {
		StringBuilder strBuf = new StringBuilder();
		try {
			InputStreamReader inputReader = new InputStreamReader(assetManager.open(assetsFile));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line;
			while ((line = bufReader.readLine()) != null){
				// readLine strips line terminators, so lines are joined with no separator: "a\nb"
				// comes back as "ab".
				strBuf.append(line);
			}
			bufReader.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any read failure gives "" rather than the partial text.
			return "";
		}
		return strBuf.toString();
	}
	
	// 获取assets中目录下的所有文件名
	public String[] GetAssetFilesName(String path) {
		String[] files = null;
		try {
			files = assetManager.list(path);
			// Each name gets the directory as a prefix, e.g. path "img" and entry "a.png" give
			// "img/a.png"; if list throws, null is returned.
			for (int i = 0; i < files.length; i++)
				files[i] = path + "/" + files[i];
		} catch (IOException e) {
			LogInfoUtil.print(e.toString());
		}

		return files;
	}



	// 加载assets中文件并转换成图片
	public Bitmap GetImageFromAsset(String fileName) {
		Bitmap bmp = null;
		try {
			// 加载图片
			InputStream is = assetManager.open(fileName);
			bmp = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			LogInfoUtil.print(e.toString());
		}
		return bmp;
	}
	
	public Bitmap GetImageFromAssetWithDecode(String fileName){
		Bitmap bmp = null;
		
		Log.e("fileName", fileName);
		
		// Resolves the logical name to the asset path recorded in res.xml.
		fileName = ImgConfig.getInstance().getFileByName(fileName);
		
		 Log.e("realFile", fileName);
		 
		try {
			InputStream inputStream = assetManager.open(fileName);
			List<Byte> bytes = ShareBaseUtil.getInstance().xorCode(inputStream);
			// The List<Byte> is unboxed one element at a time into the byte array that
			// BitmapFactory needs.
			byte[] bDecode = new byte[bytes.size()];
			for (int i = 0; i < bDecode.length; i++) { 			
				bDecode[i] = bytes.get(i);
			}
			// decodeByteArray returns null when the bytes are not an image format it supports.
			bmp = BitmapFactory.decodeByteArray(bDecode, 0, bDecode.length);
			System.out.println(bmp);
		} catch (IOException e) {
			e.printStackTrace();
		}		
		return bmp;
		
	}
	/**
	 * 读取assets里的字体文件   
	 */
	public Typeface GetTypeFaceFormAsset(String fontName) {
		return Typeface.createFromAsset(assetManager, fontName);
	}
}

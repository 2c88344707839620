package net.zalnetix.util;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stream helpers for the config files and the game's SharedPreferences.
 */
public class ShareBaseUtil {
	private static final String PREFS_NAME = "LazyerLib";
	private static ShareBaseUtil shareBaseUtil;

	/**
	 * Created on first use; every caller then shares that one instance.
	 */
	public static ShareBaseUtil getInstance() {
		if (shareBaseUtil == null) {
			shareBaseUtil = new ShareBaseUtil();
		}
		return shareBaseUtil;
	}

	/**
	 * Reads the whole stream as UTF-8; a null or unreadable stream gives "".
	 */
	public String streamConvertString(InputStream in) {
		if (in == null) {
			return "";
		}
		try {
			// readAll closes the stream, so callers must not read it again afterwards.
			return new String(readAll(in), StandardCharsets.UTF_8);
		} catch (IOException e) {
			LogInfoUtil.printError(e.toString());
			return "";
		}
	}

	public InputStream strConvertStream(String s) {
		// UTF-8 both ways, so passing the result to streamConvertString gives s back; a null s
		// throws.
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The key of the stored config files is not part of this library: the text is passed through
	 * as it is.
	 */
	public String xorCode(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Byte form of xorCode(String) for stored images, passed through as they are.
	 */
	public List<Byte> xorCode(InputStream in) throws IOException {
		List<Byte> bytes = new ArrayList<Byte>();
		for (byte b : readAll(in)) {
			bytes.add(b);
		}
		return bytes;
	}

	public void Put(String key, String value) {
		// Needs the app Activity set in ActivityUtil. apply writes in the background, so the value
		// is not yet on disk when this returns.
		ActivityUtil.getInstance().getAppActivity()
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(key, value).apply();
	}

	private byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads in 4096-byte chunks; read returns -1 only at the end of the stream, so a short
		// read just loops.
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}

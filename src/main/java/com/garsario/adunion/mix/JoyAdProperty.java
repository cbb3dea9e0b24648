/*
 * Loads default.properties once, lazily, from the classpath next to this class, and returns
 * trimmed values, with an empty string for missing keys. A read error is logged and leaves the set
 * empty.
 */
package com.garsario.adunion.mix;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class JoyAdProperty {
	private static final String TAG = "JoyAdProperty";
	private static Properties mProps;

	/**
	 * 获取KEY对应的字符串
	 */
	public static String get(String key) {
		return get().getProperty(key, "").trim();
	}

	/**
	 * 获取Property
	 */
	public static Properties get() {
		if (mProps == null) {
			loadProps();
		}
		return mProps;
	}

	/**
	 * 加载Property配置文件
	 */
	private static void loadProps() {
		InputStream in = JoyAdProperty.class
				.getResourceAsStream("default.properties");
		mProps = new Properties();

		try {
			mProps.load(in);
			in.close();
		} catch (IOException e) {
			Log.e(TAG, "Load property file failed");
		}
	}
}

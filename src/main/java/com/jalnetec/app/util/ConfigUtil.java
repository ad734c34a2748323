package com.jalnetec.app.util;

import com.jalnetec.ab.fileset.ConfigElement;
import com.jalnetec.ab.fileset.ConfigException;
import com.jalnetec.app.util.log.Nimlog;

/**
 * <code>ConfigUtil</code> reads values of fileset configuration elements: an
 * attribute or child that is missing gives 0, 0.0 or "" (logged).
 */
public class ConfigUtil {

	private ConfigUtil() {
	}

	/**
	 * @return the int attribute, or 0 when missing
	 */
	public static int getIntFromConfig(ConfigElement element, String name) {
		try {
			return element.getInt(name);
		} catch (ConfigException e) {
			Nimlog.w(ConfigUtil.class, e.getMessage());
			return 0;
		}
	}

	/**
	 * @return the float attribute, or 0 when missing
	 */
	public static float getFloatFromConfig(ConfigElement element, String name) {
		try {
			return element.getFloat(name);
		} catch (ConfigException e) {
			Nimlog.w(ConfigUtil.class, e.getMessage());
			return 0f;
		}
	}

	/**
	 * @return the string attribute, or "" when missing
	 */
	public static String getStringFromConfig(ConfigElement element, String name) {
		try {
			return element.getString(name);
		} catch (ConfigException e) {
			Nimlog.w(ConfigUtil.class, e.getMessage());
			return "";
		}
	}

	/**
	 * @return the first child element of that name, or null
	 */
	public static ConfigElement getone(ConfigElement element, String name) {
		try {
			return element.getElement(name);
		} catch (ConfigException e) {
			return null;
		}
	}
}

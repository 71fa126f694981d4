package com.galtetix.talkingtom.util;

/**
 * 字符串工具
 *
 */
public class StringTool {
	/**
	 * True for null and for a string that is empty once trimmed.
	 */
	public static boolean isNull(String s) {
		return s == null || s.trim().length() == 0;
	}
}

/*
 * Reports whether a string equals any array element, using a linear scan.
 */
package com.galvolor.util;

public class StringUtil {
	public static boolean isIn(String value, String[] in) {
		boolean isExist = false;
		for (String s : in) {
			if (value.equals(s)) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}
}

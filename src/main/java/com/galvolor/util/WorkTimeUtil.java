/*
 * Converts between hour counts and a "days.hours" text at eight hours per day, where the part
 * after the dot is leftover hours, not a fraction. Parse failures give 0 or "0.0".
 */
package com.galvolor.util;

import java.util.StringTokenizer;

/**
 * 工時工具類別
 */
public class WorkTimeUtil {
	
	public static String hourToDay( String hour ) {
		try {
			return hourToDay( Integer.parseInt(hour) );
		} catch ( Exception err ){
			return "0.0";
		}	
	}
	
	public static String hourToDay( int hour ) {
		// standard hours per day .. 8 hours
		int day = hour / 8;
		int hr  = hour % 8;
		// For 19 hours, 19/8 = 2 and 19%8 = 3, giving "2.3".
		return "" + day + "." + hr;
	}
	
	public static String minusWorkHour( String wh1 , String wh2 ){
		int h1 = parseWorkHour(wh1);
		int h2 = parseWorkHour(wh2);
		return hourToDay( h1 - h2 );
	}
	
	public static int parseWorkHour( String wh ){
		int dd = 0;
		int hh = 0;
		try {
			StringTokenizer stk = new StringTokenizer(wh,".");
			dd = Integer.parseInt( stk.nextToken() );
			// Text without a dot counts as whole days, so "3" gives 24.
			hh = stk.hasMoreTokens() ? Integer.parseInt( stk.nextToken() ) : 0;
		} catch ( Exception err ){
			return 0;
		}
		return dd * 8 + hh;
	}
	
}

/*
 * Formats dates as text for the device's locale and settings. It uses either the platform's
 * formats or patterns assembled in the locale's day, month and year order.
 */
package com.briderio.utility;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

public class DateUtility {
	/**
	 * Builds a pattern of the full weekday and a comma, followed by the day, the abbreviated month
	 * and the four digit year in locale order, each with a space after it. For example,
	 * day-month-year order gives EEEE, d MMM yyyy, and the trailing space is trimmed from the
	 * result.
	 */
	public static String formatFullDate(Context ctx,Date date) {
		char[] chars = DateFormat.getDateFormatOrder(ctx);
		StringBuilder fmt = new StringBuilder(25);
		for(int i = 0;i < 4;i++)
			fmt.append('E');
		fmt.append(", ");
		for(char ch : chars) {
			switch(ch) {
				case 'Y':
				case 'y':
					for(int i = 0;i < 4;i++)
						fmt.append('y');
					fmt.append(' ');
					break;
				case 'M':
				case 'm':
					for(int i = 0;i < 3;i++)
						fmt.append('M');
					fmt.append(' ');
					break;
				case 'd':
				case 'D':
					fmt.append('d');
					fmt.append(' ');			
			}
		}
		CharSequence str = DateFormat.format(fmt.toString(), date.getTime());
		return str.toString().trim();
	}
	public static String formatLongDate(Context ctx,Date date) {
		java.text.DateFormat df = DateFormat.getLongDateFormat(ctx);
		return df.format(date);
	}
	public static String formatMediumDate(Context ctx,Date date) {
		java.text.DateFormat df = DateFormat.getMediumDateFormat(ctx);
		return df.format(date);
	}
	public static String formatShortDate(Context ctx,Date date) {
		java.text.DateFormat df = DateFormat.getDateFormat(ctx);
		return df.format(date);
	}
	public static String formatTime(Context ctx,Date date) {
		java.text.DateFormat df = DateFormat.getTimeFormat(ctx);
		return df.format(date);
	}
	/**
	 * Uses the same approach with only the full month name and the four digit year, such as MMMM
	 * yyyy. Any day in the order is skipped, and the trailing space is kept.
	 */
	public static String formatMonthYear(Context ctx,Date date) {
		char[] dtOrder = DateFormat.getDateFormatOrder(ctx);
		StringBuilder dtFormat = new StringBuilder();
		
		for(char ch : dtOrder) {
			switch(ch) {
				case 'Y':
				case 'y':
					for(int i = 0;i < 4;i++)
						dtFormat.append('y');
					dtFormat.append(' ');
					break;
				case 'M':
				case 'm':
					for(int i = 0;i < 4;i++)
						dtFormat.append('M');
					dtFormat.append(' ');
					break;
			}
		}		
		CharSequence str = DateFormat.format(dtFormat.toString(), date.getTime());
		return str.toString();
	}
	public static boolean is24HourFormat(Context ctx) {
		return android.text.format.DateFormat.is24HourFormat(ctx);
	}
}

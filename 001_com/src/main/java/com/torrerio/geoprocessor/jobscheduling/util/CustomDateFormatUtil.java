package com.torrerio.geoprocessor.jobscheduling.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats the dates of jobs and tasks: pattern 0 is the text shown and read back
 * ("yyyy-MM-dd HH:mm:ss"), pattern 1 a number that orders the dates ("yyyyMMddHHmmss").
 */
public class CustomDateFormatUtil {

	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyyMMddHHmmss" };

	public static CustomDateFormatUtil createInstance() {
		return new CustomDateFormatUtil();
	}

	/**
	 * The date in the pattern of the given index.
	 */
	public String dateFormat(int patternIndex, Date date) {
		// A new SimpleDateFormat on each call, since one instance is not safe across threads. An
		// index other than 0 or 1 throws.
		return new SimpleDateFormat(PATTERNS[patternIndex]).format(date);
	}

	/**
	 * The date of a text in pattern 0, null when it is not one.
	 */
	public Date dateFormatterStringToDate(String text) {
		try {
			// A null text also gives null. Text after a full pattern-0 date is ignored.
			return new SimpleDateFormat(PATTERNS[0]).parse(text);
		} catch (ParseException | NullPointerException e) {
			return null;
		}
	}
}

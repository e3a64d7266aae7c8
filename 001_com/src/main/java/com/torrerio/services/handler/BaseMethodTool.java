/*
 * Static helpers with no shared state: they turn a format name into an OutputFormat, a Unit into a
 * fixed integer, and cut a tagged section out of a string. They also build a default
 * ImageOutputOption, and the private constructor blocks instantiation.
 */
package com.torrerio.services.handler;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Unit;

public final class BaseMethodTool {
	private BaseMethodTool(){
		
	}
	/**
	 * Matching ignores case, so "JPG", "Image/Jpeg" and "jpeg" all give JPG. Any other name,
	 * including an empty one, falls back to DEFAULT, and a null argument throws
	 * NullPointerException at the first comparison.
	 */
	public static OutputFormat getImageOutputFormat(String strOutputFormat) {
		OutputFormat format;
		if (strOutputFormat.equalsIgnoreCase("jpeg")
				|| strOutputFormat.equalsIgnoreCase("jpg")
				|| strOutputFormat.equalsIgnoreCase("image/jpeg")
				|| strOutputFormat.equalsIgnoreCase("image/jpg")) {
			format = OutputFormat.JPG;
		} else if (strOutputFormat.equalsIgnoreCase("bmp")) {
			format = OutputFormat.BMP;
		} else if (strOutputFormat.equalsIgnoreCase("png")) {
			format = OutputFormat.PNG;
		} else if (strOutputFormat.equalsIgnoreCase("gif")) {
			format = OutputFormat.GIF;
		} else {
			format = OutputFormat.DEFAULT;
		}
		return format;
	}

	/**
	 * A Unit not named in the chain leaves the result at 0 instead of raising an error, and a null
	 * unit throws NullPointerException at the first equals call.
	 */
	public static int getUnitsValue(Unit coordUnit) {
		int meterPerUnit = 0;
		if (coordUnit.equals(Unit.METER)) {
			meterPerUnit = 10000;
		} else if (coordUnit.equals(Unit.KILOMETER)) {
			meterPerUnit = 10000000;
		} else if (coordUnit.equals(Unit.MILE)) {
			meterPerUnit = 16090000;
		} else if (coordUnit.equals(Unit.YARD)) {
			meterPerUnit = 9144;
		} else if (coordUnit.equals(Unit.DEGREE)) {
			meterPerUnit = 1001745329;
		} else if (coordUnit.equals(Unit.MILIMETER)) {
			meterPerUnit = 10;
		} else if (coordUnit.equals(Unit.CENTIMETER)) {
			meterPerUnit = 100;
		} else if (coordUnit.equals(Unit.INCH)) {
			meterPerUnit = 254;
		} else if (coordUnit.equals(Unit.DECIMETER)) {
			meterPerUnit = 1000;
		} else if (coordUnit.equals(Unit.FOOT)) {
			meterPerUnit = 3048;
		} else if (coordUnit.equals(Unit.SECOND)) {
			meterPerUnit = 1000000485;
		} else if (coordUnit.equals(Unit.MINUTE)) {
			meterPerUnit = 1000029089;
		} else if (coordUnit.equals(Unit.RADIAN)) {
			meterPerUnit = 1100000000;
		}
		return meterPerUnit;
	}
	
	public static String getValue(String param, String key) {
		if (param != null) {
			int intStartIndex = param.indexOf("<" + key + ">");
			int intEndIndex = param.indexOf("</" + key + ">");
			// The 3 added to the key length covers "</" and ">", so the end lands just after the
			// closing tag. For param "<a><command>x</command></a>" with key "command", the result
			// is "<command>x</command>" with both tags kept. A missing tag or a null param gives
			// null.
			if (intEndIndex != -1) {
				intEndIndex = intEndIndex + key.length() + 3;
			}
			if (intStartIndex == -1 || intEndIndex == -1) {
				return null;
			}
			return param.substring(intStartIndex, intEndIndex);
		}
		return null;
	}
	
	public static ImageOutputOption getOutputOptionFormRequest(String strParams) {
		ImageOutputOption imgOutputOption = new ImageOutputOption();
		// The option is built before this check, but it is only returned for a non-null string,
		// and none of the string's content is read.
		if (strParams == null) {
			throw new IllegalArgumentException("param params can not be null");
		}
		imgOutputOption.transparent = false;
		return imgOutputOption;
	}
}

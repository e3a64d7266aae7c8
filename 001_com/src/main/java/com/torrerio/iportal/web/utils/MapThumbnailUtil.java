/*
 * Helpers used when building map thumbnails, all static and stateless. getLayerExtent clamps a
 * layer's bounds to a bounding rectangle. The three setDefaultIfNullOrNotValid overloads fill
 * blank or out-of-range style fields in place with fixed defaults. Three URL builders turn a tile
 * column, row and level (or a scale) into a request URL for an online tile source.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.LineStyle;
import com.torrerio.iportal.web.commontypes.PointStyle;
import com.torrerio.iportal.web.commontypes.PolygonStyle;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.services.components.commontypes.Rectangle2D;

import org.apache.commons.lang3.StringUtils;

public class MapThumbnailUtil {

	/**
	 * Returns a new Rectangle2D built from layerExtent, then pulls each side inside mbr; the two
	 * arguments are not changed by the setters. Example: mbr 0..100 × 0..100 and layer -10..50 ×
	 * 20..150 gives 0..50 × 20..100.
	 */
	public static Rectangle2D getLayerExtent(Rectangle2D mbr,Rectangle2D layerExtent){
		Rectangle2D extent2D = new Rectangle2D(layerExtent);
		// Each side is clamped on its own, so a layer lying fully outside mbr yields an inverted
		// box: layer left 120, right 150 against mbr right 100 gives left 120, right 100.
		if(layerExtent.getLeft()<mbr.getLeft()){ 
			extent2D.setLeft(mbr.getLeft());	
		}
		if(layerExtent.getBottom()<mbr.getBottom()){
			extent2D.setBottom(mbr.getBottom());
		}


		if(layerExtent.getRight()>mbr.getRight()){
			extent2D.setRight(mbr.getRight());
		}
		if(layerExtent.getTop()>mbr.getTop()){
			extent2D.setTop(mbr.getTop());
		}
		
		return extent2D;
	}
	
	/**
	 * The style must be non-null and is modified in place. A radius or width of zero or less, an
	 * opacity outside [0, 1] and a blank (null, empty or whitespace) text field are each replaced
	 * by the literal default below.
	 */
	public static void setDefaultIfNullOrNotValid(PointStyle pointStyle) {
		if (pointStyle.getPointRadius() <= 0) {
			pointStyle.setPointRadius(6);
		}
		if (StringUtils.isBlank(pointStyle.getFillColor())) {
			pointStyle.setFillColor("#1abd9c");
		}
		if (pointStyle.getFillOpacity() < 0 || pointStyle.getFillOpacity() > 1) {
			pointStyle.setFillOpacity(1);
		}
		if (StringUtils.isBlank(pointStyle.getStrokeColor())) {
			pointStyle.setStrokeColor("#3498db");
		}
		if (pointStyle.getStrokeOpacity() < 0
				|| pointStyle.getStrokeOpacity() > 1) {
			pointStyle.setStrokeOpacity(1);
		}
		if (pointStyle.getStrokeWidth() <= 0) {
			pointStyle.setStrokeWidth(1);
		}
		if (StringUtils.isBlank(pointStyle.getStrokeLinecap())) {
			pointStyle.setStrokeLinecap("round");
		}
		if (StringUtils.isBlank(pointStyle.getStrokeDashstyle())) {
			pointStyle.setStrokeDashstyle("solid");
		}
	}

	/**
	 * Same rules as the point overload, but the default stroke width is 1.5 and there is no radius
	 * or fill colour handling.
	 */
	public static void setDefaultIfNullOrNotValid(LineStyle lineStyle) {
		if (StringUtils.isBlank(lineStyle.getStrokeDashstyle())) {
			lineStyle.setStrokeDashstyle("solid");
		}

		if (StringUtils.isBlank(lineStyle.getStrokeLinecap())) {
			lineStyle.setStrokeLinecap("round");
		}

		if (StringUtils.isBlank(lineStyle.getStrokeColor())) {
			lineStyle.setStrokeColor("#3498db");
		}

		if (lineStyle.getStrokeWidth() <= 0) {
			lineStyle.setStrokeWidth(1.5);
		}
		// Fill opacity is forced to 0 on every call, whatever the caller set.
		lineStyle.setFillOpacity(0);

		if (lineStyle.getStrokeOpacity() < 0 || lineStyle.getStrokeOpacity() > 1) {
			lineStyle.setStrokeOpacity(1);
		}
	}

	public static void setDefaultIfNullOrNotValid(PolygonStyle polygonStyle) {
		if (StringUtils.isBlank(polygonStyle.getStrokeDashstyle())) {
			polygonStyle.setStrokeDashstyle("solid");
		}
		if (StringUtils.isBlank(polygonStyle.getStrokeLinecap())) {
			polygonStyle.setStrokeLinecap("round");
		}
		if (StringUtils.isBlank(polygonStyle.getStrokeColor())) {
			polygonStyle.setStrokeColor("#3498db");
		}
		if (polygonStyle.getStrokeWidth() <= 0) {
			polygonStyle.setStrokeWidth(1);
		}
		if (polygonStyle.getFillOpacity() < 0 || polygonStyle.getFillOpacity() > 1) {
			polygonStyle.setFillOpacity(1);
		}
		if (polygonStyle.getStrokeOpacity() < 0
				|| polygonStyle.getStrokeOpacity() > 1) {
			polygonStyle.setStrokeOpacity(1);
		}
		if (StringUtils.isBlank(polygonStyle.getFillColor())) {
			polygonStyle.setFillColor("#1abd9c");
		}
	}
	
	/**
	 * Builds the tile URL from three parts: a server index, a layer code chosen by sourceType and
	 * isLabel, and a projection letter. Any sourceType not listed keeps the "vec" layer code.
	 */
	public static String tdtUrl(int x, int y, int z, int epsgCode, SourceType sourceType, boolean isLabel) {
		String format = "http://t%d.tianditu.com/DataServer?T=%s_%s&x=%d&y=%d&l=%d";
		// Java's % keeps the sign of the dividend, so abs keeps the index in 0..6; for example
		// x=3, y=5 gives 8 % 7 = 1.
		int mod = Math.abs((x + y) % 7);
		String type = "c";
		// Only EPSG code 4326 keeps type "c"; every other code selects "w".
		if (epsgCode != 4326) {
			type = "w";
		}

		String server = "vec";
		switch (sourceType) {
		case TIANDITU_VEC:
			server = isLabel ? "cva" : "vec";
			break;
		case TIANDITU_IMG:
			server = isLabel ? "cia" : "img";
			break;
		// This case has no break and falls into default, which only breaks, so the result is the
		// same as if it ended here.
		case TIANDITU_TER:
			server = isLabel ? "cta" : "ter";
		default:
			break;
		}

		return String.format(format, mod, server, type, x, y, z);
	}
	
	/**
	 * Converts the caller's tile indices into a grid centred on the origin and three levels
	 * deeper, with y flipped.
	 */
	public static String baiduUrl(int x, int y, int z) {
		String format = "http://online%d.map.bdimg.com/onlinelabel/?qt=tile&x=%d&y=%d&z=%d&styles=pl&udt=20150815&scaler=1";
		// Makesure server is in [1, 8]
		int server = Math.abs((x + y) % 8) + 1;
		// tileCount is 2^(z+2). Example x=3, y=2, z=1: tileCount=8, x=3-8=-5, y=8-1-2=5, z=4,
		// server=(5 % 8)+1=6.
		double tileCount = Math.pow(2, z - 1+3);
		x = x - (int) tileCount;
		y = (int) tileCount  - 1 + (-y);
		z = z+3;
		// Negative indices are written with "M" instead of "-", so x=-5 appears as "x=M5"; the
		// format text itself contains no dash.
		return String.format(format, server, x, y, z).replace("-", "M");
	}
	
	/**
	 * The key goes into the path, and %g formats scale with six significant digits, so 0.0001 is
	 * written as 0.000100000.
	 */
	public static String siweiUrl(int x, int y, double scale, String key) {
		String format = "http://www.tiles.example/services/map-siweidg/rest/maps/%s/tileImage.png?transparent=true&cacheEnabled=true&width=256&height=256&x=%d&y=%d&scale=%g";
		return String.format(format, key, x, y, scale);
	}
}

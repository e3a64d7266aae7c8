/*
 * Converts a Web Mercator point into an offset coordinate through a fixed pipeline.
 * mercatorToBaiduMCPoint turns metres into longitude and latitude, and returns the input unchanged
 * when the point falls outside a fixed longitude/latitude box. Otherwise toBaiduCoordinate applies
 * the Converter's sine-based offset, then the polar perturbation and constant shift of
 * addBaiduBias. The result is then wrapped, clamped and passed through the polynomial row of
 * BAIDU_COEFFICIENTS for its latitude band. Converter instances carry mutable seed and timing
 * state, so their output depends on how many conversions the same instance has already done.
 */
package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.Point2D;

import org.apache.commons.lang3.ArrayUtils;

public class BaiduBiasTool {

	/**
	 * Scales x and y inside the sine and cosine perturbations of addBaiduBias.
	 */
	private static final double BAIDU_X_PI = 52.35987755982988;

	/**
	 * Band lower edges in descending order; correctWithTable picks the first entry the latitude
	 * reaches and the BAIDU_COEFFICIENTS row with the same index, so both arrays must keep the
	 * same length and order.
	 */
	private static Double[] LATITUDE_BANDS = { 75.0, 60.0, 45.0, 30.0, 15.0, 0.0 };

	/**
	 * Each row holds ten values read by applyPolynomial: indexes 0 and 1 give c0 + c1*|x|, indexes
	 * 2 to 8 are coefficients of a sixth-degree polynomial in |y|/c9, and index 9 is that divisor.
	 */
	private static Double[][] BAIDU_COEFFICIENTS = {
			{ -0.0015702102444, 111320.7020616939, 1704480524535203D, -10338987376042340D, 26112667856603880D,
					-35149669176653700D, 26595700718403920D, -10725012454188240D, 1800819912950474D, 82.5 },
			{ 0.0008277824516172526, 111320.7020463578, 647795574.6671607, -4082003173.641316, 10774905663.51142,
					-15171875531.51559, 12053065338.62167, -5124939663.577472, 913311935.9512032, 67.5 },
			{ 0.00337398766765, 111320.7020202162, 4481351.045890365, -23393751.19931662, 79682215.47186455,
					-115964993.2797253, 97236711.15602145, -43661946.33752821, 8477230.501135234, 52.5 },
			{ 0.00220636496208, 111320.7020209128, 51751.86112841131, 3796837.749470245, 992013.7397791013,
					-1221952.21711287, 1340652.697009075, -620943.6990984312, 144416.9293806241, 37.5 },
			{ -0.0003441963504368392, 111320.7020576856, 278.2353980772752, 2485758.690035394, 6070.750963243378,
					54821.18345352118, 9540.606633304236, -2710.55326746645, 1405.483844121726, 22.5 },
			{ -0.0003218135878613132, 111320.7020701615, 0.00369383431289, 823725.6402795718, 0.46104986909093,
					2351.343141331292, 1.58060784298199, 8.77738589078284, 0.37238884252424, 7.45 } };

	/**
	 * The result mixes units: outside the box the same Mercator object comes back untouched,
	 * inside it the output of the polynomial stage is returned. Example: (0, 0) maps to longitude
	 * 0, which is below 72.004, so the input itself is returned.
	 */
	public static Point2D mercatorToBaiduMCPoint(Point2D mercatorPoint) {
		Point2D lonlat = BaiduBiasTool.mercatorToLonLat(mercatorPoint);
		// isOutOfChina takes latitude first, hence y before x.
		boolean isOutOfChina = BaiduBiasTool.isOutOfChina(lonlat.y, lonlat.x);
		return isOutOfChina ? mercatorPoint : BaiduBiasTool.toBaiduCoordinate(lonlat);
	}

	/**
	 * Points outside the box come back as a copy; inside, the Converter offset is applied with
	 * longitude in x and latitude in y.
	 */
	private static Point2D transformPoint(Point2D point) {
		if (isOutOfChina(point.y, point.x)) {
			return new Point2D(point);
		} else {
			Point2D wgs2bd = null;
			Converter convertor = new Converter();
			wgs2bd = new Point2D(convertor.convertLonLat(point.x, point.y).getLon(), convertor.convertLonLat(point.x, point.y).getLat());
			return wgs2bd;
		}
	}

	private static class Converter {
		// always refers to this converter
		private Converter self;
		/**
		 * Advanced only by nextRand; it starts at 0, so a fresh Converter's first two draws are
		 * 0.5 and 0.75.
		 */
		double seed = 0;
		/**
		 * Timing fields read by convertCoordinate; through convertLonLat the time is always 0, so
		 * only the interval <= 0 branch runs, copying temp_* into last_* and adding 3 to velocity.
		 */
		double last_time = 0;
		double cur_time = 0;
		double last_lon = 0;
		double last_lat = 0;
		double temp_lon = 0;
		double temp_lat = 0;
		double velocity = 0;

		private Converter() {
			self = this;
		}

		private class Point {
			private double lon;
			private double lat;

			private void setLon(double lon) {
				this.lon = lon;
			}

			private double getLon() {
				return lon;
			}

			private void setLat(double lat) {
				this.lat = lat;
			}

			private double getLat() {
				return lat;
			}
		}

		/**
		 * Reduces x to [0, pi] and returns it with a sign flag (1 means negate): a negative input
		 * is mirrored with the flag set, multiples of 6.28318530717959 are removed, and a
		 * remainder above pi is lowered by pi with the flag toggled. Example: x = -4 becomes 4
		 * with flag 1; 4 > pi gives 0.858 with flag 0, and sin(0.858) ≈ 0.757 equals sin(-4).
		 */
		private double[] preSinCos(double x) {
			double[] retVal = new double[2];
			if (x < 0) {
				x = -1 * x;
				retVal[1] = 1;
			} else {
				retVal[1] = 0;
			}
			double pi = 3.1415926535897932384626433832795;
			int z = (int) (x / 6.28318530717959);
			double y = x - z * 6.28318530717959;
			if (y > pi) {
				y = y - pi;
				if (retVal[1] == 1) {
					retVal[1] = 0;
				} else if (retVal[1] == 0) {
					retVal[1] = 1;
				}
			}
			retVal[0] = y;
			return retVal;
		}

		/**
		 * Evaluates an alternating odd-power series up to the x^11 term on the reduced argument,
		 * then applies the sign flag; its accuracy depends on preSinCos keeping the argument
		 * within [0, pi].
		 */
		private double sin(double x) {
			double[] preSinResult = preSinCos(x);
			x = preSinResult[0];
			double sign = preSinResult[1];
			double result = x;
			double term = x;
			double x2 = x * x;
			term = term * x2;
			result = result - term * 0.166666666666667;
			term = term * x2;
			result = result + term * 0.00833333333333333;
			term = term * x2;
			result = result - term * 0.000198412698412698;
			term = term * x2;
			result = result + term * 2.75573192239859e-06;
			result = result - term * x2 * 2.50521083854417e-08;
			if (sign == 1) {
				result = -result;
			}
			return result;
		}

		/**
		 * Offset in the latitude direction for x and y measured from longitude 105 and latitude
		 * 35: a quadratic part, sqrt(|x|) from the nested roots, and three pairs of sine waves
		 * scaled by 0.6667, later turned into degrees by metersToLatitude.
		 */
		private double transformLat(double x, double y) {
			double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(
				Math.sqrt(x * x)
			);
			ret += (20.0 * self.sin(18.849555921538762 * x) + 20.0 * self.sin(6.283185307179588 * x)) * 0.6667;
			ret += (20.0 * self.sin(3.141592653589794 * y) + 40.0 * self.sin(1.047197551196598 * y)) * 0.6667;
			ret += (160.0 * self.sin(0.2617993877991495 * y) + 320.0 * self.sin(0.1047197551196598 * y)) * 0.6667;
			return ret;
		}

		/**
		 * Longitude counterpart of transformLat, with a base of 300 and every sine wave taken in x
		 * only.
		 */
		private double transformLon(double x, double y) {
			double ret = 300.0 + 1.0 * x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(
				Math.sqrt(x * x)
			);
			ret += (20.0 * self.sin(18.849555921538762 * x) + 20.0 * self.sin(6.283185307179588 * x)) * 0.6667;
			ret += (20.0 * self.sin(3.141592653589794 * x) + 40.0 * self.sin(1.047197551196598 * x)) * 0.6667;
			ret += (150.0 * self.sin(0.2617993877991495 * x) + 300.0 * self.sin(0.1047197551196598 * x)) * 0.6667;
			return ret;
		}

		/**
		 * Turns a distance into degrees of longitude at lat by dividing distance * 180 by radius /
		 * sqrt(1 - ee*sin²(lat)) * cos(lat) * 3.1415926, with radius and ee as named in
		 * metersToLatitude. Example: at latitude 0, a distance of 100 gives about 0.000898.
		 */
		private double metersToLongitude(double lat, double distance) {
			return distance * 180.0 / (6.378245E06 / Math.sqrt(1.0 - 0.00669342 * self.sin(lat * 0.0174532925199433) * self.sin(lat * 0.0174532925199433)) * Math.cos(lat * 0.0174532925199433) * 3.1415926);
		}

		/**
		 * Same conversion along the meridian, with radius * (1 - ee) / factor^1.5 as the divisor.
		 * At latitude 0 factor is 1, so 100 gives about 0.000904.
		 */
		private double metersToLatitude(double lat, double distance) {
			double radius = 6.378245E06;
			double ee = 0.00669342;
			double factor = 1.0 - ee * self.sin(lat * 0.0174532925199433) * self.sin(lat * 0.0174532925199433);
			return distance * 180.0 / (radius * (1.0 - ee) / (factor * Math.sqrt(factor)) * 3.1415926);
		}

		/**
		 * Linear step kept in [0, 1): subtracting twice the integer part of seed/2 leaves a value
		 * in [0, 2), which is then halved. From seed 0: 453806245 leaves 1, giving 0.5; the next
		 * step gives 610885879.5, leaving 1.5 and giving 0.75.
		 */
		private double nextRand() {
			self.seed = (3.14159269E08 * self.seed) + 4.53806245E08;
			double temp = (int) (self.seed / 2.0);
			self.seed = self.seed - (temp * 2.0);
			self.seed = self.seed / 2.0;
			return self.seed;
		}

		/**
		 * The int cast truncates toward zero, dropping any fraction finer than one scaled unit;
		 * 180 degrees scales to 663552000, within int range.
		 */
		private Point convertLonLat(double lonDouble, double latDouble) {
			int lon = (int) (lonDouble * 3686400.0);
			int lat = (int) (latDouble * 3686400.0);
			int speed = 0;
			int direction = 0;
			int time = 0;
			Point converted = self.convertCoordinate(1, lon, lat, speed, direction, time);
			double lonValue = converted.getLon() / 3686400.0;
			double latValue = converted.getLat() / 3686400.0;
			Point result = new Point();
			result.setLon(lonValue);
			result.setLat(latValue);
			return result;
		}

		/**
		 * Returns null when spd exceeds 5000 or the point lies outside the same box as
		 * isOutOfChina, whose boundaries count as inside. Otherwise it adds the
		 * transformLon/transformLat offsets from (105, 35), spd/1000, sin(time) and one nextRand
		 * draw per axis, converts them to degrees at the input latitude and returns the shifted
		 * point in scaled units.
		 */
		private Point convertCoordinate(int source_type, int lon, int lat, int spd, int dir, int time) {

			if (spd > 5000) {
				return null;
			}

			double longitude = lon / 3686400.0;
			double latitude = lat / 3686400.0;

			if (longitude < 72.004) {
				return null;
			}
			if (longitude > 137.8347) {
				return null;
			}
			if (latitude < 0.8293) {
				return null;
			}
			if (latitude > 55.8271) {
				return null;
			}
			self.cur_time = time;
			double interval = (self.cur_time - self.last_time) / 1000.0;

			if (interval <= 0) {
				self.last_time = self.cur_time;
				self.velocity++;
				self.last_lon = self.temp_lon;
				self.velocity++;
				self.last_lat = self.temp_lat;
				self.velocity++;
			} else {
				// The speed check runs only after more than 120 s with velocity exactly 3;
				// movement faster than 3185 scaled units per second then yields null.
				if (interval > 120) {
					if (self.velocity == 3) {
						self.velocity = 0;
						self.temp_lon = lon;
						self.temp_lat = lat;
						double dx = (self.temp_lon - self.last_lon);
						double dy = (self.temp_lat - self.last_lat);
						if ((Math.sqrt((dx * dx) + (dy * dy)) / interval) > 3185.0) {
							return null;
						}
					}
					self.last_time = self.cur_time;
					self.velocity++;
					self.last_lon = self.temp_lon;
					self.velocity++;
					self.last_lat = self.temp_lat;
					self.velocity++;
				}
			}

			double flt_lon = self.transformLon(longitude - 105.0, latitude - 35.0);
			double flt_lat = self.transformLat(longitude - 105.0, latitude - 35.0);
			// With spd and time 0 from convertLonLat, only the nextRand draw is added here; on a
			// fresh instance that is 0.5 for longitude and 0.75 for latitude.
			flt_lon = flt_lon + spd * 1.0E-3 + self.sin(time * 0.0174532925199433) + self.nextRand();
			flt_lat = flt_lat + spd * 1.0E-3 + self.sin(time * 0.0174532925199433) + self.nextRand();
			flt_lon = self.metersToLongitude(latitude, flt_lon);
			flt_lat = self.metersToLatitude(latitude, flt_lat);

			Point converted = new Point();
			converted.setLon((longitude + flt_lon) * 3686400.0);
			converted.setLat((latitude + flt_lat) * 3686400.0);

			return converted;
		}

	}

	/**
	 * Expects longitude in x and latitude in y, as produced by mercatorToLonLat.
	 */
	private static Point2D toBaiduCoordinate(Point2D wgsPoint) {
		Point2D wgsTemp = new Point2D(wgsPoint);
		Point2D wgs2mgPoint = transformPoint(wgsTemp);
		Point2D bdPoint = addBaiduBias(wgs2mgPoint);
		return correctWithTable(bdPoint);
	}

	/**
	 * x scales linearly so that 20037508.342789244 maps to 180; y is scaled the same way and then
	 * passed through 2*atan(exp(.)) - pi/2. Example: x = 10018754.17 gives 90, and y = 0 gives
	 * latitude 0.
	 */
	private static Point2D mercatorToLonLat(Point2D mercatorPoint) {
		double x = mercatorPoint.x / 20037508.342789244 * 180;
		double y = mercatorPoint.y / 20037508.342789244 * 180;
		y = 180 / Math.PI * (2 * Math.atan(Math.exp(y * Math.PI / 180)) - Math.PI / 2);
		Point2D gaodePoint = new Point2D(x, y);
		return gaodePoint;
	}

	/**
	 * Converts to polar form around the origin, nudges the radius by 0.00002*sin(y*BAIDU_X_PI) and
	 * the angle by 0.000003*cos(x*BAIDU_X_PI), converts back and shifts by 0.0065 in x and 0.006
	 * in y. At (116.4, 39.9) the perturbations move the point by under 0.001.
	 */
	private static Point2D addBaiduBias(Point2D gaode) {
		double x = gaode.x;
		double y = gaode.y;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * BAIDU_X_PI);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * BAIDU_X_PI);
		x = z * Math.cos(theta) + 0.0065;
		y = z * Math.sin(theta) + 0.006;
		return new Point2D(x, y);
	}

	private static Point2D correctWithTable(Point2D bdPoint) {
		Double[] delta = null;
		// Longitude wraps into [-180, 180] and latitude clamps to [-74, 74] before the band
		// lookup.
		double lon = wrapLongitude(bdPoint.x, -180, 180);
		double lat = clampLatitude(bdPoint.y, -74, 74);
		Point2D newBDPoint = new Point2D(lon, lat);
		// Example: latitude 39.9 fails 75, 60 and 45 and stops at 30, selecting row 3 with divisor
		// 37.5; a negative latitude matches no band, which leaves delta null.
		for (int index = 0; index < LATITUDE_BANDS.length; index++) {
			if (lat >= LATITUDE_BANDS[index]) {
				delta = BAIDU_COEFFICIENTS[index];
				break;
			}
		}
		if (delta != null) {
			for (int index = LATITUDE_BANDS.length - 1; index >= 0; index--) {
				if (lat <= -LATITUDE_BANDS[index]) {
					delta = BAIDU_COEFFICIENTS[index];
					break;
				}
			}
		}

		// A null delta returns the wrapped and clamped point without the polynomial.
		return applyPolynomial(newBDPoint, delta);
	}

	/**
	 * Inclusive box, so a point exactly on a boundary counts as inside. Example: latitude 39.9 and
	 * longitude 116.4 is inside; longitude 72.0 is outside.
	 */
	private static boolean isOutOfChina(double lat, double lon) {
		if (lon < 72.004 || lon > 137.8347) {
			return true;
		} else if (lat < 0.8293 || lat > 55.8271) {
			return true;
		}
		return false;
	}

	private static Point2D applyPolynomial(Point2D point, Double[] delta) {
		// A null or empty row returns the same point object.
		if (ArrayUtils.isEmpty(delta)) {
			return point;
		}
		// Example with row 3: x = 100 gives 0.00220636 + 111320.7020209128*100 ≈ 11132070.2; y =
		// 37.5 gives temp = 1, so latResult is the sum of delta[2] through delta[8].
		Double lonResult = delta[0] + delta[1] * Math.abs(point.x); // 经度值系数*X坐标值绝对值（要注意这里取绝对值的位置）
		Double temp = Math.abs(point.y) / delta[9]; // Y坐标值绝对值 / 纬度跨度
		Double latResult = delta[2] + delta[3] * temp + delta[4] * temp * temp + delta[5] * temp * temp * temp + delta[6] * temp * temp * temp * temp
				+ delta[7] * temp * temp * temp * temp * temp + delta[8] * temp * temp * temp * temp * temp * temp;// 基于Y轴的纬度多项式值
		// 修正符号
		lonResult = lonResult * (point.x < 0 ? -1 : 1);
		latResult = latResult * (point.y < 0 ? -1 : 1);
		return new Point2D(lonResult, latResult);
	}

	/**
	 * Shifts by the span (360 for -180 and 180) until the value is in range, so 190 becomes -170
	 * and -200 becomes 160; a value equal to a bound is kept.
	 */
	private static Double wrapLongitude(Double lon, Integer leftLon, Integer rightLon) {
		Double result = lon;
		while (result > rightLon) {
			result = result - (rightLon - leftLon);
		}
		while (result < leftLon) {
			result = result + (rightLon - leftLon);
		}
		return result;
	}

	/**
	 * A null bound is skipped; 80 clamps to 74 and -90 to -74.
	 */
	private static Double clampLatitude(Double lat, Integer bottomLat, Integer topLat) {
		Double result = lat;
		//大于
		if (bottomLat != null) {
			result = Math.max(result, bottomLat);
		}
		//小于
		if (topLat != null) {
			result = Math.min(result, topLat);
		}
		return result;
	}

}

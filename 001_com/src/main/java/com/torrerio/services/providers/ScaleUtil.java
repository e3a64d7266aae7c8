package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;

/**
 * <p>地图比例尺计算工具类。</p>
 */
class ScaleUtil {
	private static final double EARTH_RADIUS = 6378137.0; // 地球半径（米）
	private static final double METERS_PER_INCH = 0.0254;

	/**
	 * 计算比例尺。
	 *
	 * @param wgs84Bounds   地图显示范围(经纬度)
	 * @param imageSize     图像大小，宽和高
	 * @param dotsPerInch   图像分辨率
	 */
	public static double computeScale(final Rectangle2D wgs84Bounds, final Rectangle imageSize, double dotsPerInch) {
		// Pixels that would span the full 360 degrees of longitude at this zoom, e.g. 256 px over
		// 90 degrees gives 1024.
		double fullWidthPixels = imageSize.getWidth() * 360 / wgs84Bounds.width();
		// Metres per pixel is the parallel's circumference at the centre latitude divided by the
		// full-width pixels; the scale is one inch in metres over dpi times that.
		return METERS_PER_INCH / (dotsPerInch * (Math.cos(wgs84Bounds.center().y * Math.PI / 180) * 2 * Math.PI * EARTH_RADIUS / fullWidthPixels));
	}

	/**
	 * 在图像分辨率为 96dpi 时计算比例尺。
	 *
	 * @param wgs84Bounds   地图显示范围(经纬度)
	 * @param imageSize     图像大小，宽和高
	 */
	public static double computeScale(final Rectangle2D wgs84Bounds, final Rectangle imageSize) {
		return computeScale(wgs84Bounds, imageSize, 96);
	}
}

package com.torrerio.onlineservices;

import com.torrerio.data.Point2Ds;

/**
 * 坐标转换参数：源坐标类型、目标坐标类型、要转换的点集合和服务的key
 */
public class CoordinateConvertParameter {
	/**
	 * Both types are needed for a conversion; their codes are the EPSG numbers sent to the
	 * service.
	 */
	private CoordinateType srcCoordinateType;
	private CoordinateType destCoordinateType;
	private Point2Ds point2Ds;
	/**
	 * A request whose key the service does not accept is answered with an error instead of points.
	 */
	private String key;

	public CoordinateType getSrcCoordinateType() {
		return srcCoordinateType;
	}

	public void setSrcCoordinateType(CoordinateType srcCoordinateType) {
		this.srcCoordinateType = srcCoordinateType;
	}

	public CoordinateType getDestCoordinateType() {
		return destCoordinateType;
	}

	public void setDestCoordinateType(CoordinateType destCoordinateType) {
		this.destCoordinateType = destCoordinateType;
	}

	public Point2Ds getPoint2Ds() {
		return point2Ds;
	}

	public void setPoint2Ds(Point2Ds point2Ds) {
		this.point2Ds = point2Ds;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}

package com.torrerio.realspace;

import com.torrerio.data.AltitudeMode;
import com.torrerio.data.Toolkit;

/**
 *  定义视点观察对象，结合场景相机，用来描述视点的经度、纬度、高程、观察范围，偏航角、俯仰角，以及相机所处高程模式等信息。
 *
 */
public class LookAt {

	private double m_latitude;
	private double m_longitude;
	private double m_altitude;
	
	private double m_tilt;
	private double m_heading;
	private double m_range;
	
	private AltitudeMode m_altitudeMode;

	/**
	 * 创建 LookAt 类的第一个实例。
	 *	经度，纬度，观察目标距离 LookAt 点的距离。通过这种形式，观察者始终面向观察点。
	 * @param longitude 经度。
	 * @param latitude 纬度。
	 * @param range 观察目标距离 LookAt 点的距离。
	 */
	public LookAt(double longitude, double latitude, double range) {
		// Altitude, tilt and heading start at 0 and the altitude mode is ABSOLUTE.
		initialize(longitude, latitude, 0, 0, 0, range, AltitudeMode.ABSOLUTE);
	}

	/**
	 * 创建 LookAt 类的第二个实例。
	 * 经度，纬度，观察目标距离 LookAt 点的距离。通过这种形式，观察者始终面向观察点。
	 * @param longitude 经度。
	 * @param latitude 纬度。
	 * @param range 观察目标距离 LookAt 点的距离。
	 * @param altitudeMode 高程模式，定义经度、纬度、高程的中的高程值如何解释。
	 */
	public LookAt(double longitude, double latitude, double range,
			AltitudeMode altitudeMode) {
		// Altitude, tilt and heading start at 0; the given altitudeMode is stored as passed,
		// including null.
		initialize(longitude, latitude, 0, 0, 0, range, altitudeMode);
	}

	/**
	 * 创建 LookAt 类的第三个实例。
	 * @param longitude 经度。
	 * @param latitude 纬度。
	 * @param altitude 观察点的海拔高度。
	 * @param altitudeMode 高程模式，定义经度、纬度、高程的中的高程值如何解释。
	 * @param tilt 俯仰角。
	 * @param heading 偏航角。
	 * @param range 观察目标距离 LookAt 点的距离。
	 */
	public LookAt(double longitude, double latitude, double altitude,
			AltitudeMode altitudeMode, double tilt, double heading, double range) {
		initialize(longitude, latitude, altitude, tilt, heading, range, altitudeMode);
	}

	/**
	 * LookAt 类的初始化方法。
	 */
	private void initialize(double longtitude, double latitude, double altitude, double tilt, double heading, double range, AltitudeMode altitudeMode) {
		
		m_altitude = altitude;
		m_latitude = latitude;
		m_longitude = longtitude;
		
		m_heading = heading;
		m_tilt    = tilt;
		m_range   = range;
		m_altitudeMode = altitudeMode;
	}
	
	/**
	 * 返回 LookAt 观察对象的纬度。
	 * 
	 * @return LookAt 观察对象的纬度。
	 */
	public double getLatitude() {
		return m_latitude;
	}

	/**
	 * 设置 LookAt 观察对象的纬度。
	 * 
	 * @param latitude 观察对象的纬度。
	 */
	public void setLatitude(double latitude) {
		this.m_latitude = latitude;
	}

	/**
	 * 返回 LookAt 观察对象的经度。
	 * 
	 * @return LookAt 观察对象的经度。
	 */
	public double getLongitude() {
		return m_longitude;
	}

	/**
	 * 设置 LookAt 观察对象的经度。
	 * 
	 * @param longtitude 观察对象的经度。
	 */
	public void setLongtitude(double longtitude) {
		this.m_longitude = longtitude;
	}

	/**
	 * 返回 LookAt 观察对象的高度。
	 * 
	 * @return LookAt 观察对象的高度。
	 */
	public double getAltitude() {
		return m_altitude;
	}

	/**
	 * 设置 LookAt 观察对象的高度。
	 *
	 * @param atitude 观察对象的高度。
	 */
	public void setAltitude(double atitude) {
		this.m_altitude = atitude;
	}

	/**
	 * 返回 LookAt 对象的俯仰角（倾角），即 LookAt 的视线与水平面的夹角的正余角。
	 * 
	 * @return LookAt 对象的俯仰角（倾角）。
	 */
	public double getTilt() {
		return m_tilt;
	}

	/**
	 * 设置 LookAt 对象的俯仰角（倾角），即 LookAt 的视线与水平面的夹角的正余角。
	 * 
	 * @param tilt LookAt 对象的俯仰角（倾角）。
	 */
	public void setTilt(double tilt) {
		this.m_tilt = tilt;
	}

	/**
	 * 返回 LookAt 对象的偏航角（方位角）。
	 * 
	 * @return LookAt 对象的偏航角（方位角）。
	 */
	public double getHeading() {
		return m_heading;
	}

	/**
	 * 设置 LookAt 对象的偏航角（方位角）。
	 * 
	 * @param heading
	 *            LookAt 对象的偏航角（方位角）。
	 */
	public void setHeading(double heading) {
		this.m_heading = heading;
	}

	/**
	 * 返回 LookAt 对象与观察对象的距离。
	 * 
	 * @return LookAt 对象与观察对象的距离。
	 */
	public double getRange() {
		return m_range;
	}

	/**
	 * 设置 LookAt 对象的与观察对象的距离。
	 * 
	 * @param range LookAt 对象的与观察对象的距离。
	 */
	public void setRange(double range) {
		this.m_range = range;
	}

	/**
	* 返回海拔高的模式
	* 
	* @return 海拔高的模式
	*/
	public AltitudeMode getAltitudeMode() {
		return m_altitudeMode;
	}

	/**
	 * 设置海拔高的模式
	 * 
	 * @param altitudeMode 海拔高的模式
	 */
	public void setAltitudeMode(AltitudeMode altitudeMode) {
		this.m_altitudeMode = altitudeMode;
	}

	/**
	* 判断 LookAt 是否有效。
	* 
	* @return 观察对象是否有效。若有效，则返回 true；否则返回 false。
	*/

	public boolean isValid() {

		// Only NaN and a tilt outside 0..90 inclusive make it invalid; longitude, latitude,
		// heading and range are not range-checked, and infinities pass.
		if (Double.isNaN(m_altitude)||Double.isNaN(m_latitude)||Double.isNaN(m_longitude)||
			Double.isNaN(m_tilt)||Double.isNaN(m_heading)||Double.isNaN(m_range)||
			(m_tilt<0) ||(m_tilt>90))
		{
			return false;
		}
		return true;
	}

	/**
	 * 判断两个 LookAt 视角属性是否相等。
	 * 
	 * @param lookAt 与自身进行比较的 LookAt 对象。
	 * @return 若相等，则返回 true；否则返回 false。
	 */
	public boolean equals(LookAt lookAt)
	{		
		if(lookAt == null)
		{
			return false;
		}
		if(Toolkit.isZero(m_altitude-lookAt.getAltitude())&&Toolkit.isZero(m_latitude-lookAt.getLatitude())&&
				Toolkit.isZero(m_longitude-lookAt.getLongitude())&&Toolkit.isZero(m_heading-lookAt.getHeading())&&
				Toolkit.isZero(m_tilt-lookAt.getTilt())&&Toolkit.isZero(m_range-lookAt.getRange())
				)
		{
			return true;
		}
		return false;
	}
	
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("{Altitude=");
		sb.append(getAltitude());
		sb.append(",Longtitude=");
		sb.append(getLongitude());
		sb.append(",Latitude=");
		sb.append(getLatitude());
		sb.append(",Heading=");
		sb.append(getHeading());
		sb.append(",Tilt=");
		sb.append(getTilt());
		sb.append(",Range=");
		sb.append(getRange());
		sb.append(",AltitudeMode=");
		sb.append(getAltitudeMode());		
		sb.append("}");
		return sb.toString();
	}
}

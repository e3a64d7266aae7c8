package com.torrerio.realspace;

import com.torrerio.data.Point3D;

import java.awt.Color;

/// <summary>
/// 动态目标物体的状态，创建动态目标物体时，只需要初始化位置姿态的状态即可
/// </summary>
public class DynamicObjectState {

	/**
	 * -1 is the default until an ID is set.
	 */
	private int m_id = -1; /// 目标的id
	private double m_longitude = 0.0; /// 目标所处的经度
	private double m_latitude = 0.0; /// 目标所处的纬度
	private double m_altitude = 0.0; /// 目标所处的高度
	private double m_heading = 0.0; /// 目标的航向角
	private double m_pitch = 0.0; /// 目标的俯仰角
	/**
	 * The scale defaults to 1 on all axes and the spin axis defaults to z; the getters below
	 * return these same objects, so changing one changes this state.
	 */
	private Point3D m_scale = new Point3D(1.0, 1.0, 1.0); /// 缩放参数
	private Point3D m_selfRotAxis = new Point3D(0.0, 0.0, 1.0);/// 自旋转轴
	private double m_rotationSpeed = 0.0; /// 自旋转的速度(角速度)
	/**
	 * Set in the constructor to the origin, so a new state has no offset.
	 */
	private Point3D m_offset; /// 位置偏移量
	private double m_rotationAngle; /// 自旋转的初始角度
	/**
	 * Defaults to white.
	 */
	private Color m_color = java.awt.Color.white; /// 颜色
	/**
	 * Defaults to 20.0.
	 */
	private double m_ribbonLength = 20.0; /// 尾迹长度;

	/// <summary>
	/// 构造函数
	/// </summary>
	public DynamicObjectState() {
		m_rotationAngle = 0.0;
		m_offset = new Point3D(0.0, 0.0, 0.0);
	}

	/// <summary>
	/// 获取一个int型值，该好为目标的id
	/// </summary>
	public int getID() {
		return m_id;
	}

	/// <summary>
	/// 设置一个int型值，该int值代表目标的ID
	/// </summary>
	public void setID(int value) {
		m_id = value;
	}

	/// <summary>
	/// 获取一个double类型（或Double）的值，该值代表目标所处的经度
	/// </summary>
	public double getLongitude() {
		return m_longitude;
	}

	/// <summary>
	/// 设置一个double类型（或Double）的值，该值代表目标所处的经度
	/// </summary>
	public void setLongitude(double value) {
		m_longitude = value;
	}

	/// <summary>
	/// 获取一个double类型（或Double）的值，该值代表目标所处的纬度
	/// </summary>
	public double getLatitude() {
		return m_latitude;
	}

	/// <summary>
	/// 设置一个double类型（或Double）的值，该值代表目标所处的纬度
	/// </summary>
	public void setLatitude(double value) {
		m_latitude = value;
	}

	/// <summary>
	/// 获取一个double类型（或Double）的值，该值代表目标所处的高度
	/// </summary>
	public double getAltitude() {
		return m_altitude;
	}

	/// <summary>
	/// 设置一个double类型（或Double）的值，该值代表目标所处的高度
	/// </summary>
	public void setAltitude(double value) {
		m_altitude = value;
	}

	/// <summary>
	/// 获取一个Point3D的值，该值为缩放参数
	/// </summary>
	public Point3D getScale() {
		return m_scale;
	}

	/// <summary>
	/// 设置一个Point3D的值，该值代表缩放参数
	/// </summary>
	public void setScale(Point3D value) {
		m_scale = value;
	}

	/// <summary>
	/// 获取一个double（或Double）的值，该值代表航向角
	/// </summary>
	public double getHeading() {
		return m_heading;
	}

	/// <summary>
	/// 设置一个double（或Double）值，该值代表航向脚
	/// </summary>
	public void setHeading(double value) {
		m_heading = value;
	}

	/// <summary>
	/// 获取一个double（或Double）的值，该值代表俯仰角
	/// </summary>
	public double getPitch() {
		return m_pitch;
	}

	/// <summary>
	/// 设置一个double（或Double）的值，该值代表俯仰角
	/// </summary>
	public void setPitch(double value) {
		m_pitch = value;
	}

	/// <summary>
	/// 获取一个Point3D的值，该值代表目标自旋转轴
	/// </summary>
	
	public Point3D getSelfRotAxis() {
		return m_selfRotAxis;
	}

	/// <summary>
	/// 设置一个Point3D值，该值代表目标自旋转轴
	/// </summary>
	
	public void setSelfRotAxis(Point3D value) {
		m_selfRotAxis = value;
	}

	/// <summary>
	/// 获取一个double（或Double），该值代表目标自旋转的角速度
	/// </summary>

	public double getRotationSpeed() {
		return m_rotationSpeed;
	}

	/// <summary>
	/// 设置一个double（或Double），该值代表目标自旋转的角速度
	/// </summary>

	public void setRotationSpeed(double value) {
		m_rotationSpeed = value;
	}

	/// <summary>
	/// 获取一个Color类型的值，该值代表对象颜色，默认为白色
	/// </summary>

	public Color getObjectColor() {
		return m_color;
	}

	/// <summary>
	/// 设置一个Cololr类型的值，该值代表对象的颜色，默认为白色
	/// </summary>

	public void setObjectColor(Color value) {
		m_color = value;
	}

	/// <summary>
	/// 获取一个double（或Double）值，该值代表对象尾迹长度
	/// </summary>
	/// <[默认值20.0]

	public double getRibbonLength() {
		return m_ribbonLength;
	}

	/// <summary>
	/// 设置一个double（或Double）值，该值代表对象尾迹长度
	/// </summary>
	/// <[默认值20.0]

	public void setRibbonLength(Double value) {
		// Takes a boxed Double; a null value throws NullPointerException on unboxing.
		m_ribbonLength = value;
	}

	/// <summary>
	/// 获取一个double（或Double）值，该值代表物体的自旋转角度，或绕法线转动角度
	/// </summary>
	public double getRotationAngle() {
		return m_rotationAngle;
	}

	/// <summary>
	/// 设置一个double（或Double）值，该值代表物体的自旋转角度，或绕法线转动角度
	/// </summary>
	public void setRotationAngle(double value) {
		m_rotationAngle = value;
	}

	/// <summary>
	/// 获取一个Point3D的值，该值代表对象的偏移量
	/// </summary>
	public Point3D getOffset() {
		return m_offset;
	}

	/// <summary>
	/// 设置一个Point3D的值，该值代表对象的偏移量
	/// </summary>
	public void setOffset(Point3D value) {
		m_offset = value;
	}
}

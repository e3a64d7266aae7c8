/*
 * Bundles one step of interactive 3D tracking: the current point's coordinates, measurements for
 * the current segment, running totals and the geometry drawn so far, set in the constructor and
 * read back through getters, with Z as the only value that can be changed later.
 */
package com.torrerio.ui;

import com.torrerio.data.Geometry3D;

import java.util.EventObject;

/**
 <p>三维标绘事件类.通过对鼠标动作的响应和处理，触发该事件，获取相应标绘信息的状态。</p>
*/
public class Tracking3DEvent extends EventObject {

	private double m_x;
	private double m_y;
	private double m_z;
	private double m_currentLength;
	private double m_currentHeight;
	private double m_currentAngle;
	private double m_totalArea;
	private double m_totalLength;

	private Geometry3D m_geometry;

	/** Creates a Tracking3DEvent object. 
	 * @param source The object on which the Event initially occurred.It won't be null.
	 */
	public Tracking3DEvent(Object source, double x, double y, double z,
			double length, double angle, double totalarea, double totalLength,
			double height, Geometry3D geometry) {
		super(source);
		m_x = x;
		m_y = y;
		m_z = z;
		// The constructor's parameter order differs from the field order: length, angle,
		// totalarea, totalLength, then height ninth, so a caller swapping height and totalLength
		// gets no compile error, as all are double.
		m_currentLength = length;
		m_currentHeight = height;
		m_currentAngle = angle;
		m_totalLength = totalLength;
		m_totalArea = totalarea;
		m_geometry = geometry;
	}

	/** @return  获取三维标绘事件中的X方向的坐标*/
	public double getX() {
		return m_x;
	}

	/** @return  获取三维标绘事件中的Y方向的坐标*/
	public double getY() {
		return m_y;
	}

	/**@return  获取三维标绘事件中的Z方向的坐标*/
	public double getZ() {
		return m_z;
	}

	/** @param value  三维标绘事件中的Z方向的坐标*/
	public void setZ(double value) {
		// The only mutator; it changes what getZ and toString report afterwards.
		m_z = value;
	}

	/** @return  获取对当前线段的长度量算值*/
	public double getCurrentLength() {
		return m_currentLength;
	}

	/** @return  获取当前点Z值是与参考点Z值之差*/
	public double getCurrentHeight() {
		return m_currentHeight;
	}

	/** @return  获取进行当前线段创建时的角度量算值。方位角为 0~360 度 */
	public double getCurrentAngle() {
		return m_currentAngle;
	}

	/**@return  获取所有已量算的线段与当前线段所围成的闭合的面的面积 */
	public double getTotalArea() {
		return m_totalArea;
	}

	/** @return  获取绘制的当前点与上一个点之间的距离与已测量的线段的距离总和*/
	public double getTotalLength() {
		return m_totalLength;
	}

	/** @return  获取当前生成的需要显示的当前图形，不包括未绘制的部分。*/
	public Geometry3D getGeometry() {
		return m_geometry;
	}

	/**@return  当前标绘状态信息的文本表示，包括角度、长度、高度、面积和坐标。*/
	@Override
	public String toString(){
		// Lists angle first and coordinates last, whatever the constructor order: for angle 90 and
		// length 5 the text starts "{CurrentAngle=90.0,CurrentLength=5.0," and ends with ",Z=",
		// the z value and "}".
		StringBuffer sb = new StringBuffer();
		sb.append("{CurrentAngle=");
		sb.append(getCurrentAngle());
		sb.append(",CurrentLength=");
		sb.append(getCurrentLength());
		sb.append(",CurrentHeight=");
		sb.append(getCurrentHeight());
		sb.append(",TotalArea=");
		sb.append(getTotalArea());
		sb.append(",TotalLength=");
		sb.append(getTotalLength());
		sb.append(",X=");
		sb.append(getX());
		sb.append(",Y=");
		sb.append(getY());
		sb.append(",Z=");
		sb.append(getZ());
		sb.append("}");
		return sb.toString();
	}

}

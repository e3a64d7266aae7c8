package com.torrerio.ui;

import com.torrerio.data.Geometry3D;

import java.util.EventObject;

/** 
 * <p>描述三维标绘完成事件类，他可用来表示几何体的信息事件。<br></p>
 */
public class Tracked3DEvent extends EventObject {

	/**
	 * Length, height and area are stored as given; nothing checks them against the geometry.
	 */
	private double m_Length;
	private double m_Height;
	private double m_Area;
	private Geometry3D m_geometry;

	/**
	* <p>Creates a Tracked3DEvent object. </p>
	 * @param source - The object on which the Event initially occurred. It won't be null.
	 * @param geometry - 绘制的 Geometry3D
	 * @param length - 当发生几何体变化时候的所有线段的总长度
	 * @param area - 当发生几何体变化时候的所有面积
	 * @param height -  当发生几何体变化时候的所有高度
 */
	public Tracked3DEvent(Object source, Geometry3D geometry, double length,
			double area, double height) {
		super(source);
		m_Length = length;
		m_Area = area;
		m_Height = height;
		m_geometry = geometry;
	}

	/**
	 * @return 获取该事件的高度信息
	 */
	public double getHeight() {
		return m_Height;
	}

	/**
	 * @return 获取该事件的距离信息
	 */
	public double getLength() {
		return m_Length;
	}

	/**
	 * @return 获取该事件的面积信息 
	 */
	public double getArea() {
		return m_Area;
	}

	/**
	 * @return 返回用户通过类型线、面等三维点所绘制的一个几何体。
	 */
	public Geometry3D getGeometry() {
		return m_geometry;
	}

	/**
	 * @return 该事件的长度、高度和面积信息的文本表示。
	*/
	@Override
	public String toString(){
		// Output is like {Length=1.0{Height=2.0,Area=3.0}: the brace after the length has no
		// matching close and the geometry is not printed.
		StringBuffer sb = new StringBuffer();
		sb.append("{Length=");
		sb.append(getLength());
		sb.append("{Height=");
		sb.append(getHeight());
		sb.append(",Area=");
		sb.append(getArea());
		sb.append("}");
		return sb.toString();
	}

}

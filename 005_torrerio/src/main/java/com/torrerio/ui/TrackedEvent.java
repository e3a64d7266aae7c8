/*
 * Reports a finished track: it stores the geometry and the total length, angle, azimuth and area
 * given at construction, and only code in the package or in subclasses can change the four numbers
 * afterwards.
 */
package com.torrerio.ui;

import com.torrerio.data.Geometry;

import java.util.EventObject;

/**
 * 追踪事件类。
 */
public class TrackedEvent extends EventObject{

	private double m_length;
    private double m_angle;
    private double m_azimuth;
    private double m_area;
    private Geometry m_geometry;
    
    /**
     * Note the argument order geometry, length, angle, azimuth, area; swapping two of the doubles
     * here still compiles.
     */
    public TrackedEvent(Object source, Geometry geometry, double length, double angle, double azimuth, double area){
    	super(source);
        m_length = length;
        m_angle = angle;
        m_azimuth = azimuth;
        m_area = area;
        m_geometry = geometry;
    }
    /**
     * 返回当前几何对象。
     */
    public Geometry getGeometry(){
    	return m_geometry;
    }
    /**
     * 返回总长度
     */
    public double getLength(){
    	return m_length;
    }
    /**
     * 返回当前点与最后一个点与前一个点的夹角
     */
    public double getAngle(){
    	return m_angle;
    }
    /**
     * 返回方位角
     */
    public double getAzimuth(){
    	return m_azimuth;
    }
    /**
     * 返回总面积
     */
    public double getArea(){
    	return m_area;
    } 
    /**
     *将当前类进行字符串化。
     */
    public String toString(){
    	return "{Angle=" + m_angle + ",Area=" + m_area + ",Azimuth=" + m_azimuth + ",Lenght=" + m_length + "}";
    }
    
    /**
     * 设置面积。
     */
    protected void setArea(double area){
    	// No setter exists for the geometry, so it stays the one passed to the constructor.
    	m_area = area;
    }
    /**
     * 设置长度。
     */
    protected void setLength(double lenght){
    	m_length = lenght;
    }
    /**
     * 设置角度。
     */
    protected void setAngle(double angle){
    	m_angle = angle;
    }
    /**
     * 设置方位角。
     */
    protected void setAzimuth(double angle){
    	m_azimuth = angle;
    }

}

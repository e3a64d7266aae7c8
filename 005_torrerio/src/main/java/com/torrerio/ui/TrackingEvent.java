/*
 * Carries the state of a track in progress: the constructor fixes the current point, segment
 * length, angle, azimuth, area, total length and geometry, and plain getters return them. Only the
 * azimuth can be changed later, through a protected setter.
 */
package com.torrerio.ui;

import com.torrerio.data.Geometry;

import java.util.EventObject;

public class TrackingEvent extends EventObject{

	  private double m_x;
	  private double m_y;
	  private double m_length;
	  private double m_totalLength;
	  private double m_angle;
	  private double m_area;
	  private Geometry m_geometry;
	  private double m_currentAzimuth;
	  
	  /**
	   * Area comes before totalLength in the parameter list, and both are doubles, so a swapped
	   * call still compiles.
	   */
	  public TrackingEvent(Object source, double x, double y, double currentLength, double currentAngle, double currentAzimuth, double area, double totalLength, Geometry geometry){
		  super(source);
		  m_x = x;
		  m_y = y;
		  m_length = currentLength;
		  m_totalLength = totalLength;
		  m_angle =  currentAngle;
		  m_geometry = geometry;
		  m_area = area;
		  m_currentAzimuth = currentAzimuth;
	  }
	  
	  /**
	   * 返回当前的X坐标。
	   */
	  public double getX(){
		  return m_x;
	  }
	  /**
	   * 返回当前的Y坐标。
	   */
	  public double getY(){
		  return m_y;
	  }
	  
	  /**
	   * 返回当前绘制部分的长度。
	   */
	  public double getLength(){
		  return m_length;
	  }
	  
	  /**
	   * 返回当前总共的长度。
	   */
	  public double getTotalLength(){
		  return m_totalLength;
	  }
	  
	  /**
	   * 返回当前点与最后一个点与前一个点的夹角
	   */
	  public double getAngle(){
		  return m_angle;
	  }
	  
	  /**
	   *返回当前面积
	   */
	  public double getArea(){
		  return m_area;
	  }
	  
	  /**
	   * 返回当前的几何对象。
	   */
	  public Geometry getGeometry(){
		  return m_geometry;
	  }
	  
	  /**
	   * 当前正在创建的线段与正Y轴方向的夹角。
	   */
	  public double getCurrentAzimuth(){
		  return m_currentAzimuth;
	  }
	  
	  
	  
	  /**
	   *当前正在创建的线段与正Y轴方向的夹角。
	   */
	  protected void setCurrentAzimuth(double angle){
		  m_currentAzimuth = angle;
	  }
	  
	  
	  /**
	   *  将当前对象进行字符串化。
	   */
	  public String toString(){
		  // The string leaves out total length and geometry, and prints the getArea value under
		  // the label TotalArea.
		  StringBuffer sb = new StringBuffer();
		  sb.append("{CurrentAngle=" + this.getAngle());
		  sb.append(",CurrentAzimuth=" + this.getCurrentAzimuth());
		  sb.append(",CurrentLength=" + this.getLength());
		  sb.append(",TotalArea=" + this.getArea());
		  sb.append(",X=" + this.getX());
		  sb.append(",Y=" + this.getY() + "}");
		  return sb.toString();
	  }
	  	
}

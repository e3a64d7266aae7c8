/*
 * Holds one snap result: the layer, geometry ID and snap mode given to the constructor, plus its
 * own clones of the snapped points. These are exposed through getters and summarized by toString.
 */
package com.torrerio.mapping;

import com.torrerio.data.Point2D;

import java.util.ArrayList;

/**
 * 捕捉到的元素。
 * **/
public class SnappedElement  {

	private int m_selectedGeometryID;
	private Layer m_layer = null;
	private SnapMode m_snapMode = null;
	/**
	 * Raw list holding the Point2D clones made in the constructor; getSnappedPoints turns it back
	 * into an array.
	 */
	private ArrayList m_point2Ds = new ArrayList();
	/**
	 * 构造捕捉到的元素，捕捉点会被复制。
	 */
	public SnappedElement(Layer layer,int geometryID,SnapMode snappingMode,Point2D[] snappedPoints){
		this.m_layer = layer;
		this.m_snapMode = snappingMode;
		this.m_selectedGeometryID = geometryID;
		m_point2Ds.clear();
		for(int i = 0 ;i<snappedPoints.length;i++){
			// Each point is cloned, so later changes to the caller's array or its points do not
			// reach this element; a null array or a null entry throws NullPointerException.
			m_point2Ds.add(snappedPoints[i].clone());
		}
	}
	/**
	 * 获取图层
	 */
	public Layer getLayer(){
		return m_layer;
	}

	/**
	 * 获得被捕捉的对象的ID
	 */
	public int getGeometryID(){
		return m_selectedGeometryID;
	}

	/**
	 * 获得捕捉模式
	 * @deprecated Please use getSnapMode instead
	 */
	@Deprecated
	public SnapMode getSnappingMode(){
		return m_snapMode;
	}
	
	/**
	 * 获得捕捉模式
	 */
	public SnapMode getSnapMode(){
		return m_snapMode;
	}
	
	/**
	 * 获得被捕捉到的点坐标
	 */
	public Point2D[] getSnappedPoints(){
		// Returns a new array on each call, but its elements are the stored clones themselves
		// rather than further copies.
		Point2D[] point2Ds = new Point2D[m_point2Ds.size()];
		point2Ds = (Point2D[]) m_point2Ds.toArray(point2Ds);
		return point2Ds;
	}
	
	/**
	 * 转换为字符串
	 */
	 @Override
	 public String toString(){
		StringBuffer resultA = new StringBuffer();
		 resultA.append("{GeometryID=");
		 resultA.append(getGeometryID());
		 resultA.append(",Layer=");
		 if(m_layer == null){
			 resultA.append("null");
		 }else{
			 // Only the layer's name is printed, and only when a layer was given.
			 resultA.append(getLayer().getName());
		 }
		 resultA.append(",SnappingMode=");
		 resultA.append(getSnappingMode());
		 resultA.append(",SnappedPoints=");
		 if(m_point2Ds == null){
			 resultA.append("null");
		 }else{
			 resultA.append(m_point2Ds.toString());
		 }
		 resultA.append("}");
		 return resultA.toString();
	 }


}

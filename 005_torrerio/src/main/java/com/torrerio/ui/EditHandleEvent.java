package com.torrerio.ui;

import com.torrerio.data.Geometry;

import java.util.EventObject;

/**
 * <p>Summary: <code>EditHandleEvent</code> 事件包含了当前编辑浮标的移动信息。</p>
 */
public class EditHandleEvent extends EventObject {
	/**
	 * Listeners write this flag through setCancel; the constructor supplies only its starting
	 * value.
	 */
	private boolean m_cancel;
	private double m_X;
	private double m_Y;
	private EditHandleType m_handle;
	private Geometry[] m_editGeometries;
	private int m_partIndex;
	private int[] m_pointIndexes;
	
	
	/**
	 * 创建 <code>EditHandleEvent</code> 实例。
	 * @param source 触发事件的对象
	 * @param X 鼠标移动过程中对应的地理坐标 X 值
	 * @param Y 鼠标移动过程中对应的地理坐标 Y 值
	 * @param type 当前编辑浮标的类型
	 * @param cancel 是否取消当前的移动操作
	 * @param pointIndexes 当前编辑操作所包含的节点索引
	 * @param partIndex 当前编辑对象的子对象索引
	 * @param editGeometries 当前编辑的对象数组
	 */
	public EditHandleEvent(Object source,double X,double Y,EditHandleType type,boolean cancel,int[] pointIndexes,int partIndex,Geometry[] editGeometries) {
		super(source);
		m_X=X;
		m_Y=Y;
		m_handle=type;
		m_cancel=cancel;
		// Both arrays are stored by reference, so changes made by a listener to them are visible
		// to the event's creator.
		m_editGeometries=editGeometries;
		m_partIndex=partIndex;
		m_pointIndexes=pointIndexes;
	}

	/**
	 * 设置是否取消移动。
	 * @param value 是否取消移动的布尔值。true 为取消，false 为不取消。
	 */
	public void setCancel(boolean value) {
		m_cancel=value;
	}
		
	/**
	 * 获取是否取消移动。
	 * @return 是否取消移动的布尔值
	 */
	public boolean getCancel() {
		return m_cancel;
	}
		
	/**
	 * 获取当前编辑浮标移动到的 X 位置
	 * @return 当前编辑浮标移动到的 X 位置
	 */
	public double getX() {
		return m_X;
	}
		
	/**
	 * 获取当前编辑浮标移动到的 Y 位置
	 * @return 当前编辑浮标移动到的 Y 位置
	 */
	public double getY() {
		return m_Y;
	}
		
	/**
	 * 获取当前移动的编辑浮标类型
	 * @return 当前移动的编辑浮标类型
	 */
	public EditHandleType getHandle() {
		return m_handle;
	}

	/**
	 * 获取当前编辑操作的节点索引数组。
	 * @return 当前编辑节点的索引数组
	 */
	public int[] getPointIndexes() {
		
		// Returns the same array that was stored, not a copy.
		return m_pointIndexes;
	}

	/**
	 * 获取当前编辑的对象索引
	 * @return 当前编辑的对象索引
	 */
	public int getPartIndex() {
		return m_partIndex;
	}

	/**
	 * 获取当前编辑的对象数组
	 * @return 当前编辑的对象数组
	 */
	public Geometry[] getEditGeometries() {
		return m_editGeometries;
	}
	
	/**
	 * 返回所有字段值的字符串表示
	 * @return 返回所有字段值的字符串表示
	 */
	public String toString() {
		// Geometries and point indexes are left out of this string, so large arrays are never
		// formatted.
		return "{Cancel="+getCancel()+",X="+getX()+",Y="+getY()+",Handle="+getHandle()+",Part="+getPartIndex()+"}";
	}	
}

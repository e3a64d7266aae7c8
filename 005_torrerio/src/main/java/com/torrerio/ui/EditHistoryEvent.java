package com.torrerio.ui;

import com.torrerio.data.EditType;

import java.util.EventObject;

/**
 * <p>Summary: <code>EditHistoryEvent</code> 重做/撤销事件包含了当前编辑操作所撤消/重做的类型、对象 ID。</p>
 */
public class EditHistoryEvent extends EventObject {
	private EditType m_editType;
	/**
	 * Fixed at construction. Only m_ModifyIDs can be changed afterwards.
	 */
	private int[] m_nIDs;
	/** 自定义编辑操作的撤销/重做需要记录修改的对象ID
	 * <p>记录地图控件中已经编辑过的对象ID，包括删除的对象ID。
	 */
	private int[] m_ModifyIDs;


	/**
	 * 创建 <code>EditHistoryEvent</code> 实例。
	 * @param source 触发事件的对象。
	 * @param editType 枚举变量值，编辑操作的类型
	 * @param nIDs 当前操作的对象 ID 集合
	 */
	public EditHistoryEvent(Object source,EditType editType,int[] nIDs) {
		super(source);
		m_editType=editType;
		m_nIDs=nIDs;
	}
	
	/**
	 * 获取撤销或重做的编辑操作的类型。
	 * @return 撤销或重做的编辑操作的类型。
	 */
	public EditType getEditType() {
		return m_editType;
	}

	/**
	 * 获取撤销或重做的对象 ID 集合。
	 * @return 撤销或重做的对象 ID 组成的数组。
	 */
	public int[] getIDs() {
		// Returns the stored array itself, so changes made to it by the caller show up in the
		// event.
		return m_nIDs;
	}
	
	/**
	 * 获取用户自定义编辑操作的撤销/重做需要记录修改的对象ID。
	 * <p>记录地图控件中已经编辑过的对象ID，包括删除的对象ID。</p>
	 * @return int[] 用户自定义编辑操作的撤销/重做所记录的已改变对象的ID。
	 */
	public int[] getModifyIDs() {
		return m_ModifyIDs;
	}
	
	/**
	 * 设置用户自定义编辑操作的撤销/重做需要记录修改的对象ID。
	 * <p>记录地图控件中已经编辑过的对象ID，包括删除的对象ID。</p>
	 * @param value 记录用户已经编辑过的对象ID。
	 */
	public void setModifyIDs(int[] value) {
		m_ModifyIDs=value;
	}
}

/*
 * Lets a component receive its DataItemComponent from whoever creates it.
 */
package com.torrerio.iportal.web.components;

public interface DataItemComponentAware {
	
	/**
	 * 由使用者调用，设置DataItemComponent类
	 * @param dataItemComponent
	 */
	public void setDataItemComponent(DataItemComponent dataItemComponent);
}

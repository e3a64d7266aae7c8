/*
 * Holds a target vector dataset and the name of a category field; both start null and are changed
 * only through the plain setters.
 */
package com.torrerio.data.processing;

import com.torrerio.data.DatasetVector;

/**
 * 定义数据集配置信息的类。
 *
 
 */
public class DatasetSetting {
	private DatasetVector m_Dataset;
	
	private String m_strCategory;
	
	/**
     * 用于分类单值化地图的分级分组字段。
     */
	public void setCategoryField(String value)
	{
		m_strCategory = value;
	}
    public String getCategoryField()
    {
    	return m_strCategory;
    }

    /**
     * 获取或设置目标数据集。
     */
	public DatasetVector getDataset()
	{
		return m_Dataset;
	}	
	public void setDataset(DatasetVector value)
	{
		m_Dataset = value;
	}
}

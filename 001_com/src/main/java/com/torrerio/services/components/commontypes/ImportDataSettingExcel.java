/*
 * Settings for importing spreadsheets: coordinate column indexes and per-column field types.
 */
package com.torrerio.services.components.commontypes;

/**
 * 用于Excel格式数据导入参数
 */
public class ImportDataSettingExcel extends ImportDataSetting {

	public int xIndex;
	public int yIndex;
	public FieldType[] fieldTypes; // 导入字段的类型,按照列顺序排序
}

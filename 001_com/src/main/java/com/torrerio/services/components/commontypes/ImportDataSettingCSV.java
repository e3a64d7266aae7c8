/*
 * Settings for importing delimited text: separator, coordinate columns, header flag and per-column
 * field types.
 */
package com.torrerio.services.components.commontypes;

/**
 * 导入CSV数据具体类型
 */
public class ImportDataSettingCSV extends ImportDataSetting {

	public String separator; // 分隔符
	public int xIndex; // x,y字段index
	public int yIndex;
	public boolean firstRowIsHead; // 第一行是否是字段元数据
	public FieldType[] fieldTypes; // 导入字段的类型,按照列顺序排序
}

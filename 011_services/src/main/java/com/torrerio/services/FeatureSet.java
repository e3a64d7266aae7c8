package com.torrerio.services;

import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.Geometry;

import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * FeatureSet 类用于存放查询返回的要素集合。
 */
public class FeatureSet {
	/**
	 * One record. It maps each FieldInfo to its value and holds the geometry apart from the
	 * fields.
	 */
	static class FeatureRow extends Hashtable<FieldInfo, Object> {

		private Geometry geometry = null;

		public void setGeometry(Geometry geometry) {
			this.geometry = geometry;
		}

		public Geometry getGeometry2() {
			return geometry;
		}

		/**
		 * Equal only when the field maps match and the geometries are equal or both null. The
		 * argument must be a FeatureRow.
		 */
		@Override
		public synchronized boolean equals(Object object) {
			Geometry other = ((FeatureRow) object).getGeometry2();
			boolean temp = other == null ? geometry == null : other.equals(geometry);
			return super.equals(object) && temp;
		}

	}
	private FieldInfos fieldInfos = null;
	private LinkedList<FeatureRow> records = null;
	/**
	 * Normally runs from 0 to records.size() inclusive, where size() is the EOF position. moveLast
	 * on an empty set leaves it at -1.
	 */
	private int cursor = -1;

	/**
	 * Built by the parser in this package. A null field list is rejected, so getFieldCount and
	 * getFieldInfo can rely on it.
	 */
	FeatureSet(FieldInfos fieldInfos) {
		if (fieldInfos != null) {
			this.fieldInfos = fieldInfos;
			records = new LinkedList<FeatureRow>();
			cursor = 0;
		} else {
			throw new IllegalArgumentException("FieldInfos can not be null");
		}
	}

	/**
	 * 获取矢量要素表字段信息
	 * 
	 * @return FieldInfos 索引对象
	 */
	public FieldInfos getFieldInfos() {
		return fieldInfos;
	}

	/**
	 * 获取当前矢量要素集的字段个数
	 * 
	 * @return int 要素表字段个数
	 */
	public int getFieldCount() {
		return fieldInfos.getCount();
	}

	/**
	 * 判断要素集当前的记录指针是否指向初始位置。
	 * 
	 * @return boolean True 表示指针位于要素集初始位置，否则为 False。
	 */
	public boolean isBOF() {
		// True at index 0 even with no records, so an empty set reports both BOF and EOF.
		return cursor == 0;
	}

	/**
	 * 判断要素集当前的记录指针是否指向结束位当。
	 * 
	 * @return boolean True 表示指针位于要素集结束位置，否则为 False。
	 */
	public boolean isEOF() {
		return cursor == records.size();
	}

	/**
	 * 获取当前要素集中记录的个数
	 * 
	 * @return int 要素个数
	 */
	public int getFeatureCount() {
		return records.size();
	}

	/**
	 * 往要素集合中添加记录
	 * 
	 * @param object
	 *            要添加的要素信息
	 * @return 是否添加成功
	 */
	boolean addRecord(FeatureRow object) {
		// Rejects null and any row equal to one already held, as judged by FeatureRow.equals. The
		// contains scan makes each add linear in the record count.
		if (object != null) {
			if (!records.contains(object)) {
				records.add(object);
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 删除要素集合中的所有要素
	 * 
	 * @return 是否成功删除
	 */
	public boolean deleteAll() {
		// The cursor is not moved and geometries of removed rows are not disposed here. After
		// clearing, any cursor other than 0 lies past EOF.
		records.clear();
		return true;
	}

	/**
	 * 返回当前记录的某个字段的值
	 * 
	 * @param fieldName
	 *            字段的名字
	 * @return object 字段值
	 */
	public Object getFieldValue(String fieldName) {
		// Throws IndexOutOfBoundsException when the cursor is at EOF or -1, and
		// IllegalArgumentException when the current row lacks the field.
		FieldInfo info = getFieldInfo(fieldName);
		FeatureRow object = getCurrentRecord();
		if (object.containsKey(info)) {
			return object.get(info);
		}
		throw new IllegalArgumentException("Current record has no field named "
				+ fieldName);
	}

	/**
	 * 返回Int32类型字段的值
	 * 
	 * @param fieldName
	 *            字段名
	 * @return int
	 */
	public int getInt32(String fieldName) {
		Object object = getFieldValue(fieldName);
		// The parser stores blank values as "", so each typed getter maps "" to a default: 0 here,
		// false for Boolean, the current time for dates.
		if(object.toString().equals("")){
			return 0;
		}
		// Only a stored Integer passes. A Short or Long in the same field is rejected, not
		// widened.
		if (object instanceof Integer) {
			return Integer.valueOf(object.toString());
		}
		throw new IllegalArgumentException("Field Named " + fieldName
				+ " is not Int32 Type");
	}

	/**
	 * 返回Int64类型字段的值
	 * 
	 * @param fieldName
	 *            字段名
	 * @return long 字段值
	 */
	public long getInt64(String fieldName) {
		Object object = getFieldValue(fieldName);
		if(object.toString().equals("")){
			return 0;
		}
		if (object instanceof Long) {
			return Long.valueOf(object.toString());
		}
		throw new IllegalArgumentException("Field Named " + fieldName
				+ " is not Int64 Type");
	}

	/**
	 * 返回INT16字段的值
	 * 
	 * @param fieldName
	 *            字段名
	 * @return 字段值
	 */
	public short getInt16(String fieldName) {
		Object object = getFieldValue(fieldName);
		if(object.toString().equals("")){
			return 0;
		}
		if (object instanceof Short) {
			return Short.valueOf(object.toString());
		}
		throw new IllegalArgumentException("Field Named " + fieldName
				+ " is not Int16 Type");
	}

	/**
	 * 返回日期字段的值
	 * 
	 * @param fieldName
	 *            字段名
	 * @return Date 字段值
	 */
	public Date getDateTime(String fieldName) {
		Object object = getFieldValue(fieldName);
		if(object.toString().equals("")){
			// A blank date gives the time of this call, so repeated reads differ.
			return new Date();
		}
		if (object instanceof Date) {
			return (Date) object;
		}
		throw new IllegalArgumentException("Field Named " + fieldName
				+ " is not Date Type");
	}

	/**
	 * 返回单精度字段的值
	 * 
	 * @param fieldName
	 *            字段名
	 * @return float 字段值
	 */
	public float getSingle(String fieldName) {
		Object object = getFieldValue(fieldName);
		if(object.toString().equals("")){
			return 0;
		}
		if (object instanceof Float) {
			return (float) Float.valueOf(object.toString());
		}
		throw new IllegalArgumentException("Field Named " + fieldName
				+ " is not single Type");
	}

	/**
	 * 获取当前记录中的几何对象数据
	 * 
	 * @return Geometry 几何对象
	 */
	public Geometry getGeometry() {
		return this.getCurrentRecord().getGeometry2();
	}

	/**
	 * 将当前记录指针定位到第一条记录。
	 * 
	 * @return boolean 如果当前记录指针定位成功，则为 True，否则为 False。
	 */
	public boolean moveFirst() {
		cursor = 0;
		return cursor == 0;
	}

	/**
	 * 将当前记录指针定位到最后一条记录。
	 * 
	 * @return boolean 如果当前记录指针定位成功，则为True， 否则为False。
	 */
	public boolean moveLast() {
		// With no records this gives -1, which is neither BOF nor EOF, and reading a field then
		// throws.
		cursor = records.size() - 1;
		return cursor == records.size() - 1;
	}

	/**
	 * 将当前记录指针定位到下一条记录。
	 * 
	 * @return boolean 如果当前记录指针定位成功，则为 True，否则为 False。
	 */
	public boolean moveNext() {
		// Can step onto records.size() itself, the EOF position. It returns false only when
		// already there.
		if (cursor < records.size()) {
			cursor++;
			return true;
		}
		return false;
	}

	/**
	 * 将当前记录指针定位到上一条记录。
	 * 
	 * @return boolean 如果当前记录指针定位成功，则为 True，否则为 False。
	 */
	public boolean movePrev() {
		// Stops at 0. From EOF it moves back onto the last record.
		if ((cursor - 1) >= 0) {
			cursor--;
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 设置字段值
	 * 
	 * @param fieldName
	 *            字段名
	 * @param object
	 *            字段值
	 * @return boolean 设置字段值成功返回 True，否则返回 False。
	 */
	public boolean setFieldValue(String fieldName, Object object) {
		FeatureRow row = getCurrentRecord();
		FieldInfo info = getFieldInfo(fieldName);
		if (info == null) {
			return false;
		}
		// Starting from this class means a field type not listed below matches no value, so the
		// value is rejected.
		Class clazz = this.getClass();
		if(info.getType() == FieldType.BOOLEAN) {
			clazz = Boolean.class;
		}else if(info.getType() == FieldType.BYTE) {
			clazz = Byte.class;
		}else if(info.getType() == FieldType.CHAR) {
			clazz = Character.class;
		}else if(info.getType() == FieldType.DATETIME) {
			clazz = Date.class;
		}else if(info.getType() == FieldType.DOUBLE) {
			clazz = Double.class;
		}else if(info.getType() == FieldType.INT16) {
			clazz = Short.class;
		}else if(info.getType() == FieldType.INT32) {
			clazz = Integer.class;
		}else if(info.getType() == FieldType.INT64) {
			clazz = Long.class;
		}else if(info.getType() == FieldType.SINGLE) {
			clazz = Float.class;
		}else if(info.getType() == FieldType.TEXT) {
			clazz = String.class;
		}
		if (info != null) {
			if (object != null) {
				// Exact class match. The primitive setters box their argument, so setInt32 on an
				// INT16 field throws instead of converting.
				if(object.getClass().equals(clazz)){
					row.put(info, object);
					return true;
				}else{
					throw new IllegalArgumentException("Field named "+ fieldName +" is not " + info.getType().toString());
				}
			} else {
				throw new NullPointerException("Filed value is null");
			}
		} else {
			return false;
		}
	}

	/**
	 * 设置DateTime字段值
	 * 
	 * @param fieldName
	 *            字段名
	 * @param date
	 *            字段值
	 * @return boolean 设置字段值成功返回 True，否则返回 False。
	 */
	public boolean setDateTime(String fieldName, Date date) {
		return setFieldValue(fieldName, date);
	}

	/**
	 * 设置Int16字段值
	 * 
	 * @param fieldName
	 *            字段名
	 * @param object
	 *            字段值
	 * @return boolean 设置字段值成功返回 True，否则返回 False。
	 */
	public boolean setInt16(String fieldName, short object) {
		return setFieldValue(fieldName, object);
	}

	/**
	 * 设置Int32字段值
	 * 
	 * @param fieldName
	 *            字段名
	 * @param object
	 *            字段值
	 * @return boolean 设置字段值成功返回 True，否则返回 False。
	 */
	public boolean setInt32(String fieldName, int object) {
		return setFieldValue(fieldName, object);
	}

	/**
	 * 设置Int64字段值
	 * 
	 * @param fieldName
	 *            字段名
	 * @param object
	 *            字段值
	 * @return boolean 设置字段值成功返回 True，否则返回 False。
	 */
	public boolean setInt64(String fieldName, long object) {
		return setFieldValue(fieldName, object);
	}

	/**
	 * 设置Single字段值
	 * 
	 * @param fieldName
	 *            字段名
	 * @param object
	 *            字段值
	 * @return boolean 设置字段值成功返回 True，否则返回 False。
	 */
	public boolean setSingle(String fieldName, float object) {
		return setFieldValue(fieldName, object);
	}

	/**
	 * 返回Bool类型字段的值
	 * 
	 * @param fieldName
	 *            字段名
	 * @return boolean 字段 True 或者False，会根据字段表中存储的值来相应地返回，不会改变原始存储数据。
	 */
	public boolean getBoolean(String fieldName) {
		Object object = getFieldValue(fieldName);
		if(object.toString().equals("")){
			return false;
		}
		if (object instanceof Boolean) {
			return Boolean.valueOf(object.toString());
		}
		throw new IllegalArgumentException("Field Named " + fieldName
				+ " is not Int64 Type");
	}

	/**
	 * 返回字节类型字段的值
	 * 
	 * @param fieldName
	 *            字段名
	 * @return byte 会根据字段表中存储的值来相应地返回，不会改变原始存储数据。
	 */
	public byte getByte(String fieldName) {
		Object object = getFieldValue(fieldName);
		if(object.toString().equals("")){
			return 0;
		}
		if (object instanceof Byte) {
			return Byte.valueOf(object.toString());
		}
		throw new IllegalArgumentException("Field Named " + fieldName
				+ " is not Int64 Type");
	}

	/**
	 * 返回Double类型字段的值
	 * 
	 * @param fieldName
	 *            字段名
	 * @return double 字段值
	 */
	public double getDouble(String fieldName) {
		Object object = getFieldValue(fieldName);
		if(object.toString().equals("")){
			return 0;
		}
		if (object instanceof Double) {
			return Double.valueOf(object.toString());
		}
		throw new IllegalArgumentException("Field Named " + fieldName
				+ " is not Int64 Type");
	}

	/**
	 * 设置Bool类型字段值
	 * 
	 * @param fieldName
	 *            字段名
	 * @param object
	 *            字段值
	 * @return boolean 设置字段值成功返回 True，否则返回 False。
	 */
	public boolean setBoolean(String fieldName, boolean object) {
		return setFieldValue(fieldName, object);
	}

	/**
	 * 设置字节类型字段值
	 * 
	 * @param fieldName
	 *            字段名
	 * @param object
	 *            字段值
	 * @return boolean 设置字段值成功返回 True，否则返回 False。
	 */
	public boolean setByte(String fieldName, byte object) {
		return setFieldValue(fieldName, object);
	}

	/**
	 * 设置Double类型字段值
	 * 
	 * @param fieldName
	 *            字段名
	 * @param object
	 *            字段值
	 * @return boolean 设置字段值成功返回 True，否则返回 False。
	 */
	public boolean setDouble(String fieldName, double object) {
		return setFieldValue(fieldName, object);
	}

	/**
	 * 删除当前记录
	 * 
	 * @return boolean 记录删除成功返回 True，否则返回 False。
	 */
	public boolean delete() {
		// Removes by index without moving the cursor, so it now points at the following record.
		// Deleting the last record leaves it at EOF.
		if (cursor>=0&&cursor<records.size()) {
			return records.remove(cursor) != null;
		}
		return false;
	}

	/**
	 * 返回当前数据集否只读。 总是返回False
	 * 
	 * @return boolean 如果只读则返回 True，否则返回 False。
	 */
	public boolean isReadOnly() {
		return false;
	}

	/**
	 * 返回文本类型字段的内容
	 * 
	 * @param fieldName
	 *            要返回的字段的名称
	 * @return String 字段值
	 */
	public String getString(String fieldName) {
		Object object = getFieldValue(fieldName);
		// Blank values are stored as "", which is a String, so a blank field of any type comes
		// back as "" here.
		if (object instanceof String) {
			return object.toString();
		}
		throw new IllegalArgumentException("Field Named " + fieldName
				+ " is not TEXT Type");
	}

	/**
	 * 返回当前要素内部标识。
	 * 
	 * @return int 当前要素内部标识
	 */
	public int getID() {
		// Needs an "SMID" field stored as an Integer on the current record.
		return this.getInt32("SMID");
	}

	/**
	 * 设置文本类型的字段
	 * 
	 * @param fieldName
	 *            要设置的字段的名称。
	 * @param object
	 *            要设置的字符串
	 * @return boolean 设置成功返回 True，否则返回 False
	 */
	public boolean setString(String fieldName, String object) {
		return setFieldValue(fieldName, object);
	}

	private FieldInfo getFieldInfo(String fieldName) {
		return fieldInfos.get(fieldName);
	}

	/**
	 * Valid only for 0 <= cursor < size. At EOF or -1 it throws.
	 */
	private FeatureRow getCurrentRecord() {
		if (cursor >= 0 && cursor < records.size()) {
			return records.get(cursor);
		}
		throw new IndexOutOfBoundsException("Current cusor is out of bounds");
	}

	/**
	 * 释放占用的内存
	 */
	public void dispose() {
		if (records == null) {
			return;
		}
		int size = records.size();
		// Disposes every row geometry and the field infos. Rows still reference the disposed
		// geometries afterwards.
		for (int i = 0; i < size; i++) {
			Geometry geometry = records.get(i).geometry;
			if(geometry!=null){
				geometry.dispose();
			}
		}
		if (fieldInfos != null) {
			fieldInfos.dispose();
		}
	}

}

/*
 * Writes table rows into a vector dataset as point records with attribute fields. titleRow must be
 * called first: it keeps the column titles and settles which column indexes hold X and Y, looking
 * them up from the titles when no valid TitleGeoField was set. It then adds one dataset field per
 * non-coordinate column and opens a dynamic recordset in batch mode. Each operateRow call splits
 * one row into coordinate text and attribute text, adds a GeoPoint record and fills its fields.
 * parserSheetComplete commits the batch and disposes the recordset, so it must follow the last
 * row.
 */
package com.torrerio.datacatalog.datastoreserver.impl;

import com.google.common.collect.Maps;
import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.Recordset;
import com.torrerio.datacatalog.datastoreserver.RowReader;
import com.torrerio.services.components.commontypes.TitleGeoField;
import com.torrerio.services.components.commontypes.TitleGeoFields;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class MyIRowReader implements RowReader {

  private static final LocLogger logger = LogUtil.getLocLogger(MyIRowReader.class,
      ResourceManager.getCommontypesResource());
  /**
   * Coordinate used when an X or Y cell cannot be parsed.
   */
  private static final double zero = 0;
  private DatasetVector dataset;
  /**
   * Column titles in row order; their positions are the column indexes that the TitleGeoField X
   * and Y strings refer to.
   */
  private List<String> titles = new ArrayList<String>();
  private com.torrerio.data.Recordset recordset;
  private TitleGeoField geoField;
  /**
   * Maps each non-coordinate title to the dataset field name created for it, which can differ from
   * the title after the "sm" prefix rule and the dataset's own name adjustment.
   */
  private Map<String, String> fieldNames = Maps.newHashMap();
  /**
   * Types are given by column position, coordinate columns included; null or missing entries
   * become TEXT.
   */
  private FieldType[] fieldTypes; // 字段类型
  private Map<String, FieldType> fieldTypeMap = Maps.newHashMap();


  public MyIRowReader(DatasetVector dataset) {
    this.dataset = dataset;
  }

  public void setGeoField(TitleGeoField geoField) {
    this.geoField = geoField;
  }

  protected TitleGeoField lookUpTitleGeoField(List<String> fieldTitles) {
    return TitleGeoFields.checkOut(fieldTitles);
  }

  @Override
  public void titleRow(List<String> fieldTitles) {
    // Titles are appended rather than replaced, so a second call extends the list.
    this.titles.addAll(fieldTitles);
    // A valid geoField set beforehand is kept; otherwise one is derived from the titles, and an
    // invalid result stops the import before any field is created.
    if (geoField == null || !geoField.isValid()) {
      geoField = lookUpTitleGeoField(titles);
      if (!geoField.isValid()) {
        throw new IllegalArgumentException("caonot find valid coordinate fields");
      }
    }
    createFieldInfos(dataset, titles, geoField, fieldTypes);
    // 获取数据集记录集
    recordset = dataset.getRecordset(false, CursorType.DYNAMIC);
    // 指针移至第一条记录
    recordset.moveFirst();
    // 批量更新模式开始,
    // 设置批量更新的记录数
    recordset.getBatch().setMaxRecordCount(1000);
    // 开始批量更新
    recordset.getBatch().begin();

  }

  @Override
  public void operateRow(List<String> valueRow) {
    // 保存属性字段和值得map
    Map<String, String> values = Maps.newHashMap();
    // 创建临时变量来储存空间字段的对象
    GeoValue geoValue = new GeoValue();
    // 遍历记录
    for (int i = 0; i < titles.size(); i++) {
      // valueRow must hold at least as many cells as there are titles, because every title index
      // is read from it.
      String field = titles.get(i);
      String value = valueRow.get(i);
      if (Integer.valueOf(geoField.getX()) > titles.size()) {
        throw new IllegalArgumentException("xIndex is illegale!");
      }
      if (Integer.valueOf(geoField.getY()) > titles.size()) {
        throw new IllegalArgumentException("yIndex is illegale!");
      }
      String xField = titles.get(Integer.valueOf(geoField.getX()));
      String yField = titles.get(Integer.valueOf(geoField.getY()));
      // Only the first column whose title equals the X (or Y) title supplies that coordinate;
      // later columns with the same title and all other columns go into the attribute map, where a
      // repeated title keeps its last value. Example: titles [name, lon, lat] with X="1", Y="2"
      // give xText from lon, yText from lat and values {name}.
      if (geoValue.xText == null && StringUtils.equals(field, xField)) {
        geoValue.xText = value;
      } else if (geoValue.yText == null && StringUtils.equals(field, yField)) {
        geoValue.yText = value;
        // 如果没有空间字段相同的列出现，就将该列map
      } else {
        values.put(field, value);
      }
    }
    // 将记录集、空间字段对象添加记录的空间属性
    addGeoRecord(recordset, geoValue);
    // 给每一个字段赋值
    setAttributes(this.recordset, values);
    this.recordset.moveNext();
  }

  private void addGeoRecord(Recordset recordset, GeoValue geoValue) {
    // 把坐标文本转换成double类型，转换失败时取0
    double X = this.parseCoordinate(geoValue.xText);
    double Y = this.parseCoordinate(geoValue.yText);
    // 创建点对象
    GeoPoint point = new GeoPoint(X, Y);
    // 将点添加到记录集中，也就是添加了记录空间属性信息
    recordset.addNew(point);
  }

  private double parseCoordinate(String doubleText) {
    try {
      // NumberFormatException for bad text and NullPointerException for null are both
      // RuntimeExceptions, so any unparsable value is logged at info and replaced by zero; "12.5"
      // gives 12.5, "abc" gives 0.
      return Double.parseDouble(doubleText);
    } catch (RuntimeException e) {
      logger.info(e.getMessage(), e);
      return zero;
    }
  }

  @Override
  public void parserSheetComplete() {
    // Commits the records still pending in the batch before the recordset is released.
    this.recordset.getBatch().update();
    this.recordset.dispose();
  }

  private void setAttributes(Recordset recordset, Map<String, String> attributes) {
    for (Map.Entry<String, String> entry : attributes.entrySet()) {
      // 获取字段名
      String fieldName = fieldNames.get(entry.getKey());
      Object value = null;
      try {
        // 根据不同的数据类型为字段赋值
        value = this.convertAttributeValue(entry);
      } catch (Exception e) {
        // 转换失败时写入空值
      }
      // A failed conversion and an unhandled type both arrive here as null, so the field is
      // written as null instead of stopping the row; "12a" in a DOUBLE column becomes null.
      if (value == null) {
        recordset.setFieldValueNull(fieldName);
      } else {
        recordset.setFieldValue(fieldName, value);
      }
    }
  }

  private Object convertAttributeValue(Map.Entry<String, String> entry) {
    String attributeName = entry.getKey();
    FieldType type = fieldTypeMap.get(attributeName);
    String attributeValue = entry.getValue();

    if (FieldType.DOUBLE.equals(type)) {
      return Double.parseDouble(attributeValue);
    } else if (FieldType.BOOLEAN.equals(type)) {
      // parseBoolean never throws: "true" in any case gives true, and any other text, null
      // included, gives false.
      return Boolean.parseBoolean(attributeValue);
    } else if (FieldType.DATETIME.equals(type)) {
      // Patterns are tried in order with a new SimpleDateFormat each time; if neither parses, the
      // loop ends and the method returns null.
      String[] formats = {"yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss"};
      for (String format : formats) {
        try {
          return new SimpleDateFormat(format).parse(attributeValue);
        } catch (ParseException e1) {
          continue;
        }
      }
    } else if (FieldType.BYTE.equals(type) || FieldType.INT16.equals(type)
        || FieldType.INT32.equals(type) || FieldType.INT64.equals(type)) {
      // INT64 values are parsed as a long; the other integer types are parsed as an int.
      if (FieldType.INT64.equals(type)) {
        return Long.parseLong(attributeValue);
      }
      return Integer.parseInt(attributeValue);
    } else if (FieldType.CHAR.equals(type) || FieldType.TEXT.equals(type)
        || FieldType.WTEXT.equals(type) || FieldType.JSONB.equals(type)
        || FieldType.LONGBINARY.equals(type) || FieldType.SINGLE.equals(type)) {
      // These types pass the cell text through unchanged, SINGLE included.
      return attributeValue;
    }
    return null;
  }

  private void createFieldInfos(DatasetVector dataset, List<String> fieldNames,
      TitleGeoField geoField, FieldType[] filedTypes) {
    this.fieldNames.clear();
    // 获取字段属性集合
    FieldInfos fieldInfos = dataset.getFieldInfos();
    // 字段类型转换，把为null的类型转换为TEXT类型
    filedTypes = resolveFieldTypes(filedTypes, fieldNames.size());
    // 属性字段集合
    for (int i = 0; i < fieldNames.size(); i++) {
      // 空间字段不需要保存
      String fieldName = fieldNames.get(i);
      // getX and getY are read as column indexes here, as in operateRow, so the coordinate
      // columns are skipped by position.
      if (StringUtils.equals(String.valueOf(i), geoField.getX())
          || StringUtils.equals(String.valueOf(i), geoField.getY())) {
        continue;
      }
      // 获取属性的名称
      String attributeName = this.availableFieldName(dataset, fieldName);
      // 创建字段对象，设置字段名和字段类型
      FieldInfo fieldInfo = new FieldInfo();
      fieldInfo.setName(attributeName);
      fieldInfo.setType(filedTypes[i]);
      // 将字段添加进之前创建的字段数组
      fieldInfos.add(fieldInfo);
      // Both maps are keyed by the original title, which is also the key operateRow uses for its
      // value map.
      this.fieldTypeMap.put(fieldName, filedTypes[i]);
      this.fieldNames.put(fieldName, attributeName);
    }
  }

  private FieldType[] resolveFieldTypes(FieldType[] fieldTypes, int size) {
    // 初始化一个字段类型数组
    FieldType[] resultTypes = new FieldType[size];
    // 遍历字段类型数组并对其初始化
    for (int i = 0; i < resultTypes.length; i++) {
      FieldType type = null;
      // A null array, or one shorter than the column count, leaves the remaining types null, and
      // defaultFieldType turns those into TEXT; extra entries are ignored.
      if (fieldTypes != null && i < fieldTypes.length) {
        type = fieldTypes[i];
      }
      resultTypes[i] = defaultFieldType(type);
    }
    return resultTypes;
  }

  private FieldType defaultFieldType(FieldType fieldType) {
    if (fieldType == null) {
      return FieldType.TEXT;
    }
    return fieldType;
  }


  private String availableFieldName(DatasetVector dataset, String fieldName) {
    String name = fieldName;
    // 以sm开头的名称为系统字段保留，加前缀避免冲突
    if (org.apache.commons.lang.StringUtils.lowerCase(fieldName).startsWith("sm")) {
      name = "Field_" + fieldName;
    }
    return dataset.getAvailableFieldName(name);
  }

  private static class GeoValue {
    /**
     * Raw text of one row's X and Y cells; each stays null until its column is met.
     */
    String xText;
    String yText;
  }

  /**
   * Must be called before titleRow, because the array is read only when the fields are created.
   */
  public void setFieldTypes(FieldType[] filedTypes) {
    this.fieldTypes = filedTypes;
  }
  
}

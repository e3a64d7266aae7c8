/*
 * Appends a batch of incoming features to a named vector dataset of a datasource, storing each
 * one's geometry and attribute values as a new record. The entry method takes a per-instance write
 * lock and first adds a text field for each attribute name of the first feature. It then walks the
 * list, converting each geometry, reprojecting it when the feature's coordinate system is usable
 * and differs from the dataset's, adding it through a recordset and writing its attribute values.
 * Attribute writing goes through a check that skips names with the sm prefix and values already
 * equal to the stored ones, then dispatches by field type to date-time, binary, boolean or plain
 * setters. A feature whose record cannot be added, or whose attributes fail to write, is removed
 * again and counts as not imported.
 */
package com.torrerio.datacatalog.datastoreserver.impl;

import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.Geometry;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.Recordset;
import com.torrerio.data.Rectangle2D;
import com.torrerio.datacatalog.datastoreserver.AddFeaturesAction;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.util.CoordinateConversionToolUseUGO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang3.ArrayUtils;

public class DefaultAddFeaturesAction implements AddFeaturesAction {


    /**
     * Only the write half of this lock is used, so calls through one instance run one at a time;
     * separate instances do not exclude each other.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
    /**
     * Filled once at class load with every zone ID the JVM reports; setDateTimeValue checks a
     * token against it to decide whether a value carries a time zone.
     */
    private static List<String> timeZoneIds = new ArrayList<String>();

    static {
        String[] ids = TimeZone.getAvailableIDs();
        Collections.addAll(timeZoneIds, ids);
    }

    /**
     * Delegates to addFeatures and drops its boolean result, so callers learn per-feature outcomes
     * only through the IDs set on the features.
     */
    @Override
    public void action(Datasource targetDatasorce, String targetName, List<Feature> toImportFeatures) {
        addFeatures(targetName, toImportFeatures, targetDatasorce);
    }


    /**
     * Returns true once at least one feature has been stored; it stays false for an all-failing
     * batch and for tabular datasets, whose loop is never entered.
     */
    private  boolean  addFeatures(String datasetName, List<Feature> features,  Datasource datasource) {
        boolean result = false;
        // Taken before the try, so the finally block only unlocks a lock that is actually held.
        writeLock.lock();

        Recordset recordset = null;
        try {
            // The existence check runs before the empty-list check, so an unknown dataset is
            // reported even for an empty batch; both throw after the finally block releases the
            // lock.
            if (!datasource.getDatasets().contains(datasetName)) {
                //数据集为空
                throw new IllegalArgumentException("resourceManager.getMessage(UGCDataProviderResource.DATASET_NULL.name(), datasetName)");
            } else if (features==null||features.size()==0) {
                //传入的feature为null
                throw new IllegalArgumentException( "the features is empty addFeatures method");
            }



            Dataset dataset = datasource.getDatasets().get(datasetName);

            if (!isGeometryType(dataset.getType())) {
            }
            // The cast assumes the named dataset is a vector dataset; any other dataset class
            // fails here with a ClassCastException.
            DatasetVector datasetVector = (DatasetVector) dataset;
            if (!datasetVector.isOpen()) {
                datasetVector.open();
            }
            // Runs before any record is added, so the first feature's attribute names exist as
            // fields when values are written below.
            addFieldInfos(datasetVector, features);

            recordset = datasetVector.getRecordset(true, CursorType.DYNAMIC);
            DatasetType type = datasetVector.getType();
            // ids[i] holds the stored record ID for features.get(i), or -1 when that feature was
            // skipped or rejected.
            int[] ids = new int[features.size()];
            Rectangle2D[] oldAndNewMBR = new Rectangle2D[features.size()];
            Rectangle2D newMBRUnion = null;

            // 如果不是表数据集
            if (!type.equals(DatasetType.TABULAR)) {
                PrjCoordSys ugoPrjCoordSys = null;
                PrjCoordSys datasetCoordSys = null;
                boolean convert = false;
                for (int i = 0; i < features.size(); i++) {
                    Feature feature = features.get(i);
                    if (feature == null) {
                        ids[i] = -1;
                        continue;
                    }
                    if (feature.geometry == null) {
                        ids[i] = -1;
                        continue;
                    }
                    // The reprojection decision is recomputed for each feature; a feature without
                    // its own coordinate system is stored without reprojection.
                    if (feature.geometry.prjCoordSys != null) {
                        com.torrerio.services.components.commontypes.PrjCoordSys eachPrjCoordSys = feature.geometry.prjCoordSys;
                        // An unusable coordinate system is handed to the converter as null rather
                        // than as itself.
                        ugoPrjCoordSys = CommontypesConversion.getUGOPrjCoordSys(isUsableCoordSys(eachPrjCoordSys) ? eachPrjCoordSys : null);
                        datasetCoordSys = dataset.getPrjCoordSys();
                        convert = needsCoordConversion(ugoPrjCoordSys, datasetCoordSys);
                    } else {
                        convert = false;
                    }

                    // 类型转换
                    Geometry ugoGeometry = CommontypesConversion.getUGOGeometry(features.get(i).geometry);
                    // 记录每个对象重投影前的 MBR
                    oldAndNewMBR[i] = ugoGeometry.getBounds();

                    if (convert) {
                        //  重投影
                        ugoGeometry = CoordinateConversionToolUseUGO.convert(ugoGeometry, ugoPrjCoordSys, datasetCoordSys);
                    }

                    // When the recordset refuses the geometry, no record exists to clean up, so
                    // the feature is only marked -1.
                    if (!recordset.addNew(ugoGeometry)) {
                        ids[i] = -1;
                        continue;
                    }
                    boolean validation = true;
                    validation = validateFeature(feature, recordset);

                    // The record already exists from addNew, so it is committed with update and
                    // then deleted, leaving no record behind a rejected feature.
                    if (!validation) {
                        recordset.update();
                        recordset.delete();
                        ids[i] = -1;
                    } else {
                        boolean flag = recordset.update();
                        if (flag) {
                            result = flag;
                            // The ID is read after a successful update and written back onto the
                            // incoming feature as well.
                            ids[i] = recordset.getID();
                            feature.setID(ids[i]);

                            // 记录变化过的 MBR
                            if (newMBRUnion == null) {
                                // The first stored geometry's bounds start the union and later
                                // ones are merged in, so the rectangle covers every stored feature
                                // after reprojection.
                                newMBRUnion = ugoGeometry.getBounds();
                            } else {
                                newMBRUnion.union(ugoGeometry.getBounds());
                            }
                        } else {
                            ids[i] = -1;
                        }
                        ugoGeometry.dispose();
                    }
                }
            }
        }  finally {
            // Closing here also covers exceptions thrown by validateFeature or by the geometry
            // conversions.
            if (recordset != null) {
                recordset.close();
                recordset.dispose();
            }

            writeLock.unlock();
        }
        return result;
    }


    /**
     * Only the first feature's names are used, and they are edited in place in that feature's
     * array, so later reads of feature 0's fieldNames see the renamed form.
     */
    private void addFieldInfos(DatasetVector datasetVector, List<Feature> features) {
        if (features.size() < 1 || features.get(0) == null || features.get(0).fieldNames == null) {
            return;
        }
        String[] fieldNames = features.get(0).fieldNames;
        for (int i = 0; i < fieldNames.length; i++) {
            // Any case mix of an sm prefix is renamed, e.g. SmArea becomes NEW_SmArea, so the name
            // no longer matches the sm prefix that fieldsCompatible skips.
            if (fieldNames[i].startsWith("SM") || fieldNames[i].startsWith("sm") || fieldNames[i].startsWith("Sm") || fieldNames[i].startsWith("sM")) {
                fieldNames[i] = "NEW_" + fieldNames[i];
            }
            FieldInfo addInfo = new FieldInfo();
            addInfo.setName(fieldNames[i]);
            addInfo.setCaption(fieldNames[i]);
            addInfo.setDefaultValue("");
            //其他类型一律当做文本型处理
            addInfo.setType(FieldType.TEXT);
            addInfo.setRequired(false);
            datasetVector.getFieldInfos().add(addInfo);
            addInfo.dispose();
        }
    }

    /**
     * True only for POINT, LINE and REGION datasets.
     */
    private boolean isGeometryType(DatasetType datasetType) {
        boolean result = false;
        if (ArrayUtils.contains(new DatasetType[]{DatasetType.POINT, DatasetType.LINE, DatasetType.REGION}, datasetType)) {
            result = true;
        }
        return result;
    }


    /**
     * 是否为可用的投影坐标系。
     *
     * @param coordSys 被判断的 PrjCoordSys。
     * @return boolean 类型。判断结果。
     */
    private boolean isUsableCoordSys(com.torrerio.services.components.commontypes.PrjCoordSys coordSys) {
        // 1、EPSG 有效且不为 default。
        if (coordSys.epsgCode > 0) {
            return true;
        }
        // 2、不为自定义投影
        if (coordSys.coordSystem != null) {
            return true;
        }
        // 3、不为自定义地图投影
        if (coordSys.type == null) {
            return false;
        }
        if (PrjCoordSysType.PCS_USER_DEFINED.equals(coordSys.type)) {
            return false;
        }
        return true;
    }


    /**
     * 判断是否进行重投影。
     *
     * @param featuresPrjCoordSys 新增要素的投影与图层的投影如果相同，则不进行投影转换
     * @param dataSetsPrjCoordSys 数据集的投影坐标系
     * @return boolean 类型。说明是否需要重投影。
     */
    private boolean needsCoordConversion(PrjCoordSys featuresPrjCoordSys, PrjCoordSys dataSetsPrjCoordSys) {
        // True only when both systems exist, neither is planar, and they differ; two equal
        // geographic systems give false, so no reprojection runs.
        return (featuresPrjCoordSys != null && dataSetsPrjCoordSys != null
                && !CoordinateConversionToolUseUGO.isPlaneCoordSys(featuresPrjCoordSys))
                && !CoordinateConversionToolUseUGO.isPlaneCoordSys(dataSetsPrjCoordSys)
                && !(featuresPrjCoordSys.equals(dataSetsPrjCoordSys));
    }



    /**
     * 进行字段的验证
     *
     * @param feature   新要素
     * @param recordset 结果集
     * @return 验证结果
     */
    private boolean validateFeature(Feature feature, Recordset recordset) {
        boolean validation = true;
        if (feature == null || recordset == null) {
            return false;
        }
        // A feature without values keeps its record with default attributes.
        if (feature.fieldValues == null) {
            return true;
        }
        // A mismatch is not a per-feature rejection: the exception leaves addFeatures and stops
        // the remaining features.
        if (feature.fieldValues.length != feature.fieldNames.length) {
            throw new IllegalArgumentException( "the number of 'fieldNames' and 'fieldValues' are not equal");
        }

        validation = fieldsCompatible(feature, recordset);


        return validation;
    }


    /**
     * 兼容性处理。
     *
     * @param feature
     * @param recordset
     * @return
     */
    private boolean fieldsCompatible(Feature feature, Recordset recordset) {
        boolean result = true;
        String fileName, fieldValue, resultFieldValue = null;
        FieldInfos fieldInfos = recordset.getFieldInfos();
        if (fieldInfos == null) {
            return false;
        }
        FieldInfo fieldInfo;
        for (int i = 0; i < feature.fieldValues.length; i++) {
            fileName = feature.fieldNames[i];
            // By operator precedence the sm test and the smuserid exception form one term, so
            // names starting with sm in any case are skipped except SmUserID, which is still
            // written.
            if (fileName == null || fileName.length() <= 0 || fileName.toLowerCase().startsWith("sm")
                    && !fileName.toLowerCase().equals("smuserid")) {
                continue;
            }
            fieldValue = feature.fieldValues[i];
            resultFieldValue = null;
            // resultFieldValue is what the new record already holds, such as a field default, in
            // string form.
            if (fieldInfos.indexOf(fileName) != -1) {
                Object obj = recordset.getFieldValue(fileName);
                resultFieldValue = obj != null ? obj.toString() : null;
            }
            fieldInfo = fieldInfos.get(fileName);
            if (fieldInfo == null) {
                continue;
            }
            if (FieldType.DATETIME.equals(fieldInfo.getType()) && resultFieldValue != null) {

                // Assumes the stored date's text uses the Date layout EEE MMM dd HH:mm:ss zzz
                // yyyy, where token 4 is the zone name; it is removed, the rest parsed, and the
                // result reformatted to compare with incoming text in yyyy-MM-dd HH:mm:ss form.
                String[] formatTime = resultFieldValue.split(" ");
                String targetTimeZoneID = formatTime[4];
                String dateTime = resultFieldValue.replace(targetTimeZoneID, "");
                long timeMillis = Date.parse(dateTime);
                Date date = new Date(timeMillis);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                resultFieldValue = dateFormat.format(date);
            }
            // Nothing is written when the incoming value equals the stored one or both are null.
            if (fieldValue == null && resultFieldValue == null || fieldValue != null && fieldValue.equals(resultFieldValue)) {
                continue;
            }
            // Any false returned from this loop makes addFeatures delete the record.
            if (fieldInfo.isRequired() && fieldValue == null) {
                return false;
            }
            // 当不允许空长度且值长度为 0 时返回 false
            if (fieldInfo.getType().equals(FieldType.TEXT) && !fieldInfo.isZeroLengthAllowed() && fieldValue != null
                    && fieldValue.length() == 0) {
                return false;
            } else if (!setFieldValue(fieldInfo, fieldValue, recordset, fileName)) {
                return false;
            }
        }
        return result;
    }




    /**
     * 添加要素
     *
     * @param fieldInfo
     * @param fieldValue
     * @param recordset
     * @param fileName
     * @return
     */
    private boolean setFieldValue(FieldInfo fieldInfo, String fieldValue, Recordset recordset, String fileName) {

        boolean result = true;


        boolean isNullable = isNullableType(fieldInfo);

        // 特殊规则控制。
        if (fieldInfo.getType().equals(FieldType.DATETIME)) {
            // DATETIME is checked first, so a null value for a date field goes to
            // setDateTimeValue, which stores null.
            result = setDateTimeValue(fieldValue, recordset, fileName);
        } else if (fieldInfo.getType().equals(FieldType.LONGBINARY) && fieldValue != null) {
            result = setLongBinaryValue(fieldInfo, fieldValue, recordset, fileName);
        } else if (isNullable && (fieldValue != null && "".equals(fieldValue.trim()))) {
            result = recordset.setFieldValue(fileName, null);
        } else if (fieldInfo.getType().equals(FieldType.BOOLEAN)) {
            result = setBooleanValue(fieldValue, fileName, recordset);
        } else {
            // 此处设置字段值可能会出现例外。
            try {
                // Converting the text to the field's type is left to the recordset; an exception
                // becomes false.
                result = recordset.setFieldValue(fileName, fieldValue);
            } catch (Exception e) {
                result = false;
            }
        }

        return result;
    }

    /**
     * 判断是否可空
     *
     * @param fieldInfo
     * @return
     */
    private boolean isNullableType(FieldInfo fieldInfo) {
        boolean isNullable;
        try {
            // 其它可空类型
            isNullable = fieldInfo.getType().equals(FieldType.DOUBLE)
                    || fieldInfo.getType().equals(FieldType.INT16) || fieldInfo.getType().equals(FieldType.INT32)
                    || fieldInfo.getType().equals(FieldType.INT64) || fieldInfo.getType().equals(FieldType.TEXT);
        } catch (Exception e) {
            isNullable = false;
        }
        return isNullable;
    }




    /**
     * 当字段类型为 Boolean 型时，添加字段值
     *
     * @param fieldValue
     * @param fileName
     * @param recordset
     * @return :
     */
    private boolean setBooleanValue(String fieldValue, String fileName, Recordset recordset) {
        boolean result = true;
        try {
            // Boolean.valueOf yields true only for true in any letter case, so null, yes or 1
            // store false rather than failing.
            result = recordset.setFieldValue(fileName, Boolean.valueOf(fieldValue));
        } catch (Exception e) {
            result = false;
        }
        return result;
    }




    /**
     * 将字段值设置为字节数组。
     *
     * @param info      字段信息
     * @param value     字段值
     * @param record    当前记录对象，有效值。
     * @param fieldName 字段名称
     * @return set 操作结果。
     */
    private boolean setLongBinaryValue(FieldInfo info, String value, Recordset record, String fieldName) {
        boolean set = false;

        try {
            // getBytes uses the platform default charset, so the stored bytes depend on the JVM's
            // settings.
            byte[] bytes = value.getBytes();
            set = record.setLongBinary(fieldName, bytes);
        } catch (Exception e) {
            set = false;
        }

        return set;
    }


    /**
     * 当字段类型为日期时间型时，添加字段值。如果字符串中包含时区字符串则按照字符串中的时区不变，如果不包含时区则按日期格式解析。
     *
     * @param fieldValue
     * @param recordset
     * @param fileName
     * @return :
     */

    private boolean setDateTimeValue(String fieldValue, Recordset recordset, String fileName) {
        boolean result = true;
        try {
            if (fieldValue != null && !fieldValue.equals("")) {
                String timeZone = "";
                SimpleDateFormat dateFormat;
                Date date = null;
                // A zone is looked for only when the value has more than two space-separated
                // tokens, at the same token 4 as the Date layout; otherwise timeZone stays empty
                // and the explicit-format branch runs.
                if (fieldValue.split(" ").length > 2) {
                    timeZone = fieldValue.split(" ")[4];
                }
                // A token that is not a known zone ID falls back to a pattern built from the
                // value's shape: slashes choose yyyy/MM/dd, dashes otherwise, and a colon appends
                // HH:mm:ss.
                if (!timeZoneIds.contains(timeZone)) {
                    StringBuilder sb = new StringBuilder();
                    if (fieldValue.indexOf('/') != -1) {
                        sb.append("yyyy/MM/dd");
                    } else {
                        sb.append("yyyy-MM-dd");
                    }
                    if (fieldValue.indexOf(':') != -1) {
                        sb.append(" ");
                        sb.append("HH:mm:ss");
                    }
                    String timeFormat = sb.toString();
                    dateFormat = new SimpleDateFormat(timeFormat);
                    date = dateFormat.parse(fieldValue);
                } else {
                    // With a known zone, the zone text is removed and the rest is parsed leniently
                    // by Date.parse, which reads a zone-less string in the JVM's default zone.
                    String dateTime = fieldValue.replace(timeZone, "");
                    long timeMillis = Date.parse(dateTime);
                    date = new Date(timeMillis);
                }
                result = recordset.setFieldValue(fileName, date);
            } else {
                // Null or empty input clears the field.
                result = recordset.setFieldValue(fileName, null);
            }
        } catch (Exception e) {
            // Any parse or index failure becomes false, which makes addFeatures reject the
            // feature.
            result = false;
        }
        return result;
    }


}

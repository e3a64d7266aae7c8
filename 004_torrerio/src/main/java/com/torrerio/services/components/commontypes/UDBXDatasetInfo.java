package com.torrerio.services.components.commontypes;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * UDBX 数据库数据集文件共享数据源信息。
 * <p>
 * 存储 UDBX 数据库数据集文件共享数据源 {@link BigDataFileShareInfo} 的数据集信息。
 */
public class UDBXDatasetInfo extends BigDataFileShareDatasetInfo {

    /** 序列化版本号。 */
    private static final long serialVersionUID = 7303631561884553826L;

    /**
     * 数据集类型。
     * <p>例如 POINT、LINE、REGION。</p>
     */
    public String datasetType;

    /**
     * 数据集名称。
     * <p>
     * 数据集名称。当数据源类型为文件型（如 MapInfo Tab、Shape、UDB、GPX 文件）时，数据集名应为纯数据集名称。
     * 数据源类型为数据库时（如 SQL Server、Oracle、Access、PG、DB2、MySQL、OGC、PostgreSQL），数据集名格式为
     * "Table:DatasetName"，即以 Table: 开头，后接具体数据集名称。
     * </p>
     */
    public String datasetName;

    /**
     * 数据集范围
     * <p>格式为 <em>中心点 X 坐标,中心点 Y 坐标,宽度,高度</em> （如：2.075,1.165,14.613,7.603）。</p>
     */
    public String bounds;

    /**
     * 数据集的 EPSG 标准代码。
     */
    public int epsgCode;

    /**
     * 该数据集是否只读。
     * 设置为 true 表示该数据集是只读的，不允许进行添加记录、更新记录、删除记录等操作。
     */
    public boolean readOnly;

    /**
     * 字段信息集合。
     * <p>存放数据集的字段信息，具体信息参考字段信息类型。</p>
     */
    public java.util.List<FieldInfo> fieldInfos;

    /**
     * 构造函数，创建 <code>UDBXDatasetInfo</code> 的新实例。
     */
    public UDBXDatasetInfo() {
        // Registers the dataset as the UDBX type with the base class. getType() below returns the
        // same constant.
        super(BigDataFileShareDatasetInfoType.UDBX);
        // Starts with an empty list rather than null. A null list and an empty list are not equal
        // and do not hash alike.
        fieldInfos = new ArrayList<>();
    }

    /**
     * <p>克隆 <code>UDBXDatasetInfo</code>。
     *
     * @param udbxDatasetInfo 要克隆的对象。
     * @throws NullPointerException udbxDatasetInfo 为 null。
     */
    public UDBXDatasetInfo(UDBXDatasetInfo udbxDatasetInfo) {
        // The base class copies its own state first. The fields below are then copied one by one.
        super(udbxDatasetInfo);
        datasetType = udbxDatasetInfo.datasetType;
        datasetName = udbxDatasetInfo.datasetName;
        bounds = udbxDatasetInfo.bounds;
        epsgCode = udbxDatasetInfo.epsgCode;
        readOnly = udbxDatasetInfo.readOnly;
        // The list itself is not copied. The clone and the source share one fieldInfos list, so a
        // change through either one is seen by both.
        fieldInfos = udbxDatasetInfo.fieldInfos;
    }

    /**
     * Returns a clone built by the copy constructor, so the shared-list rule above applies to
     * copies as well.
     */
    @Override
    public BigDataFileShareDatasetInfo copy() {
        return new UDBXDatasetInfo(this);
    }

    /**
     * <p>设置 <code>UDBXDatasetInfo</code> 的数据集类型。
     *
     * @param datasetType 数据集类型。
     * @return 返回当前实例。
     */
    public UDBXDatasetInfo datasetType(String datasetType) {
        // Each setter returns this so that calls can be chained. None of them validates its
        // argument, and null is stored as given.
        this.datasetType = datasetType;
        return this;
    }

    /**
     * <p>设置 <code>UDBXDatasetInfo</code> 的数据集名称。
     *
     * @param datasetName 数据集名称。
     * @return 返回当前实例。
     */
    public UDBXDatasetInfo datasetName(String datasetName) {
        this.datasetName = datasetName;
        return this;
    }

    /**
     * <p>设置 <code>UDBXDatasetInfo</code> 的数据集范围。
     *
     * @param bounds 数据集范围(BoundsString)。
     * @return 返回当前实例。
     */
    public UDBXDatasetInfo bounds(String bounds) {
        this.bounds = bounds;
        return this;
    }

    /**
     * <p>设置 <code>UDBXDatasetInfo</code> 的 EPSG 标准代码。
     *
     * @param epsgCode 数据集的 EPSG 标准代码。
     * @return 返回当前实例。
     */
    public UDBXDatasetInfo epsgCode(int epsgCode) {
        this.epsgCode = epsgCode;
        return this;
    }

    /**
     * <p>设置 <code>UDBXDatasetInfo</code> 是否只读。
     *
     * @param readOnly 是否为只读。
     * @return 返回当前实例。
     */
    public UDBXDatasetInfo readOnly(boolean readOnly) {
        this.readOnly = readOnly;
        return this;
    }

    /**
     * <p>设置 <code>UDBXDatasetInfo</code> 的字段信息。
     *
     * @param fieldInfos 字段信息。
     * @return 返回当前实例。
     */
    public UDBXDatasetInfo fieldInfos(List<FieldInfo> fieldInfos) {
        // Stores the given list by reference and may store null.
        this.fieldInfos = fieldInfos;
        return this;
    }

    /**
     * Covers the same fields that equalToDataSet compares, so equal objects hash alike.
     */
    @Override
    public int hashCode() {
        // HashCodeBuilder requires both seeds to be odd and nonzero. Keep them odd if they are
        // ever changed.
        HashCodeBuilder builder = new HashCodeBuilder(120000025, 120000027).append(this.datasetType).append(this.datasetName)
                .append(this.bounds).append(this.epsgCode).append(this.readOnly).append(this.fieldInfos);
        // getType() always returns UDBX here, so this branch always runs.
        if (getType() != null) {
            builder.append(getType());
        }
        return builder.toHashCode();
    }

    /**
     * 判断父类中是否包含相同元素。
     *
     * @param obj 传进来的字段对象。
     * @return 返回判断结果 true 或 false。
     */
    private boolean preEqualDataSet(Object obj) {
        // Passes at once when BigDataFileShareInfo's direct superclass is Object. Otherwise the
        // result depends on the base class equals.
        return (BigDataFileShareInfo.class.getSuperclass().equals(Object.class)) || (super.equals(obj));
    }

    private boolean equalToDataSet(Object objToEqual) {
        // The instanceof check also rejects null. A UDBDatasetInfo is never equal to a
        // UDBXDatasetInfo.
        if (!(objToEqual instanceof UDBXDatasetInfo)) {
            return false;
        }
        UDBXDatasetInfo equalToObject = (UDBXDatasetInfo) objToEqual;
        EqualsBuilder equals = new EqualsBuilder();
        equals.append(datasetType, equalToObject.datasetType);
        equals.append(this.datasetName, ((UDBXDatasetInfo) objToEqual).datasetName)
                .append(this.bounds, ((UDBXDatasetInfo) objToEqual).bounds)
                .append(this.epsgCode, ((UDBXDatasetInfo) objToEqual).epsgCode)
                .append(this.readOnly, ((UDBXDatasetInfo) objToEqual).readOnly);
        // fieldInfos is compared with List.equals, so the order of the elements counts.
        equals.append(this.fieldInfos, ((UDBXDatasetInfo) objToEqual).fieldInfos).isEquals();
        return equals.isEquals();
    }

    @Override
    public boolean equals(Object obj) {
        // A reference to itself is always equal. Otherwise both the base check and the
        // field-by-field check must pass.
        return (obj == this) || ((preEqualDataSet(obj)) && (equalToDataSet(obj)));
    }

    /**
     * Fixed at UDBX whatever type value the base class holds.
     */
    @Override
    public BigDataFileShareDatasetInfoType getType() {
        return BigDataFileShareDatasetInfoType.UDBX;
    }
}

package com.torrerio.services.components.commontypes;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * UDB 数据库数据集文件共享数据源信息。
 * <p>
 * 存储 UDB 数据库数据集文件共享数据源 {@link BigDataFileShareInfo} 的数据集信息。
 */
public class UDBDatasetInfo extends BigDataFileShareDatasetInfo {

    /** 序列化版本号。 */
    private static final long serialVersionUID = 7303631561884553826L;

    /**
     * 数据集类型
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
     * 字段信息集合
     */
    public java.util.List<FieldInfo> fieldInfos = new ArrayList<>();

    /**
     * Registers the dataset as the UDB type with the base class. getType() below returns the same
     * constant.
     */
    public UDBDatasetInfo() {
        super(BigDataFileShareDatasetInfoType.UDB);
    }

    /**
     * <p>克隆 <code>UDBDatasetInfo</code>。
     *
     *@param udbDatasetInfo 要克隆的对象。
     *
     *@throws NullPointerException udbDatasetInfo 为 null。
     */
    public UDBDatasetInfo(UDBDatasetInfo udbDatasetInfo) {
        // The base class copies its own state first. The fields below are then copied one by one.
        super(udbDatasetInfo);
        this.datasetType = udbDatasetInfo.datasetType;
        this.datasetName = udbDatasetInfo.datasetName;
        this.bounds = udbDatasetInfo.bounds;
        this.epsgCode = udbDatasetInfo.epsgCode;
        this.readOnly = udbDatasetInfo.readOnly;
        // The list itself is not copied. The clone and the source share one fieldInfos list, so
        // adding or removing fields through either one is seen by both.
        this.fieldInfos = udbDatasetInfo.fieldInfos;
    }

    /**
     * Returns a clone built by the copy constructor, so the shared-list rule above applies to
     * copies as well.
     */
    @Override
    public BigDataFileShareDatasetInfo copy() {
        return new UDBDatasetInfo(this);
    }

    /**
     * <p>设置 <code>UDBDatasetInfo</code> 的数据集类型。
     *
     * @param datasetType
     *            数据集类型。
     * @return 返回当前实例。
     */
    public UDBDatasetInfo datasetType(String datasetType) {
        // Each setter returns this so that calls can be chained. None of them validates its
        // argument, and null is stored as given.
        this.datasetType = datasetType;
        return this;
    }

    /**
     * <p>设置 <code>UDBDatasetInfo</code> 的数据集名称。
     *
     * @param datasetName
     *            数据集名称。
     * @return 返回当前实例。
     */
    public UDBDatasetInfo datasetName(String datasetName) {
        this.datasetName = datasetName;
        return this;
    }

    /**
     * <p>设置 <code>UDBDatasetInfo</code> 的数据集范围。
     *
     * @param bounds
     *            数据集范围(BoundsString)。
     * @return 返回当前实例。
     */
    public UDBDatasetInfo bounds(String bounds) {
        this.bounds = bounds;
        return this;
    }

    /**
     * <p>设置 <code>UDBDatasetInfo</code> 的 EPSG 标准代码。
     *
     * @param epsgCode
     *            数据集的 EPSG 标准代码。
     * @return 返回当前实例。
     */
    public UDBDatasetInfo epsgCode(int epsgCode) {
        this.epsgCode = epsgCode;
        return this;
    }

    /**
     * <p>设置 <code>UDBDatasetInfo</code> 是否只读。
     *
     * @param readOnly
     *            是否为只读。
     * @return 返回当前实例。
     */
    public UDBDatasetInfo readOnly(boolean readOnly) {
        this.readOnly = readOnly;
        return this;
    }

    /**
     * <p>设置 <code>UDBDatasetInfo</code> 的字段信息。
     *
     * @param fieldInfos
     *            字段信息。
     * @return 返回当前实例。
     */
    public UDBDatasetInfo fieldInfos(List<FieldInfo> fieldInfos) {
        // Stores the given list by reference and may store null. equals and hashCode both treat a
        // null list differently from an empty one.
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
        // getType() always returns UDB here, so this branch always runs and always adds the same
        // constant.
        if (getType() != null) {
            builder.append(getType());
        }
        return builder.toHashCode();
    }

    /**
     * Passes at once when BigDataFileShareInfo's direct superclass is Object. Otherwise the result
     * depends on the base class equals.
     */
    private boolean preEqualDataSet(Object obj) {
        return (BigDataFileShareInfo.class.getSuperclass().equals(Object.class)) || (super.equals(obj));
    }

    private boolean equalToDataSet(Object objToEqual) {
        // The instanceof check also rejects null, so null is never equal.
        if (!(objToEqual instanceof UDBDatasetInfo)) {
            return false;
        }
        UDBDatasetInfo equalToObject = (UDBDatasetInfo) objToEqual;
        EqualsBuilder equals = new EqualsBuilder();
        equals.append(datasetType, equalToObject.datasetType);
        equals.append(this.datasetName, ((UDBDatasetInfo) objToEqual).datasetName)
                .append(this.bounds, ((UDBDatasetInfo) objToEqual).bounds)
                .append(this.epsgCode, ((UDBDatasetInfo) objToEqual).epsgCode)
                .append(this.readOnly, ((UDBDatasetInfo) objToEqual).readOnly);
        // fieldInfos is compared with List.equals, so the order of the elements counts.
        equals.append(this.fieldInfos, ((UDBDatasetInfo) objToEqual).fieldInfos).isEquals();
        return equals.isEquals();
    }

    /**
     * A reference to itself is always equal. Otherwise both the base check and the field-by-field
     * check must pass.
     */
    @Override
    public boolean equals(Object obj) {
        return (obj == this) || ((preEqualDataSet(obj)) && (equalToDataSet(obj)));
    }

    /**
     * Fixed at UDB whatever type value the base class holds.
     */
    @Override
    public BigDataFileShareDatasetInfoType getType() {
        return BigDataFileShareDatasetInfoType.UDB;
    }
}

/*
 * Describes a big-data file-share dataset of the indexed HDFS kind, adding a dataset type and a
 * list of field descriptions to the url and name kept by the base class. The chaining setters
 * assign a field and return this, so calls can be strung together. equals and hashCode cover the
 * kind, url, name, dataset type and field list. toString prints the same four values in
 * parentheses.
 */
package com.torrerio.services.components.commontypes;

import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * <p>
 * 索引HDFS数据集信息。
 * </p>
 */
public class IndexedHdfsDatasetInfo extends BigDataFileShareDatasetInfo {
    private static final long serialVersionUID = 4337511300178284696L;

    /**
     * 数据集类型
     */
    public String datasetType;

    /**
     * 字段信息
     */
    public List<FieldInfo> fieldInfos = Lists.newArrayList();

    public IndexedHdfsDatasetInfo() {
        // Fixes the base-class kind to INDEXEDHDFS for every instance built this way.
        super(BigDataFileShareDatasetInfoType.INDEXEDHDFS);
    }

    /**
     * 拷贝构造函数
     *
     * @param src 被拷贝的对象
     */
    public IndexedHdfsDatasetInfo(IndexedHdfsDatasetInfo src) {
        super(src);
        this.datasetType = src.datasetType;
        // The field list is shared with src rather than duplicated, so adding a FieldInfo through
        // the copy also alters src.
        this.fieldInfos = src.fieldInfos;
    }

    /**
     * Chaining setter. For example, new IndexedHdfsDatasetInfo().name("a").url("b") sets both
     * fields on the same object.
     */
    public IndexedHdfsDatasetInfo name(String name) {
        this.name = name;
        return this;
    }

    public IndexedHdfsDatasetInfo url(String url) {
        this.url = url;
        return this;
    }


    public IndexedHdfsDatasetInfo datasetType(String datasetType) {
        this.datasetType = datasetType;
        return this;
    }

    public IndexedHdfsDatasetInfo fieldInfos(List<FieldInfo> fieldInfos) {
        this.fieldInfos = fieldInfos;
        return this;
    }

    @Override
    public int hashCode() {

        HashCodeBuilder builder = new HashCodeBuilder(120000025, 120000027)
                .append(url)
                .append(name)
                .append(datasetType)
                .append(fieldInfos);
        // The kind is appended only when it is non-null; equals compares it either way.
        if (getType() != null) {
            builder.append(getType());
        }
        return builder.toHashCode();
    }


    /**
     * @param obj 对象
     * @return 比较两个 {@link IndexedHdfsDatasetInfo }的实例是否相等
     */
    @Override
    public boolean equals(Object obj) {

        if (null == obj) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Exact class comparison, so a subclass instance is never equal to this one.
        if (getClass() != obj.getClass()) {
            return false;
        }
        IndexedHdfsDatasetInfo info = (IndexedHdfsDatasetInfo) obj;

        return new EqualsBuilder().append(getType(), info.getType())
                .append(super.url, info.url)
                .append(super.name, info.name)
                .append(datasetType, info.datasetType)
                .append(fieldInfos, info.fieldInfos)
                .isEquals();
    }

    @Override
    public IndexedHdfsDatasetInfo copy() {
        // Built through the copy constructor, so the result has its own base fields but shares
        // fieldInfos with this object.
        return new IndexedHdfsDatasetInfo(this);

    }

    @Override
    public String toString() {

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("(");
        stringBuilder.append("url=");
        // ArrayUtils.toString prints a null value as "{}" rather than "null", and a non-null value
        // as its ordinary string form.
        stringBuilder.append(ArrayUtils.toString(url));

        stringBuilder.append(",name=");
        stringBuilder.append(ArrayUtils.toString(name));

        stringBuilder.append(",datasetType=");
        stringBuilder.append(ArrayUtils.toString(datasetType));

        stringBuilder.append(",fieldInfos=");
        stringBuilder.append(ArrayUtils.toString(fieldInfos));

        stringBuilder.append(")");

        return stringBuilder.toString();

    }
}

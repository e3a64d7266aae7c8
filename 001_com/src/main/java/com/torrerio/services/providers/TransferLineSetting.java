/*
 * Holds, as eleven public mutable strings, the data source, dataset and field names that describe
 * where transit line records are read from; only lengthField starts with a value. The copy
 * constructor duplicates every field, and equals and hashCode both cover the same eleven fields,
 * so settings that compare equal also hash alike and can serve as map keys.
 */
package com.torrerio.services.providers;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * <p/>
 * 换乘线路信息
 */
public class TransferLineSetting implements Serializable {
    /**
     * Fixed stream identifier; changing it makes instances serialized under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = -8098562931865710513L;
    /**
     * Shared message source, used here only to build the text of the null-argument error in the
     * copy constructor.
     */
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    /**
     * 线路所属数据源名称
     */
    public String datasourceName;
    /**
     * 线路所在的数据集名称
     */
    public String datasetName;
    /**
     * 线路别名字段名
     */
    public String aliasField;
    /**
     * 线路ID字段名
     */
    public String lineIDField;
    /**
     * 线路长度字段名
     */
    public String lengthField = "SmLength";
    /**
     * 路线名字段名
     */
    public String nameField;
    /**
     * 路线类型字段名
     */
    public String lineTypeField;
    /**
     * 车速字段名
     */
    public String speedField;
    /**
     * 首班车时刻字段名
     */
    public String firstTimeField;
    /**
     * 末班车时刻字段名
     */
    public String lastTimeField;
    /**
     * 车班间隔时间字段名
     */
    public String intervalField;

    /**
     * Leaves every field null except lengthField, so callers fill in the rest by direct
     * assignment.
     */
    public TransferLineSetting() {

    }

    /**
     * Copies each field by reference; since strings are immutable, later assignments on either
     * object do not affect the other. A null source is rejected with IllegalArgumentException
     * instead of failing later with a NullPointerException.
     */
    public TransferLineSetting(TransferLineSetting transferLineSetting) {
        if (transferLineSetting == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", TransferLineSetting.class.getName()));
        } else {
            this.datasourceName = transferLineSetting.datasourceName;
            this.datasetName = transferLineSetting.datasetName;
            this.aliasField = transferLineSetting.aliasField;
            this.lineIDField = transferLineSetting.lineIDField;
            this.lengthField = transferLineSetting.lengthField;
            this.nameField = transferLineSetting.nameField;
            this.lineTypeField = transferLineSetting.lineTypeField;
            this.speedField = transferLineSetting.speedField;
            this.firstTimeField = transferLineSetting.firstTimeField;
            this.lastTimeField = transferLineSetting.lastTimeField;
            this.intervalField = transferLineSetting.intervalField;
        }
    }

    /**
     * && binds tighter than ||, so this reads as identity, or else both preEqual and equalTo.
     */
    @Override
    public boolean equals(Object obj) {
        return obj == this || this.preEqual(obj) && this.equalTo(obj);
    }

    /**
     * The direct superclass is Object, so the first test is true and super.equals, which would be
     * an identity check, is not consulted.
     */
    private boolean preEqual(Object obj) {
        return TransferLineSetting.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    /**
     * instanceof rejects null and foreign types but accepts subclasses. EqualsBuilder compares
     * each pair with equals and treats two nulls as equal, so two freshly constructed instances
     * compare equal.
     */
    private boolean equalTo(Object objToEqual) {
        if (!(objToEqual instanceof TransferLineSetting)) {
            return false;
        } else {
            TransferLineSetting other = (TransferLineSetting) objToEqual;
            EqualsBuilder builder = new EqualsBuilder();
            builder.append(this.datasourceName, other.datasourceName);
            builder.append(this.datasetName, other.datasetName);
            builder.append(this.aliasField, other.aliasField);
            builder.append(this.lineIDField, other.lineIDField);
            builder.append(this.lengthField, other.lengthField);
            builder.append(this.nameField, other.nameField);
            builder.append(this.lineTypeField, other.lineTypeField);
            builder.append(this.speedField, other.speedField);
            builder.append(this.firstTimeField, other.firstTimeField);
            builder.append(this.lastTimeField, other.lastTimeField);
            builder.append(this.intervalField, other.intervalField);
            return builder.isEquals();
        }
    }

    @Override
    public int hashCode() {
        // Both numbers must be odd; each append multiplies the running total by 11193 and adds the
        // field's hash, with null adding 0, so field order affects the result.
        HashCodeBuilder builder = new HashCodeBuilder(11191, 11193);
        builder.append(this.datasourceName);
        builder.append(this.datasetName);
        builder.append(this.aliasField);
        builder.append(this.lineIDField);
        builder.append(this.lengthField);
        builder.append(this.nameField);
        builder.append(this.lineTypeField);
        builder.append(this.speedField);
        builder.append(this.firstTimeField);
        builder.append(this.lastTimeField);
        builder.append(this.intervalField);

        return builder.toHashCode();
    }

}

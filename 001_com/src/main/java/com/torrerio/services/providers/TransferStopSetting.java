/*
 * Holds five public mutable strings naming a stop dataset's data source and dataset and its alias,
 * name and stop ID fields. The copy constructor, equals and hashCode all cover the same five
 * fields.
 */
package com.torrerio.services.providers;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * <p/>
 * 换乘站点设置信息
 */
public class TransferStopSetting implements Serializable {
    /**
     * Fixed stream identifier; changing it breaks deserialization of instances written under the
     * old value.
     */
    private static final long serialVersionUID = 1399097209718472522L;
    /**
     * Used only to word the null-argument error of the copy constructor.
     */
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();

    /**
     * 站点所属数据源名
     */
    public String datasourceName;
    /**
     * 站点所属数据集名
     */
    public String datasetName;
    /**
     * 站点数据集别名字段
     */
    public String aliasField;
    /**
     * 站点数据集名称字段
     */
    public String nameField;
    /**
     * 站点数据集ID字段
     */
    public String stopIDField;

    /**
     * All five fields start null.
     */
    public TransferStopSetting() {

    }

    /**
     * Copies the five fields by reference; null input throws IllegalArgumentException.
     */
    public TransferStopSetting(TransferStopSetting transferStopSetting) {
        if (transferStopSetting == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", TransferStopSetting.class.getName()));
        } else {
            this.datasourceName = transferStopSetting.datasourceName;
            this.datasetName = transferStopSetting.datasetName;
            this.aliasField = transferStopSetting.aliasField;
            this.nameField = transferStopSetting.nameField;
            this.stopIDField = transferStopSetting.stopIDField;
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || this.preEqual(obj) && this.equalTo(obj);
    }

    private boolean preEqual(Object obj) {
        // Always true here, since the superclass is Object.
        return TransferStopSetting.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) {
        // Null and unrelated types fail; matching subclasses can pass; two null fields compare
        // equal.
        if (!(objToEqual instanceof TransferStopSetting)) {
            return false;
        } else {
            TransferStopSetting other = (TransferStopSetting) objToEqual;
            EqualsBuilder builder = new EqualsBuilder();
            builder.append(this.datasourceName, other.datasourceName);
            builder.append(this.datasetName, other.datasetName);
            builder.append(this.aliasField, other.aliasField);
            builder.append(this.nameField, other.nameField);
            builder.append(this.stopIDField, other.stopIDField);
            return builder.isEquals();
        }
    }

    @Override
    public int hashCode() {
        // Seed 11189 with multiplier 11191; every append multiplies the total by 11191 and adds
        // the field hash, null counting as 0.
        HashCodeBuilder builder = new HashCodeBuilder(11189, 11191);
        builder.append(this.datasourceName);
        builder.append(this.datasetName);
        builder.append(this.aliasField);
        builder.append(this.nameField);
        builder.append(this.stopIDField);
        return builder.toHashCode();
    }
}

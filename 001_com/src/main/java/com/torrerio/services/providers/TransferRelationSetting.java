/*
 * Holds fifteen public mutable strings in three groups: the dataset linking lines to stops with
 * their stop order, a network dataset of transfer edges and nodes, and a dataset of station exits.
 * No field has a default. The copy constructor, equals and hashCode each handle all fifteen
 * fields, so equal settings hash alike.
 */
package com.torrerio.services.providers;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 换乘关系信息
 */
public class TransferRelationSetting implements Serializable {
    /**
     * Fixed stream identifier; changing it breaks deserialization of instances written under the
     * old value.
     */
    private static final long serialVersionUID = 5593321418822320758L;
    /**
     * Used only to word the null-argument error of the copy constructor.
     */
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    /**
     * 数据集所属数据源名称
     */
    public String datasourceName;
    /**
     * 数据集名称
     */
    public String datasetName;
    //===========================
    // 线路站点联系信息字段（表）
    //===========================
    /**
     * 线路ID字段名
     */
    public String lineIDField;
    /**
     * 站点ID字段名
     */
    public String stopIDField;
    /**
     * 停靠顺序号字段名
     */
    public String serialNumField;

    //===========================
    // 换乘点边信息（数据集）
    //===========================
    /**
     * 换乘点边所在的数据集名称
     */
    public String datasetNetworkName;
    /**
     * 边ID字段名
     */
    public String edgeIDField;
    /**
     * 点ID字段名
     */
    public String nodeIDField;
    /**
     * from点ID字段名
     */
    public String fNodeIDField;
    /**
     * to点ID字段名
     */
    public String tNodeIDField;

    //===========================
    // 出口信息（数据集）
    //===========================
    /**
     * 出口信息所在的数据集名称
     */
    public String datasetPathName;
    /**
     * 出口ID字段名
     */
    public String exitIDField;
    /**
     * 出口中文名字段名
     */
    public String exitNameCField;
    /**
     * 出口拼音字段名
     */
    public String exitNamePYField;
    /**
     * 出口所属站点ID字段名
     */
    public String stationIDField;

    /**
     * Every field starts null.
     */
    public TransferRelationSetting() {

    }

    /**
     * Copies all fifteen fields by reference in declaration order; a null source throws
     * IllegalArgumentException with a localized message.
     */
    public TransferRelationSetting(TransferRelationSetting transferRelationSetting) {
        if (transferRelationSetting == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", TransferRelationSetting.class.getName()));
        } else {
            this.datasourceName = transferRelationSetting.datasourceName;
            this.datasetName = transferRelationSetting.datasetName;
            this.lineIDField = transferRelationSetting.lineIDField;
            this.stopIDField = transferRelationSetting.stopIDField;
            this.serialNumField = transferRelationSetting.serialNumField;
            this.datasetNetworkName = transferRelationSetting.datasetNetworkName;
            this.edgeIDField = transferRelationSetting.edgeIDField;
            this.nodeIDField = transferRelationSetting.nodeIDField;
            this.fNodeIDField = transferRelationSetting.fNodeIDField;
            this.tNodeIDField = transferRelationSetting.tNodeIDField;
            this.datasetPathName = transferRelationSetting.datasetPathName;
            this.exitIDField = transferRelationSetting.exitIDField;
            this.exitNameCField = transferRelationSetting.exitNameCField;
            this.exitNamePYField = transferRelationSetting.exitNamePYField;
            this.stationIDField = transferRelationSetting.stationIDField;
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Identity short-circuits; otherwise both preEqual and equalTo must hold.
        return obj == this || this.preEqual(obj) && this.equalTo(obj);
    }

    private boolean preEqual(Object obj) {
        // True as long as the class extends Object directly, in which case super.equals is never
        // reached.
        return TransferRelationSetting.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) {
        // Rejects null and other types; subclasses pass.
        if (!(objToEqual instanceof TransferRelationSetting)) {
            return false;
        } else {
            TransferRelationSetting other = (TransferRelationSetting) objToEqual;
            EqualsBuilder builder = new EqualsBuilder();
            // Starts with the two secondary dataset names rather than declaration order;
            // EqualsBuilder skips further comparisons after the first mismatch, so the order
            // affects only speed, not the result.
            builder.append(this.datasetPathName, other.datasetPathName);
            builder.append(this.datasetNetworkName, other.datasetNetworkName);
            builder.append(this.datasourceName, other.datasourceName);
            builder.append(this.datasetName, other.datasetName);
            builder.append(this.lineIDField, other.lineIDField);
            builder.append(this.stopIDField, other.stopIDField);
            builder.append(this.serialNumField, other.serialNumField);
            builder.append(this.edgeIDField, other.edgeIDField);
            builder.append(this.nodeIDField, other.nodeIDField);
            builder.append(this.fNodeIDField, other.fNodeIDField);
            builder.append(this.tNodeIDField, other.tNodeIDField);
            builder.append(this.exitIDField, other.exitIDField);
            builder.append(this.exitNameCField, other.exitNameCField);
            builder.append(this.exitNamePYField, other.exitNamePYField);
            builder.append(this.stationIDField, other.stationIDField);
            return builder.isEquals();
        }
    }

    @Override
    public int hashCode() {
        // Same seed and multiplier as TransferNetworkSetting; the append order below mirrors
        // equalTo, and because each step multiplies the running total by 11189 before adding,
        // reordering the appends changes the value without breaking the equals contract.
        HashCodeBuilder builder = new HashCodeBuilder(11187, 11189);
        // For an all-null instance each append only multiplies, giving 11187 times 11189 to the
        // fifteenth power, wrapped to int.
        builder.append(this.datasetPathName);
        builder.append(this.datasetNetworkName);
        builder.append(this.datasourceName);
        builder.append(this.datasetName);
        builder.append(this.lineIDField);
        builder.append(this.stopIDField);
        builder.append(this.serialNumField);
        builder.append(this.edgeIDField);
        builder.append(this.nodeIDField);
        builder.append(this.fNodeIDField);
        builder.append(this.tNodeIDField);
        builder.append(this.exitIDField);
        builder.append(this.exitNameCField);
        builder.append(this.exitNamePYField);
        builder.append(this.stationIDField);
        return builder.toHashCode();
    }
}

/*
 * Holds six public mutable strings naming the data source, dataset and the edge, node, from-node
 * and to-node ID fields of a transfer network; the four ID field names start with defaults.
 * Copying, equals and hashCode all cover the same six fields.
 */
package com.torrerio.services.providers;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 换乘网络配置信息
 */
public class TransferNetworkSetting implements Serializable {
    /**
     * Fixed stream identifier; changing it breaks deserialization of instances written under the
     * old value.
     */
    private static final long serialVersionUID = 3359237258520648962L;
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
    /**
     * 边ID字段名
     */
    public String edgeIDField = "SmEdgeID";
    /**
     * 节点ID字段名
     */
    public String nodeIDField = "SmNodeID";
    /**
     * 起始节点ID字段名
     */
    public String fromNodeIDField = "SmFNode";
    /**
     * 终止节点ID字段名
     */
    public String toNodeIDField = "SmTNode";

    /**
     * Only datasourceName and datasetName start null.
     */
    public TransferNetworkSetting() {

    }

    /**
     * Copies all six fields by reference; a null source throws IllegalArgumentException.
     */
    public TransferNetworkSetting(TransferNetworkSetting trafficNetworkSetting) {
        if (trafficNetworkSetting == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", TransferNetworkSetting.class.getName()));
        } else {
            this.datasourceName = trafficNetworkSetting.datasourceName;
            this.datasetName = trafficNetworkSetting.datasetName;
            this.edgeIDField = trafficNetworkSetting.edgeIDField;
            this.nodeIDField = trafficNetworkSetting.nodeIDField;
            this.fromNodeIDField = trafficNetworkSetting.fromNodeIDField;
            this.toNodeIDField = trafficNetworkSetting.toNodeIDField;
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || this.preEqual(obj) && this.equalTo(obj);
    }

    /**
     * Always true while the superclass is Object, so super.equals is never called.
     */
    private boolean preEqual(Object obj) {
        return TransferNetworkSetting.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    /**
     * Two nulls count as equal; a subclass instance can match if its fields agree.
     */
    private boolean equalTo(Object objToEqual) {
        if (!(objToEqual instanceof TransferNetworkSetting)) {
            return false;
        } else {
            TransferNetworkSetting other = (TransferNetworkSetting) objToEqual;
            EqualsBuilder builder = new EqualsBuilder();
            builder.append(this.datasourceName, other.datasourceName);
            builder.append(this.datasetName, other.datasetName);
            builder.append(this.edgeIDField, other.edgeIDField);
            builder.append(this.nodeIDField, other.nodeIDField);
            builder.append(this.fromNodeIDField, other.fromNodeIDField);
            builder.append(this.toNodeIDField, other.toNodeIDField);
            return builder.isEquals();
        }
    }

    @Override
    public int hashCode() {
        // Seed and multiplier differ from those in TransferStopSetting and TransferLineSetting but
        // match TransferRelationSetting; an equal hash across these types does no harm because
        // equalTo rejects other types.
        HashCodeBuilder builder = new HashCodeBuilder(11187, 11189);
        builder.append(this.datasourceName);
        builder.append(this.datasetName);
        builder.append(this.edgeIDField);
        builder.append(this.nodeIDField);
        builder.append(this.fromNodeIDField);
        builder.append(this.toNodeIDField);
        return builder.toHashCode();
    }
}

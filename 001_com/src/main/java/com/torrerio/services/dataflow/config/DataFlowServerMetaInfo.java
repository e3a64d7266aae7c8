/*
 * Holds the three TypeDefinitions that name the classes DataFlowServiceFactory instantiates: the
 * server, the interface and the service. Each definition's type is a fully qualified class name
 * that the factory passes to Class.forName. createDefault fills in the built-in implementation
 * classes together with their setting classes. The copy constructor copies each non-null
 * definition through TypeDefinition's own copy constructor, and equality and hashing cover all
 * three fields.
 */
package com.torrerio.services.dataflow.config;

import com.torrerio.server.config.TypeDefinition;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 存储各组件的实例化类
 *
 */
public class DataFlowServerMetaInfo implements Serializable{

    private static final long serialVersionUID = -5925859111575867372L;
    /**
     * DataFlowServiceServer 类
     */
    public TypeDefinition serverType;

    /**
     * DataFlowInterface 类
     */
    public TypeDefinition dataflowInterfaceType;

    /**
     * DataFlowService 类
     */
    public TypeDefinition dataflowServiceType;

    public DataFlowServerMetaInfo() {
    }

    /**
     * Fields that are null in the source stay null in the copy and are not replaced by defaults; a
     * null source throws IllegalArgumentException.
     */
    public DataFlowServerMetaInfo(DataFlowServerMetaInfo dataFlowServerMetaInfo) {
        if (dataFlowServerMetaInfo == null) {
            throw new IllegalArgumentException("Setting cannot be null.");
        }

        if (dataFlowServerMetaInfo.serverType != null) {
            this.serverType = new TypeDefinition(dataFlowServerMetaInfo.serverType);
        }
        if (dataFlowServerMetaInfo.dataflowInterfaceType != null) {
            this.dataflowInterfaceType = new TypeDefinition(dataFlowServerMetaInfo.dataflowInterfaceType);
        }
        if (dataFlowServerMetaInfo.dataflowServiceType != null) {
            this.dataflowServiceType = new TypeDefinition(dataFlowServerMetaInfo.dataflowServiceType);
        }
    }

    @Override
    public int hashCode() {
        // Relies on TypeDefinition's own hashCode and equals for each of the three fields; both
        // builders accept null definitions.
        return new HashCodeBuilder().append(this.serverType).append(this.dataflowInterfaceType)
                .append(this.dataflowServiceType).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DataFlowServerMetaInfo)) {
            return false;
        }
        DataFlowServerMetaInfo other = (DataFlowServerMetaInfo) obj;
        return new EqualsBuilder().append(this.serverType, other.serverType)
                .append(this.dataflowInterfaceType, other.dataflowInterfaceType)
                .append(this.dataflowServiceType, other.dataflowServiceType).isEquals();
    }

    /**
     * 创建一个默认的DataFlowServerMetaInfo对象
     */
    public static DataFlowServerMetaInfo createDefault() {
        DataFlowServerMetaInfo dataFlowServerMetaInfo = new DataFlowServerMetaInfo();

        // 配置 DataFlowServiceServer 类
        dataFlowServerMetaInfo.serverType = new TypeDefinition();
        dataFlowServerMetaInfo.serverType.alias = "DataFlowServer";
        dataFlowServerMetaInfo.serverType.configType = "com.torrerio.services.dataflow.config.DataFlowServerSetting";
        // The factory loads this class by name and expects a DataFlowServiceServer; a class that
        // fails that check makes newDataFlowServiceServer return null.
        dataFlowServerMetaInfo.serverType.type = "com.torrerio.services.dataflow.DataFlowServiceServerImpl";

        // 配置 DataFlowInterface 类
        dataFlowServerMetaInfo.dataflowInterfaceType = new TypeDefinition();
        dataFlowServerMetaInfo.dataflowInterfaceType.alias = "DataFlowInterface";
        dataFlowServerMetaInfo.dataflowInterfaceType.configType = "com.torrerio.services.dataflow.config.DataFlowInterfaceSetting";
        // Must yield a DataFlowInterface for newDataFlow to accept it.
        dataFlowServerMetaInfo.dataflowInterfaceType.type = "com.torrerio.services.dataflow.DataFlowInterfaceImpl";

        // 配置 DataFlowService 类
        dataFlowServerMetaInfo.dataflowServiceType = new TypeDefinition();
        // Unlike the other two definitions, this one gets no alias; the factory's isTypeConfigured
        // and createInstance read only type.
        dataFlowServerMetaInfo.dataflowServiceType.configType = "com.torrerio.services.dataflow.config.DataFlowServiceSetting";
        // Must yield a DataFlowService for newDataFlowService to accept it.
        dataFlowServerMetaInfo.dataflowServiceType.type = "com.torrerio.services.dataflow.DataFlowServiceImpl";

        // Each call builds new TypeDefinition objects, so callers may change the result without
        // affecting later defaults.
        return dataFlowServerMetaInfo;
    }
}

/*
 * Holds the cluster section of the server configuration as public mutable fields, plus an
 * in-memory status used only for display on the management page. copy builds a new instance field
 * by field: the copy gets its own reporters list and its own AsyncClientSetting, and the other
 * references are shared. equals and hashCode are built with the commons-lang builders over the
 * fields, so two settings filled with the same values compare equal.
 */
package com.torrerio.server.config;

import com.torrerio.services.components.commontypes.AsyncClientSetting;
import com.torrerio.services.components.commontypes.ClusterSendRequestMode;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 配置信息文件 serverConfig.xml 中关于集群部分的配置
 * 该对象内包含一些额外的属性，主要在管理界面的 “集群” -> “管理” 中出现。
 */
public class ClusterSetting {
    /**
     * These two constants are the starting values of connectTimeout and readTimeout, through their
     * field initializers, for every new instance.
     */
    public static final int DEFAULT_CONNECT_TIMEOUT = 20000; //默认连接超时
    public static final int DEFAULT_READ_TIMEOUT = 120000; //默认读取超时
    /**
     * 管理服务地址
     */
    public String address;

    /**
     * 是否启用集群功能
     */
    public boolean enabled = true;

    /**
     * 是否使用本地集群，默认为 null
     */
    public Boolean useLocalCluster = null;
    /**
     * token 信息
     */
    public String token;
    /**
     * 连接超时
     */
    public int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
    /**
     * 读取超时
     */
    public int readTimeout = DEFAULT_READ_TIMEOUT;
    /**
     * 导入包有变化时同步间隔时间(ms)
     */
    public Integer dataSyncInterval;
    /**
     * 需要导入的地图包格式
     */
    public String includeFormats;
    /**
     * 不需要导入的地图包格式列表
     */
    public String excludeFormats;

    /**
     * 集群通知配置信息。
     */
    public List<ReporterSetting> reporters;

    /**
     * 本地集群管理服务的地址（用户节点上）
     */
    public String localAddress;

    /**
     * 集群请求的状态 ，非序列化对象，仅仅用于管理界面的界面显示
     */
    public Status status;

    /**
     * 集群请求客户端发送模式
     */
    public ClusterSendRequestMode clusterRequestClientMode;

    /**
     * 异步请求客户端设置
     */
    public AsyncClientSetting asyncClientSetting;

    /**
     * 拷贝一个集群设置对象
     *
     * @return 当前对象的一个副本
     */
    public ClusterSetting copy() {
        ClusterSetting setting = new ClusterSetting();
        setting.address = address;
        setting.enabled = enabled;
        setting.useLocalCluster = useLocalCluster;
        setting.token = token;
        setting.connectTimeout = connectTimeout;
        setting.readTimeout = readTimeout;
        setting.dataSyncInterval = dataSyncInterval;
        setting.includeFormats = includeFormats;
        setting.excludeFormats = excludeFormats;
        // A new list is made only when reporters is non-null, so a null list stays null in the
        // copy. The list itself is new, but its ReporterSetting elements are the same objects as
        // in the source.
        if (reporters != null) {
            setting.reporters = new ArrayList<ReporterSetting>(reporters);
        }
        // status holds a constant of the Status enum below, so the copy and the source point to
        // the same constant.
        setting.status = status;
        setting.localAddress = localAddress;
        setting.clusterRequestClientMode = clusterRequestClientMode;
        // The AsyncClientSetting is rebuilt through its copy constructor, so the copy does not
        // hold the source's object. A null value stays null.
        if (asyncClientSetting != null) {
            setting.asyncClientSetting = new AsyncClientSetting(asyncClientSetting);
        }
        return setting;
    }

    /**
     * Returns false for null or for any object that is not a ClusterSetting, then compares the
     * listed fields pair by pair. Being final, it cannot be overridden by subclasses.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ClusterSetting))
            return false;
        ClusterSetting other = (ClusterSetting) obj;
        return new EqualsBuilder().append(address, other.address)
                .append(enabled, other.enabled)
                .append(useLocalCluster, other.useLocalCluster)
                .append(token, other.token)
                .append(connectTimeout, other.connectTimeout)
                .append(readTimeout, other.readTimeout)
                .append(dataSyncInterval, other.dataSyncInterval)
                .append(localAddress, other.localAddress)
                .append(includeFormats, other.includeFormats)
                .append(excludeFormats, other.excludeFormats)
                .append(status, other.status)
                .append(clusterRequestClientMode, other.clusterRequestClientMode)
                .append(asyncClientSetting, other.asyncClientSetting)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(256313, 256315).append(DEFAULT_CONNECT_TIMEOUT)
                .append(DEFAULT_READ_TIMEOUT).append(address).append(enabled)
                .append(useLocalCluster).append(token).append(connectTimeout)
                .append(readTimeout).append(dataSyncInterval)
                .append(includeFormats).append(excludeFormats)
                .append(reporters).append(status)
                .append(localAddress).append(clusterRequestClientMode)
                .append(asyncClientSetting).toHashCode();
    }

    /**
     * The six outcomes of a cluster request, as stored in the status field for display.
     */
    public enum Status {
        UNLOAD,
        OK,
        COMMUNICATION_ERROR,
        INVALID_TOKEN,
        CLUSTER_SERVICE_ERROR,
        INVALID_ADDRESS
    }
}

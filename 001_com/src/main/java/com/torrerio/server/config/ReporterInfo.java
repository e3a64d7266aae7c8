/*
 * Adds a run status to the reporter settings it extends. The constructor copies the settings
 * through ReporterSetting's copy constructor and then sets the status. equals and hashCode combine
 * the inherited fields with the status.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 表示云注册部件的运行信息。
 */
@Deprecated
public class ReporterInfo extends ReporterSetting {
    public ReporterInfo(ReporterSetting reporterSetting,
                        ReporterInfo.Status status) {
        // Passing null here throws IllegalArgumentException from the parent's copy constructor
        // before the status is set.
        super(reporterSetting);
        this.status = status;
    }

    public ReporterInfo() {
    }

    public enum Status {
        OK,
        COMMUNICATION_ERROR, // 通信错误。
        INVALID_TOKEN,
        CLUSTER_SERVICE_ERROR, // 所在集群中 ClusterService 问题。
        INVALID_ADDRESS, // 地址无效，有可能是输入错误。
    }

    public Status status;

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ReporterInfo)) {
            return false;
        }
        // super.equals compares the six ReporterSetting fields; only when those match does the
        // status comparison decide the result.
        boolean result = super.equals(o);
        return result && new EqualsBuilder()
                .append(this.status, ((ReporterInfo) o).status)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // appendSuper folds the parent's hash in before the status, so both levels affect the
        // result.
        return new HashCodeBuilder(1412241759, 1412241761).
                appendSuper(super.hashCode()).
                append(this.status).
                toHashCode();
    }
}

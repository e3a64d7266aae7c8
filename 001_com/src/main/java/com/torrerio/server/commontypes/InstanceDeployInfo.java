/*
 * Records the deploy outcome of one instance: its name, result, error type, run state and last
 * deploy time. A new record starts with result FAILED, so it reports failure until success is set.
 * The copy constructor, equals and hashCode each cover all five fields.
 */
package com.torrerio.server.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class InstanceDeployInfo implements Serializable {

    private static final long serialVersionUID = 6463061385079926130L;
    /**
     * 实例名称，例如 iserver/MyMapService
     */
    public String instanceName;
    /**
     * 服务对应实例的上传结果，若实例部署失败，那么整个服务部署失败
     */
    public DeployResult result;
    /**
     * 服务对应客户端部署的错误类型, 如果没有错误则该字段值为 null
     */
    public DeployErrorType errorType;
    /**
     * 标识实例部署过程的运行状态，FINISHED为实例部署任务完成，RUNNING为部署任务正在执行
     */
    public DeployRunState runState;

    /**
     * 重新部署的时间。
     */
    public long lastDeployTime;

    /**
     * Only result is preset; errorType and runState stay null and lastDeployTime 0.
     */
    public InstanceDeployInfo() {
        this.result = DeployResult.FAILED;
    }

    /**
     * A null info throws NullPointerException; the fields copied are Strings, enums and a long.
     */
    public InstanceDeployInfo(InstanceDeployInfo info) {
        this.errorType = info.errorType;
        this.instanceName = info.instanceName;
        this.runState = info.runState;
        this.result = info.result;
        this.lastDeployTime = info.lastDeployTime;
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires odd seeds, and both are odd; the fields match those in equals.
        HashCodeBuilder hcb = new HashCodeBuilder(1304231319, 1304231321);
        hcb.append(this.errorType);
        hcb.append(this.instanceName);
        hcb.append(this.runState);
        hcb.append(this.result);
        hcb.append(this.lastDeployTime);
        return hcb.toHashCode();
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test also rejects null, before the identity shortcut.
        if (!(o instanceof InstanceDeployInfo)) {
            return false;
        }
        if (o == this) {
            return true;
        }

        InstanceDeployInfo info = (InstanceDeployInfo) o;
        EqualsBuilder eBuilder = new EqualsBuilder();
        eBuilder.append(this.errorType, info.errorType);
        eBuilder.append(this.instanceName, info.instanceName);
        eBuilder.append(this.runState, info.runState);
        eBuilder.append(this.result, info.result);
        eBuilder.append(this.lastDeployTime, info.lastDeployTime);
        return eBuilder.isEquals();
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}

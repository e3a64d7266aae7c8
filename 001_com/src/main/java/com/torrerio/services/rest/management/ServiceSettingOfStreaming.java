/*
 * Holds a streaming service's settings on top of the base service settings. It defines value
 * equality and hashing over the inherited state plus the five fields declared here, so two
 * instances compare equal only when both parts match.
 */
package com.torrerio.services.rest.management;

import com.torrerio.processing.jobserver.commontypes.StreamingApplicationStatus;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ServiceSettingOfStreaming extends ServiceSettingBase {

    /**
     * 类型
     */
    public String type;

    /**
     * 配置Json内容
     */
    public String configJsonContent;

    /**
     * 配置Json路径
     */
    public String configJsonPath;

    /**
     * 运行状态
     */
    public StreamingApplicationStatus status;

    /**
     * 流服务应用程序运行信息
     */
    public String streamingApplicationRunningInfo;

    @Override
    public boolean equals( Object object ) {
        if ( object == null ) {
            return false;
        }
        // The base class decides first, and any mismatch in inherited state ends the comparison
        // before the subclass fields are read.
        boolean isEqual = super.equals( object );
        if ( isEqual == false ) {
            return false;
        }
        if ( !( object instanceof ServiceSettingOfStreaming ) ) {
            return false;
        }

        ServiceSettingOfStreaming other = (ServiceSettingOfStreaming) object;
        return new EqualsBuilder().append( type, other.type ).append( configJsonContent, other.configJsonContent )
                .append( configJsonPath, other.configJsonPath ).append( status, other.status )
                .append( streamingApplicationRunningInfo, other.streamingApplicationRunningInfo ).isEquals();
    }

    @Override
    public int hashCode() {
        // Folds the base hash into the same five fields that equals compares, so equal objects get
        // equal hash codes.
        return new HashCodeBuilder( 11, 19 ).append( super.hashCode() ).append( type ).append( configJsonContent )
                .append( status ).append( configJsonPath ).append( streamingApplicationRunningInfo ).toHashCode();
    }
}

/*
 * Carries a streaming service's name, configuration JSON content and path, component states, data
 * flow service name and token. It converts to and from StreamingServiceSetting. Building a setting
 * writes the JSON content out through StreamingServiceSettingUtil, and loading one reads the
 * content back from the setting's path, so the setting carries only a file path.
 */
package com.torrerio.services.rest.management;

import com.torrerio.processing.jobserver.commontypes.StreamingServiceSetting;

import java.io.IOException;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.StringUtils;

public class PublishStreamingServiceParam {
    public String serviceName;
    public String configJsonContent;
    public String configJsonPath;
    public String streamingComponentStates;
    public String dataFlowSericeName;
    public String token;

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(serviceName)
                .append(configJsonContent)
                .append(configJsonPath)
                .append(streamingComponentStates)
                .append(dataFlowSericeName)
                .append(token)
                .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PublishStreamingServiceParam)) {
            return false;
        }
        PublishStreamingServiceParam param = (PublishStreamingServiceParam) obj;
        // Compares the same six fields that hashCode hashes, so equal params hash equally.
        return new EqualsBuilder()
                .append(this.serviceName, param.serviceName)
                .append(this.configJsonContent, param.configJsonContent)
                .append(this.configJsonPath, param.configJsonPath)
                .append(this.dataFlowSericeName, param.dataFlowSericeName)
                .append(this.token, param.token)
                .append(this.streamingComponentStates, param.streamingComponentStates)
                .isEquals();
    }

    public StreamingServiceSetting toStreamingServiceSetting() throws IOException {
        StreamingServiceSetting setting = new StreamingServiceSetting();
        setting.serviceName = this.serviceName;
        // A blank or null path is not copied, so writeConfig receives the new setting's own path
        // value rather than an empty string.
        if (StringUtils.isNotBlank(this.configJsonPath)) {
            setting.configJsonPath = this.configJsonPath;
        }
        setting.streamingComponentStates = this.streamingComponentStates;
        // The path returned by writeConfig replaces anything set above, so the setting points at
        // the file actually written. dataFlowSericeName and token are not carried into the
        // setting.
        setting.configJsonPath = StreamingServiceSettingUtil.writeConfig(this.configJsonContent, setting.configJsonPath, setting.serviceName);
        return setting;
    }

    public void fromStreamingServiceSetting(StreamingServiceSetting setting) throws IOException {
        this.serviceName = setting.serviceName;
        // If this read throws IOException, serviceName has already been updated but the other
        // three fields keep their old values.
        this.configJsonContent = StreamingServiceSettingUtil.readConfig(setting.configJsonPath);
        this.configJsonPath = setting.configJsonPath;
        this.streamingComponentStates = setting.streamingComponentStates;
    }
}

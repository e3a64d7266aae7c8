/*
 * Contract for processing a map component's connection info together with the job build config it
 * belongs to.
 */
package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.JobBuildConfig;
import com.torrerio.services.components.commontypes.MapCompConnInfo;

/**
 * 描述：地图状态hash码的预处理器，用于处理与切图配置关联的地图组件。
 * 
 */
public interface MapStatusHashcodePreProcessor {
    void process(JobBuildConfig jobBuildConfig, MapCompConnInfo dataComp);
}

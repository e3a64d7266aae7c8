/*
 * Contract that turns a preprocessor parameter into the JobBuildConfig used to build tiles.
 * Implementations receive their collaborators through the setters: a REST context, map and
 * realspace component builders, a tile store preprocessor and a map status hash code preprocessor.
 */
package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.JobBuildConfig;
import com.torrerio.services.components.commontypes.JobInfoPREProcessorParameter;
import com.torrerio.services.rest.RestContext;

/**
 * * 描述：JobInfo的预处理器,主要用于: <br>
 * 1.设置JobInfo关联的Comp[]的真实数据. <br>
 * 2.设置与JobInfo关联地图的hash码. <br>
 * 3.如果是UGC地图组件,会对UGC地图组件进行优化。
 * 
 */
public interface JobInfoPREProcessor {
    JobBuildConfig process(
            JobInfoPREProcessorParameter jobInfoPreprocessorParameter);

    void setRestContext(RestContext restContext);

    void setMapBuilder(MapBuilder mapComponentBuilder);

    void setRealspaceBuilder(RealspaceBuilder realspaceComponentBuilder);

    void setTileStorePreProcessor(TileStorePreProcessor tileStorePreProcessor);

    void setMapStatusHashcodePreProcessor(MapStatusHashcodePreProcessor mapStatusHashcodePreProcessor);
}

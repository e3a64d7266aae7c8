package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.RealspaceCompConnInfo;

/**
 * 三维组件创建接口
 */
public interface RealspaceBuilderInterface {
    /**
     * 方法描述：组件构建接口
     *
     * @param info 组件构建所需连接信息
     * @return Realspace
     */
    Realspace build(RealspaceCompConnInfo info);
}

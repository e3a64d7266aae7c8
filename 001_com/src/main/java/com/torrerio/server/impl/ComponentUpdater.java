package com.torrerio.server.impl;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;

/**
 * Two overloads that take a component setting or a setting set and return the updated result.
 */
interface ComponentUpdater {

    /** 更新 component 配置 */
    ComponentSetting update(ComponentSetting component);

    /** 更新 componentSet 配置 */
    ComponentSettingSet update(ComponentSettingSet componentSet);
}

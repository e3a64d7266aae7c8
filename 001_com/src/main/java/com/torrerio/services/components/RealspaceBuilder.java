/*
 * Declares a factory that builds a Realspace component from connection info.
 */
package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.RealspaceCompConnInfo;

/**
 * 功能：用于生产Realspace组件
 */

public interface RealspaceBuilder {
    Realspace build(RealspaceCompConnInfo connInfo);
}

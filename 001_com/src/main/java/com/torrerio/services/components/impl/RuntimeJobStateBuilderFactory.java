/*
 * Declares a factory that creates a RuntimeJobStateBuilder for a given JobBuildConfig.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.RuntimeJobStateBuilder;
import com.torrerio.services.components.commontypes.JobBuildConfig;

public interface RuntimeJobStateBuilderFactory {
    public RuntimeJobStateBuilder newInstance(JobBuildConfig config);
}

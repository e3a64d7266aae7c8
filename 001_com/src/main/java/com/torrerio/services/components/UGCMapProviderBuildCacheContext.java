/*
 * Task-control context for map-provider cache builds. getCacheImageBuilder builds a
 * UGOCacheImageBuilder from the task config's workspace path, map name and image flag.
 * getConfigAnalyzer returns the analyzer made by the server constructor.
 */
package com.torrerio.services.components;

import com.torrerio.server.api.Server;
import com.torrerio.services.precache.commontypes.TaskInfo;

class UGCMapProviderBuildCacheContext extends AbstractTaskControlContext {

  private Server server;
  private ConfigAnalyzer configAnalyzer;
  /**
   * Leaves server and configAnalyzer null, so getConfigAnalyzer returns null for an instance made
   * this way.
   */
  public UGCMapProviderBuildCacheContext() {

  }

  public UGCMapProviderBuildCacheContext(Server server) {
    this.server = server;
    this.configAnalyzer = new UGCMapProviderAnalyzer(server);
  }

  @Override
  public CacheImageBuilder getCacheImageBuilder(TaskInfo taskInfo) {
    return new UGOCacheImageBuilder(taskInfo.config.workspacePath, taskInfo.config.mapName,
        taskInfo.config.isGenerateImage);
  }

  @Override
  public ConfigAnalyzer getConfigAnalyzer() {
    return configAnalyzer;
  }

}

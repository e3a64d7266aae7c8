/*
 * Entry point for pre-caching map tiles. Task operations (add, list, pause, stop, proceed,
 * replace, delete and attempt info) are passed to one TaskControl, whose context is built from the
 * server that is current at construction. Map queries look up the MapProvider for a workspace path
 * through PreCacheTool, which throws IllegalArgumentException when no provider matches. Workspace
 * paths are gathered from the configured UGC map provider settings. dispose releases the
 * TaskControl and also runs from finalize.
 */
package com.torrerio.services.components;

import com.torrerio.server.api.Server;
import com.torrerio.server.common.ServerContainer;
import com.torrerio.server.common.ServerImplTool;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.MapProvider;
import com.torrerio.services.precache.commontypes.BuildTask;
import com.torrerio.services.precache.commontypes.TaskAttemptInfo;
import com.torrerio.services.precache.commontypes.TaskInfo;
import com.torrerio.services.providers.UGCMapProviderSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PreCache implements Disposable {

    /**
     * Created once in the constructor and never replaced; every task method reaches it through
     * getTaskControl.
     */
    private TaskControl taskControl;

    public PreCache() {
        taskControl = new TaskControl();
        // The context keeps the server that ServerContainer reports as current at this moment,
        // even if the current server changes later.
        taskControl.setContext(new UGCMapProviderBuildCacheContext(getCurrentServer()));
    }

    TaskControl getTaskControl() {
        return taskControl;
    }

    /**
     * Each call repeats the provider lookup by workspace path; the names are returned in the
     * provider's list order.
     */
    public String[] getMapNamesByWorkspacePath(String workspacePath) {
        MapProvider provider = PreCacheTool.getProvidersByWrokspacePath(getCurrentServer(), workspacePath);
        List<String> mapNames = provider.getNames();
        String[] result = new String[mapNames.size()];
        mapNames.toArray(result);
        return result;
    }

    public double getMapScaleByMapName(String mapName, String workspacePath) {
        MapProvider provider = PreCacheTool.getProvidersByWrokspacePath(getCurrentServer(), workspacePath);
        // Uses the scale from the map's default parameter; it is not the scale of any cached
        // level.
        return provider.getDefaultMapParameter(mapName).scale;
    }

    public MapParameter getMapParameterByMapName(String mapName,String workspacePath){
        MapProvider provider =PreCacheTool.getProvidersByWrokspacePath(getCurrentServer(), workspacePath);
        return provider.getDefaultMapParameter(mapName);
    }

    /**
     * The array is ordered left, bottom, right, top, all taken from the default parameter's
     * bounds.
     */
    public double[] getMapEntireBounds(String mapName, String workspacePath) {
        MapProvider provider = PreCacheTool.getProvidersByWrokspacePath(getCurrentServer(), workspacePath);
        MapParameter mapParam = provider.getDefaultMapParameter(mapName);
        return new double[] {
                mapParam.bounds.getLeft(),
                mapParam.bounds.getBottom(),
                mapParam.bounds.getRight(),
                mapParam.bounds.getTop() };
    }

    public String[] getDefaultOutputScales(String mapName) {
        return null;
    }

    /**
     * Keeps distinct paths in first-seen order, with the global properties filled in as the
     * lookups by path compare them; settings that are not UGC map providers add nothing.
     */
    public String[] getWorkspacePaths(ServerConfiguration sc) {
        List<String> workspacePaths = new ArrayList<>();
        List<ProviderSetting> settings = sc.listProviderSettings();
        for (ProviderSetting setting : settings) {
            String workspacePath = toWorkspacePath(setting, sc.getGlobalProperties());
            // The duplicate check is an exact, case-sensitive string comparison, while
            // PreCacheTool matches workspace paths ignoring case.
            if (workspacePath != null && !workspacePaths.contains(workspacePath)) {
                workspacePaths.add(workspacePath);
            }
        }
        String[] result = new String[workspacePaths.size()];
        workspacePaths.toArray(result);
        return result;
    }

    public TaskAttemptInfo[] getTaskAttemptInfo(TaskInfo taskInfo) {
        return getTaskControl().buildAttemptInfos(taskInfo);
    }

    public BuildTask addTask(TaskInfo taskinfo) {
        return getTaskControl().addTask(taskinfo);
    }

    public BuildTask[] getAllTask() {
        return getTaskControl().getAllTask();
    }

    /**
     * Resolved on every call, so map lookups follow the server that is current now, while the
     * TaskControl context keeps the one from construction.
     */
    Server getCurrentServer() {
        return ServerContainer.getCurrent();
    }

    @Override
    public void dispose() {
        getTaskControl().dispose();}

    /**
     * Calls dispose again when the object is garbage-collected, in addition to any explicit call.
     */
    @Override
    protected void finalize() {
        dispose();
    }


    public void pause(String taskID) {
        getTaskControl().pause(taskID);
    }

    public void stop(String taskID) {
        getTaskControl().stop(taskID);
    }

    public void proceed(String taskID) {
        getTaskControl().proceed(taskID);
    }

    public void setTask(String taskId, TaskInfo taskInfo) {
        this.getTaskControl().setTask(taskId, taskInfo);
    }

    public void deleteTask(String taskID) {
        this.getTaskControl().deleteTask(taskID);
    }

    private String toWorkspacePath(ProviderSetting setting, Map<String, String> globalProperties) {
        if (setting == null) {
            return null;
        }
        String workspacePath = null;
        // Matches the type name ignoring case; settings of any other type return null, and the
        // caller drops them.
        if ("com.torrerio.services.providers.UGCMapProvider".equalsIgnoreCase(setting.type)) {
            ProviderSetting copiedSetting = ServerImplTool.deepCopyProviderSetting(setting);
            ServerImplTool.setReplaceableFieldWithGlobalProperty(copiedSetting, globalProperties);
            // The config is cast without a check, so a setting with this type name but a config of
            // another class throws ClassCastException here.
            UGCMapProviderSetting ugcMapProviderSetting = (UGCMapProviderSetting) copiedSetting.config;
            workspacePath = ugcMapProviderSetting.getWorkspacePath();
        }
        return workspacePath;
    }
}

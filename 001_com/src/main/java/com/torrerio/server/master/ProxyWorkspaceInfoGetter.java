/*
 * Routes each WorkspaceInfoGetter query to the getter the container holds for that workspace. It
 * falls back to a WorkspaceInfoTool default when no container is set or the container has no
 * match. Workspace names are first canonicalised through WorkspaceConnectionInfo, and that
 * canonical form is both the lookup key and the name passed on. Integer lookups serve
 * hasWorkspace(int) and validation; validation is keyed by the hash code of the parsed connection
 * info. The two connection-string queries skip the container and always use the default getter.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.WorkspaceInfoGetter;
import com.torrerio.server.worker.WorkspaceInfoTool;
import com.torrerio.services.components.commontypes.ValidateInfo;
import com.torrerio.services.components.commontypes.ValidateResult;
import com.torrerio.services.providers.WorkspaceConnectionInfo;

import java.util.Collection;
import java.util.List;

public class ProxyWorkspaceInfoGetter implements WorkspaceInfoGetter {

    /**
     * 未设置容器或容器中找不到对应的{@link WorkspaceInfoGetter}时，默认使用的{@link WorkspaceInfoGetter}。
     */
    private WorkspaceInfoGetter defaultGetter = new WorkspaceInfoTool();

    /**
     * May be null; each lookup helper then returns defaultGetter.
     */
    private WorkspaceInfoGetterContainer getterContainer;

    /**
     * @param getterContainer 保存这些{@link WorkspaceInfoGetter}的容器。
     */
    public ProxyWorkspaceInfoGetter(WorkspaceInfoGetterContainer getterContainer) {
        // Goes through the setter, so construction and later replacement store the container the
        // same way. A null container is allowed.
        setWorkspaceInfoGetterContainer(getterContainer);
    }

    public void setWorkspaceInfoGetterContainer(WorkspaceInfoGetterContainer getterContainer) {
        this.getterContainer = getterContainer;
    }

    @Override
    public boolean checkWorkspaceContainsScene(String workspaceName) {
        // The name is canonicalised once and reused, so the key that picks the getter and the name
        // that getter receives are identical. Every other workspace-name method below follows this
        // same two-step pattern.
        workspaceName = toCanonicalPath(workspaceName);
        return getterForWorkspace(workspaceName).checkWorkspaceContainsScene(workspaceName);
    }

    @Override
    public List<String> getChildFieldNames(String workspaceName, String datasourceName, String datasetName) {
        workspaceName = toCanonicalPath(workspaceName);
        return getterForWorkspace(workspaceName).getChildFieldNames(workspaceName, datasourceName, datasetName);
    }

    @Override
    public List<String> getDatasourceNames(String workspaceName) {
        workspaceName = toCanonicalPath(workspaceName);
        return getterForWorkspace(workspaceName).getDatasourceNames(workspaceName);
    }

    @Override
    public List<String> getFieldInfoCaptions(String workspaceName, String datasourceName, String datasetName) {
        workspaceName = toCanonicalPath(workspaceName);
        return getterForWorkspace(workspaceName).getFieldInfoCaptions(workspaceName, datasourceName, datasetName);
    }

    @Override
    public List<String> getFieldInfoNames(String workspaceName, String datasourceName, String datasetName) {
        workspaceName = toCanonicalPath(workspaceName);
        return getterForWorkspace(workspaceName).getFieldInfoNames(workspaceName, datasourceName, datasetName);
    }

    @Override
    public List<String> getLineDatasetNames(String workspaceName, String datasourceName) {
        workspaceName = toCanonicalPath(workspaceName);
        return getterForWorkspace(workspaceName).getLineDatasetNames(workspaceName, datasourceName);
    }

    @Override
    public boolean isMultiInstanceSupport(String workspaceName) {
        workspaceName = toCanonicalPath(workspaceName);
        return getterForWorkspace(workspaceName).isMultiInstanceSupport(workspaceName);
    }

    @Override
    public List<String> getMapNames(String workspaceName) {
        workspaceName = toCanonicalPath(workspaceName);
        return getterForWorkspace(workspaceName).getMapNames(workspaceName);
    }

    @Override
    public List<String> getNetwork3DDatasetNames(String workspaceName, String datasourceName) {
        workspaceName = toCanonicalPath(workspaceName);
        return getterForWorkspace(workspaceName).getNetwork3DDatasetNames(workspaceName, datasourceName);
    }

    @Override
    public List<String> getNetworkDatasetNames(String workspaceName, String datasourceName) {
        workspaceName = toCanonicalPath(workspaceName);
        return getterForWorkspace(workspaceName).getNetworkDatasetNames(workspaceName, datasourceName);
    }

    @Override
    public List<String> getVectorDatasetNames(String workspaceName, String datasourceName) {
        workspaceName = toCanonicalPath(workspaceName);
        return getterForWorkspace(workspaceName).getVectorDatasetNames(workspaceName, datasourceName);
    }

    @Override
    public List<String> getTextFieldInfoNames(String workspaceName, String datasourceName, String datasetName) {
        workspaceName = toCanonicalPath(workspaceName);
        return getterForWorkspace(workspaceName).getTextFieldInfoNames(workspaceName, datasourceName, datasetName);
    }

    @Override
    public List<String> getDatasourceInfoNames(String connectionInfo) {
        // Connection strings are not routed through the container; the default getter answers them
        // directly, and getDatasetNames below does the same.
        return defaultGetter.getDatasourceInfoNames(connectionInfo);
    }

    @Override
    public List<String> getDatasetNames(String connectionInfo, String datasourceName) {
        return defaultGetter.getDatasetNames(connectionInfo, datasourceName);
    }

    @Override
    public List<String> getPointDatasetNames(String workspaceName, String datasourceName) {
        workspaceName = toCanonicalPath(workspaceName);
        return getterForWorkspace(workspaceName).getPointDatasetNames(workspaceName, datasourceName);
    }

    @Override
    public Collection<? extends String> getTabularDatasetNames(String workspaceName, String connectionString) {
        workspaceName = toCanonicalPath(workspaceName);
        return getterForWorkspace(workspaceName).getTabularDatasetNames(workspaceName, connectionString);
    }

    @Override
    public ValidateResult getValidateResult(ValidateInfo info) {
        // The value is parsed only to pick a getter. The getter still receives the original info
        // to validate.
        WorkspaceConnectionInfo connectionInfo = WorkspaceConnectionInfo.parse(info.value);
        return getterForConnectionInfo(connectionInfo).getValidateResult(info);
    }

    @Override
    public boolean hasWorkspace(String workspaceName) {
        // Asks the getter that serves this workspace, which falls back to defaultGetter when the
        // container has no entry.
        workspaceName = toCanonicalPath(workspaceName);
        return getterForWorkspace(workspaceName).hasWorkspace(workspaceName);
    }

    @Override
    public boolean hasWorkspace(int value) {
        // Asks the getter that serves this id, in the same way as above.
        return getterForId(value).hasWorkspace(value);
    }

    /**
     * Looks up by integer id. A missing container and a missing entry both give defaultGetter.
     */
    private WorkspaceInfoGetter getterForId(int value) {
        if (getterContainer == null) {
            return defaultGetter;
        }
        WorkspaceInfoGetter getter = getterContainer.get(value);
        if (getter == null) {
            getter = defaultGetter;
        }
        return getter;
    }

    /**
     * Same fallback as getterForId, keyed by the canonical workspace name that the callers pass
     * in.
     */
    private WorkspaceInfoGetter getterForWorkspace(String workspaceName) {
        if (getterContainer == null) {
            return defaultGetter;
        }
        WorkspaceInfoGetter getter = getterContainer.get(workspaceName);
        if (getter == null) {
            getter = defaultGetter;
        }
        return getter;
    }

    private WorkspaceInfoGetter getterForConnectionInfo(WorkspaceConnectionInfo connectionInfo) {
        if (getterContainer == null) {
            return defaultGetter;
        }
        // The key is connectionInfo.hashCode(), so routing depends on that class's hashCode, and
        // infos with equal hash codes reach the same getter.
        WorkspaceInfoGetter getter = getterContainer.get(connectionInfo.hashCode());
        if (getter == null) {
            getter = defaultGetter;
        }
        return getter;
    }

    /**
     * Package-private. What WorkspaceConnectionInfo.safelyHandleUnCanonicalPath returns is what
     * every routed method uses, both as its key and as the name it passes on.
     */
    String toCanonicalPath(String workspaceName) {
        return WorkspaceConnectionInfo.safelyHandleUnCanonicalPath(workspaceName);
    }
}

/*
 * Answers GET queries for name lists in a workspace, such as maps, data sources, kinds of datasets
 * and field names. The URL parameter "expected" selects the list. The source is either a workspace
 * path, rewritten first when isMultiInstance is "true", or a datasourceInfos string. Each lookup
 * goes to a WorkspaceInfoGetter, which starts as the helper's getter and can be replaced through
 * the setter. Missing parameters or an unknown kind give an empty list rather than an error, and
 * the resource always reports that it exists.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.api.WorkspaceInfoGetter;
import com.torrerio.server.common.MultiInstanceWorkspaceTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * 获取工作空间中地图、数据源、数据集及字段名称的Resource
 * 
 */
public class WorkspaceToolResource extends ManagerResourceBase {
    /**
     * These values are compared with "expected" ignoring case, and they differ from one another
     * even ignoring case, so a request matches at most one branch.
     */
    private static final String      mapsType                = "maps";
    private static final String      vectorDatasetsType      = "vectordatasets";
    private static final String      datasourcesType         = "datasources";
    private static final String      tabularDatasetsType     = "tabularDatasets";
    private static final String      networkDatasetsType     = "networkDatasets";
    private static final String      pathDatasetsType        = "pathDatasets";
    private static final String      fieldsType              = "fields";
    private static final String      textFieldsType          = "textfields";
    // 获取子类的字段
    private static final String      fieldsOfChildType       = "fieldsOfChild";
    private static final String      pointDatasetsType      ="pointDatasets";
    private static final String      lineDatasetsType      ="lineDatasets";
    private static final String network3dDatasetsType = "network3dDatasets";
    /**
     * Field initializers run after the superclass constructor returns, so the helper is already
     * set when this getter is read.
     */
    private WorkspaceInfoGetter      workspaceInfoGetter     = util.getWorkspaceInfoGetter();
    
    /**
     * 构造函数
     * 
     * @param context
     * @param request
     * @param response
     */
    public WorkspaceToolResource(Context context, Request request, Response response) {
        super(context, request, response);
        buildBaseVariableMap();
    }
    
    private void buildBaseVariableMap() {
        // GET is the only supported operation.
        List supportedMethods = new ArrayList();
        supportedMethods.add("GET");
        this.setSupportedOperations(supportedMethods);
    }
    
    /**
     * 根据URL参数返回工作空间中指定类型的名称列表
     */
    @Override
    public Object getResourceContent() {
        List<String> nameList = new ArrayList();
        
        Map urlParams = this.getURLParameter();
        
        // With no URL parameters, the empty list is returned and no lookup runs.
        if (urlParams == null || urlParams.size() == 0) {
            return nameList;
        }
        
        String workspacePath = (String) urlParams.get("workspacePath");
        String datasourceInfos = (String) urlParams.get("datasourceInfos");
        // At least one of workspacePath and datasourceInfos must be non-empty, or the result is
        // empty.
        if ((workspacePath == null || "".equals(workspacePath)) && (datasourceInfos == null || "".equals(datasourceInfos))) {
            return nameList;
        }
        // Only the value "true", in any case, switches to the multi-instance path.
        if(urlParams.containsKey("isMultiInstance") && "true".equalsIgnoreCase((String) urlParams.get("isMultiInstance"))){
            workspacePath = MultiInstanceWorkspaceTool.getMultiInstanceSupportWorkspacePath(workspacePath);
        }
        String datasourceName = (String) urlParams.get("datasourceName");
        String datasetName = (String) urlParams.get("datasetName");
        String expected = (String) urlParams.get("expected");
        
        // These are independent ifs rather than an else chain. A missing or unknown "expected"
        // matches none of them, because equalsIgnoreCase(null) is false, and the list stays empty.
        if (mapsType.equalsIgnoreCase(expected)) {
            nameList.addAll(workspaceInfoGetter.getMapNames(workspacePath));
        }
        if (datasourcesType.equalsIgnoreCase(expected)) {
            // Because && binds before ||, the second half is true only when datasourceInfos is
            // null, and then the earlier check guarantees a non-empty workspacePath. In effect,
            // the workspace is used whenever workspacePath is non-empty, and datasourceInfos is
            // used otherwise.
            if (workspacePath != null && !"".equals(workspacePath) || datasourceInfos == null && !"".equals(datasourceInfos)) {
                nameList.addAll(workspaceInfoGetter.getDatasourceNames(workspacePath));
            } else {
                nameList.addAll(workspaceInfoGetter.getDatasourceInfoNames(datasourceInfos));
            }
        }
        if (tabularDatasetsType.equalsIgnoreCase(expected)) {
            nameList.addAll(workspaceInfoGetter.getTabularDatasetNames(workspacePath, datasourceName));
        }
        if(pointDatasetsType.equalsIgnoreCase(expected)){
            nameList.addAll(workspaceInfoGetter.getPointDatasetNames(workspacePath, datasourceName));
        }
        if(lineDatasetsType.equalsIgnoreCase(expected)){
            nameList.addAll(workspaceInfoGetter.getLineDatasetNames(workspacePath, datasourceName));
        }
        if (networkDatasetsType.equalsIgnoreCase(expected)) {
            nameList.addAll(workspaceInfoGetter.getNetworkDatasetNames(workspacePath, datasourceName));
        }
        if (pathDatasetsType.equalsIgnoreCase(expected)) {
            // pathDatasets asks the same getter as lineDatasets, so both return the line dataset
            // names.
            nameList.addAll(workspaceInfoGetter.getLineDatasetNames(workspacePath, datasourceName));
        } else if (fieldsType.equalsIgnoreCase(expected)) {
            nameList.addAll(workspaceInfoGetter.getFieldInfoNames(workspacePath, datasourceName, datasetName));
        }
        if (fieldsOfChildType.equalsIgnoreCase(expected)) {
            nameList.addAll(workspaceInfoGetter.getChildFieldNames(workspacePath, datasourceName, datasetName));
        }
        if(network3dDatasetsType.equalsIgnoreCase(expected)){
            nameList.addAll(workspaceInfoGetter.getNetwork3DDatasetNames(workspacePath, datasourceName));
        }
        if(vectorDatasetsType.equalsIgnoreCase(expected)){
            // Same source choice as for data sources, but the datasourceInfos case also filters by
            // datasourceName.
            if (workspacePath != null && !"".equals(workspacePath) || datasourceInfos == null && !"".equals(datasourceInfos)) {
                nameList.addAll(workspaceInfoGetter.getVectorDatasetNames(workspacePath, datasourceName));
            } else {
                nameList.addAll(workspaceInfoGetter.getDatasetNames(datasourceInfos,datasourceName));
            }
        }
        if (textFieldsType.equalsIgnoreCase(expected)) {
            // Text fields need all three of workspacePath, datasourceName and datasetName.
            nameList.addAll(workspaceInfoGetter.getTextFieldInfoNames(workspacePath, datasourceName, datasetName));
        }
        return nameList;
    }
    
    /**
     * 资源始终存在，返回 true。
     * */
    @Override
    public final boolean isResourceExist() {
        // Always true, so a request with missing or bad parameters gets an empty list rather than
        // a not-found answer.
        return true;
    }

    /**
     * @param workspaceInfoGetter the workspaceInfoGetter to set
     */
    public void setWorkspaceInfoGetter(WorkspaceInfoGetter workspaceInfoGetter) {
        // Replaces the getter set at construction, and every later call to getResourceContent uses
        // the new one.
        this.workspaceInfoGetter = workspaceInfoGetter;
    }
    
}

/*
 * Refreshes the data sources of a workspace through POST only. The body is parsed into a
 * WorkspaceRefreshParameter, and if parsing throws, the raw body text is returned instead. The
 * validity check lets through only a parameter object with non-blank connection info, so the text
 * fallback always ends in 400. createChild parses the connection string, has WorkspaceContainer
 * refresh the listed datasets with the force flag, and puts the refreshed data source info in the
 * result before returning.
 */
package com.torrerio.services.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.torrerio.services.providers.WorkspaceConnectionInfo;
import com.torrerio.services.providers.WorkspaceContainer;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.management.WorkspaceRefreshParameter;
import com.torrerio.services.rest.management.WorkspaceRefreshResult;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * @Description 更新数据源信息的Resource
 */
public class WorkspaceRefreshResource extends ManagerResourceBase {
    private static ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
    /**
     * The logger is created for WorkspacesResource.class, so this resource's messages appear under
     * that class's log category.
     */
    static LocLogger               logger          = LogUtil.getLocLogger(WorkspacesResource.class, resourceManager);
    
    public WorkspaceRefreshResource(Context context, Request request, Response response) {
        super(context, request, response);
        this.setSupportedOperations(util.supportedOperations(Method.POST.toString()));
    }
    
    @Override
    public final Object getRequestEntityObject() {
        // A failed parse is logged as a warning and not rethrown, so control falls through to the
        // raw-text return below.
        try {
            if (getRequest().getMethod().equals(Method.POST)) {
                return util.getRequestEntityObject(this, WorkspaceRefreshParameter.class);
            }
        } catch (Exception e) {
            logger.warn(resourceManager.getMessage("WorkspacesResource.exception"), e);
        }
        // This is reached for a non-POST request or a failed parse, and the text it returns is
        // never a WorkspaceRefreshParameter.
        return getRequest().getEntityAsText();
    }
    
    public void checkRequestEntityObjectValid(Object entityObject) {
        if (entityObject instanceof WorkspaceRefreshParameter) {
            WorkspaceRefreshParameter refreshParameter = (WorkspaceRefreshParameter) entityObject;
            // isBlank rejects null, empty and whitespace-only connection strings alike.
            if (StringUtils.isBlank(refreshParameter.workspaceConnectionInfo)) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage("InstancesResource.checkRequestEntityObjectValid.noWorkspaceConnectionInfo"));
            }
        } else {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("InstancesResource.checkRequestEntityObjectValid.noWorkspaceConnectionInfo"));
        }
    }
    
    /**
     * POST请求刷新工作空间
     */
    @Override
    public PostResult createChild(Object postArgument) {
        PostResult results = new PostResult();
        // Any argument that is not a WorkspaceRefreshParameter would throw ClassCastException
        // here.
        this.refreshWorkspace((WorkspaceRefreshParameter) postArgument, results);
        return results;
    }
    
    private void refreshWorkspace(WorkspaceRefreshParameter parameter, PostResult results) {
        // The whole parameter, connection string included, is serialized to JSON at debug level.
        logger.debug("the refresh parameter is " + JSON.toJSONString(parameter));
        WorkspaceConnectionInfo workspaceConnectionInfo = WorkspaceConnectionInfo.parse(parameter.workspaceConnectionInfo);
        WorkspaceRefreshResult datasourceRefreshInfo = new WorkspaceRefreshResult();
        datasourceRefreshInfo.datasources = WorkspaceContainer.refreshWorkspace(workspaceConnectionInfo, parameter.datasets,
                parameter.isForce);
        results.customResult = datasourceRefreshInfo;
        // The refresh has already completed synchronously above, so the result is marked as
        // returned directly.
        results.isAsynchronizedReturn = false;
    }
}

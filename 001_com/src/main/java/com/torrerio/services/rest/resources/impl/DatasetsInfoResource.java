/*
 * Lists the vector datasets of every datasource across all workspaces in WorkspaceContainer,
 * grouped by datasource alias, each dataset given by its name and table name. Only GET and HEAD
 * are registered as supported operations, update always fails with 405, and the resource always
 * reports that it exists.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.Datasources;
import com.torrerio.data.Workspace;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetVectorInfo;
import com.torrerio.services.providers.WorkspaceContainer;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.management.DatasetsInfo;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public class DatasetsInfoResource extends ManagerResourceBase {
    
    private ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
    
    public DatasetsInfoResource(Context context, Request request, Response response) {
        super(context, request, response);
        buildBaseVariableMap();
    }
    
    /**
     * Registers only GET and HEAD as supported operations.
     */
    private void buildBaseVariableMap() {
        String[] methods = {"GET", "HEAD"};
        setSupportedOperations(util.supportedOperations(methods));
    }

    @Override
    public final Object getResourceContent() {
    	// dsList holds aliases already emitted; when two workspaces each contain a datasource
    	// aliased "world", only the first one listAll returns is reported, and the second is
    	// skipped even if its datasets differ.
    	List<String> dsList = new ArrayList<String>();
    	List<Workspace> workspaceList = WorkspaceContainer.listAll();
    	List<DatasetsInfo> datasetsInfoList = new ArrayList<DatasetsInfo>();
    	for(Workspace workspace : workspaceList) {
    		Datasources datasources = workspace.getDatasources();
    		for(int i = 0 ; i < datasources.getCount() ; i++) {
    			Datasource datasource = datasources.get(i);
    			if(!dsList.contains(datasource.getAlias())) {
    				DatasetsInfo datasetsInfo = new DatasetsInfo();
					datasetsInfo.datasource = datasource.getAlias();
    				datasetsInfo.datasets = new ArrayList<DatasetInfo>();
	    			Datasets datasets = datasource.getDatasets();
	    			for(int j = 0;j < datasets.getCount();j++) {
	    				Dataset dataset = datasets.get(j);
	    				// Non-vector datasets are left out; a datasource with none still gets an
	    				// entry with an empty list.
	    				if(dataset instanceof DatasetVector) {
	    					DatasetInfo info = new DatasetVectorInfo();
	    					info.name = dataset.getName();
	    					info.tableName = dataset.getTableName();
	    					datasetsInfo.datasets.add(info);
	    				}
	    			}
	    			dsList.add(datasource.getAlias());
	        		datasetsInfoList.add(datasetsInfo);
    			}
    		}
    	}
    	return datasetsInfoList;
    }

    @Override
    public final void update(Object updateEntity) {
        // Rejects every update with 405, whatever the entity holds.
        throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED,
                resourceManager.getMessage("DatasetsInfoResource.update.illegal"));
    }

    @Override
    public final boolean isResourceExist() {
        return true;
    }
    
    public final void checkRequestEntityObjectValid(Object updateEntity) {
        // A null entity gives 400; any non-null entity passes.
        if (updateEntity == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("DatasetsInfoResource.checkRequestEntityObjectValid.argument.null"));
        }
    }
}

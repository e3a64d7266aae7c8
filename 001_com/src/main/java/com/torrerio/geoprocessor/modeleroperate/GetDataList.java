/*
 * Answers a scheduler request with an XML snapshot of every workspace held by WorkspaceContainer,
 * and ignores the client message. doAction walks the workspace list, and each helper goes down one
 * level: from a workspace to its datasources, from a datasource to its datasets, and, for vector
 * datasets only, to their field definitions. Each helper returns an empty string for a null
 * argument, so a missing element is dropped from the tree. The finished <workspaces> document goes
 * back as a MessBlockToClient success block, which is empty when there are no workspaces.
 */
package com.torrerio.geoprocessor.modeleroperate;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.Workspace;
import com.torrerio.geoprocessor.jobscheduling.manager.ISchedulerAction;
import com.torrerio.geoprocessor.jobscheduling.util.MessBlockToClient;
import com.torrerio.services.providers.WorkspaceContainer;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GetDataList implements ISchedulerAction {

	@Override
	public String doAction(String clientMess, Map clientMessMap) {
		MessBlockToClient messBlock = MessBlockToClient.getInstance();
		StringBuffer xmlBuffer = new StringBuffer();
		// 获取工作空间列表
		List<Workspace> workspaceList = WorkspaceContainer.listAll();
		Iterator wsIterator = workspaceList.listIterator();
		xmlBuffer.append("<workspaces>");
		while (wsIterator.hasNext())
		{
			Workspace workspace = (Workspace) wsIterator.next();
			xmlBuffer.append(toWorkspaceXml(workspace));
		}
		xmlBuffer.append("</workspaces>");
		return messBlock.operateSuccessWithBlock(xmlBuffer.toString());
	}
	
	private String toWorkspaceXml(Workspace workspace)
	{
		if(null==workspace)
			return "";
		StringBuffer xmlBuffer = new StringBuffer();
		// Captions, aliases, names and field properties go into attribute values exactly as the
		// getters return them, with no character escaping.
		xmlBuffer.append("<workspace name=\""+workspace.getCaption()+"\">");
		for(int i=0;i<workspace.getDatasources().getCount();i++)
		{
			xmlBuffer.append(toDatasourceXml(workspace.getDatasources().get(i)));
		}		
		xmlBuffer.append("</workspace>");
		return xmlBuffer.toString();
	}
	
	private String toDatasourceXml(Datasource datasource) 
	{
		if(null==datasource)
			return "";
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append("<datasource name=\""+datasource.getAlias()+"\">");
		for(int i=0;i<datasource.getDatasets().getCount();i++)
		{
			xmlBuffer.append(toDatasetXml(datasource.getDatasets().get(i)));
		}
		xmlBuffer.append("</datasource>");
		return xmlBuffer.toString();
	}
	
	private String toDatasetXml(Dataset dataset) 
	{
		if(null==dataset)
			return "";
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append("<dataset name=\""+dataset.getName()+"\" type=\""+dataset.getType()+"\" encodeType=\""
							+dataset.getEncodeType()+"\">");
		// Only vector datasets get a <fieldinfos> child; every other dataset yields an element
		// that carries just its name, type and encodeType.
		if(dataset instanceof DatasetVector)
		{
			DatasetVector dv = (DatasetVector)dataset;
			xmlBuffer.append("<fieldinfos>");
			// The bound comes from getFieldCount() while entries are read from getFieldInfos(), so
			// the two must agree on the number of fields.
			for(int i=0;i<dv.getFieldCount();i++)
			{
				FieldInfo fi = dv.getFieldInfos().get(i);
				xmlBuffer.append("<fieldinfo name=\""+fi.getName()
									+"\" caption=\""+fi.getCaption()
									+"\" type=\""+fi.getType()
									+"\" isRequired=\""+fi.isRequired()
									+"\" isSystemField=\""+fi.isSystemField()+"\" />");
			}			
			xmlBuffer.append("</fieldinfos>");
		}
		xmlBuffer.append("</dataset>");
		return xmlBuffer.toString();
	}

}

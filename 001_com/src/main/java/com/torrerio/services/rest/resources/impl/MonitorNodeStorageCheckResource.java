/*
 * Compares one monitored node's data storage settings with the master's and reports the result on
 * GET as a MonitorNodeStorageCheckInfo. The constructor resolves the node from the "id" URL
 * attribute, dropping everything from the first dot on. getResourceContent then fetches the node's
 * storage JSON and classifies it.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.DataStorageSetting;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.server.impl.nodemonitor.MonitorConfigManager;
import com.torrerio.server.impl.nodemonitor.MonitorManagerUtils;
import com.torrerio.server.impl.monitor.MonitorNodesManager;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.management.MonitorNodeStorageCheckInfo;
import com.torrerio.services.rest.util.JsonConverter;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public class MonitorNodeStorageCheckResource extends ManagerResourceBase {

	private MonitorNodesManager monitorNodesManager;

	private MonitorConfigManager monitorConfigManager;

	private MonitorNodeInfo monitorNode;

	public MonitorNodeStorageCheckResource(Context context, Request request, Response response) {
		super(context, request, response);
		setSupportedOperations(this.util.supportedOperations("GET", "HEAD"));
		String id = (String) getRequest().getAttributes().get("id");
		if (id.indexOf('.') != -1) {
			id = id.substring(0, id.indexOf('.'));
		}
		monitorNodesManager = this.util.getMonitorManager().getMonitoredNodesManager();
		monitorConfigManager = this.util.getMonitorManager().getMonitorConfigManager();
		monitorNode = monitorNodesManager.getMonitorNode(id);
	}

	//	返回节点存储配置的检查结果,操作为GET时会转换成MonitorNodeStorageCheckInfo类型的对象
	@Override
	public final Object getResourceContent() {
		DataStorageSetting dataStorageSetting = monitorConfigManager.getDataStorageSetting();
		String storageInfo = MonitorManagerUtils.getNodeStorageInfo(monitorNode);
		MonitorNodeStorageCheckInfo checkInfo = new MonitorNodeStorageCheckInfo();
		try{
			if(StringUtils.isNotBlank(storageInfo)){
				// A reply containing "ftpServerHost" is parsed as a full setting and compared with
				// the master's. This test runs before the "error" test, so a reply holding both
				// words takes this branch.
				if(storageInfo.contains("ftpServerHost")){
					checkInfo.isLowerVersion = false;
					DataStorageSetting  serverSetting = (DataStorageSetting) JsonConverter.parseJson(storageInfo, DataStorageSetting.class);
					checkInfo.sameWithMaster = serverSetting.equals(dataStorageSetting);
				}else if(storageInfo.contains("error")){
					JSONObject jsonObject = new JSONObject(storageInfo);
					JSONObject jsobj =  jsonObject.getJSONObject("error");
					// Only an error object whose integer "code" is 404 marks the node as lower
					// version. A missing "error" object or "code" raises JSONException, which is
					// handled below. A blank reply, or one matching neither word, returns
					// checkInfo as constructed.
					if(jsobj != null && jsobj.getInt("code") == 404){
						checkInfo.isLowerVersion = true;
					}
				}
			}
		}catch(JSONException e){
			// JSON failures are reported to the caller as 400 Bad Request with the parser's
			// message.
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage());
		}
		return checkInfo;
	}


	@Override
	public boolean isResourceExist() {
		return monitorNode != null;
	}
}

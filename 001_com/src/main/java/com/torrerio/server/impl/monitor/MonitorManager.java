/*
 * Wires the monitor components together from a Config. The config manager is always created. The
 * record, node and alarm managers are built only when ProductTypeUtil.iPortal is true; otherwise
 * their getters return null and the iPortal-only methods return at once. The alarm manager listens
 * to the node and config managers. A change of record data source replaces the record manager and
 * hands the new one to the node and alarm managers.
 */
package com.torrerio.server.impl.monitor;

import com.torrerio.server.api.MonitorRecordManager;
import com.torrerio.server.config.Config;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.util.ProductTypeUtil;

public class MonitorManager {

	private MonitorRecordManager recordManager;
	private MonitorNodesManager nodesManager;
	private MonitorConfigManager configManager;
	private MonitorAlarmManager alarmManager;
	private DataSourceConnectionPoolInfo monitorRecordDSCPInfo;

	public MonitorManager(Config config) {
		if(config == null){
			throw new IllegalArgumentException("MonitorManager.config.null");
		}
		this.configManager = new  MonitorConfigManager(config);
		if(!ProductTypeUtil.iPortal){
			return;
		}
		this.monitorRecordDSCPInfo = config.getMonitorRecordDSCPInfo();
		if(this.monitorRecordDSCPInfo!=null){
			this.recordManager = new DefaultMonitorRecordManager(this.monitorRecordDSCPInfo);
		}else{
			this.recordManager = new DefaultMonitorRecordManager();
		}
		// The record manager has to exist before these two are built, since both receive it; both
		// also start from the receiver settings held by the config manager at this point.
		this.nodesManager = new MonitorNodesManager(config.getMonitorNodeInfos(), this.recordManager, this.configManager.getMonitorReceiverConfig());
		this.alarmManager = new MonitorAlarmManager(config.getAlarmConfigs(), this.recordManager, this.nodesManager, this.configManager.getMonitorReceiverConfig());
		this.nodesManager.addMonitorManagerListener(this.alarmManager);
		this.configManager.addMonitorManagerListener(this.alarmManager);
	}

	public void addMonitorManagerListener(MonitorManagerListener managerListener) {
		this.configManager.addMonitorManagerListener(managerListener);
		// When not iPortal the node and alarm managers are null, so outside listeners go only to
		// the config manager.
		if(ProductTypeUtil.iPortal){
			this.nodesManager.addMonitorManagerListener(managerListener);
			this.alarmManager.addMonitorManagerListener(managerListener);
		}
	}

	public MonitorRecordManager getMonitorRecordManager(){
		return this.recordManager;
	}
	
	public MonitorNodesManager getMonitoredNodesManager(){
		return this.nodesManager;
	}
	public MonitorAlarmManager getMonitorAlarmManager(){
		return this.alarmManager;
	}
	
	public MonitorConfigManager getMonitorConfigManager(){
		return this.configManager;
	}
	
	public void updateMonitorRecordDSCPInfo(DataSourceConnectionPoolInfo monitorRecordDSCPInfo) {
		if(!ProductTypeUtil.iPortal){
			return;
		}
		// Null or unchanged info is ignored. The new manager is passed to the alarm and node
		// managers before the old one is disposed, so neither is left holding a disposed manager;
		// the cast assumes the old one is a DefaultMonitorRecordManager.
		if (monitorRecordDSCPInfo != null && !monitorRecordDSCPInfo.equals(this.monitorRecordDSCPInfo)) {
			this.monitorRecordDSCPInfo = monitorRecordDSCPInfo;
			MonitorRecordManager oldMonitorRecordManager = this.recordManager;
			
			DefaultMonitorRecordManager newMonitorRecordManager = new DefaultMonitorRecordManager(this.monitorRecordDSCPInfo);
			this.recordManager = newMonitorRecordManager;
			
			this.alarmManager.updateMonitorRecordManager(newMonitorRecordManager);
			this.nodesManager.updateMonitorRecordManager(newMonitorRecordManager);
			
			//释放不再使用的资源
			((DefaultMonitorRecordManager)oldMonitorRecordManager).dispose();
		}
	}

	public void dispose () {
		if(!ProductTypeUtil.iPortal){
			return;
		}
		((DefaultMonitorRecordManager)recordManager).dispose();
		alarmManager.dispose();
		nodesManager.dispose();
	}
	
}

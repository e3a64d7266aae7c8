/*
 * Collects the spatial bounds of each published service and keeps MetadataSQL up to date when the
 * server configuration changes. init stores the Server. Every component-setting event calls
 * refresh, which clears the refreshed flag and registers this manager with the MetadataSQL
 * singleton. getServiceInfo builds "component/interface" names from the configuration, finds each
 * component on the server, reads bounds from its first map or dataset, and sets the flag again.
 * dispose releases the MetadataSQL singleton.
 */
package com.torrerio.services.csw;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.server.api.Server;
import com.torrerio.server.api.ServiceMetadataManager;
import com.torrerio.server.config.AbstractServerConfigurationListener;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.Rectangle2D;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class CSWServiceMetadataManager extends AbstractServerConfigurationListener
		implements ServiceMetadataManager {
	private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
	private static LocLogger logger = loggerFactory.getLocLogger(GenerateHarvest.class);
	private Server server;
	/**
	 * Stays false after a configuration change until the next getServiceInfo call finishes;
	 * hasRefreshed reports it.
	 */
	private boolean refreshed;

	public void init(Server server) {
		this.server = server;
	}

	public void refresh() {
		this.refreshed = false;
		MetadataSQL.getInstance().setServiceMetadataManager(this);
	}

	/**
	 * init must have set the server first. Keys are full service names. A value is null when the
	 * component is another type or has no maps or datasources.
	 */
	@Override
	public Map<String, Rectangle2D> getServiceInfo() {
		Map<String, Rectangle2D> retBounds = new HashMap();
		Map<String, Object> components = this.server.getAllComponents();
		Map<String, String> mapServiceNames = getComponentServiceNames();
		for (String fullName : mapServiceNames.keySet()) {
			// A name without a slash has no component part, so it is skipped.
			if (!fullName.contains("/")) {
				continue;
			}
			// For "world/csw" the split gives names[0] = "world", which is the component key
			// looked up below.
			String[] names = StringUtils.split(fullName, "/");
			String serviceName = names[0];
			if (!components.containsKey(serviceName)) {
				continue;
			}
			try {
				Rectangle2D bounds = null;
				Object component = components.get(serviceName);
				if ((component instanceof com.torrerio.services.components.Map)) {
					com.torrerio.services.components.Map m = (com.torrerio.services.components.Map) component;
					List<String> mapNames = m.getMapNames();
					if ((mapNames != null) && (mapNames.size() > 0)) {
						String mapName = mapNames.get(0);
						// Only the default bounds of the first map are used.
						bounds = m.getDefaultMapParameter(mapName).bounds;
					}
				} else if ((component instanceof Data)) {
					Data d = (Data) component;
					List<DatasourceInfo> dss = d.getDatasourceInfos();
					if ((dss != null) && (dss.size() > 0)) {
						String dsName = dss.get(0).name;
						List<String> dts = d.getDatasetNames(dsName);
						// An empty dataset list throws IndexOutOfBoundsException here; the
						// RuntimeException handler logs it at debug level and the name is left out
						// of the result.
						String dtName = dts.get(0);
						DatasetInfo datasetInfo = d.getDatasetInfo(dsName, dtName);
						bounds = datasetInfo.bounds;
					}
				} else if ((component instanceof SpatialAnalyst)) {
					bounds = getDatasetBounds(component);
				}
				// This is reached only when no exception occurred, so failed services are absent
				// from the map rather than mapped to null.
				retBounds.put(fullName, bounds);
			} catch (DataException e) {
				logger.info(e.getMessage(), e);
			} catch (MapException e) {
				logger.info(e.getMessage(), e);
			} catch (RuntimeException e) {
				logger.debug(e.getMessage(), e);
			}
		}
		this.refreshed = true;
		return retBounds;
	}

	/**
	 * Takes the first datasource, then its first dataset. Returns null when either list is empty
	 * or the dataset has no info.
	 */
	protected Rectangle2D getDatasetBounds(Object component) {
		Rectangle2D bounds = null;
		SpatialAnalyst spatialAnalyst = (SpatialAnalyst) component;
		List<String> datasourceNames = spatialAnalyst.getDatasourceNames();
		if ((datasourceNames != null) && (datasourceNames.size() > 0)) {
			String datasourceName = null;
			String datasetName = null;
			datasourceName = datasourceNames.get(0);
			List<String> datasetNames = spatialAnalyst.getDatasetNames(datasourceName);
			if (datasetNames.size() > 0) {
				datasetName = datasetNames.get(0);
			}
			if (datasetName != null) {
				DatasetInfo datasetInfo = spatialAnalyst.getDatasetInfo(datasourceName, datasetName);
				if (datasetInfo != null) {
					bounds = datasetInfo.bounds;
				}
			}
		}
		return bounds;
	}

	/**
	 * Each configuration event only invalidates state through refresh; bounds are recomputed on
	 * the next getServiceInfo call.
	 */
	public void onComponentSettingAdded(ComponentSetting setting) {
		refresh();
	}

	public void onComponentSettingSetAdded(ComponentSettingSet set) {
		refresh();
	}

	public void onComponentSettingUpdated(ComponentSetting before, ComponentSetting after) {
		refresh();
	}

	public void onComponentSettingSetUpdated(ComponentSettingSet before, ComponentSettingSet after) {
		refresh();
	}

	public void onComponentSettingRemoved(ComponentSetting setting) {
		refresh();
	}

	public void onComponentSettingSetRemoved(ComponentSettingSet set) {
		refresh();
	}

	/**
	 * Returns an empty map if init has not run. When a name repeats, the type from the setting
	 * read last is kept.
	 */
	private Map<String, String> getComponentServiceNames() {
		Map<String, String> map = new HashMap();
		if (this.server == null) {
			return map;
		}
		Config config = this.server.getServiceBeansManager().getConfig();
		List<ComponentSettingSet> componentSettingSets = config.listComponentSettingSets();
		for (ComponentSettingSet cs : componentSettingSets) {
			map.putAll(getInterfaceServiceNames(cs.name));
		}
		for (ComponentSetting cs : config.listComponentSettings()) {
			map.putAll(getInterfaceServiceNames(cs.name));
		}
		return map;
	}

	public void dispose() {
		MetadataSQL.dispose();
	}

	/**
	 * Pairs the component with every configured interface: component "world" and interface "csw"
	 * give "world/csw". The pair is kept only if the server lists it as available, and the
	 * interface type is stored as its value.
	 */
	private Map<String, String> getInterfaceServiceNames(String component) {
		Map<String, String> map = new HashMap();
		List<InterfaceSetting> interfaceSettings = this.server.getConfig().listInterfaceSettings();
		Set<String> serviceNames = this.server.listAvailableServiceNames();
		for (InterfaceSetting setting : interfaceSettings) {
			String serviceName = component + "/" + setting.name;
			if (serviceNames.contains(serviceName)) {
				map.put(serviceName, setting.type);
			}
		}
		return map;
	}

	@Override
	public boolean hasRefreshed() {
		return this.refreshed;
	}
}

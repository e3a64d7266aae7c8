/*
 * Wraps a mixed list of components and answers dataset, datasource and map-output requests by
 * forwarding them to the first Data or GeneralMap found in that list. The constructor sorts the
 * components by type once, and each query method then delegates to element zero of the matching
 * list.
 */
package com.torrerio.services.wcs.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.impl.GeneralMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class WCSComponent {
	private static final IMessageConveyor messageConveyor;
	private static LocLoggerFactory loggerFactory;
	static LocLogger logger;
	private List<Data> datas;
	private List<GeneralMap> maps;

	/**
	 * Objects that are neither Data nor GeneralMap are dropped. Each list keeps the input order,
	 * so the earliest Data in the input serves every dataset query.
	 */
	public WCSComponent(List<Object> components) {
		this.datas = new ArrayList();
		this.maps = new ArrayList();
		Iterator iterator = components.iterator();

		while(iterator.hasNext()) {
			Object component = iterator.next();
			if (component instanceof Data) {
				this.datas.add((Data)component);
			} else if (component instanceof GeneralMap) {
				this.maps.add((GeneralMap)component);
			}
		}

	}

	public DatasetInfo getDatasetInfo(String datasourceName, String datasetName) throws DataException {
		// When no Data was supplied, get(0) throws IndexOutOfBoundsException rather than
		// DataException. The same holds for the other Data-backed methods.
		return this.datas.get(0).getDatasetInfo(datasourceName, datasetName);
	}

	public String outputMap(String mapName, String outputType, Rectangle2D bounds, String outputOption) {
		// When no GeneralMap was supplied, get(0) throws IndexOutOfBoundsException.
		return this.maps.get(0).outputMap(mapName, outputType, bounds, outputOption);
	}

	public List<DatasourceInfo> getDatasourceInfos() throws DataException {
		return this.datas.get(0).getDatasourceInfos();
	}

	public List<DatasetInfo> getDatasetInfos(String datasourceName) throws DataException {
		return this.datas.get(0).getDatasetInfos(datasourceName);
	}

	static {
		// Log messages are localized once, at class load, for the JVM's default locale.
		messageConveyor = new MessageConveyor(Locale.getDefault());
		loggerFactory = new LocLoggerFactory(messageConveyor);
		logger = loggerFactory.getLocLogger(WCSComponent.class);
	}

}

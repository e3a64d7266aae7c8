/*
 * Builds WFS capabilities that list one feature type for each point, line and region dataset in
 * every datasource, and caches the result briefly. execute rebuilds through createWFSCapabilities
 * when the cache is older than CACHE_TIME. createWFSCapabilities walks datasources and datasets
 * through the ComponentsWrapper, and getWFSFeatureType turns each dataset into a FeatureType. That
 * FeatureType gets an EPSG code, bounds converted to WGS84 unless the datasource uses the OGC
 * engine, a name, and a property list headed by a geometry property. The constructor builds the
 * capabilities once before nsConfig is set, so the namespace config is initialised from feature
 * types with plain QName names.
 */
package com.torrerio.services.wfs.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.EngineType;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.general.ComponentsWrapper;
import com.torrerio.services.protocols.wfs.FeatureType;
import com.torrerio.services.protocols.wfs.Property;
import com.torrerio.services.protocols.wfs.PropertyType;
import com.torrerio.services.protocols.wfs.WFSCapabilities;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;
import java.util.List;

import javax.xml.namespace.QName;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class GetCapabilitiesImpl implements GetCapabilities, Serializable {

	private static final long serialVersionUID = -6809695392090060382L;
	/**
	 * The geometry property name comes from a system property and defaults to "the_geom". It
	 * becomes the first property of every feature type.
	 */
	private static final String GEOMETRY_PROPERTY = System.getProperty("com.torrerio.services.wfs.WFSXMLEncoder.geometryname",
			"the_geom");
	private static ResourceManager wfsResource = new ResourceManager(
			"com.torrerio.services.wfs.DefaultWFS");
	private ComponentsWrapper componentsWrapper;
	private NamespaceConfig nsConfig;
	/**
	 * GetCapabilitiesImpl 类的日志记录器。
	 */
	private static LocLoggerFactory llFactoryzhCN = new LocLoggerFactory(wfsResource);
	private static LocLogger locLogger = llFactoryzhCN.getLocLogger(GetCapabilitiesImpl.class);
	/**
	 * 30 * 1000 ms is a cache lifetime of 30 seconds.
	 */
	private static final long CACHE_TIME = 30 * 1000; // 单位为毫秒，16小时就为16*3600*1000
	/**
	 * Starting at -CACHE_TIME makes the first execute see an elapsed time above CACHE_TIME for any
	 * positive clock, so the cache is filled on first use; the constructor does not fill it.
	 */
	private long lastTime = -CACHE_TIME;
	private WFSCapabilities cachedWfsCapabilities;
	/**
	 * EPSG 4326 (WGS84) is the target system for bounds conversion.
	 */
	private PrjCoordSys wgs84PrjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(4326);

	@Override
	public WFSCapabilities execute() throws OGCException {
		long time = System.currentTimeMillis();
		// For example, a cache built at 100000 ms is reused at 120000 ms (20000 elapsed) and
		// rebuilt at 131000 ms (31000 elapsed).
		if (time - lastTime > CACHE_TIME) {
			cachedWfsCapabilities = createWFSCapabilities();
			lastTime = time;
		}
		// Callers receive a new WFSCapabilities constructed from the cached one, not the cached
		// instance.
		return new WFSCapabilities(cachedWfsCapabilities);
	}

	private WFSCapabilities createWFSCapabilities() {
		WFSCapabilities wfsCapabilities = new WFSCapabilities();
		try {
			List<DatasourceInfo> datasourceInfoList = componentsWrapper.getDatasourceInfos();
			int sizeOfDatasource = datasourceInfoList.size();

			for (int i = 0; i < sizeOfDatasource; i++) {
				String datasourceName = datasourceInfoList.get(i).name;
				boolean isOGC = false;
				// A null engine type counts as non-OGC.
				if (datasourceInfoList.get(i).engineType != null
						&& datasourceInfoList.get(i).engineType.equals(EngineType.OGC))
					isOGC = true;
				List<DatasetInfo> datasetInfoList = componentsWrapper
						.getDatasetInfos(datasourceName);
				int sizeOfDataset = datasetInfoList.size();
				for (int j = 0; j < sizeOfDataset; j++) {
					DatasetInfo datasetInfo = datasetInfoList.get(j);
					// Dataset types other than LINE, POINT and REGION are left out of the
					// capabilities.
					if (datasetInfo.type.equals(DatasetType.LINE)
							|| datasetInfo.type.equals(DatasetType.POINT)
							|| datasetInfo.type.equals(DatasetType.REGION)) {
						FeatureType dest = getWFSFeatureType(datasourceName, datasetInfo, isOGC);
						if (dest != null) {
							wfsCapabilities.featureTypeList.add(dest);
						}
					}
				}
			}
		} catch (DataException e) {
			// A DataException stops the walk; it is logged and the capabilities built so far are
			// returned.
			locLogger.warn(wfsResource.getMessage("GetCapabilitiesImpl.execute.getDatasetInfos.DataException"), e);
		}
		return wfsCapabilities;
	}

	public GetCapabilitiesImpl(ComponentsWrapper wrapper, NamespaceConfig namespaceConfig) {
		componentsWrapper = wrapper;
		// nsConfig is still null here, so these feature types are named QName("", dataset,
		// datasource) and handed to init. Later builds name them through
		// nsConfig.getFeatureTypeName.
		WFSCapabilities wfsCapabilities = createWFSCapabilities();
		namespaceConfig.init(wfsCapabilities.featureTypeList);
		nsConfig = namespaceConfig;
	}

	private FeatureType getWFSFeatureType(String datasourceName, DatasetInfo datasetInfo,
			boolean isOGC) throws DataException {

		FeatureType featureType = new FeatureType();
		int epsgCode = 0;
		if (null != datasetInfo.prjCoordSys) {
			epsgCode = PrjCoordSysConversionTool.getEpsgCode(datasetInfo.prjCoordSys);
			if (epsgCode < 0) {
				// With no coordinate system, or a negative code, the srs becomes "EPSG:0".
				epsgCode = 0;
			}
		}
		featureType.srs = "EPSG:" + epsgCode;

		Rectangle2D bounds = datasetInfo.bounds;
		if (!isOGC) {// 不是OGC服务，进行坐标转换
			// Conversion runs only when bounds exist and the srs is not already EPSG:4326; the
			// source system is decoded from the srs string.
			if (null != bounds && !"EPSG:4326".equals(featureType.srs)) {
				bounds = CoordinateConversionTool.convert(bounds,
						PrjCoordSysConversionTool.decode(featureType.srs), wgs84PrjCoordSys);
			}
		}
		featureType.bounds = bounds;
		// The QName arguments are namespace URI, local part and prefix, so the dataset name is the
		// local part and the datasource name is the prefix.
		featureType.name = nsConfig == null ? new QName("", datasetInfo.name, datasourceName)
				: nsConfig.getFeatureTypeName(datasourceName, datasetInfo.name);
		featureType.title = datasetInfo.description;
		List<FieldInfo> fieldInfoList = componentsWrapper.getFieldInfos(datasourceName,
				datasetInfo.name);
		int sizeOfField = componentsWrapper.getFieldInfos(datasourceName, datasetInfo.name).size();

		// 默认的第一个属性为要素的图形属性
		Property property = new Property();
		property.name = new QName(GEOMETRY_PROPERTY);
		DatasetType datasetType = datasetInfo.type;
		switch (datasetType) {
		case POINT:
			property.type = PropertyType.GML_POINT;
			break;
		case REGION:
			property.type = PropertyType.GML_MULTI_POLYGON;
			break;
		case LINE:
			property.type = PropertyType.GML_MULTI_LINE;
			break;
		case CAD:
		case IMAGE:
		case LINKTABLE:
		case GRID:
		default:
			// 不支持的数据集类型，不设置图形属性类型
			break;
		}
		featureType.propertyList.add(property);
		for (int j = 0; j < sizeOfField; ++j) {
			property = new Property();
			property.name = new QName(fieldInfoList.get(j).name);
			property.type = PropertyType.valueOf(fieldInfoList.get(j).type);
			// A field that is not required is marked nillable.
			property.nillable = !fieldInfoList.get(j).isRequired;
			featureType.propertyList.add(property);
		}
		// 除首个图形属性外，按属性名降序排序
		sortProperty(featureType.propertyList);
		return featureType;

	}

	/**
	 * Sorts in place by exchange from index 1, so the geometry property at index 0 is never moved.
	 * Element i is swapped with a later element j whenever i's local name is smaller. For example
	 * the fields area, name, id end up as name, id, area.
	 */
	private void sortProperty(List<Property> propertyListSource) {
		for (int i = 1; i < propertyListSource.size(); i++) {
			for (int j = i + 1; j < propertyListSource.size(); j++) {
				if (propertyListSource.get(i).name.getLocalPart().compareTo(
						propertyListSource.get(j).name.getLocalPart()) < 0) {
					Property temp = propertyListSource.get(i);
					propertyListSource.set(i, propertyListSource.get(j));
					propertyListSource.set(j, temp);
				}
			}
		}
	}
}

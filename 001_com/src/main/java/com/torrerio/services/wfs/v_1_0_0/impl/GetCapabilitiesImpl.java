/*
 * Builds the WFS capabilities by walking every datasource and its datasets, turning each point,
 * line or region dataset into a FeatureType. Each FeatureType has a geometry property followed by
 * its fields. execute caches the result for thirty seconds, while refreshCache rebuilds on demand.
 * The constructor runs one build before the namespace configuration is attached, so that first
 * pass uses default names and feeds them to NamespaceConfig.init; later builds take their names
 * from that configuration.
 */
package com.torrerio.services.wfs.v_1_0_0.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.EngineType;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.general.ComponentsWrapper;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.commontypes.Property;
import com.torrerio.services.protocols.wfs.commontypes.PropertyType;
import com.torrerio.services.protocols.wfs.v_1_0_0.WFSCapabilities;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.wfs.NamespaceConfig;
import com.torrerio.services.wfs.v_1_0_0.GetCapabilities;

import java.io.Serializable;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class GetCapabilitiesImpl implements GetCapabilities, Serializable {
	// 缓存时间间隔，默认30秒
	private static final long CACHE_TIME = 30L * 1000L;
	// 上次执行的时间
	private long lastTime = -CACHE_TIME;
	private static final long serialVersionUID = -6809695392090060382L;
	private static final String GEOMETRY_PROPERTY = System.getProperty(
			"com.torrerio.services.wfs.WFSXMLEncoder.geometryname", "the_geom");
	private static ResourceManager wfsResource = new ResourceManager(
			"com.torrerio.services.wfs.DefaultWFS");
	private ComponentsWrapper componentsWrapper = null;
	private NamespaceConfig nsConfig;
	private static LocLoggerFactory llFactoryzhCN = new LocLoggerFactory(
			wfsResource);
	private static LocLogger locLogger = llFactoryzhCN
			.getLocLogger(GetCapabilitiesImpl.class);
	private static DatasetType[] supportedDatasetTypes = new DatasetType[] {
			DatasetType.POINT, DatasetType.LINE, DatasetType.REGION };
	/**
	 * 缓存结果
	 */
	private WFSCapabilities cachedWfsCapabilities;

	public WFSCapabilities execute() throws OGCException {
		long curTime = System.currentTimeMillis();
		if (curTime - lastTime > CACHE_TIME) {
			cachedWfsCapabilities = createWFSCapabilities();
			lastTime = curTime;
		}
		// Callers receive a new WFSCapabilities built from the cached one rather than the cached
		// object itself.
		return new WFSCapabilities(cachedWfsCapabilities);
	}

	/**
	 * 强制刷新缓存
	 */
	public void refreshCache() {
		// Unlike execute, this leaves lastTime unchanged, so the thirty-second window still counts
		// from the last timed rebuild.
		cachedWfsCapabilities = createWFSCapabilities();
	}

	private WFSCapabilities createWFSCapabilities() {
		WFSCapabilities wfsCapabilities = new WFSCapabilities();
		try {
			List datasourceinfos = componentsWrapper.getDatasourceInfos();
			int count = datasourceinfos.size();
			for (int i = 0; i < count; i++) {
				String datasourceName = ((DatasourceInfo) datasourceinfos
						.get(i)).name;
				boolean isWeb = false;
				// Only an OGC engine type sets isWeb; a null engine type counts as not OGC.
				if (((DatasourceInfo) datasourceinfos.get(i)).engineType != null
						&& ((DatasourceInfo) datasourceinfos.get(i)).engineType
								.equals(EngineType.OGC)) {
					isWeb = true;
				}
				List datasetInfos = componentsWrapper
						.getDatasetInfos(datasourceName);
				int k = datasetInfos.size();
				for (int j = 0; j < k; j++) {
					DatasetInfo dtInfo = (DatasetInfo) datasetInfos.get(j);
					// Other dataset types, such as CAD, are skipped before conversion.
					if (ArrayUtils.contains(supportedDatasetTypes, dtInfo.type)) {

						FeatureType wfsFeatureType = getWFSFeatureType(
								datasourceName, dtInfo, isWeb);
						if (wfsFeatureType != null) {
							wfsCapabilities.featureTypeList.add(wfsFeatureType);
						}
					}
				}
			}
		} catch (DataException e) {
			// Reached when a DataException stops the walk: feature types collected before it are
			// still returned, and the failure is only logged.
			locLogger
					.warn(
							wfsResource
									.getMessage("GetCapabilitiesImpl.execute.getDatasetInfos.DataException"),
							e);
		}

		return wfsCapabilities;
	}

	public GetCapabilitiesImpl(ComponentsWrapper componentsWrapper,
			NamespaceConfig nsConfig) {
		this.componentsWrapper = componentsWrapper;
		// Runs while this.nsConfig is still null, so each name here is QName("", dataset,
		// datasource): empty namespace URI, the dataset name as local part and the datasource name
		// as prefix. It must therefore precede the assignment below.
		nsConfig.init(createWFSCapabilities().featureTypeList);
		this.nsConfig = nsConfig;
	}

	/**
	 * 根据数据集信息转换成FeatureType信息
	 * 
	 * @param datasourceName
	 *            数据源名称
	 * @param datasetInfo
	 *            要素类数据集信息
	 * @param checkWebEngine
	 *            数据源是否为OGC引擎
	 * @return 要素类型信息
	 * @throws DataException
	 */
	private FeatureType getWFSFeatureType(String datasourceName,
			DatasetInfo datasetInfo, boolean checkWebEngine)
			throws DataException {
		FeatureType FeatureType = new FeatureType();
		// The SRS falls back to "EPSG:0" when the dataset has no projection or the conversion
		// returns a negative code.
		int srsCode = 0;
		if (datasetInfo.prjCoordSys != null) {
			srsCode = PrjCoordSysConversionTool
					.getEpsgCode(datasetInfo.prjCoordSys);
			if (srsCode < 0) {
				srsCode = 0;
			}
		}
		FeatureType.srs = "EPSG:" + srsCode;
		FeatureType.bounds = datasetInfo.bounds;

		FeatureType.name = (nsConfig == null) ? new QName("", datasetInfo.name,
				datasourceName) : nsConfig.getFeatureTypeName(datasourceName,
				datasetInfo.name);
		FeatureType.title = datasetInfo.description; 
				
		List fieldInfos = componentsWrapper.getFieldInfos(datasourceName,
						datasetInfo.name);
		int length = componentsWrapper.getFieldInfos(datasourceName,
				datasetInfo.name).size();

		Property geometryProperty = new Property();
		// Named from the system property read into GEOMETRY_PROPERTY, "the_geom" by default.
		geometryProperty.name = new QName(GEOMETRY_PROPERTY);
		FeatureType.type = datasetInfo.type;
		switch (datasetInfo.type) {
		case LINE:
			geometryProperty.type = PropertyType.GML_MULTI_LINE;
			break;
		case POINT:
			geometryProperty.type = PropertyType.GML_POINT;
			break;
		case REGION:
			geometryProperty.type = PropertyType.GML_MULTI_POLYGON;
			break;
		// A CAD dataset keeps a geometry property with no type set. createWFSCapabilities never
		// reaches this case, since it filters to point, line and region.
		case CAD:
			break;
		default:
			locLogger.warn(datasetInfo.type + "is not support");
			break;
		}
		// Added first so that sortProperty, which starts at index 1, keeps the geometry at the
		// head of the list.
		FeatureType.propertyList.add(geometryProperty);

		for (int j = 0; j < length; j++) {
			FeatureType.propertyList.add(Property.valueOf((FieldInfo) fieldInfos
					.get(j)));
		}

		sortProperty(FeatureType.propertyList);
		return FeatureType;
	}

	/**
	 * 将第一个（几何）属性之后的属性按名称降序排序
	 * 
	 * @param propertyList
	 *            属性列表
	 */
	private void sortProperty(List<Property> propertyList) {
		// Swap sort over indices from 1: whenever a later name is greater, the two swap, giving
		// descending order by local part. Index 0 never moves, so [geom, a, c, b] becomes [geom,
		// c, a, b] and then [geom, c, b, a].
		for (int i = 1; i < propertyList.size(); i++) {
			for (int j = i + 1; j < propertyList.size(); j++) {
				if (propertyList.get(i).name.getLocalPart().compareTo(
						propertyList.get(j).name.getLocalPart()) < 0) {
					Property temp = propertyList.get(i);
					propertyList.set(i, propertyList.get(j));
					propertyList.set(j, temp);
				}
			}
		}
	}
}

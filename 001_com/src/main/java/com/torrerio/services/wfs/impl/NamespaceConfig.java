/*
 * Maps datasource names to per-dataset namespace settings (namespace URL, prefix, local part) and
 * resolves names both ways: from a datasource and dataset to a qualified feature-type name, and
 * from a qualified name back to the datasource and dataset. init builds a default entry for each
 * feature type, with the name's prefix as datasource and prefix, its local part as dataset and
 * local part, and the base URL plus the prefix as the namespace. It then overlays any settings
 * already held in this map and replaces the contents with the result. init must run before
 * decodeFeatureTypeName, which reads the prefix index that init builds.
 */
package com.torrerio.services.wfs.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.protocols.wfs.FeatureType;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.namespace.QName;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class NamespaceConfig extends HashMap<String, DatasourceNamespaceConfig> {

	private static final long serialVersionUID = 1L;

	private static final String DEFAULT_NAMESPACE_BASE_URL = "http://www.gisvendor.example/";

	/**
	 * Either null or ending in "/", as setBaseNamespaceURL enforces; when it is null,
	 * createDefaultNSConfig uses the default base.
	 */
	private String baseNamespaceURL;
	
	/**
	 * Index from prefix to local part to dataset settings; it stays null until init runs
	 * createPrefixIndex.
	 */
	private NamespaceConfig prefixIndex = null;
	
	private static final IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
	static LocLogger logger = loggerFactory.getLocLogger(NamespaceConfig.class);
	
	private static ResourceManager resource = new ResourceManager(
			"com.torrerio.services.wfs.DefaultWFS");

	/**
	 * Null or blank input clears the base; otherwise a trailing slash is added when absent, so
	 * "base/x" and "base/x/" store the same value.
	 */
	public void setBaseNamespaceURL(String n) {
		baseNamespaceURL = n == null || n.trim().length() == 0 ? null : (n
				.endsWith("/") ? n : n + '/');
	}

	public String getBaseNamespaceURL() {
		return this.baseNamespaceURL;
	}

	/**
	 * The order matters: setNamespaceConfig reads the current contents as overrides before clear()
	 * discards them, and the prefix index is then built from the merged result.
	 */
	public void init(List<FeatureType> featureTypeList) {
		NamespaceConfig nsConfig = createDefaultNSConfig(featureTypeList);
		setNamespaceConfig(nsConfig);
		this.clear();
		this.putAll(nsConfig);	
				/* 建立按prefix进行索引的配置，支持通过prefix快速查找[datasourestName - [localPart : [datasetName]]]。
				 * 如果出现prefix指向不同数据源或同一个localPart指向不同数据集的情况，则进行warn log提示，
				 * 并清空该配置和索引。
				 */
		if(!createPrefixIndex()) {
			this.clear();
			this.prefixIndex.clear();
		} 
	}

	/**
	 * Example: feature types ds1:roads and ds1:rivers both land under datasource ds1, as datasets
	 * roads and rivers whose local parts repeat their names, with prefix ds1 and URL base + "ds1".
	 */
	private NamespaceConfig createDefaultNSConfig(
			List<FeatureType> featureTypeList) {
		NamespaceConfig nsConfig = new NamespaceConfig();
		for (int i = 0; i < featureTypeList.size(); i++) {
			QName featureTypeName = featureTypeList.get(i).name;
			DatasetNamespaceConfig datasetConfig = new DatasetNamespaceConfig();
			datasetConfig.setDatasetName(featureTypeName.getLocalPart());
			datasetConfig.setDatasourceName(featureTypeName.getPrefix());
			
			datasetConfig.setLocalPart(featureTypeName.getLocalPart());
			datasetConfig.setNamespaceURL((baseNamespaceURL != null ? baseNamespaceURL
					: DEFAULT_NAMESPACE_BASE_URL) + featureTypeName.getPrefix());
			datasetConfig.setPrefix(featureTypeName.getPrefix());
			
			DatasourceNamespaceConfig datasourceConfig = nsConfig.get(datasetConfig
					.getDatasourceName());
			if (datasourceConfig == null) {
				datasourceConfig = new DatasourceNamespaceConfig();
				datasourceConfig.setDatasourceName(featureTypeName.getPrefix());
				nsConfig.put(datasetConfig.getDatasourceName(), datasourceConfig);
			}
			datasourceConfig.put(datasetConfig.getDatasetName(),
					datasetConfig);
		}
		return nsConfig;
	}

	private void checkNamespaceConfig() {
		// 数据源或数据集不存在于该配置中时进行warn log提示
		Iterator<Entry<String, DatasourceNamespaceConfig>> datasourceIt = this.entrySet()
				.iterator();
		while (datasourceIt.hasNext()) {
			DatasourceNamespaceConfig dsConfig = datasourceIt.next().getValue();
			Iterator<Entry<String, DatasetNamespaceConfig>> datasetIt = dsConfig.entrySet()
					.iterator();
			// The check uses the name stored in each entry, so an entry filed under a key other
			// than its own datasource name is reported unless that name is also a key; its
			// datasets are then skipped.
			if (!this.containsKey(dsConfig.getDatasourceName())) {
				logger.warn(
						resource
								.getMessage(
										"NamespaceConfig.checkNamespaceConfig.datasourceName.NotExist",
										dsConfig.getDatasourceName()));
				continue;
			}
			while (datasetIt.hasNext()) {
				DatasetNamespaceConfig datasetConfig = datasetIt.next()
						.getValue();
				if (!this.get(dsConfig.getDatasourceName()).containsKey(
						datasetConfig.getDatasetName())) {
 					logger.warn(
							resource
									.getMessage(
											"NamespaceConfig.checkNamespaceConfig.datasetName.NotExist",
											new Object[] {dsConfig.getDatasourceName(),
											datasetConfig.getDatasetName()}));
				}
			} // end of dataset
		} // end of datasource
	}
	
	/**
	 * 
	 * 建立基于prefix的索引,
	 * 如果出现prefix指向不同数据源或同一个localPart指向不同数据集的情况，则进行warn log提示，
	 * 并返回false
	 */
	private boolean createPrefixIndex() {
		// Example: roads and rivers under prefix ds1 index as ds1 → {roads, rivers}. A second
		// datasource using prefix ds1, or a second dataset with prefix ds1 and local part roads,
		// stops the walk at that conflict with a partly built index.
		prefixIndex = new NamespaceConfig();
		Iterator<Entry<String, DatasourceNamespaceConfig>> datasourceIt = this.entrySet()
				.iterator();
		while (datasourceIt.hasNext()) {
			DatasourceNamespaceConfig dsConfig = datasourceIt.next().getValue();
			Iterator<Entry<String, DatasetNamespaceConfig>> datasetIt = dsConfig.entrySet()
					.iterator();
		
			while (datasetIt.hasNext()) {
				DatasetNamespaceConfig datasetConfig = datasetIt.next()
						.getValue();
				String prefix = datasetConfig.getPrefix();
				String localPart = datasetConfig.getLocalPart();
				DatasourceNamespaceConfig pindexDSConfig = prefixIndex.get(prefix);
				if(pindexDSConfig == null){
					pindexDSConfig = new DatasourceNamespaceConfig();
					// The entry records the first datasource seen for this prefix, so a later
					// dataset with the same prefix can be checked against it.
					pindexDSConfig.setDatasourceName(datasetConfig.getDatasourceName());
					prefixIndex.put(prefix, pindexDSConfig);
				}else{
					if (!pindexDSConfig.getDatasourceName().equals(
							datasetConfig.getDatasourceName())) {
						logger.warn(
								resource
										.getMessage(
												"NamespaceConfig.createPrefixIndex.configNotValid.onePrefixPointDifDataSource"
												),
										prefix);
						
						return false;
					}
				}
				
				if(pindexDSConfig.containsKey(localPart)){
					logger.warn(
							resource
									.getMessage(
											"NamespaceConfig.createPrefixIndex.configNotValid.onelocalpartPointDifDataset"
											),
									new Object[] {prefix,
									localPart});
					return false;
				}else{
					pindexDSConfig.put(localPart, datasetConfig);
				}
				
			} // end of dataset
		} // end of datasource
		
		return true;
	}

	/**
	 * Overlays settings already in this map onto the defaults in nsConfig. A dataset configured
	 * here keeps its local part, URL and prefix. A dataset missing here, under a datasource that
	 * is present, takes that datasource's URL and prefix. Datasources absent here keep their
	 * defaults.
	 */
	private void setNamespaceConfig(NamespaceConfig nsConfig) {
		checkNamespaceConfig();
		Iterator<Entry<String, DatasourceNamespaceConfig>> dsIterator = nsConfig.entrySet().iterator();
		while (dsIterator.hasNext()) {
			Entry<String, DatasourceNamespaceConfig> dsEntity = dsIterator.next();
			DatasourceNamespaceConfig dsConfig = dsEntity.getValue();
			Iterator<Entry<String, DatasetNamespaceConfig>> dsetIterator = dsConfig.entrySet().iterator();
			DatasourceNamespaceConfig thisDsConfig = this.get(dsConfig
					.getDatasourceName());
			if (thisDsConfig == null) {
				continue;
			}
			while (dsetIterator.hasNext()) {
				DatasetNamespaceConfig dsetConfig = dsetIterator.next().getValue();
				DatasetNamespaceConfig thisDsetConfig = thisDsConfig.get(dsetConfig.getDatasetName());
				if(thisDsetConfig == null) {
					dsetConfig.setNamespaceURL(thisDsConfig.getNamespaceURL());
					dsetConfig.setPrefix(thisDsConfig.getPrefix());
				} else {
					dsetConfig.setLocalPart(thisDsetConfig.getLocalPart());
					dsetConfig.setNamespaceURL(thisDsetConfig.getNamespaceURL());
					dsetConfig.setPrefix(thisDsetConfig.getPrefix());
				}
			}
		} // end of datasource
	}

	/**
	 * Returns null when either the datasource or the dataset is unknown; otherwise it builds a
	 * QName from the dataset's URL, local part and prefix.
	 */
	public QName getFeatureTypeName(String datasourceName, String datasetName) {
		DatasourceNamespaceConfig dsConfig = this.get(datasourceName);
		if (dsConfig == null) {
			return null;
		} else {
			DatasetNamespaceConfig dsetConfig = dsConfig.get(datasetName);
			return dsetConfig == null ? null : new QName(
					dsetConfig.getNamespaceURL(), dsetConfig.getLocalPart(),
					dsetConfig.getPrefix());
		}
	}

	/**
	 * Inverse of getFeatureTypeName through the prefix index: returns {datasourceName,
	 * datasetName}, or an empty array when name is null or its prefix or local part is not
	 * indexed. The namespace URI of name is not compared.
	 */
	public String[] decodeFeatureTypeName(QName name) {
		if (name == null) {
			return new String[] {};
		}
		
		NamespaceConfig dsindex = this.prefixIndex;
		
		Map<String,DatasetNamespaceConfig> dsetIndex = dsindex.get(name.getPrefix());
		if (dsetIndex == null ) {
			return new String[] {};
		}
		
		DatasetNamespaceConfig dsetConfig = dsetIndex.get(name.getLocalPart());
		return dsetConfig == null ? new String[] {} : new String[] {
				dsetConfig.getDatasourceName(), dsetConfig.getDatasetName() };
	}

}

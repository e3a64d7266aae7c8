/*
 * Serves map data from a blockchain store through the GeoTools provider base. Setup checks the
 * license, accepts only a blockchain map setting and opens one store. It opens the store from a
 * cached certificate file when both a certificate mapping and a signature are given, and otherwise
 * from a network configuration file. The store is registered under the dataset alias, which also
 * becomes the map name. Each query-helper lookup then returns that one helper, and coordinate
 * systems come from the store's dataset info.
 */
package com.torrerio.services.providers;

import com.google.common.collect.Maps;
import com.torrerio.blockchain.data.BCGISDataStore;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.providers.resource.GeoToolsMapProviderResource;
import com.torrerio.services.providers.util.GeoToolsCommontypesConversion;
import com.torrerio.services.providers.util.GeoToolsQueryHelper;
import com.torrerio.services.providers.utils.BlockChainServicesUtils;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.geotools.data.DataStore;
import org.geotools.data.FeatureSource;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class BlockchainMapProvider extends AbstractGeoToolsMapProvider {

	/**
	 * Kept from initDataStores so the helper lookups can reach the alias later.
	 */
	private BlockchainMapProviderSetting setting;

	private LinkedHashMap<String, Object> certs = null;
	private String blockchainSign = null;
	/**
	 * Relative path; each certificate file is resolved under it as peer name plus ".yaml".
	 */
	private String certsDirectory = "blockchaincache/certs/";

	@Override
	protected Map<DatasourceConnectionInfo, DataStore> initDataStores(
			GeoToolsMapProviderSetting providerSetting) {
		String alise = null;
		String peerName = null;
		checkLicense();
		// The license check runs before this type check, so an unlicensed call fails even with a
		// valid setting.
		if (providerSetting instanceof BlockchainMapProviderSetting) {
			setting = (BlockchainMapProviderSetting) providerSetting;
		} else {
			throw new IllegalArgumentException(
					resource.getMessage(GeoToolsMapProviderResource.SHAPEFILEMAPPROVIDE_SETTING_ILLEGAL, new Object[0]));
		}
		BCGISDataStore dataStore = null;
		// The certificate route needs both values; with only one of them the network configuration
		// file is used.
		if (null != setting.getCertKVMapping() && null != setting.getBlockchainSign()) {
			Yaml yaml = new Yaml(new SafeConstructor());
			// SafeConstructor limits the YAML to plain types, and the top-level mapping is read as
			// a LinkedHashMap keyed by peer name.
			certs = (LinkedHashMap<String, Object>) yaml.load(setting.getCertKVMapping());
			BlockChainServicesUtils.cacheCerts(certs);
			Iterator<String> iter = certs.keySet().iterator();
			// Only the first key in the mapping is used as the peer name.
			if (iter.hasNext()) {
				peerName = iter.next();
			}
			blockchainSign = setting.getBlockchainSign();
			dataStore = new BCGISDataStore(new File(certsDirectory + peerName + ".yaml"));
		} else if (null != setting.getNetworkConfigFile()) {
			dataStore = new BCGISDataStore(new File(setting.getNetworkConfigFile()));
		} else {
			throw new IllegalArgumentException("blockchain mapServiceProvider create fail !");
		}
		// Caching is switched on for the store whichever branch created it.
		dataStore.setUseCache(true);
		alise = setting.getAlise();
		queryHelpers.put(alise, new GeoToolsQueryHelper(dataStore));
		Map<DatasourceConnectionInfo, DataStore> dataStores = Maps.newConcurrentMap();
		dataStores.put(GeoToolsCommontypesConversion.getBlockchainDatasourceConnInfo(alise), dataStore);
		// The alias serves both as the query-helper key and as the map name.
		this.mapName = alise;
		return dataStores;
	}

	private void checkLicense() {
		List<LicenseType> orList = new ArrayList<>();
		orList.add(LicenseType.ENTERPRISE);
		orList.add(LicenseType.PROFESSIONAL);
		if (!LicenseChecker.isAllowed(orList, LicenseType.GEO_BLOCKCHAIN_SERVICE)) {
			throw new InvalidLicenseException(
					resource.getMessage("license.illegal"));
		}
	}

	@Override
	protected String getWKTWithoutGeotools(String typeName) {
		// Returns null for every type name.
		return null;
	}

	@Override
	protected GeoToolsQueryHelper getQueryHelperByLayerName(String layerName) {
		// Ignores the layer name: every layer resolves to the single helper stored under the
		// alias.
		return queryHelpers.get(setting.getAlise());
	}

	@Override
	protected GeoToolsQueryHelper getQueryHelperByDataSetName(
			String dataSetName) {
		return queryHelpers.get(setting.getAlise());
	}

	@Override
	protected int getFeatureCount(FeatureSource<?, ?> featureSource)
			throws IOException {
		// Returns -1 for any source without querying the store.
		return -1;
	}

	@Override
	protected PrjCoordSys getPrjCoordSysByDataset(String name, FeatureSource<?, ?> featureSource,
			ReferencedEnvelope envelope) {
		PrjCoordSys prjCoordSys = null;
		String code = null;
		String srid = null;
		BCGISDataStore dataStore = (BCGISDataStore) dataStores.get(mapName);
		Map<String, Object> map = dataStore.getDataSetInfo(name);
		Set<String> keySet = map.keySet();
		for (String key : keySet) {
			if (key.equals("SmCoordinateSystem")) {
				srid = map.get("SmCoordinateSystem").toString();
				String epsg = "";
				// For example, "EPSG:4326" becomes "4326"; a value without "EPSG" is passed on
				// unchanged.
				if (srid.contains("EPSG")) {
					epsg = srid.substring(srid.indexOf("EPSG:") + 5);
				}
				code = epsg.isEmpty() ? srid : epsg;
				break;
			}
		}
		try {
			// A numeric code is looked up as an EPSG code; any other text makes parseInt throw and
			// is parsed as WKT instead.
			prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(Integer.parseInt(code));
		} catch (Exception e) {
			prjCoordSys = PrjCoordSysConversionTool.parseWKT(code);
		}
		return prjCoordSys;
	}
}

/*
 * Runs WFS 2.0 query expressions against the data layer and pages the results across datasets. A
 * subclass turns a query expression into a list of FeatureQueryParameter entries. Both public
 * resolvers walk that list in order and fetch each dataset's features through queryFeatures. They
 * apply one shared offset and limit over the combined sequence, so a page can start in one dataset
 * and end in another. resolver builds FeatureMember objects, a union of geometry bounds and a
 * running total, while the GeoJSON variant hands each slice to the shared Converter and
 * concatenates the resulting feature arrays.
 */
package com.torrerio.services.wfs.v_2_0.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GetFeatureParameters;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.general.ComponentsWrapper;
import com.torrerio.services.ietf.geojson.Converter;
import com.torrerio.services.ietf.geojson.Feature;
import com.torrerio.services.ietf.geojson.FeatureCollection;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.commontypes.Property;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureMember;
import com.torrerio.services.wfs.WFSConfig;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import net.opengis.filter.v_2_0.AbstractQueryExpressionType;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public abstract class QueryResolverBase {

	protected ComponentsWrapper componentsWrapper;
	/**
	 * Only namespaceConfig is read here, to build the qualified dataset name for each parameter.
	 */
	protected WFSConfig wfsConfig;
	/**
	 * One converter per resolver instance, reused for every slice in
	 * resolverGetGeojsonFeatureCollection.
	 */
	private Converter converter = new Converter();

	public QueryResolverBase(ComponentsWrapper componentsWrapper,
							 WFSConfig wfsConfig) {
		this.componentsWrapper = componentsWrapper;
		this.wfsConfig = wfsConfig;
	}

	/**
	 * One dataset lookup from a subclass; queryFeatures picks its query from whichever of bbox,
	 * geometry with spatialQueryMode, or ids is set, else runs an SQL query over queryParameter.
	 */
	protected static class FeatureQueryParameter {
		public String datasourceName;
		public String datasetName;
		public QueryParameter queryParameter;
		public Geometry geometry;
		public SpatialQueryMode spatialQueryMode;
		public Rectangle2D bbox;
	}

	/**
	 * totalCount sums the sizes of every dataset list fetched, not just this page; currentCount is
	 * the member count of this page; bounds stays null when no returned feature has geometry.
	 */
	public static class QueryResult {
		public List<FeatureMember> featureMembers;
		public Rectangle2D bounds;
		public int totalCount;
		public int currentCount;
	}

	/**
	 * Must return the dataset lookups in the order their features should be paged; each resolver
	 * iterates this list once.
	 */
	public abstract List<FeatureQueryParameter> getFeatureQueryParameters(
			AbstractQueryExpressionType queryType) throws OGCException;

	/**
	 * expectCount is the page size and startRecord the number of leading features to skip across
	 * all datasets; an expectCount of zero or less turns paging off and returns every fetched
	 * feature.
	 */
	public QueryResult resolver(AbstractQueryExpressionType queryType,
								int expectCount, int startRecord) throws OGCException,
			DataException {
		List<FeatureMember> featureMembers = new ArrayList<FeatureMember>();
		List<Rectangle2D> bounds = new ArrayList<Rectangle2D>();
		List<FeatureQueryParameter> parameterList = getFeatureQueryParameters(queryType);
		int totalCount = 0;
		// remainCount is how many more features the page can take, and startRecord is reused below
		// as the offset still left to skip.
		int remainCount = expectCount;
		for (FeatureQueryParameter parameter : parameterList) {
			QName datasetName = CommonUtil.getNamespace(parameter.datasourceName, parameter.datasetName,
					wfsConfig.namespaceConfig);
			DatasetInfo datasetInfo = CommonUtil.getDatasetInfo(
					componentsWrapper, datasetName);
			FeatureType type = CommonUtil.getDescribeFeatureType(componentsWrapper,
					datasetName);
			// Geometry is included only when no field list was given or the list contains the
			// geometry property's name.
			boolean returnGeometry = matchesFields(
					parameter.queryParameter.fields, type.propertyList);
			// Each dataset is asked for up to expectCount + startRecord features from index 0,
			// using the offset still pending at that point; only the SQL branch of queryFeatures
			// applies that limit.
			List<com.torrerio.services.components.commontypes.Feature> features = queryFeatures(parameter, 0, expectCount + startRecord);
			// Counted before the page checks, so the dataset fetched in the iteration that then
			// breaks still adds to totalCount.
			totalCount += features.size();
			List<com.torrerio.services.components.commontypes.Feature> list;
			if (expectCount <= 0) {
				list = features;
			} else if (remainCount > 0) {
				// Example: expectCount 10, startRecord 5, first dataset returns 3; since 5 >= 3
				// the offset drops to 2 and that dataset is skipped. The next returns 12, the
				// slice 2..12 holds exactly 10, remainCount becomes 0, and the following iteration
				// breaks.
				if(startRecord < features.size()) {
					if(remainCount >= features.size() - startRecord){
						remainCount -= features.size() - startRecord;
						list = features.subList(startRecord, features.size());
					}else{
						list = features.subList(startRecord,
								remainCount + startRecord);
						remainCount = 0;
					}
					// The offset is used up once a dataset contributes, so later datasets are read
					// from their first feature.
					startRecord = 0;
				}else{
					startRecord = startRecord - features.size();
					continue;
				}
			} else {
				// Page already full: this dataset is not converted and the remaining ones are not
				// queried.
				break;
			}
			bounds.addAll(collectBounds(list));
			featureMembers.addAll(toFeatureMembers(list, type,
					datasetInfo.prjCoordSys, returnGeometry));
		}

		QueryResult result = new QueryResult();
		result.featureMembers = featureMembers;
		result.totalCount = totalCount;
		result.currentCount = featureMembers.size();

		if (bounds.size() > 0) {
			// Merges every feature rectangle into one envelope for the result.
			result.bounds = Rectangle2D.union(bounds.toArray(new Rectangle2D[bounds.size()]));
		}

		return result;
	}

	/**
	 * Same parameter walk and paging as resolver, but produces GeoJSON features, always asks for
	 * geometry and keeps no total or bounds.
	 */
	public final FeatureCollection resolverGetGeojsonFeatureCollection(
			AbstractQueryExpressionType queryType, int expectCount,
			int startRecord) throws OGCException, DataException {
		List<FeatureQueryParameter> parameterList = getFeatureQueryParameters(queryType);
		FeatureCollection collection = new FeatureCollection();
		int remainCount = expectCount;
		for (FeatureQueryParameter parameter : parameterList) {
			QName datasetName = CommonUtil.getNamespace(parameter.datasourceName, parameter.datasetName,
					wfsConfig.namespaceConfig);
			FeatureType type = CommonUtil.getDescribeFeatureType(
					componentsWrapper, datasetName);
			boolean returnGeometry = true;
			// As in resolver, each dataset is read from index 0 up to expectCount + startRecord.
			// The paging below then applies the offset to what comes back.
			List<com.torrerio.services.components.commontypes.Feature> features = queryFeatures(
					parameter, 0, expectCount + startRecord);
			List<com.torrerio.services.components.commontypes.Feature> list;
			if (expectCount <= 0) {
				list = features;
			} else if (remainCount > 0) {
				if(startRecord < features.size()) {
					if(remainCount >= features.size() - startRecord){
						remainCount -= features.size() - startRecord;
						list = features.subList(startRecord, features.size());
					}else{
						list = features.subList(startRecord,
								remainCount + startRecord);
						remainCount = 0;
					}
					startRecord = 0;
				}else{
					startRecord = startRecord - features.size();
					continue;
				}
			} else {
				break;
			}
			// A null list can only get here through the unpaged branch, because the paged branches
			// call size on it first.
			if(list == null){
				continue;
			}
			// While collection.features is still null, the first converted slice replaces the
			// whole collection; later slices only have their feature arrays appended in dataset
			// order.
			if(collection.features == null){
				collection = converter.fromiServerFeatures(list, type,
						 returnGeometry); 
			}else{
				FeatureCollection  fc1= converter.fromiServerFeatures(list, type,
						 returnGeometry); 
				collection.features = ArrayUtils.addAll(collection.features, fc1.features);
			}

		}
		return collection;
	}

	/**
	 * True for a null or empty field list, or when the list contains the name of the first
	 * GML-typed property; with no GML property and a non-empty list it returns false.
	 */
	private boolean matchesFields(String[] fields, List<Property> propertyList) {
		if (ArrayUtils.isEmpty(fields)) {
			return true;
		}
		Property gmlType = findGmlProperty(propertyList);
		if (gmlType != null && ArrayUtils.contains(fields, gmlType.name)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the first property whose type is a GML type, or null; when several exist, the type's
	 * property order decides.
	 */
	private Property findGmlProperty(List<Property> propertyList) {
		for (Property property : propertyList) {
			if (property.type.isGMLType()) {
				return property;
			}
		}
		return null;
	}

	/**
	 * The SQL branch turns startRecord and expectCount into fromIndex and toIndex, so (0, 15)
	 * reads indexes 0 to 15. Branch order sets precedence: a valid bbox beats a geometry, which
	 * beats ids.
	 */
	private List<com.torrerio.services.components.commontypes.Feature> queryFeatures(
			FeatureQueryParameter parameter, int startRecord, int expectCount)
			throws DataException {
		Data data = componentsWrapper.getData();

		String attributeFilter = null;
		String[] fields = null;
		int[] ids = null;
		QueryParameter queryParameter = parameter.queryParameter;
		String datasourceName = parameter.datasourceName;
		String datasetName = parameter.datasetName;
		if (queryParameter != null && queryParameter.attributeFilter != null) {
			attributeFilter = queryParameter.attributeFilter;
		}
		if (queryParameter != null && queryParameter.fields != null) {
			fields = queryParameter.fields;
		}
		if (queryParameter != null && queryParameter.fields != null) {
			ids = queryParameter.ids;
		}

		if (parameter.bbox != null && parameter.bbox.isValid()) {
			return data.getFeature(datasourceName, datasetName, parameter.bbox,
					attributeFilter, fields);
		} else if (parameter.geometry != null && parameter.spatialQueryMode != null) {
			return data.getFeature(datasourceName, datasetName,
					parameter.geometry, parameter.spatialQueryMode, attributeFilter, fields);
		} else if (ArrayUtils.isNotEmpty(ids)) {
			return data.getFeature(datasourceName, datasetName, ids, fields);
		} else {
			GetFeatureParameters.SQLParameters params = new GetFeatureParameters.SQLParameters();
			params.datasourceName = datasourceName;
			params.queryParam = queryParameter;
			params.fromIndex = startRecord;
			params.toIndex = expectCount + startRecord;
			return data.getFeature(params).features;
		}

	}

	private List<FeatureMember> toFeatureMembers(
			List<com.torrerio.services.components.commontypes.Feature> features, FeatureType type,
			PrjCoordSys prjCoordSys, boolean readGeometry) throws OGCException {
		List<FeatureMember> members = new ArrayList<FeatureMember>();
		for (com.torrerio.services.components.commontypes.Feature feature : features) {
			members.add(toFeatureMember(type, feature, prjCoordSys, readGeometry));
		}
		return members;
	}

	private FeatureMember toFeatureMember(FeatureType type,
										  com.torrerio.services.components.commontypes.Feature feature,
										  PrjCoordSys prjCoordSys, boolean readGeometry) throws OGCException {
		FeatureMember featureMember = new FeatureMember();
		// Member ids have the form prefix.localName.featureId, so prefix world, local name
		// Countries and feature 7 give world.Countries.7.
		String typeName = type.name.getPrefix() + '.' + type.name.getLocalPart();
		featureMember.id = typeName + '.' + feature.getID();
		featureMember.type = type;

		// The geometry goes in as the first property, copied from the type's GML property; setting
		// prjCoordSys changes the feature's own geometry object.
		if (readGeometry && feature.geometry != null && findGmlProperty(type.propertyList) != null) {
			Geometry geometry = feature.geometry;
			geometry.prjCoordSys = prjCoordSys;
			Property geomProperty = new Property(findGmlProperty(type.propertyList));
			geomProperty.value = geometry;
			featureMember.propertyList.add(geomProperty);
		}

		List<Property> type2featurePropertyList = type.propertyList;
		// Names are upper-cased on both sides so type properties match feature fields regardless
		// of case; feature fields with no matching type property are dropped.
		String[] fieldNames = new String[feature.fieldNames.length];
		for (int i = 0; i < feature.fieldNames.length; i++) {
			fieldNames[i] = StringUtils.upperCase(feature.fieldNames[i]);
		}
		for (int i = 0; i < type2featurePropertyList.size(); i++) {
			int index = ArrayUtils.indexOf(fieldNames,
					StringUtils.upperCase(type2featurePropertyList.get(i).name.getLocalPart()));
			// 字段类型及顺序依循type2featurePropertyList
			if (index >= 0) {
				Property property = new Property(type2featurePropertyList.get(i));
				property.value = feature.fieldValues[index];
				featureMember.propertyList.add(property);
			}
		}

		return featureMember;
	}

	/**
	 * Features without geometry add no rectangle, so a page of attribute-only features leaves
	 * QueryResult.bounds null.
	 */
	private List<Rectangle2D> collectBounds(
			List<com.torrerio.services.components.commontypes.Feature> features) {
		List<Rectangle2D> bounds = new ArrayList<Rectangle2D>();

		for (com.torrerio.services.components.commontypes.Feature feature : features) {
			if (feature.geometry == null) {
				continue;
			}
			bounds.add(feature.geometry.getBounds());
		}
		return bounds;
	}

}

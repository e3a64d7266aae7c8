/*
 * Builds the WFS 2.0.0 GetCapabilities response as a tree of JAXB objects. execute calls one
 * private builder for each section. Operations metadata gets GET and POST endpoints derived from
 * the caller's base URL, and the feature type list is read from the data sources and datasets the
 * components wrapper reports. Filter capabilities, service identification and provider are fixed.
 * The static name arrays drive most of the fixed content, and buildDomain turns each name into an
 * OWS domain with a default value and either allowed values or a no-values marker. Only
 * buildFeatureTypeList reads live data, and it is the only builder declaring DataException.
 */
package com.torrerio.services.wfs.v_2_0.impl;

import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.general.ComponentsWrapper;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.wfs.WFSConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;

import net.opengis.filter.v_2_0.ComparisonOperatorType;
import net.opengis.filter.v_2_0.ComparisonOperatorsType;
import net.opengis.filter.v_2_0.ConformanceType;
import net.opengis.filter.v_2_0.FilterCapabilities;
import net.opengis.filter.v_2_0.GeometryOperandsType;
import net.opengis.filter.v_2_0.IdCapabilitiesType;
import net.opengis.filter.v_2_0.ResourceIdentifierType;
import net.opengis.filter.v_2_0.ScalarCapabilitiesType;
import net.opengis.filter.v_2_0.SpatialCapabilitiesType;
import net.opengis.filter.v_2_0.SpatialOperatorType;
import net.opengis.filter.v_2_0.SpatialOperatorsType;
import net.opengis.ows.v_1_1_0.AllowedValues;
import net.opengis.ows.v_1_1_0.CodeType;
import net.opengis.ows.v_1_1_0.ContactType;
import net.opengis.ows.v_1_1_0.DCP;
import net.opengis.ows.v_1_1_0.DomainType;
import net.opengis.ows.v_1_1_0.HTTP;
import net.opengis.ows.v_1_1_0.LanguageStringType;
import net.opengis.ows.v_1_1_0.NoValues;
import net.opengis.ows.v_1_1_0.OnlineResourceType;
import net.opengis.ows.v_1_1_0.Operation;
import net.opengis.ows.v_1_1_0.OperationsMetadata;
import net.opengis.ows.v_1_1_0.RequestMethodType;
import net.opengis.ows.v_1_1_0.ResponsiblePartySubsetType;
import net.opengis.ows.v_1_1_0.ServiceIdentification;
import net.opengis.ows.v_1_1_0.ServiceProvider;
import net.opengis.ows.v_1_1_0.ValueType;
import net.opengis.ows.v_1_1_0.WGS84BoundingBoxType;
import net.opengis.wfs.v_2_0.FeatureTypeListType;
import net.opengis.wfs.v_2_0.FeatureTypeType;
import net.opengis.wfs.v_2_0.ObjectFactory;
import net.opengis.wfs.v_2_0.ParameterType;
import net.opengis.wfs.v_2_0.Title;
import net.opengis.wfs.v_2_0.WFSCapabilitiesType;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Holds the wrapper and config given at construction plus two JAXB factories; nothing is cached
 * between execute calls, so each call rebuilds the whole document from current data.
 */
public class GetCapabilities {

	/**
	 * Each name yields one Operation in buildOperations, in this order; GetCapabilities,
	 * DescribeFeatureType and GetFeature also get parameters in addOperationParameters, matched by
	 * name ignoring case.
	 */
	private static final String[] operationNames = { "GetCapabilities",
			"DescribeFeatureType", "GetFeature", "Transaction",
			"ListStoredQueries", "DescribeStoredQueries", "GetPropertyValue" };

	/**
	 * Published by buildMetadataConstraints with default value TRUE and a NoValues marker.
	 */
	private final static String[] basicConstraintNames = {
			"ImplementsBasicWFS", "ImplementsTransactionalWFS", "KVPEncoding",
			"XMLEncoding" };

	/**
	 * Published by buildMetadataConstraints with default value FALSE, after the TRUE entries.
	 */
	private final static String[] lockingConstraintNames = {
			"ImplementsLockingWFS", "SOAPEncoding", "ImplementsInheritance",
			"ImplementsResultPaging", "ImplementsStandardJoins",
			"ImplementsSpatialJoins", "ImplementsTemporalJoins",
			"ImplementsFeatureVersioning", "PagingIsTransactionSafe",
			"ImplementsRemoteResolve", "ManageStoredQueries" };

	/**
	 * Filter conformance constraints written with default TRUE by buildConformance.
	 */
	private static final String[] trueFilterConformanceNames = {
			"ImplementsAdHocQuery", "ImplementsQuery",
			"ImplementsMinStandardFilter", "ImplementsStandardFilter",
			"ImplementsMinSpatialFilter", "ImplementsSpatialFilter",
			"ImplementsSorting", "ImplementsMinimumXPath", "ImplementsResourceId" };
	/**
	 * Appended after the TRUE entries with default FALSE, so the conformance list holds fourteen
	 * constraints in all.
	 */
	private static final String[] falseFilterConformanceNames = {
			"ImplementsFunctions", "ImplementsMinTemporalFilter",
			"ImplementsTemporalFilter", "ImplementsVersionNav",
			"ImplementsExtendedOperators" };

	/**
	 * Nine comparison operators, emitted as plain names in buildScalarCapabilities.
	 */
	private final static String[] comparisonOperatorNames = {
			"PropertyIsLessThan", "PropertyIsGreaterThan",
			"PropertyIsLessThanOrEqualTo", "PropertyIsGreaterThanOrEqualTo",
			"PropertyIsEqualTo", "PropertyIsNotEqualTo", "PropertyIsLike",
			"PropertyIsBetween", "PropertyIsNull" };

	/**
	 * Local names, qualified with the GML 3.2 namespace in buildSpatialCapabilities.
	 */
	private final static String[] geometryOperandNames = { "Envelope", "Point",
			"MultiPoint", "LineString", "Polygon", "MultiCurve", "MultiSurface",
			"MultiGeometry" };

	/**
	 * Spatial operator names emitted as plain strings, eleven in total.
	 */
	private static final String[] spatialOperatorNames = { "BBOX", "Equals",
			"Disjoint", "Intersects", "Touches", "Crosses", "Within",
			"Contains", "Overlaps", "Beyond", "DWithin" };

	/**
	 * Source of data sources and datasets for the feature type list; it must be non-null before
	 * execute, since buildFeatureTypeList calls it directly.
	 */
	private ComponentsWrapper componentsWrapper = null;
	/**
	 * Only its namespaceConfig is read, to build each feature type's qualified name.
	 */
	private WFSConfig wfsConfig;

	/**
	 * WFS 2.0 types come from wfsFactory and Filter Encoding 2.0 types from filterFactory; OWS
	 * types are built with constructors or a factory made per call.
	 */
	private ObjectFactory wfsFactory = new ObjectFactory();
	private net.opengis.filter.v_2_0.ObjectFactory filterFactory = new net.opengis.filter.v_2_0.ObjectFactory();

	public GetCapabilities(ComponentsWrapper componentsWrapper,
			WFSConfig wfsConfig) {
		this.componentsWrapper = componentsWrapper;
		this.wfsConfig = wfsConfig;
	}

	/**
	 * baseURL is expected without a query string, since GET links append one starting with '?',
	 * while POST links use it unchanged.
	 */
	public WFSCapabilitiesType execute(String baseURL) throws DataException,
			JAXBException {
		WFSCapabilitiesType capabilities = wfsFactory
				.createWFSCapabilitiesType();
		capabilities.setVersion("2.0.0");
		capabilities.setOperationsMetadata(buildOperationsMetadata(baseURL));
		capabilities.setFeatureTypeList(buildFeatureTypeList());
		capabilities.setFilterCapabilities(buildFilterCapabilities());
		capabilities.setServiceIdentification(buildServiceIdentification());
		capabilities.setServiceProvider(buildServiceProvider());
		return capabilities;
	}

	private FeatureTypeListType buildFeatureTypeList() throws DataException {
		List<FeatureTypeType> featureTypes = new ArrayList<>();
		List<DatasourceInfo> datasourceInfos = componentsWrapper
				.getDatasourceInfos();
		// Feature types are grouped by data source, in the order the wrapper returns the data
		// sources and their datasets.
		for (int i = 0; i < datasourceInfos.size(); i++) {
			String dataSourceName = datasourceInfos.get(i).name;
			List<DatasetInfo> datasetInfos = componentsWrapper
					.getDatasetInfos(dataSourceName);
			for (int j = 0; j < datasetInfos.size(); j++) {
				DatasetInfo datasetInfo = datasetInfos.get(j);
				// Only line, point and region datasets become feature types; datasets of any other
				// type are left out of the list without error.
				if (datasetInfo.type.equals(DatasetType.LINE)
						|| datasetInfo.type.equals(DatasetType.POINT)
						|| datasetInfo.type.equals(DatasetType.REGION)) {
					FeatureTypeType featureType = buildFeatureType(datasetInfo);
					featureTypes.add(featureType);
				}
			}
		}

		FeatureTypeListType featureTypeListType = wfsFactory
				.createFeatureTypeListType();
		featureTypeListType.setFeatureType(featureTypes);
		return featureTypeListType;
	}

	private FeatureTypeType buildFeatureType(DatasetInfo datasetInfo) {
		FeatureTypeType featureType = wfsFactory.createFeatureTypeType();

		String dataSetName = datasetInfo.name;
		// The name combines data source, dataset and configured namespace, while the title below
		// is the plain dataset name.
		featureType.setName(CommonUtil.getNamespace(datasetInfo.dataSourceName, dataSetName,
				this.wfsConfig.namespaceConfig));

		List<Title> titles = new ArrayList<>();
		Title titleType = wfsFactory.createTitle();
		titleType.setValue(dataSetName);
		titles.add(titleType);
		featureType.setTitle(titles);

		// 设置featureType的默认CRS标识符
		int code = 0;
		// Code stays 0 when there is no projection, and a negative result from getEpsgCode is
		// clamped to 0, so 0 is the single unknown value tested below.
		if (datasetInfo.prjCoordSys != null) {
			code = PrjCoordSysConversionTool.getEpsgCode(datasetInfo.prjCoordSys);
			if (code < 0) {
				code = 0;
			}
		}

		// An unknown code gives a NoCRS marker instead of a default CRS; e.g. code 3857 becomes
		// urn:ogc:def:crs:EPSG::3857.
		if (code == 0) {
			featureType.setNoCRS(new FeatureTypeType.NoCRS());
		} else {
			featureType.setDefaultCRS(String.format(
					"urn:ogc:def:crs:EPSG::%d", code));
		}

		List<WGS84BoundingBoxType> boundingBoxTypes = new ArrayList<>();
		WGS84BoundingBoxType boundingBox = new WGS84BoundingBoxType();
		Rectangle2D bounds = datasetInfo.bounds;
		// 4326 is the EPSG code of WGS 84, the system the WGS84BoundingBox uses; any other code,
		// including 0, has its bounds converted from the dataset projection to WGS 1984 first.
		if (code != 4326) {
			bounds = CoordinateConversionTool.convert(bounds, datasetInfo.prjCoordSys,
					PrjCoordSysConversionTool.getWGS1984());
		}
		// Corners are written x before y: lower is (left, bottom), upper is (right, top); e.g.
		// left 100, bottom 20, right 120, top 40 give [100, 20] and [120, 40].
		List<Double> lowerCorner = new ArrayList<>();
		lowerCorner.add(bounds.getLeft());
		lowerCorner.add(bounds.getBottom());
		List<Double> upperCorner = new ArrayList<>();
		upperCorner.add(bounds.getRight());
		upperCorner.add(bounds.getTop());
		boundingBox.setLowerCorner(lowerCorner);
		boundingBox.setUpperCorner(upperCorner);
		boundingBoxTypes.add(boundingBox);
		featureType.setWGS84BoundingBox(boundingBoxTypes);
		return featureType;
	}

	/**
	 * All four parts are built from the static arrays, so this section reads no data and is the
	 * same on every call.
	 */
	private FilterCapabilities buildFilterCapabilities() throws JAXBException {
		FilterCapabilities filterCapabilities = filterFactory
				.createFilterCapabilities();
		filterCapabilities.setConformance(buildConformance());
		filterCapabilities.setIdCapabilities(buildIdCapabilities());
		filterCapabilities.setScalarCapabilities(buildScalarCapabilities());
		filterCapabilities.setSpatialCapabilities(buildSpatialCapabilities());
		return filterCapabilities;
	}

	private ConformanceType buildConformance() {
		ConformanceType conformance = filterFactory.createConformanceType();
		List<DomainType> constraints = new ArrayList<>();
		// A null value list makes buildDomain add a NoValues marker next to each TRUE or FALSE
		// default.
		for (String name : trueFilterConformanceNames) {
			DomainType domain = buildDomain(name, "TRUE", null);
			constraints.add(domain);
		}
		for (String name : falseFilterConformanceNames) {
			DomainType domain = buildDomain(name, "FALSE", null);
			constraints.add(domain);
		}
		conformance.setConstraint(constraints);
		return conformance;
	}

	private IdCapabilitiesType buildIdCapabilities() {
		ResourceIdentifierType ridt = filterFactory.createResourceIdentifierType();
		// ResourceId is qualified with the Filter Encoding 2.0 namespace and is the only
		// identifier listed.
		ridt.setName(new QName("http://www.opengis.net/fes/2.0", "ResourceId"));
		List<ResourceIdentifierType> known = new ArrayList<>();
		known.add(ridt);
		IdCapabilitiesType idCapabilities = filterFactory
				.createIdCapabilitiesType();
		idCapabilities.setResourceIdentifier(known);
		return idCapabilities;
	}

	private ScalarCapabilitiesType buildScalarCapabilities() {
		List<ComparisonOperatorType> operators = new ArrayList<>();
		for (String name : comparisonOperatorNames) {
			ComparisonOperatorType comparisonOperator = filterFactory
					.createComparisonOperatorType();
			comparisonOperator.setName(name);
			operators.add(comparisonOperator);
		}
		ComparisonOperatorsType comparisonOperators = filterFactory
				.createComparisonOperatorsType();
		// The operator list is wrapped twice, first in ComparisonOperatorsType and then in
		// ScalarCapabilitiesType.
		comparisonOperators.setComparisonOperator(operators);
		ScalarCapabilitiesType scalarCapabilities = filterFactory
				.createScalarCapabilitiesType();
		scalarCapabilities.setComparisonOperators(comparisonOperators);
		return scalarCapabilities;
	}

	private SpatialCapabilitiesType buildSpatialCapabilities() {
		SpatialCapabilitiesType spatialCapabilities = filterFactory
				.createSpatialCapabilitiesType();
		List<GeometryOperandsType.GeometryOperand> geometryOperands = new ArrayList<>();
		for (String name : geometryOperandNames) {
			GeometryOperandsType.GeometryOperand geometryOperand = filterFactory
					.createGeometryOperandsTypeGeometryOperand();
			geometryOperand.setName(new QName(
					"http://www.opengis.net/gml/3.2", name));
			geometryOperands.add(geometryOperand);
		}
		GeometryOperandsType geometryOperands2 = filterFactory
				.createGeometryOperandsType();
		geometryOperands2.setGeometryOperand(geometryOperands);
		spatialCapabilities.setGeometryOperands(geometryOperands2);
		List<SpatialOperatorType> spatialOperators = new ArrayList<>();
		for (String name : spatialOperatorNames) {
			SpatialOperatorType spatialOperator = filterFactory
					.createSpatialOperatorType();
			spatialOperator.setName(name);
			spatialOperators.add(spatialOperator);
		}
		SpatialOperatorsType spatialOperators2 = filterFactory
				.createSpatialOperatorsType();
		spatialOperators2.setSpatialOperator(spatialOperators);
		spatialCapabilities.setSpatialOperators(spatialOperators2);
		return spatialCapabilities;
	}

	/**
	 * A blank or null anyValue sets no default; a null or empty valueList gives NoValues,
	 * otherwise each entry becomes an allowed value in array order. E.g. ("QueryExpressions",
	 * null, {"wfs:Query"}) has no default and one allowed value, while ("CountDefault", "2000",
	 * null) has default 2000 and NoValues.
	 */
	private DomainType buildDomain(String name, String anyValue,
			String[] valueList) {
		DomainType domainType = new DomainType();
		domainType.setName(name);

		if (StringUtils.isNotBlank(anyValue)) {
			ValueType defaultValue = new ValueType();
			defaultValue.setValue(anyValue);
			domainType.setDefaultValue(defaultValue);
		}
		if (ArrayUtils.isNotEmpty(valueList)) {
			List<Object> allowedValuesList = new ArrayList<>();
			for (String aValueList : valueList) {
				ValueType vt = new ValueType();
				vt.setValue(aValueList);
				allowedValuesList.add(vt);
			}
			AllowedValues allowedValues = new AllowedValues();
			allowedValues.setValueOrRange(allowedValuesList);
			domainType.setAllowedValues(allowedValues);
		} else {
			domainType.setNoValues(new NoValues());
		}

		return domainType;
	}

	private OperationsMetadata buildOperationsMetadata(String baseUrl)
			throws JAXBException {
		// A new OWS factory is created on each call rather than kept in a field.
		net.opengis.ows.v_1_1_0.ObjectFactory factory = new net.opengis.ows.v_1_1_0.ObjectFactory();
		OperationsMetadata operationsMetadata = factory
				.createOperationsMetadata();
		operationsMetadata.setOperation(buildOperations(baseUrl));
		operationsMetadata.setConstraint(buildMetadataConstraints());
		return operationsMetadata;
	}

	private List<Operation> buildOperations(String baseUrl) {
		List<Operation> operation = new ArrayList<>();
		for (String operationName : operationNames) {
			List<JAXBElement<RequestMethodType>> methods = new ArrayList<>();
			// get methods
			if (!operationName.equals("Transaction")
					&& !operationName.equals("CreateStoredQuery")) {
				// Transaction gets no GET endpoint, only POST; e.g. base B and GetFeature give
				// B?service=wfs&version=2.0.0&request=GetFeature.
				RequestMethodType getmethod = new RequestMethodType();
				getmethod.setHref(baseUrl
						+ "?service=wfs&version=2.0.0"
						+ "&request="
						+ operationName);
				methods.add(new JAXBElement<RequestMethodType>(new QName(
						"http://www.opengis.net/ows/1.1", "Get"),
						RequestMethodType.class, getmethod));
			}
			// POST methods
			RequestMethodType postmethod = new RequestMethodType();
			// Every operation gets this POST entry with the bare base URL, added after any GET
			// entry so GET is listed first.
			postmethod.setHref(baseUrl);
			methods.add(new JAXBElement<RequestMethodType>(new QName(
					"http://www.opengis.net/ows/1.1", "Post"), RequestMethodType.class,
					postmethod));
			// Both methods share one HTTP element inside a single DCP.
			HTTP http = new HTTP();
			http.setGetOrPost(methods);
			DCP dcp = new DCP();
			dcp.setHTTP(http);
			List<DCP> dcps = new ArrayList<>();
			dcps.add(dcp);

			Operation operationResources = new Operation();
			operationResources.setName(operationName);
			operationResources.setDCP(dcps);
			// Parameters are attached only after the name is set, since addOperationParameters
			// picks them by getName.
			addOperationParameters(operationResources);
			operation.add(operationResources);

		}
		return operation;
	}

	private ServiceIdentification buildServiceIdentification() {
		// Title, service type and version are constants; nothing here reads the config or the
		// data.
		ServiceIdentification serviceIdentification = new ServiceIdentification();
		List<LanguageStringType> title = new ArrayList<>();
		LanguageStringType wfsTitle = new LanguageStringType();
		wfsTitle.setValue("ExampleGeo OGC WFS2.0.0 Service");
		wfsTitle.setLang("zh-CH");
		title.add(wfsTitle);
		serviceIdentification.setTitle(title);

		CodeType serviceType = new CodeType();
		serviceType.setCodeSpace("http://www.opengeospatial.org/");
		serviceType.setValue("WFS");
		serviceIdentification.setServiceType(serviceType);

		serviceIdentification.setServiceTypeVersion(Arrays
				.asList("2.0.0"));
		return serviceIdentification;
	}

	private ServiceProvider buildServiceProvider() {
		// Provider name, site and contact are constants; the contact info is an empty ContactType.
		ServiceProvider serviceProvider = new ServiceProvider();
		serviceProvider.setProviderName("ExampleGeo");
		OnlineResourceType onlineResourceType = new OnlineResourceType();
		onlineResourceType.setHref("http://www.vendor.example");
		serviceProvider.setProviderSite(onlineResourceType);
		ResponsiblePartySubsetType contactType = new ResponsiblePartySubsetType();
		contactType.setContactInfo(new ContactType());
		contactType.setPositionName("iServer");
		contactType.setIndividualName("iServer");
		serviceProvider.setServiceContact(contactType);
		return serviceProvider;
	}

	private List<DomainType> buildMetadataConstraints() {
		List<DomainType> domainTypes = new ArrayList<>();
		// The only metadata constraint with both a default and an allowed value, both 2.0.0.
		DomainType versions = buildDomain("version",
				"2.0.0",
				new String[] { "2.0.0" });
		domainTypes.add(versions);

		// The list order is version, the TRUE constraints, the FALSE ones, CountDefault, then
		// QueryExpressions.
		for (String name : basicConstraintNames) {
			DomainType domain = buildDomain(name, "TRUE", null);
			domainTypes.add(domain);
		}
		for (String name : lockingConstraintNames) {
			DomainType domain = buildDomain(name, "FALSE", null);
			domainTypes.add(domain);
		}
		// CountDefault carries 2000 as its default with NoValues, since no value list is passed.
		DomainType defaultCount = buildDomain("CountDefault",
				String.valueOf(2000), null);
		domainTypes.add(defaultCount);

		// A null default makes buildDomain skip the default value, leaving wfs:Query as the only
		// allowed value.
		DomainType queryExpressions = buildDomain(
				"QueryExpressions", null,
				new String[] { "wfs:Query" });
		domainTypes.add(queryExpressions);
		return domainTypes;
	}

	private void addOperationParameters(Operation operationResources) {
		String operationName = operationResources.getName();
		// Operations other than these three keep no parameters; matching ignores case, though the
		// names come from operationNames exactly.
		if ("GetCapabilities"
				.equalsIgnoreCase(operationName)) {
			addParameter(operationResources, "AcceptVersions",
					new String[] { "2.0.0" });
		} else if ("DescribeFeatureType"
				.equalsIgnoreCase(operationName)) {
			// Allowed output formats come from the Constants arrays, kept in their array order.
			addParameter(operationResources, "outputFormat",
					Constants.DESCRBEFEATURETYPE_OUTPUTFORMAT_VALUES);
		} else if ("GetFeature"
				.equalsIgnoreCase(operationName)) {
			addParameter(operationResources, "outputFormat",
					Constants.GETFEATURE_OUTPUTFORMAT_VALUES);
		}
	}

	/**
	 * Builds a domain with allowed values but, unlike buildDomain, with neither a default nor
	 * NoValues; allowedValueArray must not be null because it is iterated directly.
	 */
	private void addParameter(Operation operationResources,
			String parameterName, String[] allowedValueArray) {
		ParameterType outputFormatParam = new ParameterType();
		outputFormatParam.setName(parameterName);

		AllowedValues formatAllowedValues = new AllowedValues();
		List<Object> allowedValues = new ArrayList<>();
		for (String s : allowedValueArray) {
			ValueType valueType = new ValueType();
			valueType.setValue(s);
			allowedValues.add(valueType);
		}
		formatAllowedValues.setValueOrRange(allowedValues);

		DomainType domaine = new DomainType();
		domaine.setAllowedValues(formatAllowedValues);
		domaine.setName(parameterName);
		List<DomainType> parameter = operationResources.getParameter();
		// If the operation has no parameter list yet, one is created and set on it before adding,
		// so later calls append to the same list.
		if (parameter == null) {
			parameter = new ArrayList<DomainType>();
			operationResources.setParameter(parameter);
		}
		parameter.add(domaine);
	}

}

/*
 * A WFS client. The constructor has WFSFactory negotiate a version, fetches and parses the
 * capabilities, then sends a DescribeFeatureType request for every advertised feature type and
 * caches the results by type name. The cached types back describeFeatureType and give the GML
 * parser the schema it needs for getFeature responses. Every request and parser field is assigned
 * in loadCapabilities, so the query methods rely on the constructor having completed.
 * getFeatureCount sends the same GetFeature request and counts the featureMember elements instead
 * of parsing features.
 */
package com.torrerio.services.providers;

import com.torrerio.services.OGCException;
import com.torrerio.services.ogc.filter.encode.ParseException;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureCollection;
import com.torrerio.services.protocols.wfs.v_1_0_0.TransactionParameter;
import com.torrerio.services.protocols.wfs.TransactionResponse;
import com.torrerio.services.protocols.wfs.v_1_0_0.WFS100;
import com.torrerio.services.protocols.wfs.v_1_0_0.WFSCapabilities;
import com.torrerio.services.protocols.wfs.WFSQueryParameter;
import com.torrerio.services.providers.wfs.convert.WFSConverter;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.w3c.dom.Document;

/**
 * WFS 客户端
 */
public class WFSClient implements WFS100 {

	/**
	 * This field and the request and parser fields below are created by WFSFactory from the
	 * negotiated capabilities in loadCapabilities. They stay null when no version parses, but in
	 * that case the constructor throws.
	 */
	private AbstractExceptionParser exceptionParser = null;

	private GMLParser gmlParser = null;

	private AbstractFeatureTypeParser featureTypeParser = null;

	private AbstractFeatureTypeRequest describeFeatureTypeRequest = null;

	private AbstractGetFeatureRequest featureRequest = null;

	private WFSCapabilities capabilities = null;

	/**
	 * Keyed by WFSConverter.getTypeName of each feature type's QName; each value carries the
	 * property list from its DescribeFeatureType response.
	 */
	private Map<String, FeatureType> featureTypes = new HashMap<String, FeatureType>();

	private WFSFactory factory;

	/**
	 * 实例化一个WFS客户端
	 */
	public WFSClient(String serviceURL, String userName, String password)
			throws NoSupportedVersionException, OGCException {
		factory = new WFSFactory(serviceURL, userName, password);
		try {
			// Parse failures are wrapped in OGCException; NoSupportedVersionException passes
			// through unchanged.
			loadCapabilities();
		} catch (ParseException e1) {
			throw new OGCException(e1);
		}
	}

	/**
	 * 根据支持的版本列表查询WFS服务元数据
	 * 
	 * @throws NoSupportedVersionException
	 * @throws ParseException
	 */
	private void loadCapabilities() throws NoSupportedVersionException,
			ParseException {
		String[] supportedVersions = factory.getSupportedVersion();
		int i = 0;
		// Tries versions in the factory's order and stops at the first whose capabilities parse,
		// because capabilities then becomes non-null.
		while (i < supportedVersions.length && capabilities == null) {
			String currVersion = supportedVersions[i++];
			AbstractCapabilitiesRequest capabilitiesRequest = factory
					.getCapabilitiesRequest(currVersion);
			Document document = capabilitiesRequest.getCapabilities();

			WFSCapabilitiesParser capabilitiesParser = factory
					.getCapabilitiesParser(currVersion);
			try {
				// A version whose capabilities parse fails with UnsupportedVersionException or
				// ParseException is skipped. Errors raised while fetching the document are not
				// caught here.
				capabilities = capabilitiesParser.parse(document);
			} catch (UnsupportedVersionException e) {
				// 尝试下一个版本
				continue;
			} catch (ParseException e) {
				continue;
			}
			// 获取数据解析
			this.gmlParser = factory.getFeatureParser(this.capabilities);
			// 获取数据查询接口
			this.featureRequest = factory.getFeatureRequest(this.capabilities);
			// 获取元数据解析
			this.featureTypeParser = factory
					.getFeatureTypeParser(this.capabilities);
			// 查询元数据接口
			this.describeFeatureTypeRequest = factory
					.getDescribeFeatureTypeRequest(this.capabilities);
			// 获取异常解析
			this.exceptionParser = factory.getExceptionParser(this.capabilities);

			// 获取所有图层信息
			List<FeatureType> featureList = capabilities.featureTypeList;
			// The component fields assigned just above must already be set, because
			// parseFeatureType uses describeFeatureTypeRequest, exceptionParser and
			// featureTypeParser.
			for (int index = 0; index < featureList.size(); index++) {
				QName featureName = featureList.get(index).name;
				FeatureType featureType = featureList.get(index);

				// A ParseException here is outside the try around the capabilities parse, so it
				// ends loading instead of moving on to the next version, and the constructor wraps
				// it.
				FeatureType orginFeatureType = parseFeatureType(featureName);
				// 使用DescribeFeatureType结果中的属性字段
				featureType.propertyList = orginFeatureType.propertyList;
				// The property list is written into the capabilities entry itself, and the map
				// stores a new FeatureType built from it.
				featureTypes.put(WFSConverter.getTypeName(featureType.name),
						new FeatureType(featureType));
			}
		}
		if (capabilities == null) {
			throw new NoSupportedVersionException();
		}
	}

	/**
	 * 获取featureTypes
	 *
	 * @throws OGCException
	 */
	@Override
	public FeatureType[] describeFeatureType(String typeNames)
			throws OGCException {
		if (typeNames == null) {
			throw new IllegalArgumentException();
		}
		// Names are split on commas without trimming. "a,b" looks up a and b, but "a, b" looks up
		// " b", which throws the unknown-type error. A repeated name yields a repeated entry.
		String[] names = typeNames.split(",");
		if (names == null) {
			throw new IllegalArgumentException();
		}
		List<FeatureType> ft = new ArrayList<FeatureType>();
		for (int index = 0; index < names.length; index++) {
			if (names[index] == null) {
				throw new IllegalArgumentException();
			}

			FeatureType featureType = featureTypes.get(names[index]);
			if (featureType == null) {
				throw new IllegalArgumentException("Unknown feature type: " + names[index]);
			}
			// Each result is a new FeatureType built from the cached one instead of the cached
			// instance.
			ft.add(new FeatureType(featureType));

		}
		FeatureType[] result = new FeatureType[ft.size()];
		ft.toArray(result);
		return result;

	}

	private FeatureType parseFeatureType(QName name) throws ParseException {
		Document request = describeFeatureTypeRequest
				.getFeatureType(WFSConverter.getTypeName(name));
		// The response goes through the exception parser before the feature-type parser reads it.
		this.exceptionParser.parse(request);
		return featureTypeParser.parse(request, WFSConverter.getTypeName(name));
	}

	/**
	 * 获取服务能力文件的副本
	 */
	@Override
	public WFSCapabilities getCapabilities() {

		return new WFSCapabilities(capabilities);
	}

	/**
	 * 获取要素集合
	 * 
	 * @throws OGCException
	 */
	@Override
	public FeatureCollection getFeature(WFSQueryParameter queryParameter)
			throws OGCException {
		Document request = this.featureRequest.getFeature(queryParameter);
		if (request == null) {

			// A null response is answered with an empty collection, not an error.
			return new FeatureCollection();

		} else {
			this.exceptionParser.parse(request);
			try {

				// The cached feature types supply the schema the GML parser needs to read
				// properties.
				return this.gmlParser.parse(request, this.featureTypes);
			} catch (ParseException e) {

				throw new OGCException(e);
			}
		}
	}

	@Override
	public com.torrerio.services.ietf.geojson.FeatureCollection getGeojsonFeatureCollection(
			WFSQueryParameter wfsParam) throws OGCException {
		return null;
	}

	/**
	 * 此方法WFS未实现
	 */
	public FeatureCollection lockFeature() {
		throw new UnsupportedOperationException();
	}

	/**
	 * 编辑功能，此方法WFS未实现
	 */
	@Override
	public TransactionResponse transaction(TransactionParameter transactionParameter) {
		throw new UnsupportedOperationException();
	}

	public int getFeatureCount(WFSQueryParameter queryParameter)
			throws OGCException {
		Document document;
		Element rootElement = null;
		document = this.featureRequest.getFeature(queryParameter);

		if (document == null) {

			// As in getFeature, a null response counts as zero features.
			return 0;
		}
		// The DOM response is serialized to text and re-read with dom4j to reach its root
		// element's children.
		StringWriter sWriter = new StringWriter();
		try {

			// This local TransformerFactory shadows the WFSFactory field of the same name inside
			// this block.
			TransformerFactory factory = TransformerFactory
					.newInstance(
							"com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl",
							null);
			// Blocks access to external DTDs and stylesheets, and turns on secure processing,
			// before the document is serialized.
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			Transformer transfomer = factory.newTransformer();
			transfomer.transform(new DOMSource(document),
					new StreamResult(sWriter));
		} catch (TransformerException e) {

			throw new OGCException(e);
		}
		try {
			org.dom4j.Document doc1 = DocumentHelper.parseText(sWriter.toString());
			rootElement = doc1.getRootElement();
		} catch (DocumentException e) {
			throw new OGCException(e);
		}

		@SuppressWarnings("unchecked")
		List<Element> childVerb = rootElement.elements("featureMember");
		// Counts the featureMember children that dom4j returns for the root; other root children
		// do not count.
		return childVerb.size();
	}

}

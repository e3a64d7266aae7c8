/*
 * Answers a WFS 2.0 GetFeature request, either as a WFS feature collection or as a GeoJSON
 * collection. Each entry point passes the request held since construction to a query method. The
 * query method works out a page size from the request and the configured maximum. It then runs
 * each query expression in turn through a QueryResolver or StoredQueryResolver, carrying the count
 * and the start index from one query to the next. For the WFS result, the gathered members and
 * bounds go to buildCollection, which turns each member into a namespaced DOM element with
 * embedded GML 3.2.1 geometry.
 */
package com.torrerio.services.wfs.v_2_0.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.general.ComponentsWrapper;
import com.torrerio.services.ietf.geojson.FeatureCollection;
import com.torrerio.services.protocols.wfs.commontypes.Property;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureMember;
import com.torrerio.services.resource.WFSResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.utils.JAXBTools;
import com.torrerio.services.wfs.WFSConfig;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.opengis.gml.v_3_2_1.EnvelopeType;
import net.opengis.gml.v_3_2_1.ObjectFactory;
import net.opengis.wfs.v_2_0.EnvelopePropertyType;
import net.opengis.wfs.v_2_0.FeatureCollectionType;
import net.opengis.wfs.v_2_0.GetFeatureType;
import net.opengis.wfs.v_2_0.MemberPropertyType;
import net.opengis.wfs.v_2_0.QueryType;
import net.opengis.wfs.v_2_0.ResultTypeType;
import net.opengis.wfs.v_2_0.StoredQueryType;

import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GetFeature {

    /**
     * Supplies the message text for the request errors raised below; it is static, so every
     * instance shares it.
     */
    private static ResourceManager resourceManager = new ResourceManager(WFSResource.class);

    private GetFeatureType request;

    private ComponentsWrapper components;

    /**
     * Supplies maxFeatures, needtoReverseXY and namespaceConfig, which are read both while
     * querying and while building feature elements.
     */
    private WFSConfig config;

    public GetFeature(GetFeatureType request, ComponentsWrapper components, WFSConfig config) {
        this.request = request;
        this.components = components;
        this.config = config;
    }

    /**
     * OGCExceptions raised while querying pass through unchanged; only JAXB, I/O and data failures
     * are wrapped, with code NoApplicableCode, an empty locator and the cause kept.
     */
    public FeatureCollectionType execute() throws OGCException {
        try {
            return queryFeatures(this.request);
        } catch (JAXBException e) {
            throw new OGCException(false, e.getMessage(), ExceptionCode.NoApplicableCode.name(), "", e);
        } catch (IOException e) {
            throw new OGCException(false, e.getMessage(), ExceptionCode.NoApplicableCode.name(), "", e);
        } catch (DataException e) {
            throw new OGCException(false, e.getMessage(), ExceptionCode.NoApplicableCode.name(), "", e);
        }
    }

    /**
     * Uses the same wrapping as execute, for the GeoJSON path; the result is null when the request
     * holds an empty list of query expressions.
     */
    public FeatureCollection executeGetGeojsonFeatureCollection() throws OGCException {
        try {
            return queryGeojsonFeatures(this.request);
        } catch (JAXBException e) {
            throw new OGCException(false, e.getMessage(), ExceptionCode.NoApplicableCode.name(), "", e);
        } catch (IOException e) {
            throw new OGCException(false, e.getMessage(), ExceptionCode.NoApplicableCode.name(), "", e);
        } catch (DataException e) {
            throw new OGCException(false, e.getMessage(), ExceptionCode.NoApplicableCode.name(), "", e);
        }
    }

    /**
     * Both a null request and a missing expression list are rejected with InvalidParameterValue
     * before any resolver is built.
     */
    private FeatureCollectionType queryFeatures(GetFeatureType getFeature) throws OGCException, JAXBException, IOException,
            DataException {
        if (getFeature == null || getFeature.getAbstractQueryExpression() == null) {
            throw new OGCException(false, resourceManager.getMessage(WFSResource.GETFEATURE_PARAMETER_NULL), ExceptionCode.InvalidParameterValue.name(),
                    "GETFEATURE");
        }

        // Any nonzero maxFeatures replaces the 2000 default, a negative one included; resolveCount
        // then passes a requested count through unchanged, because it caps only when the maximum
        // is positive.
        int defaultMax = 2000;
        if (this.config.maxFeatures != 0) {
            defaultMax = this.config.maxFeatures;
        }

        // 当从客户端请求过来的参数COUNT没有值的时候，设置为用户配置的值；有值的时候，在用户配置的上限内采用客户端参数
        int count = resolveCount(getFeature.getCount(), defaultMax);

        int startIndex = 0;// startIndex从零开始，所以，当从客户端请求过来的参数STARTINDEX没有值的时候，就设置为0
        if (getFeature.getStartIndex() != null) {
            startIndex = getFeature.getStartIndex().intValue();// 当从客户端请求过来的参数STARTINDEX有值的时候，更改值
        }
        // Sums result.totalCount over every resolved query, even for HITS, and becomes
        // numberMatched.
        int totalCount = 0;
        List<FeatureMember> features = new ArrayList<FeatureMember>();
        // 这里要对FeatureCollection中的boundedBy属性元素进行进行处理
        List<Rectangle2D> rects = new ArrayList<Rectangle2D>();
        QueryResolver queryResolver = new QueryResolver(components, config);
        StoredQueryResolver storedResolver = new StoredQueryResolver(components, config);
        int curCount = count;
        // With a positive count, every query is resolved with the remaining budget; once that is
        // spent, with the full count, as zero would turn the paging off. Its startIndex is
        // whatever the previous queries left.
        for (JAXBElement<?> queryType : getFeature.getAbstractQueryExpression()) {
            QueryResolverBase.QueryResult result = null;
            // With count 10, a first query that returns currentCount 10 brings curCount to 0. The
            // second query then runs with 10 again and its totalCount is added, but the loop
            // breaks before its features are kept, and no later query is resolved.
            int queryCount = count > 0 && curCount > 0 ? curCount : count;
            if (queryType.getDeclaredType().equals(QueryType.class)) {
                result = queryResolver.resolver((QueryType) queryType.getValue(), queryCount, startIndex);
            } else if (queryType.getDeclaredType().equals(StoredQueryType.class)) {
                result = storedResolver.resolver((StoredQueryType) queryType.getValue(), queryCount, startIndex);
            } else {
                throw new OGCException(false, resourceManager.getMessage(WFSResource.GETFEATURE_PARAMETER_INVALID),
                        ExceptionCode.InvalidParameterValue.name(), "GETFEATURE");
            }

            // A null result is skipped entirely, so it leaves startIndex, totalCount and curCount
            // as they were.
            if (result == null) {
                continue;
            }

            // Moves the offset past the matches of this query: with startIndex 150 and a first
            // query matching 100, the next query starts at 50; if that one matches 80, the offset
            // falls inside it, so the queries after it start at 0.
            if (startIndex < result.totalCount) {
                startIndex = 0;
            } else {
                startIndex -= result.totalCount;
            }
            totalCount += result.totalCount;

            // count > 0 表明需要限制从服务端返回的要素个数 curCount：该变量用于记录本次请求还可返回的要素个数
            if (count > 0) {
                if (curCount <= 0) {
                    break;
                }
                curCount -= result.currentCount;
            }

            // For HITS only the counts are kept, so numberReturned is 0 and boundedBy is left
            // unset.
            if (!ResultTypeType.HITS.equals(getFeature.getResultType())) {
                features.addAll(result.featureMembers);
                rects.add(result.bounds);
            }
        }

        return buildCollection(features, rects, totalCount);
    }
    
    /**
     * Every expression is read as a QueryType and run through QueryResolver alone. The startIndex
     * passed to each query is never reduced, unlike in queryFeatures.
     */
    private FeatureCollection queryGeojsonFeatures(GetFeatureType getFeature) throws OGCException, JAXBException,
	    IOException, DataException {
	if (getFeature == null || getFeature.getAbstractQueryExpression() == null) {
	    throw new OGCException(false, resourceManager.getMessage(WFSResource.GETFEATURE_PARAMETER_NULL), ExceptionCode.InvalidParameterValue.name(),
		    "GETFEATURE");
	}

	int defaultMax = 2000;
	if (this.config.maxFeatures != 0) {
	    defaultMax = this.config.maxFeatures;
	}

	// 当从客户端请求过来的参数COUNT没有值的时候，设置为用户配置的值；有值的时候，在用户配置的上限内采用客户端参数
	int count = resolveCount(getFeature.getCount(), defaultMax);

	int startIndex = 0;// startIndex从零开始，所以，当从客户端请求过来的参数STARTINDEX没有值的时候，就设置为0
	if (getFeature.getStartIndex() != null) {
	    startIndex = getFeature.getStartIndex().intValue();// 当从客户端请求过来的参数STARTINDEX有值的时候，更改值
	}
	QueryResolver queryResolver = new QueryResolver(components, config);
	FeatureCollection geojsonFc = null;

	for (JAXBElement<?> queryType : getFeature.getAbstractQueryExpression()) {
	    QueryType query = (QueryType) queryType.getValue();
	    // The first query's collection becomes the result, and later ones add only their features,
	    // in order. Each query gets the same startIndex; with a positive count it gets what is left
	    // of the count, and none is queried once the count is reached.
	    int queryCount = count;
	    if (count > 0 && geojsonFc != null) {
		// ArrayUtils.getLength gives 0 for a null array. With count 10, a first query returning 6
		// features leaves 4 for the next; one returning 10 stops the loop.
		queryCount -= ArrayUtils.getLength(geojsonFc.features);
		if (queryCount <= 0) {
		    break;
		}
	    }
	    if (geojsonFc == null) {
		geojsonFc = queryResolver.resolverGetGeojsonFeatureCollection(query, queryCount, startIndex);
	    } else {
		FeatureCollection tem = queryResolver.resolverGetGeojsonFeatureCollection(query, queryCount, startIndex);
		// ArrayUtils.addAll returns a new array and accepts a null array on either side.
		geojsonFc.features = ArrayUtils.addAll(geojsonFc.features, tem.features);
	    }
	}
	return geojsonFc;
    }

    /**
     * Worked through: null gives the maximum; with a maximum of 2000, a request for 5000, 0 or -3
     * gives 2000, and a request for 50 gives 50. With a maximum of 0 or below, a non-null request
     * is returned as its intValue.
     */
    private static int resolveCount(BigInteger requested, int maxCount) {
        if (requested == null) {
            return maxCount;
        }
        if (maxCount > 0 && (requested.signum() <= 0 || requested.compareTo(BigInteger.valueOf(maxCount)) > 0)) {
            return maxCount;
        }
        return requested.intValue();
    }

    /**
     * numberReturned is the number of members kept, which can differ from numberMatched, the sum
     * of the per-query totals.
     */
    private FeatureCollectionType buildCollection(List<FeatureMember> features, List<Rectangle2D> rects, int totalCount) throws OGCException {
        FeatureCollectionType collection = new FeatureCollectionType();
        collection.setNumberMatched(String.valueOf(totalCount));
        collection.setNumberReturned(BigInteger.valueOf(features.size()));

        if (rects != null && rects.size() > 0) {
            // boundedBy is the union of the bounds of each query whose features were kept.
            Rectangle2D unionBounds = Rectangle2D.union(rects.toArray(new Rectangle2D[rects.size()]));
            GML321Converter gmlConverter = new GML321Converter();
            EnvelopeType envelopeType = gmlConverter.getEnvelopeType(unionBounds);
            EnvelopePropertyType envelopePropertyType = new EnvelopePropertyType();
            ObjectFactory objectFactory = new ObjectFactory();
            envelopePropertyType.setAny(objectFactory.createEnvelope(envelopeType));
            collection.setBoundedBy(envelopePropertyType);
        }

        // The timestamp is the time the collection is built, not the time of the query.
        GregorianCalendar gregorian = new GregorianCalendar();
        gregorian.setTime(new Date());
        XMLGregorianCalendar calendar = null;
        try {
            calendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(gregorian);
        } catch (DatatypeConfigurationException e) {
            throw new OGCException(false, e.getMessage(), ExceptionCode.NoApplicableCode.name(), "", e);
        }
        collection.setTimeStamp(calendar);

        // 转换为wfs2.0.0版本要求的FeatureMember属性
        List<MemberPropertyType> mptlist = new ArrayList<MemberPropertyType>();
        for (FeatureMember featureMember : features) {
            mptlist.add(toMemberProperty(featureMember));
        }
        collection.setMember(mptlist);
        return collection;
    }
    
    /**
     * The raw List cast lets a DOM Element sit in the member's content list.
     */
    private MemberPropertyType toMemberProperty(FeatureMember featureMember) throws OGCException {
        MemberPropertyType member = new MemberPropertyType();
        List<Object> contents = new ArrayList<Object>();
        Element feature = buildFeatureElement(featureMember);
        contents.add(feature);
        member.setContent((List) contents);
        return member;
    }

    /**
     * Every property with a null value is skipped, and a feature with no property list is rejected
     * with an empty message.
     */
    private Element buildFeatureElement(FeatureMember featureMember) throws OGCException {

        // 设置节点 要素实例 URI
        String prefix = featureMember.type.name.getPrefix() + ":";
        DocumentBuilder builder = null;
        Document doc = null;

        try {
            // Each call builds its own factory and Document, so every feature element belongs to a
            // separate document.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            builder = factory.newDocumentBuilder();
            doc = builder.newDocument();
        } catch (ParserConfigurationException e) {
            throw new OGCException(false, e.getMessage(), ExceptionCode.NoApplicableCode.name(), "", e);
        }

        // 构建一个Feature
        String namespaceUri = Tool.encodeURLWithUTF8(Constants.NAMESPACE_URL_DEFAULT + "/" + featureMember.type.name.getPrefix());
        // 根据namespace和节点名称构造节点。
        Element feature = doc.createElementNS(namespaceUri, prefix + featureMember.type.name.getLocalPart());

        // 设置节点的id属性
        feature.setAttributeNS("http://www.opengis.net/gml/3.2", "gml:id", featureMember.id);
        // 产生命名空间声明 即prefix不能为空
        feature.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:" + featureMember.type.name.getPrefix(), namespaceUri);

        if (featureMember.propertyList != null) {

            List<Property> propertyList = featureMember.propertyList;
            for (int i = 0; i < featureMember.propertyList.size(); i++) {
                Object objValue = propertyList.get(i).value;
                if (objValue == null) {
                    continue;
                }

                Element propertyElement = null;
                Document geometryDocument = null;
                // 此处判断是否是geometry
                if (objValue instanceof Geometry) {
                    try {
                        if (config.needtoReverseXY) {
                            geometryDocument = XMLTool.parse(new JAXBTools().marshal(new GML321Converter().getGMLGeometry((Geometry) propertyList.get(i).value,
                                    featureMember.id, this.config.needtoReverseXY), "wfs200"), true);

                        } else {
                            geometryDocument = XMLTool.parse(new JAXBTools().marshal(new GML321Converter().getGMLGeometry((Geometry) propertyList.get(i).value,
                                    featureMember.id), "wfs200"), true);

                        }
                    } catch (JAXBException e) {
                        throw new OGCException(false, e.getMessage(), ExceptionCode.NoApplicableCode.name(), "", e);
                    } catch (IOException e) {
                        throw new OGCException(false, e.getMessage(), ExceptionCode.NoApplicableCode.name(), "", e);
                    }
                    propertyElement = doc.createElementNS(namespaceUri, prefix + propertyList.get(i).name.getLocalPart());
                    // The parsed root belongs to another Document, so it must be adopted before
                    // appendChild; without that, DOM raises WRONG_DOCUMENT_ERR.
                    propertyElement.appendChild(doc.adoptNode(geometryDocument.getFirstChild()));
                } else {
                    propertyElement = doc.createElementNS(namespaceUri, prefix + propertyList.get(i).name.getLocalPart());
                    // Values that are not geometries are written as their toString text.
                    propertyElement.setTextContent(objValue.toString());
                }
                feature.appendChild(propertyElement);

                // Rewrites the prefix binding with the namespace looked up for this property; the
                // write after the loop replaces it again.
                QName propertyRootName = CommonUtil.getNamespace(featureMember.type.name.getPrefix(), propertyList.get(i).name.getLocalPart(),
                        this.config.namespaceConfig);
                feature.setAttribute("xmlns:" + featureMember.type.name.getPrefix(), propertyRootName.getNamespaceURI());
            }
        } else {
            throw new OGCException(false, "", ExceptionCode.NoApplicableCode.name(), "");
        }

        // This is the last write of the binding, so the namespace looked up for the type name is
        // the one that remains.
        QName name = CommonUtil.getNamespace(featureMember.type.name.getPrefix(), (featureMember.type.name.getLocalPart()), this.config.namespaceConfig);
        feature.setAttribute("xmlns:" + featureMember.type.name.getPrefix(), name.getNamespaceURI());

        return feature;
    }
}

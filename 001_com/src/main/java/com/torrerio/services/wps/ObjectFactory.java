package com.torrerio.services.wps;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * <p>
 * <code>ObjectFactory.java</code>
 * 
 * GML 实体工厂 类
 * </p>
 * 
 */
@XmlRegistry
public class ObjectFactory extends net.opengis.gml.v_2_1_2.ObjectFactory {

    /**
     * Every QName and declaration here shares the GML namespace, matching the elements it extends.
     */
    private final static String gmlNamespace = "http://www.opengis.net/gml";
    
    private final static QName featureCollectionQName = new QName(gmlNamespace, "FeatureCollection");
    
    private final static QName featureMemberQName = new QName(gmlNamespace, "featureMember");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package:
     * com.torrerio.services.wps
     * 
     */
    public ObjectFactory() {
        super();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link FeaturePropertyType }{@code >} }
     * 
     */
    @XmlElementDecl(namespace = gmlNamespace, name = "_featureMember")
    public JAXBElement<FeaturePropertyType> createFeatureMember(FeaturePropertyType value) {
        // Declared as _featureMember but named gml:featureMember, so output writes the concrete
        // element name.
        return new JAXBElement<FeaturePropertyType>(featureMemberQName, FeaturePropertyType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link FeatureCollectionType }{@code >} }
     * 
     */
    @XmlElementDecl(namespace = gmlNamespace, name = "FeatureCollection", substitutionHeadNamespace = gmlNamespace, substitutionHeadName = "")
    public JAXBElement<FeatureCollectionType> createFeatureCollection(FeatureCollectionType value) {
        // Null scope makes this a global element; FeatureCollection is declared as substitutable
        // for the head named here.
        return new JAXBElement<FeatureCollectionType>(featureCollectionQName, FeatureCollectionType.class, null, value);
    }

}

package com.torrerio.services.gml212;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory extends net.opengis.gml.v_2_1_2.ObjectFactory {
    /**
     * Both names are in the GML namespace, so output uses the gml prefix mapping of that
     * namespace.
     */
    private final static QName featureCollectionName
            = new QName("http://www.opengis.net/gml", "FeatureCollection");
    private final static QName featureMemberName
            = new QName("http://www.opengis.net/gml", "featureMember");

    /**
     * Create an instance of JAXBElement<FeaturePropertyType> with name "featureMember"
     * For type {@link FeaturePropertyType}
     *
     * @param value a {@link FeaturePropertyType}
     * @return JAXBElement<FeaturePropertyType>
     */
    @XmlElementDecl(namespace = "http://www.opengis.net/gml", name = "_featureMember")
    public JAXBElement<FeaturePropertyType> createFeatureMember(FeaturePropertyType value) {

        // The element is created as gml:featureMember, not the declared _featureMember, so
        // marshalled members appear under that name. A null scope makes it a global element.
        return new JAXBElement<FeaturePropertyType>(featureMemberName, FeaturePropertyType.class, null, value);
    }

    /**
     * Create an instance of JAXBElement<FeatureCollectionType> with name "FeatureCollection"
     * For type {@link FeatureCollectionType}
     *
     * @param value a {@link FeatureCollectionType}
     * @return JAXBElement<FeatureCollectionType>
     */
    @XmlElementDecl(namespace = "http://www.opengis.net/gml", name = "FeatureCollection",
            substitutionHeadNamespace = "http://www.opengis.net/gml", substitutionHeadName = "")
    public JAXBElement<FeatureCollectionType> createFeatureCollection(FeatureCollectionType value) {

        // Null scope marks a global element. This is what lets it be marshalled as a document
        // root.
        return new JAXBElement<FeatureCollectionType>(featureCollectionName, FeatureCollectionType.class, null, value);
    }

}

/*
 * Wraps GML 3.2 geometry and feature values in JAXBElement objects so that JAXB can marshal them
 * under the right element names. The @XmlRegistry annotation lets JAXB find these element
 * declarations. Each create method pairs one cached QName in the GML 3.2 namespace with the
 * declared Java class of its value, and returns a new global element holding the value it was
 * given. Polygon uses the PolygonType class of this package. Every other value type comes from the
 * net.opengis GML 3.2.1 binding.
 */
package com.torrerio.services.gml321;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

import net.opengis.gml.v_3_2_1.AbstractFeatureType;
import net.opengis.gml.v_3_2_1.AbstractGeometryType;
import net.opengis.gml.v_3_2_1.BoundingShapeType;
import net.opengis.gml.v_3_2_1.EnvelopeType;
import net.opengis.gml.v_3_2_1.FeatureCollectionType;
import net.opengis.gml.v_3_2_1.FeaturePropertyType;
import net.opengis.gml.v_3_2_1.LineStringType;
import net.opengis.gml.v_3_2_1.LinearRingType;
import net.opengis.gml.v_3_2_1.LocationPropertyType;
import net.opengis.gml.v_3_2_1.MultiGeometryType;

@XmlRegistry
public class ObjectFactory {
    private final static QName featureCollectionName = new QName("http://www.opengis.net/gml/3.2", "FeatureCollection");
    private final static QName locationName = new QName("http://www.opengis.net/gml/3.2", "location");
    private final static QName abstractFeatureName = new QName("http://www.opengis.net/gml/3.2", "AbstractFeature");
    private final static QName envelopeName = new QName("http://www.opengis.net/gml/3.2", "Envelope");
    private final static QName linearRingName = new QName("http://www.opengis.net/gml/3.2", "LinearRing");
    private final static QName lineStringName = new QName("http://www.opengis.net/gml/3.2", "LineString");
    private final static QName multiGeometryName = new QName("http://www.opengis.net/gml/3.2", "MultiGeometry");
    private final static QName polygonName = new QName("http://www.opengis.net/gml/3.2", "Polygon");
    private final static QName featurePropertyName = new QName("http://www.opengis.net/gml/3.2", "featureProperty");
    private final static QName abstractGeometryName = new QName("http://www.opengis.net/gml/3.2", "AbstractGeometry");
    private final static QName boundedByName = new QName("http://www.opengis.net/gml/3.2", "boundedBy");
    private final static QName featureMemberName = new QName("http://www.opengis.net/gml/3.2", "featureMember");

    @XmlElementDecl(namespace = "http://www.opengis.net/gml/3.2", name = "featureProperty")
    public JAXBElement<FeaturePropertyType> createFeatureProperty(FeaturePropertyType value) {
        // The null scope makes this a global element rather than one local to an enclosing type.
        // The value is stored as given, so a null value yields an element with no content.
        return new JAXBElement<FeaturePropertyType>(
                this.featurePropertyName, FeaturePropertyType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.opengis.net/gml/3.2", name = "FeatureCollection", substitutionHeadNamespace = "http://www.opengis.net/gml/3.2", substitutionHeadName = "")
    public JAXBElement<FeatureCollectionType> createFeatureCollection(FeatureCollectionType value) {
        return new JAXBElement<FeatureCollectionType>(this.featureCollectionName, FeatureCollectionType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.opengis.net/gml/3.2", name = "location")
    public JAXBElement<LocationPropertyType> createLocation(LocationPropertyType value) {
        return new JAXBElement<LocationPropertyType>(this.locationName, LocationPropertyType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.opengis.net/gml/3.2", name = "AbstractFeature")
    public JAXBElement<AbstractFeatureType> createAbstractFeature(AbstractFeatureType value) {
        return new JAXBElement<AbstractFeatureType>(this.abstractFeatureName, AbstractFeatureType.class, null, value);
    }

    /**
     * createEnvelope and createLinearRing follow the same pattern as the others. JAXB reads the
     * annotation to map the element back to its Java type when unmarshalling.
     */
    @XmlElementDecl(namespace = "http://www.opengis.net/gml/3.2", name = "Envelope", substitutionHeadNamespace = "http://www.opengis.net/gml/3.2")
    public JAXBElement<EnvelopeType> createEnvelope(EnvelopeType value) {
        return new JAXBElement<EnvelopeType>(this.envelopeName, EnvelopeType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.opengis.net/gml/3.2", name = "LinearRing", substitutionHeadNamespace = "http://www.opengis.net/gml/3.2")
    public JAXBElement<LinearRingType> createLinearRing(LinearRingType value) {
        return new JAXBElement<LinearRingType>(this.linearRingName, LinearRingType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.opengis.net/gml/3.2", name = "LineString")
    public JAXBElement<LineStringType> createLineString(LineStringType value) {
        return new JAXBElement<LineStringType>(this.lineStringName, LineStringType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.opengis.net/gml/3.2", name = "MultiGeometry")
    public JAXBElement<MultiGeometryType> createMultiGeometry(MultiGeometryType value) {
        return new JAXBElement<MultiGeometryType>(this.multiGeometryName, MultiGeometryType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.opengis.net/gml/3.2", name = "Polygon")
    public JAXBElement<PolygonType> createPolygon(PolygonType value) {
        // The declared type is the PolygonType of this package, which carries the exterior ring
        // and the list of interior rings.
        return new JAXBElement<PolygonType>(this.polygonName, PolygonType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.opengis.net/gml/3.2", name = "boundedBy")
    public JAXBElement<BoundingShapeType> createBoundedBy(BoundingShapeType value) {
        return new JAXBElement<BoundingShapeType>(
                this.boundedByName, BoundingShapeType.class, null, value);
    }

    /**
     * Wraps the same FeaturePropertyType as createFeatureProperty, and only the element name
     * differs. The caller picks the method by the element the output needs.
     */
    @XmlElementDecl(namespace = "http://www.opengis.net/gml/3.2", name = "featureMember")
    public JAXBElement<FeaturePropertyType> createFeatureMember(FeaturePropertyType value) {
        return new JAXBElement<FeaturePropertyType>(
                this.featureMemberName, FeaturePropertyType.class, null, value);
    }

    /**
     * Any subtype of AbstractGeometryType can be passed, but the element is still named
     * AbstractGeometry. Use a specific method such as createLineString to get that type's own
     * element name.
     */
    @XmlElementDecl(namespace = "http://www.opengis.net/gml/3.2", name = "AbstractGeometry")
    public JAXBElement<AbstractGeometryType> createAbstractGeometry(AbstractGeometryType value) {
        return new JAXBElement<AbstractGeometryType>(
                this.abstractGeometryName, AbstractGeometryType.class, null, value);
    }
}

/*
 * JAXB binding for a GML feature collection whose members are held as a list of wrapped
 * FeaturePropertyType elements. The setter goes through the getter, which creates the list on
 * first use.
 */
package com.torrerio.services.wps;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

import net.opengis.gml.v_2_1_2.AbstractFeatureCollectionBaseType;

/**
 * <p>
 * <code>FeatureCollectionType.java</code>
 * 
 * GML 数据类型 FeatureCollection
 * </p>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FeatureCollectionType", propOrder = {
    "featureMember"
})
public class FeatureCollectionType
    extends AbstractFeatureCollectionBaseType
{

    // Each entry is a JAXBElement, so its element name is kept alongside its FeaturePropertyType
    // value.
    @XmlElementRef(name = "_featureMember", namespace = "http://www.opengis.net/gml", type = JAXBElement.class)
    protected List<JAXBElement<FeaturePropertyType>> featureMember;

    public List<JAXBElement<FeaturePropertyType>> getFeatureMember() {
        // Lazy creation means the getter never returns null, and callers add to the returned live
        // list.
        if (featureMember == null) {
            featureMember = new ArrayList<JAXBElement<FeaturePropertyType>>();
        }
        return featureMember;
    }

    public boolean isSetFeatureMember() {
        // An empty list counts as unset, just as null does.
        return ((this.featureMember != null)&&(!this.featureMember.isEmpty()));
    }

    public void unsetFeatureMember() {
        this.featureMember = null;
    }

    public void setFeatureMember(final List<JAXBElement<FeaturePropertyType>> value) {
        // Appends rather than replaces, so existing members stay; a null value makes addAll throw
        // NullPointerException.
        this.getFeatureMember().addAll(value);
    }

    @Override
    public Object createNewInstance() {
        return new FeatureCollectionType();
    }

}

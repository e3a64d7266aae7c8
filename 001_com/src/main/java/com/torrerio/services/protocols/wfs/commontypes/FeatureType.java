/*
 * Holds the description of a WFS feature type: its qualified name, title, abstract, coordinate
 * system, bounds, dataset type and an ordered list of Property entries. The no-arg constructor
 * starts with an empty property list. The copy constructor builds on that list to clone bounds,
 * name and each property, while sharing the dataset type. Equality checks abstract, name, title,
 * bounds, dataset type, the name prefix and the property list in order, while hashing uses only
 * the name.
 */
package com.torrerio.services.protocols.wfs.commontypes;

import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.Rectangle2D;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 *  WFS 规范要素类型
 */
public
class FeatureType implements Serializable {
    private static final long serialVersionUID = -3356108308959622433L;

    /**
     * Every instance starts with an empty mutable list, so properties can be added without a null
     * check; the copy constructor relies on this through this().
     */
    public FeatureType() {
        this.propertyList = new ArrayList<Property>();
    }

    /**
     *  要素类型名称， 不能为 null
     */
    public QName name;

    /**
     *  要素类型的标题
     */
    public String title;

    /**
     *  描述信息
     */
    public String featureTypeAbstract;

    /**
     *  地图坐标系
     */
    public String srs;

    /**
     *  要素类型的地理边界
     */
    public Rectangle2D bounds;

    /**
     *  要素类型的属性
     */
    public List<Property> propertyList;

    /**
     *  要素类型对应的数据集类型
     */
    public DatasetType type;

    @Override
    public int hashCode() {
        // Only the name is hashed, so name must be set before the object is hashed. Equal objects
        // always have equal names, which keeps this consistent with equals.
        return this.name.hashCode();
    }

    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof FeatureType)) {
            return false;
        }

        FeatureType t = (FeatureType) obj;
        // EqualsBuilder compares each pair null-safely with equals, and QName.equals looks only at
        // namespace and local part.
        EqualsBuilder b = new EqualsBuilder();

        b.append(this.featureTypeAbstract, t.featureTypeAbstract);
        b.append(this.name, t.name);
        b.append(this.title, t.title);
        b.append(this.bounds, t.bounds);
        b.append(this.type, t.type);

        if (!b.isEquals()) {
            return false;
        }

        // 比较前缀
        if (this.name != null && this.name.getPrefix() != null && t.name != null) {
            if (!this.name.getPrefix().equals(t.name.getPrefix())) {
                return false;
            }
        }

        // 比较属性
        if (this.propertyList != null && t.propertyList != null) {
            // Lists match only when they have the same size and equal properties at each index, so
            // [a, b] and [b, a] differ.
            if (this.propertyList.size() != t.propertyList.size()) {
                return false;
            }
            for (int i = 0; i < this.propertyList.size(); i++) {
                if (!this.propertyList.get(i).equals(t.propertyList.get(i))) {
                    return false;
                }
            }
        } else if (this.propertyList != null || t.propertyList != null) {
            // Two null lists count as equal, but a null list never equals a non-null one.
            return false;
        }

        return true;
    }

    public FeatureType(FeatureType featureType) {
        this();
        if (featureType == null) {
            throw new IllegalArgumentException();
        }
        // Name and bounds are rebuilt as new objects, so later changes to the copy's name or
        // bounds do not reach the source.
        if (featureType.bounds != null) {
            this.bounds = new Rectangle2D(featureType.bounds);
        }
        this.featureTypeAbstract = featureType.featureTypeAbstract;
        if (featureType.name != null) {
            QName name = featureType.name;
            this.name = new QName(name.getNamespaceURI(), name.getLocalPart(), name.getPrefix());
        }
        this.title = featureType.title;
        this.featureTypeAbstract = featureType.featureTypeAbstract;
        this.srs = featureType.srs;

        // 要素属性
        if (featureType.propertyList != null) {
            // Each non-null property is copied with Property's copy constructor, and null entries
            // are skipped: a source list [p1, null, p2] gives a copy holding two entries.
            for (int i = 0; i < featureType.propertyList.size(); i++) {
                Property property = featureType.propertyList.get(i);
                if (property != null) {
                    this.propertyList.add(new Property(property));
                }
            }
        }

        // The dataset type is assigned by reference, not copied.
        this.type = featureType.type;
    }
}

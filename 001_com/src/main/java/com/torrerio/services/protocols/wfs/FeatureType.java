/*
 * Describes one feature type: its qualified name, title, abstract, spatial reference, bounds, data
 * set type and ordered list of property definitions. Equality is by value. It compares the name
 * including its prefix, the descriptive fields, the bounds, the data set type and each property in
 * order. The hash code rests on the name alone, which stays consistent because equal types have
 * equal names. The copy constructor rebuilds the name, bounds and properties as new objects.
 */
package com.torrerio.services.protocols.wfs;

import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.Rectangle2D;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * 要素类型表示元素属性名称和数据类型描述的集合。一个要素实例，就是一个特定的实现，就是用一个元素类型表示的。要素能被Web Feature Service
 * 查询、新建或者删除。它也是一组XML模式。
 */
public class FeatureType implements Serializable {

    private static final long serialVersionUID = -3356108308959622433L;

    public QName name;

    public String title;

    public String featureTypeAbstract;

    public String srs;

    public List<Property> propertyList = new ArrayList<Property>();

    public Rectangle2D bounds;

    public DatasetType type;

    public FeatureType() {
    }

    @Override
    public int hashCode() {
        // name must be set before the object is hashed or put in a hash-based collection, because
        // name.hashCode() is called directly.
        return name.hashCode();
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

        // srs is not part of the comparison, so two types that differ only in srs are equal.
        FeatureType fType = (FeatureType) obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.featureTypeAbstract, fType.featureTypeAbstract);
        builder.append(this.name, fType.name);
        builder.append(this.title, fType.title);
        builder.append(this.bounds, fType.bounds);
        builder.append(this.type, fType.type);

        // QName equality, which the builder uses, ignores the prefix, so the check below adds it.
        // For example, gml:Road and app:Road in the same namespace pass the builder but are not
        // equal.
        if (!builder.isEquals()) {
            return false;
        }

        // 命名空间前缀不同时视为不相等
        if (this.name != null && this.name.getPrefix() != null && fType.name != null
                && !this.name.getPrefix().equals(fType.name.getPrefix())) {
            return false;
        }

        // Properties are compared position by position, so the same properties in another order
        // make the types unequal. A null list against a non-null one, even an empty one, also
        // gives false.
        if (this.propertyList != null && fType.propertyList != null) {
            if (this.propertyList.size() != fType.propertyList.size()) {
                return false;
            }
            for (int i = 0; i < this.propertyList.size(); i++) {
                Property p1 = this.propertyList.get(i);
                Property p2 = fType.propertyList.get(i);
                if (!(p1.equals(p2))) {
                    return false;
                }
            }
        } else if (!(this.propertyList == null && fType.propertyList == null)) {
            return false;
        }

        return true;
    }

    public FeatureType(FeatureType obj) {
        this();
        if (obj == null) {
            throw new IllegalArgumentException();
        }

        // Bounds and name are rebuilt as new objects, so changing the copy leaves the source
        // untouched.
        if (obj.bounds != null) {
            this.bounds = new Rectangle2D(obj.bounds);
        }
        this.featureTypeAbstract = obj.featureTypeAbstract;

        if (obj.name != null) {
            QName oldName = obj.name;
            this.name = new QName(oldName.getNamespaceURI(), oldName.getLocalPart(), oldName.getPrefix());
        }
        this.title = obj.title;
        this.featureTypeAbstract = obj.featureTypeAbstract;
        this.srs = obj.srs;

        // Null entries in the source list are dropped, so the copy may be shorter: a list of three
        // with one null copies to two.
        if (obj.propertyList != null) {
            for (int i = 0; i < obj.propertyList.size(); i++) {
                Property prop = obj.propertyList.get(i);
                if (prop != null) {
                    this.propertyList.add(new Property(prop));
                }
            }
        }
        // The data set type is shared, not copied.
        this.type = obj.type;
    }
}

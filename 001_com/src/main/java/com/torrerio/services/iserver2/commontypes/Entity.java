/*
 * Represents a feature record: an ID, a geometry, and parallel arrays of field names and values.
 * Besides constructors for an empty, copied or pre-sized record, a static helper merges the bounds
 * of many entities' shapes into one rectangle.
 */
package com.torrerio.services.iserver2.commontypes;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import java.io.Serializable;
import java.util.Locale;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

class Entity implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     *实体ID
     */
    public int id;
    /**
     *实体按图层同名字段拼成的字符串数组
     */
    public String[] fieldValues;
    /**
     *实体字段名称
     */
    public String[] fieldNames;
    /**
     *实体图形信息
     */
    public Geometry shape;

    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory llFactoryzhCN = new LocLoggerFactory(messageConveyor);
    private static LocLogger locLogger = llFactoryzhCN.getLocLogger(Entity.class);

    public Entity() {
        // Empty arrays rather than null, so a new entity can be iterated without null checks.
        fieldValues = new String[0];
        fieldNames = new String[0];
    }

    public Entity(Entity value) {
        if (value == null) {
            throw new IllegalArgumentException(Entity.class.getName() + " constructor argument is null");
        }
        // Each array is copied, so the source's arrays can change without affecting this entity; a
        // null array stays null.
        if (value.fieldNames != null) {
            this.fieldNames = new String[value.fieldNames.length];
            System.arraycopy(value.fieldNames, 0, this.fieldNames, 0, value.fieldNames.length);
        }
        if (value.fieldValues != null) {
            this.fieldValues = new String[value.fieldValues.length];
            System.arraycopy(value.fieldValues, 0, this.fieldValues, 0, value.fieldValues.length);
        }
        if (value.shape != null) {
            this.shape = new Geometry(value.shape);
        }
        this.id = value.id;
    }

    public Entity(Geometry geoValue, int fieldCount) {
        // The geometry is kept by reference, not copied, and both arrays start with fieldCount
        // null slots. A negative fieldCount throws NegativeArraySizeException.
        this.shape = geoValue;
        this.fieldNames = new String[fieldCount];
        this.fieldValues = new String[fieldCount];
    }

    public static Rect2D getUnionBounds(Entity[] results) {
        Rect2D bound = null;
        try {
            // One slot per entity, left null where the entity or its shape is null, so indexes
            // line up with results.
            Rect2D[] bounds = new Rect2D[results.length];
            for (int i = 0; i < results.length; i++) {
                if (results[i] != null && results[i].shape != null) {
                    bounds[i] = results[i].shape.getBounds();
                }
            }
            bound = Rect2D.union(bounds);
        } catch (Exception ex) {
            locLogger.warn(ex.getMessage());

        }
        return bound;
    }

}

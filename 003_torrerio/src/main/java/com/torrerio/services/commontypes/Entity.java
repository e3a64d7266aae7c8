/*
 * Holds one feature: its geometry, integer id and parallel arrays of field names and values.
 * getUnionBounds merges the bounds of many features' geometries.
 */
package com.torrerio.services.commontypes;

import java.io.Serializable;

/**
 * @brief 要素类。<br>
 *        此类可表示要素，可在地图服务、数据服务、空间查询服务中查询到要素后，进行处理和操作；<br>
 *        也可直接作为编辑操作的输入参数，用于编辑对象构建。<br>
 *        此类中包含要素和其对应的属性的名值对：<br>
 *        Geometry shape：该要素的几何形状； int id：要素ID，唯一标识要素；<br>
 *        String[] fieldNames：该要素的属性名称数组；<br>
 *        String[] fieldValues:该要素的属性名称对应的属性值数组；<br>
 */
public class Entity implements Serializable {

    /**
     * 要素的几何形状
     */
    public Geometry            shape;

    /**
     * 要素ID，要素的唯一标识
     */
    public int                 id;

    /**
     * 要素属性的名称数组
     */
    public String[]            fieldNames;

    /**
     * 要素属性名称对应的属性值数组
     */
    public String[]            fieldValues;

    /**
     * Entity构造函数
     */
    public Entity() {
        // Uses empty arrays rather than null, so a default entity can be iterated without null
        // checks.
        this.fieldValues = new String[0];
        this.fieldNames = new String[0];
    }

    /**
     * Shares the shape and both arrays with the source rather than copying them. A null argument
     * throws NullPointerException when entity.shape is read.
     */
    public Entity(Entity entity) {
        this(entity.shape, entity.fieldNames, entity.fieldValues);
        this.id = entity.id;
    }

    public Entity(Geometry geo, int size) {
        this.shape = geo;
        // Both arrays hold size nulls; a negative size throws NegativeArraySizeException.
        this.fieldNames = new String[size];
        this.fieldValues = new String[size];
    }

    /**
     * Entity构造函数
     * 
     * @param geo Geometry对象
     * @param fields 要素属性名称数组
     * @param values 要素属性值数组
     */
    public Entity(Geometry geo, String[] fields, String[] values) {
        this.shape = geo;
        // A null argument leaves that array null, unlike the no-arg constructor.
        if (fields != null) {
            this.fieldNames = fields;
        }
        if (values != null) {
            this.fieldValues = values;
        }
    }

    public static Rect2D getUnionBounds(Entity[] entities) {
        Rect2D rect2D = null;
        try {
            // Null entities or shapes leave null slots in the array given to Rect2D.union. Any
            // exception, even one from a null entities array, yields null.
            Rect2D[] rect2Ds = new Rect2D[entities.length];
            for (int i = 0; i < entities.length; i++) {
                if (null != entities[i] && entities[i].shape != null) {
                    rect2Ds[i] = entities[i].shape.getBounds();
                }
            }
            rect2D = Rect2D.union(rect2Ds);
        } catch (Exception e) {
            e.getMessage();
        }
        return rect2D;
    }

}

/*
 * Holds one feature's type, id and property list. The copy constructor makes a new FeatureType but
 * shares the property list by reference.
 */
package com.torrerio.services.protocols.wfs.v_1_0_0;

import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.commontypes.Property;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 记录多要素时不同要素信息
 */
public class FeatureMember implements Serializable {
    /**
     * 要素类型
     */
    public FeatureType type;
    /**
     * 要素属性集合
     */
    public List<Property> propertyList;
    /**
     * 要素ID
     */
    public String id;

    /**
     * 初始化 FeatureMember 类的新实例。
     */
    public FeatureMember() {
        // Only this constructor creates an empty list. A copy may keep a null type.
        propertyList = new ArrayList<Property>();
    }

    /**
     * 使用已有 FeatureMember 来初始化 FeatureMember 类的新实例。
     *
     * @param copyFrom 要复制的FeatureMember
     */
    public FeatureMember(FeatureMember copyFrom) {
        // A null copyFrom throws a NullPointerException here.
        if (copyFrom.type != null) {
            this.type = new FeatureType(copyFrom.type);
        }
        // The list is shared, so adding properties through the copy also changes the original.
        this.propertyList = copyFrom.propertyList;
        this.id = copyFrom.id;
    }
}

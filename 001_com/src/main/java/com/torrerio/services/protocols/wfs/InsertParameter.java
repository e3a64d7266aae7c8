package com.torrerio.services.protocols.wfs;

import com.torrerio.services.components.commontypes.Feature;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * One insert action from a WFS Transaction request.
 */
public class InsertParameter {

    /**
     * 通过设置TypeName属性指定要添加的要素的类型
     * <p/>
     * The name of the feature to be inserted to the web feature service.
     */
    public QName name;

    /**
     * A handle that identifies the insert operation.
     */
    public String handle;

    /**
     * 多要素，矢量要素的集合
     * Multiple feature elements, which might include multiple
     * features of different types.
     */
    public List<Feature> features = new ArrayList<Feature>();
}

/*
 * Holds the features returned by one query together with a bounds rectangle. add, setMember and
 * get each pass the member through the FeatureMember copy constructor, so the list and its callers
 * do not share member objects. The copy still shares its propertyList with the member it came
 * from.
 */
package com.torrerio.services.protocols.wfs.v_1_0_0;

import com.torrerio.services.components.commontypes.Rectangle2D;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 返回多个要素时的编码支持，包含一个或多个要素
 */
public class FeatureCollection implements Serializable {
    /**
     * Rectangle2D starts with its first two coordinates at Double.MAX_VALUE and its last two at
     * -Double.MAX_VALUE.
     */
    private static final long serialVersionUID = -6081935062641555252L;
    /**
     * 地图范围
     */
    public Rectangle2D bounds = new Rectangle2D(Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);

    /**
     * 获取或设置该地图范围内的界面要素列表
     */
    public List<FeatureMember> memberList;

    /**
     * 初始化 FeatureCollection 类的新实例。
     */
    public FeatureCollection() {
        memberList = new ArrayList<FeatureMember>();
    }

    /**
     * 获取要素列表中的要素
     *
     * @param index - 表示要返回的元素从零开始的索引
     * @return FeatureMember
     */
    public FeatureMember get(int index) {
        // Each call returns a fresh copy, so changing the copy's type or id leaves the stored
        // member unchanged.
        return new FeatureMember(memberList.get(index));
    }

    /**
     * 获取要素列表中要素的数量
     *
     * @return 整数
     */
    public int size() {
        return memberList.size();
    }

    /**
     * 向要素列表添加要素
     *
     * @param feature FeatureMember
     */
    public void add(FeatureMember feature) {
        // A null feature fails inside the copy constructor with a NullPointerException before
        // anything is added.
        memberList.add(new FeatureMember(feature));
    }

    /**
     * 将要素列表中指定索引处的要素设置为指定的要素
     *
     * @param index   - 表示要设置的元素从零开始的索引
     * @param feature - 表示要在指定的索引处存储的对象
     */
    public void setMember(int index, FeatureMember feature) {
        // An index outside 0..size()-1 throws IndexOutOfBoundsException and leaves the list
        // unchanged.
        memberList.set(index, new FeatureMember(feature));
    }

    /**
     * 删除要素列表中指定索引处的要素
     *
     * @param index - 要删除的元素从零开始的索引
     */
    public void remove(int index) {
        memberList.remove(index);
    }
}

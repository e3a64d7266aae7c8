/*
 * A list of MTSPPath objects that can look a path up by its center. The copy constructor copies
 * the list itself, but both lists hold the same path objects.
 */
package com.torrerio.services.components.commontypes;

import java.util.ArrayList;

/**
 * 多旅行商路径集合类
 * 
 * @param <T> 节点类型
 */
public class MTSPPaths<T> extends ArrayList<MTSPPath<T>> {

	private static final long serialVersionUID = -6469755153440245592L;
	
    /**
     * 根据中心点值获取内部的Path对象
     * @param center 中心点
     * @return 返回该中心点对应的路径对象，不存在时返回 null
     */
    public MTSPPath<T> getTSPPathByCenter(T center) {
        // A linear scan that returns the first path whose stored center's equals accepts the given
        // value, or null when no path matches.
        for (int i = 0; i < size(); i++) {
            MTSPPath<T> pathTemp = this.get(i);
            if (pathTemp.center.equals(center)) {
                return pathTemp;
            }
        }
        return null;
    }
    
    public MTSPPaths() {
        super();
    }

    public MTSPPaths(MTSPPaths<T> src) {
        super(src);
    }
}

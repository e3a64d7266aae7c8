package com.torrerio.services.components;

import java.util.List;

/**
 * Maps a value of type T to the names it is known by.
 */
public interface NameMapping<T> {

    /**
     * 获取指定T类型参数的名称
     * @param t 参数
     * @return 名称列表
     */
    List<String> getNames(T t);
}

package com.torrerio.services.repository;

import java.util.List;
import java.util.Map;

/**
 * Implementations are chosen by setting type; S ties each provider to the setting class it can
 * read.
 */
public interface RepositoryProvider<S extends RepositorySetting> {
    /**
     * Must succeed before the other calls; a false return means the store is not usable.
     */
    boolean init(S setting);

    /**
     * 保存缓存对象或者更新缓存对象 ，若存在则更新，将不存在则保存
     *
     * @param region   分区名
     * @param key      缓存Key
     * @param value    缓存值
     * @param maxCount 缓存数量
     * @return true成功，false 失败
     */
    boolean save(String region, String key, Object value, int maxCount);

    /**
     * 获取区域中的所有对象
     *
     * @param region 区域名称
     * @return 对象
     */
    Map<String, Object> getAllStatusObject(String region);

    /**
     * 获取key列表
     *
     * @param region 分区名
     * @return key列表
     */
    List<String> getAllStatusKeys(String region);

    /**
     * 获取缓存对象
     *
     * @param region 分区名
     * @param key    缓存key
     * @return 成功为对象，失败为null
     */
    Object get(String region, String key);

    /**
     * 更新缓存对象
     *
     * @param region 分区名
     * @param key    缓存key
     * @param object 缓存对象
     * @return true成功，false 失败
     */
    boolean update(String region, String key, Object object);

    /**
     * 移除缓存
     *
     * @param region 分区名
     * @param key    缓存key
     * @return true成功，false 失败
     */
    boolean remove(String region, String key);

    /**
     * 程序结束时的处理
     */
    void destroy();

    /**
     * 缓存是否存在该key
     *
     * @param region 分区
     * @param key    缓存key
     * @return 是否存在该Key
     */
    boolean contain(String region, String key);
}

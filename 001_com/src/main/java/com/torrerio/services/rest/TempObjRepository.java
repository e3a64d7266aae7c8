package com.torrerio.services.rest;

import com.torrerio.services.repository.RepositoryProvider;
import com.torrerio.services.repository.RepositorySetting;
import com.torrerio.services.util.ParamResultEntity;
import com.torrerio.services.util.Tool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * REST 资源的临时对象库：按名称分组保存 POST 请求的参数与结果等临时对象，超过保存时间（分钟）后失效。
 * 对象存放在服务器配置的存储库（RepositoryProvider）中，未配置时用默认的 Ehcache 存储库。
 */
public class TempObjRepository {
    private static final Logger logger = LoggerFactory.getLogger(TempObjRepository.class);

    /** 默认存储库的实现类 */
    private static final String DEFAULT_PROVIDER = "com.torrerio.services.rest.repository.EhcacheRepoProvider";

    /** 默认存储库的设置类 */
    private static final String DEFAULT_SETTING = "com.torrerio.services.rest.repository.EhcacheRepoSetting";

    private static final TempObjRepository instance = new TempObjRepository();

    private volatile RepositoryProvider provider;

    /**
     * One counter per group name. Counters are never removed and are not reset when the provider
     * changes.
     */
    private final Map<String, AtomicLong> idCounters = new ConcurrentHashMap<String, AtomicLong>();

    private TempObjRepository() {
    }

    public static TempObjRepository getInstance() {
        return instance;
    }

    /** 以默认的 Ehcache 存储库启用临时对象库 */
    public static void createDefault() {
        Class<?> settingClass = Tool.safeClassForName(DEFAULT_SETTING);
        RepositorySetting setting = null;
        if (settingClass != null) {
            try {
                // defaultSetting is a static no-argument method found by reflection. On any
                // failure the provider gets a null setting.
                setting = (RepositorySetting) settingClass.getMethod("defaultSetting").invoke(null);
            } catch (Exception e) {
                logger.warn("default repository setting not available: " + e.getMessage());
            }
        }
        // A null provider class leaves the repository inactive.
        update((Class) Tool.safeClassForName(DEFAULT_PROVIDER), setting);
    }

    /** 换用指定实现类与设置的存储库；创建或初始化失败时临时对象库不可用 */
    public static void update(Class<? extends RepositoryProvider> providerClass, RepositorySetting setting) {
        RepositoryProvider newProvider = null;
        if (providerClass != null) {
            newProvider = Tool.safeNewInstance(providerClass);
            // A provider whose init returns false is dropped, so a failed update deactivates the
            // repository rather than keeping the old one.
            if (newProvider != null && !newProvider.init(setting)) {
                newProvider = null;
            }
        }
        RepositoryProvider old = instance.provider;
        instance.provider = newProvider;
        // The field is swapped first and the old provider destroyed after, so later calls never
        // reach it.
        if (old != null && old != newProvider) {
            old.destroy();
        }
    }

    /** 存储库是否可用 */
    public boolean isActivate() {
        return provider != null;
    }

    public static void destroy() {
        RepositoryProvider old = instance.provider;
        instance.provider = null;
        if (old != null) {
            old.destroy();
        }
    }

    /**
     * When inactive, every call through here throws; from a JAX-RS resource that becomes a 500 via
     * IllegalStateExceptionMapper.
     */
    private RepositoryProvider provider() {
        RepositoryProvider current = provider;
        if (current == null) {
            throw new IllegalStateException("temporary object repository is not activated");
        }
        return current;
    }

    private static int toSeconds(double holdTimeInMinutes) {
        // A zero or negative hold time gives 0 seconds.
        if (holdTimeInMinutes <= 0) {
            return 0;
        }
        // E.g. 1.5 minutes gives 90 seconds. Fractions of a second are cut off, very long times
        // stop at Integer.MAX_VALUE, and NaN becomes 0 through the int cast.
        double seconds = holdTimeInMinutes * 60;
        return seconds >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) seconds;
    }

    /** 为该组分配一个未被占用的标识，如 "1"、"2" */
    private String allocateId(String name) {
        // Ids count up from 1 per group, and ids already present (as saved under a chosen id) are
        // skipped.
        AtomicLong counter = idCounters.computeIfAbsent(name, k -> new AtomicLong());
        String id;
        do {
            id = String.valueOf(counter.incrementAndGet());
        } while (provider().contain(name, id));
        return id;
    }

    /** 保存对象，返回其在组中的标识；名称为空时不保存并返回 null */
    public String save(String name, Object obj, double holdTimeInMinutes) {
        if (name == null || name.length() == 0) {
            return null;
        }
        String id = allocateId(name);
        provider().save(name, id, obj, toSeconds(holdTimeInMinutes));
        return id;
    }

    /** 以指定的标识保存对象 */
    public boolean save(String name, String id, Object obj, double holdTimeInMinutes) {
        if (name == null || name.length() == 0 || id == null) {
            return false;
        }
        return provider().save(name, id, obj, toSeconds(holdTimeInMinutes));
    }

    public Object get(String name, String id) {
        if (name == null || id == null) {
            return null;
        }
        return provider().get(name, id);
    }

    public boolean update(String name, String id, Object obj) {
        if (name == null || id == null) {
            return false;
        }
        return provider().update(name, id, obj);
    }

    public boolean remove(String name, String id) {
        if (name == null || id == null) {
            return false;
        }
        return provider().remove(name, id);
    }

    public boolean contain(String name, String id) {
        if (name == null || id == null) {
            return false;
        }
        return provider().contain(name, id);
    }

    public List<String> getAllStatusKeys(String name) {
        return provider().getAllStatusKeys(name);
    }

    public Map<String, Object> getAllStatusObject(String name) {
        Map<String, Object> objects = provider().getAllStatusObject(name);
        // Never null: an empty map stands for a group with no objects.
        return objects == null ? new HashMap<String, Object>() : objects;
    }

    /** 预先分配一个标识，异步计算完成后以 saveSynchronizedItem 按此标识保存结果 */
    public String getAsynchronizedID(String name) {
        // Nothing is stored yet; the id is only taken from the counter, so later allocations skip
        // it.
        return allocateId(name);
    }

    /** 保存算法的参数与结果，返回结果的标识 */
    public String saveParamResultEntity(String arithName, Object arithParamObj, Object arithResultObj,
            double holdTimeInMinutes) {
        ParamResultEntity entity = new ParamResultEntity();
        entity.arithParamObj = arithParamObj;
        entity.arithResultObj = arithResultObj;
        return save(arithName, entity, holdTimeInMinutes);
    }

    /** 以指定的标识保存算法的参数与结果 */
    public boolean saveSynchronizedItem(String arithName, Object arithParamObj, Object arithResultObj,
            double holdTimeInMinutes, String itemID) {
        ParamResultEntity entity = new ParamResultEntity();
        entity.arithParamObj = arithParamObj;
        entity.arithResultObj = arithResultObj;
        return save(arithName, itemID, entity, holdTimeInMinutes);
    }

    public Object getArithParam(String arithName, String id) {
        Object entity = get(arithName, id);
        // Null both for a missing entry and for an object that is not a ParamResultEntity.
        return entity instanceof ParamResultEntity ? ((ParamResultEntity) entity).arithParamObj : null;
    }

    public Object getArithResult(String arithName, String id) {
        Object entity = get(arithName, id);
        return entity instanceof ParamResultEntity ? ((ParamResultEntity) entity).arithResultObj : null;
    }
}

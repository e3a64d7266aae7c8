package com.torrerio.services.rest;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 已登录会话的 ID：登录时加入，注销时移除，访问控制据此判断会话是否已登录。
 */
public class UserIdContainer {
    /**
     * One concurrent set for all callers in this class loader. An id stays until removeId, and
     * null ids are ignored.
     */
    private static final Set<String> IDS = ConcurrentHashMap.newKeySet();

    private UserIdContainer() {
    }

    public static void addId(String id) {
        if (id != null) {
            IDS.add(id);
        }
    }

    public static boolean contains(String id) {
        return id != null && IDS.contains(id);
    }

    public static void removeId(String id) {
        if (id != null) {
            IDS.remove(id);
        }
    }
}

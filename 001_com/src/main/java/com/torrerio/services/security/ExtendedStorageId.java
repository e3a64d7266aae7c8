package com.torrerio.services.security;

import java.io.Serializable;

/**
 * 登录主体中标记用户来自哪个扩展用户存储的主体（放在 extendeduserstoragerealm 名下），值为存储的标识。
 */
public class ExtendedStorageId implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;

    public ExtendedStorageId(String id) {
        this.id = id;
    }

    public String stringId() {
        return id;
    }

    /**
     * Equality and hash go by id alone, null included, so two instances with the same id count as
     * one in sets and maps.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof ExtendedStorageId && java.util.Objects.equals(id, ((ExtendedStorageId) obj).id);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return id;
    }
}

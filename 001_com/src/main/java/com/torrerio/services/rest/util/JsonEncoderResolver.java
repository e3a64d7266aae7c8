package com.torrerio.services.rest.util;

/**
 * 特定类型的 JSON 编码器：把对象转换为便于编码为 JSON 的对象（Map、List、基本类型等）。
 */
public interface JsonEncoderResolver {
    /** 能否编码该类型 */
    boolean canEncoder(Class clz);

    /**
     * Callers use canEncoder to pick the resolver for a type.
     */
    Object toFormatedObject(Object obj);
}

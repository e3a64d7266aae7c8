package com.torrerio.services.rest.util;

import org.json.JSONException;

/**
 * 特定类型的 JSON 解码器，JsonConverter 解码该类型时交给它。
 */
public interface JsonDecoderResolver {
    /** 能否解码为该类型 */
    boolean canDecoder(Class clz);

    Object toObject(String json, Class clz) throws JSONException;

    /**
     * The setting may name an existing object to fill and whether collection elements are kept.
     */
    Object toObject(String json, Class clz, DecoderSetting setting) throws JSONException;
}

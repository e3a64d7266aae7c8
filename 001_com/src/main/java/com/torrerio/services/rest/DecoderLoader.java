package com.torrerio.services.rest;

import com.torrerio.services.rest.decoders.Decoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 按 REST 配置中的系统解码器名称从 bean 表中取出解码器。
 */
public class DecoderLoader {
    private static final Logger logger = LoggerFactory.getLogger(DecoderLoader.class);

    private Map<String, Object> appBeanMap;

    private RestConfig restConfig;

    public DecoderLoader(Map<String, Object> appBeanMap, RestConfig restConfig) {
        this.appBeanMap = appBeanMap;
        this.restConfig = restConfig;
    }

    /** 系统解码器，按配置的顺序；名称找不到或不是解码器的跳过；需要上下文的解码器设入上下文 */
    public List<Decoder> loadDecoders(RestContext context) {
        List<Decoder> decoders = new ArrayList<Decoder>();
        // Missing beans, configuration or names give an empty list, not an error.
        if (appBeanMap == null || restConfig == null || restConfig.getSystemDecoderBeanNames() == null) {
            return decoders;
        }
        for (String name : restConfig.getSystemDecoderBeanNames()) {
            Object bean = appBeanMap.get(name);
            // instanceof is false for null, so an unknown name and a bean of another type both
            // reach the warning.
            if (bean instanceof Decoder) {
                // The context is set before the decoder is handed out. It is set again on the same
                // instance on every load.
                if (bean instanceof ContextAware) {
                    ((ContextAware) bean).setContext(context);
                }
                // A name listed twice adds the same bean twice.
                decoders.add((Decoder) bean);
            } else {
                logger.warn("system decoder {} not found", name);
            }
        }
        return decoders;
    }
}

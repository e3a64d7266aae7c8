package com.torrerio.services.rest;

import com.torrerio.services.rest.encoders.Encoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 按 REST 配置中的系统编码器名称从 bean 表中取出编码器。
 */
public class EncoderLoader {
    private static final Logger logger = LoggerFactory.getLogger(EncoderLoader.class);

    private Map<String, Object> appBeanMap;

    private RestConfig restConfig;

    public EncoderLoader(Map<String, Object> appBeanMap, RestConfig restConfig) {
        this.appBeanMap = appBeanMap;
        this.restConfig = restConfig;
    }

    /** 系统编码器，按配置的顺序；名称找不到或不是编码器的跳过 */
    public List<Encoder> loadEncoders() {
        List<Encoder> encoders = new ArrayList<Encoder>();
        // Missing beans, configuration or names give an empty list, not an error.
        if (appBeanMap == null || restConfig == null || restConfig.getSystemEncoderBeanNames() == null) {
            return encoders;
        }
        for (String name : restConfig.getSystemEncoderBeanNames()) {
            Object bean = appBeanMap.get(name);
            // A null lookup fails instanceof, so unknown names are only logged. A name listed
            // twice adds the same bean twice.
            if (bean instanceof Encoder) {
                encoders.add((Encoder) bean);
            } else {
                logger.warn("system encoder {} not found", name);
            }
        }
        return encoders;
    }
}

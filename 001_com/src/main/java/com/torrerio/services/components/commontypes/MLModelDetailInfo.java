package com.torrerio.services.components.commontypes;

import com.torrerio.server.config.Named;

/**
 * 一个机器学习模型的描述，取自其 .sdm 文件
 */
public class MLModelDetailInfo extends Named {
    private static final long serialVersionUID = 1L;
    public String url;
    public String framework;
    public String modelType;
    public String modelArchitecture;
    public String modelCategories;
    public String signatureName;
    /**
     * Kept as text like the other values; it is not parsed to a boolean or number here.
     */
    public String isStretch;
    public String batchSize;
}

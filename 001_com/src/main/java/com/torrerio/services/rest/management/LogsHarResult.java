package com.torrerio.services.rest.management;

import java.util.Map;

/**
 * Har 格式日志文件信息：是否存在 Har 日志文件，以及每个文件的名称与大小。
 */
public class LogsHarResult {
    /**
     * Primitive, so it reads false until set.
     */
    public boolean isExisted;
    public Map<String, String> harFileSizes;
}

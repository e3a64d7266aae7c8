/*
 * A query filter rule that is off by default, with an empty filter string until one is set.
 */
package com.torrerio.server.config;

import java.io.Serializable;

/**
 * 查询过滤规则设置类
 */
public class QueryFilterConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    public boolean enabled = false;

    public String filterString = "";

}

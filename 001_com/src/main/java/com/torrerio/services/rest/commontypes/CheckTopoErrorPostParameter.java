package com.torrerio.services.rest.commontypes;

import java.io.Serializable;

/**
 * POST 请求参数：CheckTopoError 资源的请求体，由 JSON 解码得到。
 */
public class CheckTopoErrorPostParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    public String[] topologyRules;
}

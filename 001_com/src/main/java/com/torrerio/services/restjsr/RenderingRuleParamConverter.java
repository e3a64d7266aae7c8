/*
 * Turns a query-string value into a RenderingRule by parsing it as JSON with fastjson, and turns a
 * rule back into text through its own toString.
 */
package com.torrerio.services.restjsr;

import com.alibaba.fastjson.JSON;
import com.torrerio.services.components.commontypes.RenderingRule;

import javax.ws.rs.ext.ParamConverter;

class RenderingRuleParamConverter implements ParamConverter<RenderingRule> {
    @Override
    public RenderingRule fromString(String param) {
        return JSON.parseObject(param, RenderingRule.class);
    }

    @Override
    public String toString(RenderingRule value) {
        return value.toString();
    }
}

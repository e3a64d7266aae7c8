package com.torrerio.server.host.webapp.handlers;

import com.torrerio.services.security.PermissionDeniedException;
import com.torrerio.services.security.PermissionParameter;
import com.torrerio.services.util.ParameterizedFormat;

import org.apache.commons.lang3.StringUtils;

/**
 * 负责根据 service 的方法上的 PermissionParameter 注解的信息和运行时方法的参数，构建 {@link ParameterizedFormat.Parameter}
 */
class ParameterFactory {

    private PermissionParameter annotation;
    private int argIndex;
    private ToStringAble valueConverter;

    ParameterFactory(PermissionParameter annotation, int argIndex, ToStringAble valueConverter) {
        this.annotation = annotation;
        this.argIndex = argIndex;
        this.valueConverter = valueConverter;
    }

    /**
     * A null argument is denied unless the annotation both accepts null values and sets a
     * non-empty nullValue. The parameter value is then nullValue.
     */
    ParameterizedFormat.Parameter createParameter(Object[] args) {
        Object arg = args[argIndex];
        if (arg == null) {
            if (!annotation.acceptNullValue()) {
                throw new PermissionDeniedException();
            }
            // 未配置空值时拒绝访问
            if (StringUtils.isEmpty(annotation.nullValue())) {
                throw new PermissionDeniedException();
            }
            return new ParameterizedFormat.SimpleParameter(annotation.name(), annotation.nullValue());
        }
        return new ParameterizedFormat.SimpleParameter(annotation.name(), valueConverter.toString(arg));
    }

}

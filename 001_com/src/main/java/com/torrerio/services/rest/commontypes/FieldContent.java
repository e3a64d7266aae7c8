package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.FieldInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 字段资源的内容：字段信息和子资源的 URI。
 */
public class FieldContent implements Serializable {
    private static final long serialVersionUID = 1L;

    public FieldInfo fieldInfo;
    /**
     * fieldInfo and childUriList are both null unless set.
     */
    public List<String> childUriList;
}

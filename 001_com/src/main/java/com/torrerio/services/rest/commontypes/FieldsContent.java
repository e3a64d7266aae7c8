package com.torrerio.services.rest.commontypes;

import java.io.Serializable;
import java.util.List;

/**
 * 字段集合资源的内容：字段名列表和各字段资源的 URI。
 */
public class FieldsContent implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * fieldNames and childUriList are set independently; nothing here keeps them the same length.
     */
    public List<String> fieldNames;
    public List<String> childUriList;
}

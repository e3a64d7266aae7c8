package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * One layer of an S3M cache's attribute description, with its fields.
 */
public class LayerInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Null until assigned; nothing here checks the array's length or contents.
     */
    public S3MBFieldInfo[] fieldInfos;
}

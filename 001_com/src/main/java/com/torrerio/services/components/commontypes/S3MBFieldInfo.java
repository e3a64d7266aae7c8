package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * One attribute field of an S3M cache layer: its name, size in bytes and type name ("bool",
 * "int16", "int32", "float", ...).
 */
public class S3MBFieldInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;

    /**
     * Size in bytes of one value of this field, matching its type name.
     */
    public int size;

    public String type;
}

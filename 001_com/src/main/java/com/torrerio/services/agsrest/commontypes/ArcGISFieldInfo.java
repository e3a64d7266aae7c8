/*
 * Describes one field by name, alias and type name, plus whether it is editable or nullable.
 */
package com.torrerio.services.agsrest.commontypes;

/**
 * 字段描述
 */
public class ArcGISFieldInfo {
    public String name;

    public String alias;

    public String type;

    public boolean editable;

    public boolean nullable;

}

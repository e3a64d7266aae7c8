package com.torrerio.services.components.commontypes;

/**
 * 标注格式。
 */
public enum GraphTextFormat {
    /**
     * 标注百分比。   
     */
    PERCENT,
    /**
     * 标注数值。
     */
    VALUE,
    /**
     * 标注类型描述。
     */
    CAPTION,
    /**
     * 标注类型描述与百分比。
     */
    CAPTION_PERCENT,
    /**
     * 标注类型描述与数值。
     */
    CAPTION_VALUE;
}

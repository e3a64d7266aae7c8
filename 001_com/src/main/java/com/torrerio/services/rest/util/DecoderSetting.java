package com.torrerio.services.rest.util;

import java.util.List;
import java.util.Map;

/**
 * JSON 解码的设置：解码到的已有对象，集合元素是否保留，以及各类的集合字段的解码设置。
 */
public class DecoderSetting {
    /** 解码结果写入的已有对象，为 null 时新建对象 */
    public Object reference;

    /** 解码集合字段时是否保留已有元素 */
    public boolean elementRemain;

    /** 类到其集合字段解码设置的映射 */
    public Map<Class, List<CollectionFieldDecoderSetting>> fieldSettingMap;
}

package com.torrerio.services.rest.decoders;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 解码处理类型的虚拟类
 */
public abstract class Decoder {
    /**
     * Filled by the subclass hook during construction. Subclass field initialisers have not run
     * yet at that point, so the hook may return null.
     */
    private List<org.restlet.data.MediaType> mediaTypes;

    public Decoder() {
        this.mediaTypes = this.createSupportedMediaTypes();
    }

    /**
     * 获取解码器所支持的解码类型
     *
     * @return
     */
    public List<org.restlet.data.MediaType> getSupportedMediaTypes() {
        // Returns a new copy on each call, so callers cannot change the cached list; returns null
        // only if the hook still yields null.
        List<org.restlet.data.MediaType> mediaTypes = null;
        // 防止实现类未在构造函数中给mediaTypes赋值时出现null指针异常
        if (this.mediaTypes == null) {
            this.mediaTypes = this.createSupportedMediaTypes();
        }
        if (this.mediaTypes != null) {
            mediaTypes = new ArrayList<org.restlet.data.MediaType>();
            for (int i = 0; i < this.mediaTypes.size(); i++) {
                mediaTypes.add(this.mediaTypes.get(i));
            }
        }

        return mediaTypes;
    }

    /**
     * 判断是否可以用该解码对象解码
     *
     * @param mediaType 类型需转换为org.restlet.data
     * @return
     */
    public boolean isDecoderAllow(org.restlet.data.MediaType mediaType) {
        // Exact equality only, including parameters; no wildcard matching as in Encoder. Null or
        // empty inputs give false.
        boolean isAllow = false;
        if (mediaType == null) {
            return isAllow;
        }
        List<org.restlet.data.MediaType> supportTypes = this.getSupportedMediaTypes();
        if (supportTypes == null || supportTypes.size() <= 0) {
            return isAllow;
        }
        // Each call to getSupportedMediaTypes copies the list, so this loop copies it twice per
        // element.
        for (int i = 0; i < this.getSupportedMediaTypes().size(); i++) {
            if (mediaType.equals(this.getSupportedMediaTypes().get(i)) == true) {
                isAllow = true;
            }
        }
        return isAllow;
    }

    /**
     * 将报文解析为对象
     *
     * @param <T>
     * @param text 要解析的报文
     * @param targetClass 解析的对象类型
     * @return 目标类型的对象
     */
    public abstract <T> T toObject(String text, Class<T> targetClass) throws Exception;

    /**
     * 将报文解析为只包含属性键值对的 HashMap 对象
     *
     * @param text 要解析的报文
     * @return 包含属性键值对的对象
     */
    public abstract Map<String, Object> toMap(String text, Map<String, Class> nameClassMapping);

    /**
     * 将报文解析为目标类型对象的列表
     *
     * @param <T>
     * @param text 要解析的报文
     * @param elementClass 列表中单个对象的类型
     * @return 目标类型对象的列表
     */
    public abstract <T> List<T> toList(String text, Class<T> elementClass) throws Exception;

    /**
     * 将报文解析为目标类型对象的集合
     *
     * @param text 要解析的报文
     * @param elementClass 集合中单个对象的类型
     * @return 目标类型对象的集合
     */
    public abstract Set toSet(String text, Class elementClass) throws Exception;


    /**
     * 创建解码器支持处理的media类型
     *
     * @return
     */
    protected abstract List<org.restlet.data.MediaType> createSupportedMediaTypes();
}

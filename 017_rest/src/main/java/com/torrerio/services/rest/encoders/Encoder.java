package com.torrerio.services.rest.encoders;

import java.util.ArrayList;
import java.util.List;

import org.restlet.data.MediaType;
import org.restlet.representation.Representation;

/**
 * 输出编码的基类
 */
public abstract class Encoder {

    private List<org.restlet.data.MediaType> mediaTypes;

    /**
     * 创建Encoder
     */
    public Encoder() {
        // This runs while the superclass constructor executes, so a subclass's instance fields are
        // not yet initialised inside createSupportedMediaTypes.
        this.mediaTypes = this.createSupportedMediaTypes();

    }

    /**
     * 获取编码器所支持编码类型
     *
     * @return 返回该编码器支持的编码类型
     */
    public List<org.restlet.data.MediaType> getSupportedMediaTypes() {
        // Null is returned only when createSupportedMediaTypes itself gives null; otherwise each
        // call returns a new copy, so callers cannot change the stored list.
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
     * 是否可以用该编码对象编码
     *
     * @param mediaType 回复MediaType
     * @return 是否可以编码
     */
    public boolean isEncodeAllow(MediaType mediaType) {
        boolean isAllow = false;
        List<MediaType> supportedMediaTypes = this.getSupportedMediaTypes();
        if (mediaType == null || supportedMediaTypes == null || supportedMediaTypes.size() <= 0) {
            return isAllow;
        }
        for (int i = 0; i < supportedMediaTypes.size(); i++) {
            MediaType allowedMediaType = supportedMediaTypes.get(i);
            if (this.isAllowedType(allowedMediaType, mediaType) || this.isSameType(allowedMediaType, mediaType)) {
                isAllow = true;
                return isAllow;
            }
        }
        return isAllow;
    }

    protected abstract List<MediaType> createSupportedMediaTypes();

    /**
     * 所有的Encoder的具体实现产生一个包装的结果
     *
     * @param mediaType 回复MediaType
     * @param msg       要进行编码的结果信息
     * @return
     */
    public abstract Representation toRepresentation(MediaType mediaType, Object msg);

    private boolean isSameType(MediaType mediaType, MediaType mediaType2) {
        if (mediaType.getMainType().equals(mediaType2.getMainType()) && mediaType.getSubType().equals(mediaType2.getSubType())) {
            return true;
        }

        return false;
    }

    private boolean isAllowedType(MediaType mediaType, MediaType mediaType2) {
        boolean isAllow = this.isSameType(mediaType, MediaType.ALL) || mediaType2 == null || this.isSameType(mediaType, mediaType2);

        if (!isAllow && mediaType.getMainType().equals(mediaType2.getMainType())) {
            if (mediaType.getSubType().equals(mediaType2.getSubType())) {
                isAllow = true;
            } else if (mediaType.getSubType().equals("*")) {
                isAllow = true;
            } else if (mediaType.getSubType().startsWith("*+")) {
                if (mediaType2.getSubType().endsWith(mediaType.getSubType().substring(2))) {
                    isAllow = true;
                }
            }
        }
        return isAllow;
    }

}

/*
 * Serializes a Java object into a stream with JavaStreamConverter and returns it as an
 * InputRepresentation under application/x-java-serialized-object.
 */
package com.torrerio.services.rest.encoders;

import com.torrerio.services.rest.util.JavaStreamConverter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.restlet.data.MediaType;
import org.restlet.representation.InputRepresentation;
import org.restlet.representation.Representation;

/**
 * <p>Title: Java类型Encoder</p>
 * <p>Description: 将Java对象转换为对象输出流，以Java对象媒体类型返回</p>
 */
public class ObjectStreamEncoder extends Encoder {

    // ---------------------------------------------Begin 查询方法 ---------------------------------------------

    /**
     * <p>Title: 获取当前的Encoder支持的所有媒体类型</p>
     * <p>Description: 获取当前的Encoder支持的所有媒体类型</p>
     */
    protected List<MediaType> createSupportedMediaTypes() {
        List<MediaType> supportedMediaTypes = new ArrayList<MediaType>();
        supportedMediaTypes.add(MediaType.APPLICATION_JAVA_OBJECT);
        return supportedMediaTypes;
    }

    // ---------------------------------------------End 查询方法 ---------------------------------------------

    /**
     * <p>Title: 资源编码</p>
     * <p>Description: 将目标对象资源按照指定类型编码成对应的目标对象
     * @return 转换后的编码对象Stream</p>
     */
    public Representation toRepresentation(MediaType mediaTypeToEncode, Object resourceObj) {
        // A null resource gives a null representation rather than an exception.
        if (resourceObj == null) {
            return null;
        }
        JavaStreamConverter jsc = new JavaStreamConverter();
        // The media type is not checked here and is passed through unchanged to the
        // representation.
        InputStream is = jsc.toStream(resourceObj);

        return new InputRepresentation(is, mediaTypeToEncode);
    }
}

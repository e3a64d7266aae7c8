/*
 * Turns a raw data source into an InputRepresentation streamed under the caller's media type. An
 * InputStream is used directly, a File is opened, a URL is connected and a byte array is wrapped
 * in memory. Support for MediaType.ALL means this encoder accepts any media type. A null resource
 * throws IllegalArgumentException, and an object of any other type yields a null representation.
 */
package com.torrerio.services.rest.encoders;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.util.ResourceManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.restlet.data.MediaType;
import org.restlet.representation.InputRepresentation;
import org.restlet.representation.Representation;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * <p>Title: iServer REST 的流编码器</p>
 * <p>Description: 将任意Java对象编码为流式数据返回前端 </p>
 */
public class StreamEncoder extends Encoder {
    //  ---------------------------------------------Begin 变量  ---------------------------------------------
    private ResourceManager resourceManager = new ResourceManager("resource/rest");
    /**
     * The logger and its message conveyor are static and use the JVM default locale, while
     * resourceManager is created per instance.
     */
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(StreamEncoder.class);

    //  ---------------------------------------------Begin 查询方法 ---------------------------------------------
    // 传递ALL说明支持所有媒体类型

    /**
     * <p>Title: 获取当前的Encoder支持的所有媒体类型</p>
     * <p>Description: 获取当前的Encoder支持的所有媒体类型</p>
     */
    protected List<MediaType> createSupportedMediaTypes() {
        List<MediaType> supportedMediaTypes = new ArrayList<MediaType>();
        // MediaType.ALL is the only entry, so this encoder declares every media type as supported.
        supportedMediaTypes.add(MediaType.ALL);
        return supportedMediaTypes;
    }

    //  ---------------------------------------------End 查询方法 ---------------------------------------------
    //  ---------------------------------------------Begin 操作方法 ---------------------------------------------

    /**
     * <p>Title: 资源编码</p>
     * <p>Description: 将目标对象资源转为输入流对象
     *
     * @return 转换后的编码对象Stream</p>
     */
    public Representation toRepresentation(MediaType mediaType, Object resourceObj) {
        if (resourceObj == null) {
            // Unlike ObjectStreamEncoder, a null resource is an error here rather than a null
            // result.
            throw new IllegalArgumentException(resourceManager.getMessage("StreamEncoder.toRepresentation.argument.encodingObj.null"));
        } else {
            InputRepresentation representation = null;
            if (resourceObj instanceof InputStream) {
                InputStream is = (InputStream) resourceObj;
                // The caller's stream is wrapped as-is; reading the representation consumes that
                // stream.
                representation = new InputRepresentation(is, mediaType);
            } else if (resourceObj instanceof File) {
                File file = (File) resourceObj;
                FileInputStream fis = null;
                try {
                    // The file is opened at encode time, not when the body is written. On
                    // FileNotFoundException a warning is logged and an IllegalArgumentException is thrown.
                    fis = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    logger.warn(resourceManager.getMessage("StreamEncoder.toRepresentation.newFileInputStream.failed", file.getAbsolutePath()), e);
                    // The exception keeps the FileNotFoundException as its cause and carries the
                    // file's absolute path in the message.
                    throw new IllegalArgumentException(resourceManager.getMessage("StreamEncoder.toRepresentation.newFileInputStream.failed", file.getAbsolutePath()), e);
                }
                representation = new InputRepresentation(fis, mediaType);
            } else if (resourceObj instanceof URL) {
                URL url = (URL) resourceObj;
                // The URL is connected at encode time, not when the body is written. On
                // IOException a warning is logged and an IllegalStateException is thrown.
                InputStream is = null;
                try {
                    is = url.openStream();
                } catch (IOException e) {
                    logger.warn(resourceManager.getMessage("StreamEncoder.toRepresentation.openURLStream.failed"), e);
                    throw new IllegalStateException(resourceManager.getMessage("StreamEncoder.toRepresentation.openURLStream.failed"), e);
                }
                // The stream opened from the URL is wrapped directly, so the body is read from the
                // connection when the representation is written.
                representation = new InputRepresentation(is, mediaType);
            } else if (resourceObj instanceof byte[]) {
                byte[] bytes = (byte[]) resourceObj;
                // The whole array is exposed, so a zero-length array gives an empty body.
                ByteArrayInputStream in = new ByteArrayInputStream(bytes);
                representation = new InputRepresentation(in, mediaType);
            }
            // Null for any type other than InputStream, File, URL or byte[].
            return representation;
        }
    }

    //  ---------------------------------------------End 操作方法 ---------------------------------------------
}

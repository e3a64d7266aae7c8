package com.torrerio.services.rest.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java 对象流与对象之间的转换：把可序列化对象写成 Java 序列化流，或从流中读回指定类型的对象
 * （application/x-java-serialized-object 格式的编码、解码和远程 REST 服务的结果都经由它）。
 */
public class JavaStreamConverter {
    private final ObjectInputFilter filter;

    public JavaStreamConverter() {
        this(null);
    }

    /** A converter whose toObject reads only the classes that the filter admits (null: every class). */
    public JavaStreamConverter(ObjectInputFilter filter) {
        this.filter = filter;
    }

    public InputStream toStream(Object object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    public <T> T toObject(byte[] data, Class<T> targetType) {
        try {
            return toObject(new ByteArrayInputStream(data), targetType);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T toObject(InputStream stream, Class<T> targetType) throws IOException {
        try (ObjectInputStream in = new ObjectInputStream(stream)) {
            if (filter != null) {
                in.setObjectInputFilter(filter);
            }
            return (T) in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }
}

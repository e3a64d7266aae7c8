/*
 * Stores one object of type T as an XML file, converting through XMLTransformUtils with the root
 * node name and class given at construction. read() returns null when the file is missing, cannot
 * be parsed, or does not convert. save() overwrites the file as UTF-8 and does nothing once
 * dispose() has run.
 */
package com.torrerio.services.geocdn.tiledelivery.impl;

import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.geocdn.tiledelivery.resources.TileDeliveryResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;
import com.thoughtworks.xstream.converters.ConversionException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.commons.io.FileUtils;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

class XMLObjectHolder<T> implements Disposable {

    private final ResourceManager resourceManager = new ResourceManager(TileDeliveryResource.class);
    private final LocLogger logger = LogUtil.getLocLogger(DefaultTileDelivery.class, resourceManager);
    private boolean disposed = false;
    private final Class<?> clz;
    private Parameter parameter;

    public Parameter getParameter() {
        return parameter;
    }

    public Class<?> getClz() {
        return clz;
    }

    public XMLObjectHolder(Parameter parameter, Class<?> clz) {
        this.clz = clz;
        this.parameter = parameter;
    }

    public T read() {
        File file = new File(this.parameter.file);
        if (!file.exists()) {
            return null;
        }

        Document document = XMLTool.parse(file);
        if (document == null) {
            return null;
        }

        T obj = null;
        try {
            // The result is cast to T unchecked, so clz must be T's class or the error appears
            // later at the caller.
            obj = (T) XMLTransformUtils.fromNode(document, new String[]{this.parameter.rootNodeName}, new Class[]{this.clz});
        } catch (ConversionException e) {
            // Conversion failures are logged at warn, with the full stack trace only at debug.
            logger.warn(e.getMessage());
            logger.debug(e.getMessage(), e);
            return null;
        }
        return obj;
    }

    public void save(T obj) {
        // After dispose() saves are dropped silently, while read() still works.
        if (this.disposed) {
            return;
        }

        Node nd = XMLTransformUtils.toNode(obj, new String[]{this.parameter.rootNodeName}, new Class[]{this.clz});
        String xmlString = XMLTransformUtils.toString(nd);
        try {
            FileUtils.write(new File(this.parameter.file), xmlString, Charset.forName("utf-8"));
        } catch (IOException e) {
        }
    }

    @Override
    public void dispose() {
        this.disposed = true;
    }

    /**
     * Holds the XML file path and the root element name used for both reading and writing.
     */
    static class Parameter {
        public String file;
        public String rootNodeName;

        public Parameter(String file, String rootNodeName) {
            this.file = file;
            this.rootNodeName = rootNodeName;
        }
    }
}

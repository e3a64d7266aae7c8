package com.torrerio.services.rest.util;

import com.torrerio.services.rest.commontypes.ResourceConfig;
import com.torrerio.services.rest.commontypes.ResourceConfigList;
import com.torrerio.services.rest.commontypes.ResourceConfigPri;
import com.torrerio.services.rest.commontypes.ResourceType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 从资源配置文件读取资源配置。文件的根元素下 resources 元素中每个 resource 元素是一个资源：
 * configID、resourceImpl、urlTemplates/urlTemplate、parent、resourceType、pri、noMatch、
 * getMethodAsForm，以及逗号分隔的 extensionEncoderBeanNames、extensionDecoderBeanNames 和 extensionHttpActionHandlerBeanName。
 * 不以 "}" 结尾的 URL 模板另加一个带 ".{postfix}" 的模板。
 */
public class DefaultResourceFinder implements ResourceFinder {
    /** 默认的资源配置文件（类路径） */
    public static final String DEFAULT_RESOURCE_FILENAME = "config/rest/Resources.xml";

    private static final Logger logger = LoggerFactory.getLogger(DefaultResourceFinder.class);

    private String resourceFileName;

    private boolean isFileSystemPath;

    private boolean ignoreTemplates;

    public DefaultResourceFinder() {
        // Reads config/rest/Resources.xml from the class path.
        this(DEFAULT_RESOURCE_FILENAME, false);
    }

    /**
     * @param resourceFileName 资源配置文件名
     * @param isFileSystemPath 为 true 时按文件系统路径读取，否则按类路径读取
     */
    public DefaultResourceFinder(String resourceFileName, boolean isFileSystemPath) {
        this.resourceFileName = resourceFileName;
        this.isFileSystemPath = isFileSystemPath;
    }

    public DefaultResourceFinder(File resourceFile) {
        // The absolute path is always read from the file system.
        this(resourceFile.getAbsolutePath(), true);
    }

    /** 为 true 时只读取资源的实现类，不读取 URL 模板（JAX-RS 资源的地址来自其 @Path） */
    public void setIgnoreTemplates(boolean ignoreTemplates) {
        this.ignoreTemplates = ignoreTemplates;
    }

    public String getResourceFileName() {
        return resourceFileName;
    }

    @Override
    public ResourceConfigList loadResource() {
        ResourceConfigList list = new ResourceConfigList();
        // A null file name yields an empty list, not an error.
        if (resourceFileName == null) {
            return list;
        }
        InputStream stream = null;
        try {
            if (isFileSystemPath) {
                File file = new File(resourceFileName);
                // A missing file is logged and yields an empty list, not an exception.
                if (!file.exists()) {
                    logger.warn("resource file not found: {}", resourceFileName);
                    return list;
                }
                stream = new FileInputStream(file);
            } else {
                // The context class loader is tried first, then the loader of this class.
                stream = Thread.currentThread().getContextClassLoader().getResourceAsStream(resourceFileName);
                if (stream == null) {
                    stream = DefaultResourceFinder.class.getClassLoader().getResourceAsStream(resourceFileName);
                }
                if (stream == null) {
                    logger.warn("resource file not found in classpath: {}", resourceFileName);
                    return list;
                }
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // External general and parameter entities are off, so entity declarations in the
            // document do not make the parser load other files or URLs.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(stream);
            // Only the first resources element directly under the root is read; without one the
            // list stays empty.
            Element resources = child(doc.getDocumentElement(), "resources");
            if (resources == null) {
                return list;
            }
            for (Element resource : children(resources, "resource")) {
                list.add(parse(resource));
            }
        } catch (Exception e) {
            // Any failure, including an unknown resourceType or pri name, is logged, and the
            // resources parsed before it are still returned.
            logger.warn("failed to read resource file " + resourceFileName + ": " + e.getMessage());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return list;
    }

    private ResourceConfig parse(Element resource) {
        ResourceConfig config = new ResourceConfig();
        config.setConfigID(text(resource, "configID"));
        config.setResourceImpl(text(resource, "resourceImpl"));
        config.setParent(text(resource, "parent"));
        String type = text(resource, "resourceType");
        if (type != null) {
            // valueOf throws for a name that is not a constant, which ends loading of the whole
            // file.
            config.setResourceType(ResourceType.valueOf(type));
        }
        String pri = text(resource, "pri");
        if (pri != null) {
            config.setPri(ResourceConfigPri.valueOf(pri));
        }
        // Only the text "true", in any case, sets the flag; a missing element or any other text
        // leaves it false.
        config.setNoMatch("true".equalsIgnoreCase(text(resource, "noMatch")));
        config.setGetMethodAsForm("true".equalsIgnoreCase(text(resource, "getMethodAsForm")));
        config.setExtensionEncoderBeanNames(names(text(resource, "extensionEncoderBeanNames")));
        config.setExtensionDecoderBeanNames(names(text(resource, "extensionDecoderBeanNames")));
        // A single bean name, not split on commas like the two lists above.
        config.setExtensionHttpActionHandlerBeanName(text(resource, "extensionHttpActionHandlerBeanName"));
        List<String> templates = new ArrayList<String>();
        // With ignoreTemplates set, the URL templates are not read, and the list stays empty
        // rather than null.
        Element urlTemplates = ignoreTemplates ? null : child(resource, "urlTemplates");
        if (urlTemplates != null) {
            for (Element urlTemplate : children(urlTemplates, "urlTemplate")) {
                String template = urlTemplate.getTextContent().trim();
                templates.add(template);
                // For example "maps/{mapName}" is kept alone, while "maps" also gets
                // "maps.{postfix}".
                if (!template.endsWith("}")) {
                    templates.add(template + ".{postfix}");
                }
            }
        }
        config.setUrlTemplates(templates);
        return config;
    }

    /**
     * null stays null. "a, b" gives ["a", "b"], and "a,,b" keeps an empty middle name. Because
     * String.split drops trailing empty strings, "a," gives ["a"].
     */
    private static String[] names(String text) {
        if (text == null) {
            return null;
        }
        String[] names = text.split(",");
        for (int i = 0; i < names.length; i++) {
            names[i] = names[i].trim();
        }
        return names;
    }

    private static String text(Element parent, String name) {
        Element element = child(parent, name);
        if (element == null) {
            return null;
        }
        // An element holding only whitespace counts as absent and gives null.
        String text = element.getTextContent().trim();
        return text.length() == 0 ? null : text;
    }

    private static Element child(Element parent, String name) {
        List<Element> list = children(parent, name);
        // Only the first matching direct child is used; later ones with the same name are ignored.
        return list.isEmpty() ? null : list.get(0);
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            // Only direct children match, compared by getNodeName, so a prefixed name such as
            // "x:resource" does not match "resource".
            if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
                result.add((Element) node);
            }
        }
        return result;
    }
}

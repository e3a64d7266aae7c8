/*
 * Keeps a list of listener entries in an XML file at a given path and reads, adds, replaces and
 * removes them there. Every public call parses the file again from disk, so nothing is cached
 * between calls and outside edits to the file are picked up. Changes are made on the parsed DOM
 * and then the whole document is written back in UTF-8 by saveDocument. Each listener element is
 * turned into a ListenerInfo by parseListener, which both getListeners and remove use. update is
 * simply remove followed by add.
 */
package com.torrerio.services.cluster;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.cluster.resource.ClusterAPIResource;
import com.torrerio.services.components.commontypes.ListenerInfo;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.output.FileWriterWithEncoding;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Agent监听器信息的仓库
 */
public class ListenerInfoRepository {

    /**
     * Path read on every call; it is set once in the constructor.
     */
    private String filePath = null;
    /**
     * Gives the localized texts used for the argument error in remove and for the save warnings.
     */
    private ResourceManager resourceManager = new ResourceManager("resource/clusterapi");

    private IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    LocLogger logger = loggerFactory.getLocLogger(this.getClass());

    /**
     * 构造仓库。
     * @param filePath 仓库对应的文件路径
     */
    public ListenerInfoRepository(String filePath) {
        this.filePath = filePath;
    }

    /**
     * 获取Agent监听器列表
     * @return Agent监听器列表
     */
    public List<ListenerInfo> getListeners() {
        List<ListenerInfo> list = new ArrayList<>();
        // A null document, for example when the file cannot be parsed, gives an empty list rather
        // than an error.
        Document doc = XMLTool.parse(new File(this.filePath));
        if (null != doc) {
            // getElementsByTagName matches "listener" elements at any depth, in document order, so
            // the list keeps the order in the file.
            NodeList listenerList = doc.getElementsByTagName("listener");
            if (listenerList.getLength() > 0) {
                for (int i = 0; i < listenerList.getLength(); i++) {
                    list.add(this.parseListener(listenerList.item(i)));
                }
            }
        }
        return list;
    }

    /**
     * 添加监听器信息
     * @param listener Agent监听器信息对象
     * @return 是否添加成功
     */
    public boolean add(ListenerInfo listener) {
        Document doc = XMLTool.parse(new File(this.filePath));
        if (null == doc) {
            return false;
        }
        // New entries go under the first "listeners" element in the file.
        Node listenerNode = doc.getElementsByTagName("listeners").item(0);
        // There is no check for an existing entry with the same name, so adding the same name
        // twice stores two entries.
        Node node = XMLTransformUtils.toNode(listener, new String[] { "listener" }, new Class[] { listener.getClass() });
        String xml = XMLTransformUtils.toString(node);
        // adoptNode gives ownership of the built node to doc, because DOM does not allow
        // appendChild with a node owned by another document.
        listenerNode.appendChild(doc.adoptNode(node));
        // Returns true only if the whole file was written back.
        return this.saveDocument(doc);
    }

    /**
     * 更新Agent监听器信息
     * @param name 待更新的Agent监听器名称
     * @param listener Agent监听器对象
     * @return 是否更新成功。内部会先移除，后添加
     */
    public boolean update(String name, ListenerInfo listener) {
        // If remove fails (parse or save failure), add is skipped and false is returned. The new
        // entry is appended at the end, so an updated listener moves to the last position. If no
        // entry has the given name, remove still returns true and this acts as a plain add.
        boolean isSuccess = this.remove(name);
        if (isSuccess) {
            isSuccess = this.add(listener);
        }
        return isSuccess;
    }

    /**
     * 移除指定名称Agent监听器
     * @param name 待移除的Agent监听器名称
     * @return 是否移除成功
     */
    public boolean remove(String name) {
        if (null == name || name.length() == 0) {
            throw new IllegalArgumentException(resourceManager
                    .getMessage(ClusterAPIResource.LISTENERINFOREPOSITORYREMOVEARGUMENTNAMENULL));
        }
        // Stays true when no entry matches, in which case the file is not rewritten.
        boolean result = true;
        Document doc = XMLTool.parse(new File(this.filePath));
        if (null == doc) {
            return false;
        }
        Node listenerNode = doc.getElementsByTagName("listeners").item(0);
        NodeList listenerList = doc.getElementsByTagName("listener");
        if (listenerList.getLength() > 0) {
            for (int i = 0; i < listenerList.getLength(); i++) {
                Node node = listenerList.item(i);
                ListenerInfo listener = this.parseListener(node);
                // Each candidate is fully parsed only to compare names, so a malformed number in
                // an earlier entry makes Long.parseLong throw before the match is reached.
                if (name.equals(listener.name)) {
                    listenerNode.removeChild(node);
                    result = this.saveDocument(doc);
                    // Only the first entry with this name is removed. Breaking here also stops the
                    // loop from reading the live NodeList after it has shrunk.
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 将Document文档保存到文件中
     * @param doc Document文档对象
     * @return 是否保存成功
     */
    private boolean saveDocument(Document doc) {
        boolean result = true;
        FileWriterWithEncoding writer = null;
        try {
            File file = new File(this.filePath);
            // Opening the writer truncates the file, and the serialized document then replaces its
            // whole content.
            writer = new FileWriterWithEncoding(file, "utf-8");
            writer.write(XMLTransformUtils.toString(doc));
        } catch (IOException ex) {
            // Failure is reported to the caller only through the false result, plus a warning that
            // names the file path.
            result = false;
            String errorMsg = resourceManager.getMessage(ClusterAPIResource.LISTENERINFOREPOSITORYSAVEFAIL, this.filePath, ex.getMessage());
            logger.warn(errorMsg, ex.getCause());
        } finally {
            if (null != writer) {
                try {
                    writer.close();
                } catch (IOException ex) {
                    // A failure while closing is only logged and does not change the result.
                    String errorMsg = resourceManager.getMessage(ClusterAPIResource.LISTENERINFOREPOSITORYSAVECLOSESTREAMERROR, ex.getMessage());
                    logger.warn(errorMsg, ex.getCause());
                }
            }
        }
        return result;
    }

    /**
     * 将xml格式文档转换为ListenerInfo对象
     * @param node Agent监听器的节点对象
     * @return Agent监听器对象
     */
    private ListenerInfo parseListener(Node node) {
        ListenerInfo listener = null;
        if (null != node) {
            listener = new ListenerInfo();
            NodeList nodeChildren = node.getChildNodes();
            if (null != nodeChildren && nodeChildren.getLength() > 0) {
                // Children are matched by element name, and text, comments and unknown elements
                // are skipped. When a name repeats, the last one wins.
                for (int j = 0; j < nodeChildren.getLength(); j++) {
                    Node item = nodeChildren.item(j);
                    if ("addition".equals(item.getNodeName())) {
                        listener.addition = XMLTool.getNodeText(item);
                    } else if ("address".equals(item.getNodeName())) {
                        listener.address = XMLTool.getNodeText(item);
                    } else if ("type".equals(item.getNodeName())) {
                        listener.type = XMLTool.getNodeText(item);
                    } else if ("username".equals(item.getNodeName())) {
                        listener.username = XMLTool.getNodeText(item);
                    } else if ("password".equals(item.getNodeName())) {
                        listener.password = XMLTool.getNodeText(item);
                    } else if ("load".equals(item.getNodeName())) {
                        String temp = XMLTool.getNodeText(item);
                        // Empty or missing text leaves the field at its default. Non-numeric text
                        // makes Long.parseLong throw NumberFormatException, which reaches the
                        // caller.
                        if (null != temp && temp.length() > 0) {
                            listener.load = Long.parseLong(temp);
                        }
                    } else if ("rank".equals(item.getNodeName())) {
                        String temp = XMLTool.getNodeText(item);
                        if (null != temp && temp.length() > 0) {
                            listener.rank = Long.parseLong(temp);
                        }
                    } else if ("weight".equals(item.getNodeName())) {
                        String temp = XMLTool.getNodeText(item);
                        if (null != temp && temp.length() > 0) {
                            listener.weight = Double.parseDouble(temp);
                        }
                    } else if ("name".equals(item.getNodeName())) {
                        listener.name = XMLTool.getNodeText(item);
                    } else if ("protocol".equals(item.getNodeName())) {
                        listener.protocol = XMLTool.getNodeText(item);
                    } else if ("period".equals(item.getNodeName())) {
                        String temp = XMLTool.getNodeText(item);
                        if (null != temp && temp.length() > 0) {
                            listener.period = Long.parseLong(temp);
                        }
                    } else if ("enabled".equals(item.getNodeName())) {
                        // Boolean.parseBoolean gives true only for "true" in any letter case, so
                        // "yes", "1" or a missing text all give false.
                        listener.enabled = Boolean.parseBoolean(XMLTool.getNodeText(item));
                    }
                }
            }
        }
        return listener;
    }
}

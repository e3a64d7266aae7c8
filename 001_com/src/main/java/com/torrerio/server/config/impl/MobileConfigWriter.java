/*
 * Reads, counts and updates XML files of offline license records, each a member element keyed by a
 * uuid attribute, with child elements for type, dates, description and authority code. The load
 * and count methods parse the file again on every call and return empty results when the file does
 * not exist. Changes to a DOM are persisted through saveFile, which on Windows toggles the hidden
 * attribute around the write. refreshIExpressOffLineLicense checks a host record's authority code
 * against an MD5 of its own fields and reports a match to ServerLicenseChecker. writeIExpressSign
 * appends sign entries to a hosts file, and sendRequestWithResponse issues JSON HTTP requests.
 */
package com.torrerio.server.config.impl;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.torrerio.server.config.ClientType;
import com.torrerio.server.config.MobileOffLineInfo;
import com.torrerio.server.config.MobileOffLineRequestInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.ServerLicenseChecker;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.FileWriterWithEncoding;
import org.apache.commons.lang.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MobileConfigWriter {

    private static ResourceManager resourceManager = new ResourceManager("resource.serverConfig");
    private static LocLogger logger = LogUtil.getLocLogger(MobileConfigWriter.class, resourceManager);

    /**
     * Element and attribute names used in the license XML; the same names are read by the load
     * methods and written or matched by the update methods.
     */
    private static final String uuidAttr = "uuid";
    private static final String memberTag = "member";
    private static final String licensePeriodTag = "licensePeriod";
    private static final String startDateTag = "startDate";
    private static final String endDateTag = "endDate";
    private static final String descTag = "desc";
    private static final String typeTag = "type";
    private static final String authorityCodeTag = "authorityCode";
    private static final String hostsTag = "hosts";
    private static final String iExpressTag = "iExpress";
    private static final String nameAttr = "name";
    private static final String signTag = "sign";

    private static MobileConfigWriter instance = null;

    private MobileConfigWriter() {
    }

    /**
     * Lazily created under the class lock; the instance holds no fields, so every caller shares
     * one stateless object.
     */
    public synchronized static MobileConfigWriter getInstance() {
        if (instance == null) {
            instance = new MobileConfigWriter();
        }
        return instance;
    }

    /**
     * Reads every member record into a request info; a missing file gives an empty list. The type
     * child's text goes straight to ClientType.valueOf, so here each member needs a type naming a
     * ClientType constant, whereas loadAuthorizedInfos skips a missing type. The uuid comes from
     * the attribute, which the DOM returns as an empty string when it is absent.
     */
    @SuppressWarnings("unchecked")
    public List<MobileOffLineRequestInfo> loadUnauthorizedInfos(String filePath) {
        List<MobileOffLineRequestInfo> results = new ArrayList<MobileOffLineRequestInfo>();
        File mobileLicenseFile = new File(filePath);
        if (mobileLicenseFile.exists()) {
            Document document = XMLTool.parse(mobileLicenseFile);
            Element element = document.getDocumentElement();
            Node[] members = XMLTool.getChildNodes(element, memberTag);
            for (Node member : members) {
                MobileOffLineRequestInfo unauthorizedInfo = new MobileOffLineRequestInfo();
                unauthorizedInfo.setType(ClientType.valueOf(getChildText(member, typeTag)));
                unauthorizedInfo.setLicensePeriod(getChildText(member, licensePeriodTag));
                unauthorizedInfo.setClientDesc(getChildText(member, descTag));
                unauthorizedInfo.setUUID(((Element) member).getAttribute(uuidAttr));
                results.add(unauthorizedInfo);
            }
        }

        return results;
    }

    /**
     * Same walk as loadUnauthorizedInfos, but builds authorized records: the app id comes from the
     * uuid attribute, and the dates, description and authority code come from child elements. A
     * missing child leaves its field null.
     */
    @SuppressWarnings("unchecked")
    public List<MobileOffLineInfo> loadAuthorizedInfos(String filePath) {
        List<MobileOffLineInfo> results = new ArrayList<MobileOffLineInfo>();
        File mobileLicenseFile = new File(filePath);
        if (mobileLicenseFile.exists()) {
            Document document = XMLTool.parse(mobileLicenseFile);
            Element element = document.getDocumentElement();
            Node[] members = XMLTool.getChildNodes(element, memberTag);
            for (Node member : members) {
                MobileOffLineInfo authorizedInfo = new MobileOffLineInfo();
                authorizedInfo.setAppId(((Element) member).getAttribute(uuidAttr));
                authorizedInfo.setStartDate(getChildText(member, startDateTag));
                authorizedInfo.setEndDate(getChildText(member, endDateTag));
                authorizedInfo.setClientDesc(getChildText(member, descTag));
                String typeStr = getChildText(member, typeTag);
                if (typeStr != null) {
                    authorizedInfo.setType(ClientType.valueOf(typeStr));
                }
                authorizedInfo.setAuthorityCode(getChildText(member, authorityCodeTag));
                results.add(authorizedInfo);
            }
        }
        return results;
    }

    /**
     * Filtered form: only members whose type text equals type are converted. StringUtils.equals is
     * null-safe, so a null type matches only members that have no type child.
     */
    @SuppressWarnings("unchecked")
    public List<MobileOffLineRequestInfo> loadUnauthorizedInfos(String filePath, String type) {
        List<MobileOffLineRequestInfo> results = new ArrayList<MobileOffLineRequestInfo>();
        File mobileLicenseFile = new File(filePath);
        if (mobileLicenseFile.exists()) {
            Document document = XMLTool.parse(mobileLicenseFile);
            Element element = document.getDocumentElement();
            Node[] members = XMLTool.getChildNodes(element, memberTag);
            for (Node member : members) {
                MobileOffLineRequestInfo unauthorizedInfo = new MobileOffLineRequestInfo();
                String typeStr = getChildText(member, typeTag);
                if (StringUtils.equals(type, typeStr)) {
                    unauthorizedInfo.setType(ClientType.valueOf(typeStr));
                    unauthorizedInfo.setLicensePeriod(getChildText(member, licensePeriodTag));
                    unauthorizedInfo.setClientDesc(getChildText(member, descTag));
                    unauthorizedInfo.setUUID(((Element) member).getAttribute(uuidAttr));
                    results.add(unauthorizedInfo);
                }
            }
        }

        return results;
    }

    /**
     * Filtered form of loadAuthorizedInfos, with the same null-safe type match as the filtered
     * loadUnauthorizedInfos.
     */
    @SuppressWarnings("unchecked")
    public List<MobileOffLineInfo> loadAuthorizedInfos(String filePath, String type) {
        List<MobileOffLineInfo> results = new ArrayList<MobileOffLineInfo>();
        File mobileLicenseFile = new File(filePath);
        if (mobileLicenseFile.exists()) {
            Document document = XMLTool.parse(mobileLicenseFile);
            Element element = document.getDocumentElement();
            Node[] members = XMLTool.getChildNodes(element, memberTag);
            for (Node member : members) {
                MobileOffLineInfo authorizedInfo = new MobileOffLineInfo();
                String typeStr = getChildText(member, typeTag);
                if (StringUtils.equals(type, typeStr)) {
                    authorizedInfo.setType(ClientType.valueOf(typeStr));
                    authorizedInfo.setAppId(((Element) member).getAttribute(uuidAttr));
                    authorizedInfo.setStartDate(getChildText(member, startDateTag));
                    authorizedInfo.setEndDate(getChildText(member, endDateTag));
                    authorizedInfo.setClientDesc(getChildText(member, descTag));
                    authorizedInfo.setAuthorityCode(getChildText(member, authorityCodeTag));
                    results.add(authorizedInfo);
                }

            }
        }
        return results;
    }

    /**
     * Returns the record whose server attribute equals server exactly (case matters here, unlike
     * findHostElement); this method reads the uuid from a child element rather than from the
     * attribute. When the file or a matching member is missing, an empty MobileOffLineInfo is
     * returned, never null.
     */
    public MobileOffLineInfo loadIExpressOffLineLicInfo(String filePath, String server) {
        MobileOffLineInfo lic = new MobileOffLineInfo();
        File mobileLicenseFile = new File(filePath);
        if (mobileLicenseFile.exists()) {
            Document document = XMLTool.parse(mobileLicenseFile);
            Element element = document.getDocumentElement();
            Node[] members = XMLTool.getChildNodes(element, memberTag);
            for (Node member : members) {
                String hostName = ((Element) member).getAttribute("server");
                if (StringUtils.equals(hostName, server)) {
                    lic.setAppId(getChildText(member, "uuid"));
                    lic.setStartDate(getChildText(member, startDateTag));
                    lic.setEndDate(getChildText(member, endDateTag));
                    lic.setAuthorityCode(getChildText(member, authorityCodeTag));
                    return lic;
                }
            }
        }
        return lic;
    }

    /**
     * Counts members of the given type that carry a non-empty uuid attribute; members without the
     * attribute read as empty and are not counted. A missing file gives 0.
     */
    public int getOffLineConnectCount(String filePath, String type) {
        int count = 0;
        File mobileLicenseFile = new File(filePath);
        if (mobileLicenseFile.exists()) {
            Document document = XMLTool.parse(mobileLicenseFile);
            Element element = document.getDocumentElement();
            Node[] members = XMLTool.getChildNodes(element, memberTag);
            for (Node member : members) {
                String offLineType = getChildText(member, "type");
                if (StringUtils.equals(type, offLineType)) {
                    String uuid = ((Element) member).getAttribute(uuidAttr);
                    if (!StringUtils.isEmpty(uuid)) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Returns the whole, untrimmed text content of the child named name as XMLTool finds it, or
     * null when there is no such child.
     */
    private String getChildText(Node parent, String name) {
        String value = null;
        Node node = XMLTool.getChildNode(parent, name);
        if (node != null) {
            value = node.getTextContent();
        }
        return value;
    }

    /**
     * Writes the document as UTF-8 text, replacing the file's contents. On Windows, a hidden file
     * is unhidden before it is opened for writing, and the file is hidden after every successful
     * write, whether or not it was hidden before. An IOException is logged, not thrown, so callers
     * cannot tell that the save failed.
     */
    public void saveFile(File file, Document document) {
        FileWriterWithEncoding fw = null;
        try {
            if (file.isHidden()) {
                setFileVisibleOrHidden(file, true);
            }

            fw = new FileWriterWithEncoding(file, "utf-8");
            String string = XMLTransformUtils.toString(document);
            fw.write(string);

            setFileVisibleOrHidden(file, false);
        } catch (IOException e) {
            logger.warn(resourceManager.getMessage("MobileConfigWriter.IOException"), e);
        } finally {
            // closeQuietly also accepts the null writer left when the constructor throws.
            IOUtils.closeQuietly(fw);
        }
    }

    /**
     * Runs the Windows attrib command: visible true clears the hidden flag with -H, and false sets
     * it with +H. On other systems this does nothing. Only the first letter of os.name is
     * lower-cased, so "Windows 10" becomes "windows 10" and matches. The command's exit status is
     * not checked.
     */
    public void setFileVisibleOrHidden(File file, boolean visible) {
        String osName = System.getProperty("os.name");
        boolean isWindows = StringUtils.uncapitalize(osName).contains("windows");
        if (isWindows) {
            String cmd;
            if (visible) {
                cmd = "attrib \"" + file.getAbsolutePath() + "\"" + " " + "-H";
            } else {
                cmd = "attrib \"" + file.getAbsolutePath() + "\"" + " " + "+H";
            }
            try {
                Runtime.getRuntime().exec(cmd);
                // exec 不等待命令结束，这里稍作等待
                Thread.sleep(500);
            } catch (IOException e) {
                logger.warn(resourceManager.getMessage("MobileConfigWriter.IOException"), e);
            } catch (InterruptedException e) {
                logger.warn(resourceManager.getMessage("MobileConfigWriter.InterruptedException"), e);
            }
        }
    }

    /**
     * Removes the first child named name whose uuid attribute equals uuid and returns true. It
     * returns false when parent is null or nothing matches. Only the DOM changes; the caller must
     * pass the document to saveFile to persist the removal.
     */
    public boolean deleteChildNodeByName(Node parent, String name, String uuid) {
        Node node = null;
        Node[] nodes = null;
        String uuidValue = null;
        boolean result = false;
        if (parent == null) {
            return false;
        }
        nodes = XMLTool.getChildNodes(parent, name);
        if (nodes == null) {
            return false;
        }
        for (int i = 0; i < nodes.length; i++) {
            node = nodes[i];
            if (node == null) {
                continue;
            }
            uuidValue = XMLTool.getAttribute(node, uuidAttr);
            if (uuidValue == null) {
                continue;
            }
            if (uuidValue.equals(uuid)) {
                parent.removeChild(node);
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Sets the offline-license flag when the host record's authorityCode equals a code recomputed
     * from its uuid, startDate and endDate children. It only ever sets the flag to true; a missing
     * file, record or code, or a mismatch, leaves the flag as it was.
     */
    public void refreshIExpressOffLineLicense(String filePath, int port) {
        // The record key is the host name joined to the port, so host srv1 and port 8080 give
        // srv1_8080; findHostElement matches it without regard to case.
        String iExpressServerName = Tool.getHostName() + "_" + port;
        File mobileLicenseFile = new File(filePath);
        if (mobileLicenseFile.exists()) {
            Document document = XMLTool.parse(mobileLicenseFile);
            Element root = document.getDocumentElement();

            Element element = findHostElement(root, iExpressServerName);
            if (element != null) {
                Node authorityCodeNode = XMLTool.getChildNode(element, authorityCodeTag);
                if (authorityCodeNode != null) {
                    String authorityCode = authorityCodeNode.getTextContent();
                    // Once authorityCode is present, the uuid, startDate and endDate children must
                    // be present too, because each is dereferenced directly.
                    String uuid = XMLTool.getChildNode(element, uuidAttr).getTextContent();
                    String startDate = XMLTool.getChildNode(element, startDateTag).getTextContent();
                    String endDate = XMLTool.getChildNode(element, endDateTag).getTextContent();

                    // The three strings are concatenated, hashed with MD5 over their
                    // default-charset bytes, and the 16 digest bytes are joined as signed decimals
                    // separated by commas. A byte 0xF0 therefore appears as -16, giving text
                    // shaped like 3,-16,... that must equal the stored authorityCode.
                    String code = uuid + startDate + endDate;
                    byte[] codeMD5 = DigestUtils.md5(code.getBytes());
                    code = org.apache.commons.lang3.StringUtils.join(codeMD5, ',');

                    if (StringUtils.equals(authorityCode, code)) {
                        ServerLicenseChecker.setOffLicenseExist(true);
                    }
                }

            }
        }
    }

    /**
     * Returns the first member whose server attribute equals hostName ignoring case, or null if
     * none does; each member node is cast to Element.
     */
    private Element findHostElement(Node parent, String hostName) {
        Element result = null;
        Node[] nodes = XMLTool.getChildNodes(parent, memberTag);
        for (int i = 0, length = nodes.length; i < length; i++) {
            Element element = (Element) nodes[i];
            String server = element.getAttribute("server");
            if (StringUtils.equalsIgnoreCase(server, hostName)) {
                result = element;
                break;
            }
        }
        return result;
    }

    /**
     * Appends an iExpress element with a name attribute, holding a sign child with the UUID text,
     * under the root. When the file does not exist, it is created with a new hosts root. An
     * existing entry with the same name is not replaced, so repeated calls add further entries.
     * False is returned only when creating the file or the document builder fails; if
     * createNewFile returns false, nothing is written and true is still returned.
     */
    public boolean writeIExpressSign(String path, String name, UUID uuid) {
        MobileConfigWriter writer = MobileConfigWriter.getInstance();
        File file = new File(path);
        Document document = null;
        Node root = null;
        if (!file.exists()) {
            boolean nfile = false;
            try {
                nfile = file.createNewFile();
            } catch (IOException e) {
                return false;
            }
            if (nfile) {
                try {
                    document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                } catch (ParserConfigurationException e) {
                    return false;
                }
                root = document.createElement(hostsTag);
                document.appendChild(root);
            }
        } else {
            document = XMLTool.parse(file);
            root = document.getDocumentElement();
        }
        if (document != null) {
            Node iNode = document.createElement(iExpressTag);
            ((Element) iNode).setAttribute(nameAttr, name);
            root.appendChild(iNode);

            Node signNode = document.createElement(signTag);
            signNode.setTextContent(uuid.toString());
            iNode.appendChild(signNode);
            // The shared instance is this same object, so the hidden-file handling in saveFile
            // applies to the sign file too.
            writer.saveFile(file, document);
        }
        return true;
    }

    /**
     * Sends one request with a fresh Jersey client that does not follow redirects and labels the
     * body as UTF-8 JSON. GET adds an isIExpress header and sends no body; POST sends body. Any
     * other method sends nothing and returns an empty string. The response entity is read as a
     * String whatever the status code.
     */
    public String sendRequestWithResponse(String requestUrl, String method, String body) {
        Client client = Client.create();
        client.setFollowRedirects(false);
        String result = null;
        WebResource webResource = client.resource(requestUrl);
        WebResource.Builder builder = webResource.header("Content-Type", "application/json; charset=UTF-8");
        ClientResponse response = null;
        if (method.equals("GET")) {
            builder.header("isIExpress", true);
            response = builder.method(method, ClientResponse.class, null);
        } else if (method.equals("POST")) {
            response = builder.method(method, ClientResponse.class, body);
        }
        result = response == null ? "" : response.getEntity(String.class);
        return result;
    }

}

/*
 * Accepts new offline license requests by POST and routes each {id} path to a new
 * OffLineLicenseResource. A posted request is validated and its empty description is replaced with
 * the caller's address. It is then stored as a member element in a pending-requests XML file in
 * the temp directory, and the response gives the child URL for its uuid. OffLineLicenseResource
 * reads that same file to approve or reject entries and removes them from it.
 */
package com.torrerio.services.licenses.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.server.config.MobileOffLineRequestInfo;
import com.torrerio.server.config.impl.MobileConfigWriter;
import com.torrerio.services.licenses.resource.Resource;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@Path("/")
public class OffLineLicensesResource extends JaxrsResourceBase {
    private IMessageConveyor mc = new MessageConveyor(Locale.getDefault());
    private LocLoggerFactory llf = new LocLoggerFactory(mc);
    private LocLogger logger = llf.getLocLogger(this.getClass());
    /**
     * Names used in the pending file: a members root of member elements, each with a uuid
     * attribute and licensePeriod, desc and type children.
     */
    private static final String membersTag = "members";
    private static final String memberTag = "member";
    private static final String uuidAttr = "uuid";
    private static final String licensePeriodTag = "licensePeriod";
    private static final String descTag = "desc";
    private static final String typeTag = "type";
    private MobileConfigWriter configWriter;
    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.licenses.LicensesResource");
    private static String unauthorizedFilePath;
    private static String osName = System.getProperty("os.name");

    static {
        // The path is computed the same way as in OffLineLicenseResource, and the two must agree.
        // Windows uses the TMP directory; other systems use a dot-prefixed file in /tmp.
        if (StringUtils.uncapitalize(osName).contains("windows")) {
            String baseDir = new File(System.getenv("TMP")).getPath();
            unauthorizedFilePath = baseDir + File.separator + "unAuthoriedFile.xml";
        } else {
            String baseDir = "/tmp";
            unauthorizedFilePath = baseDir + File.separator + ".unAuthoriedFile.xml";
        }
    }

    /**
     * The request parameter is not used; only the servlet config and the shared MobileConfigWriter
     * instance are kept.
     */
    public OffLineLicensesResource(@Context ServletConfig config, @Context HttpServletRequest request) {
        this.setServletConfig(config);
        configWriter = MobileConfigWriter.getInstance();
    }

    @POST
    public PostResult requireOffLineLicense(@Context HttpServletRequest request, MobileOffLineRequestInfo info) {
        validateRequest(info);
        String desc = info.getClientDesc();
        // An empty or null description is replaced with the client's remote address, so every
        // stored entry has some desc text.
        info.setClientDesc(StringUtils.isEmpty(desc) ? request.getRemoteAddr() : desc);
        saveUnauthorized(info);
        PostResult result = new PostResult();
        String uuid = info.getUUID();
        // If the request URL ends in ".../x/y", the child URL becomes ".../x/" followed by the
        // uuid.
        result.childUrl = getBaseUrl(request) + "/" + uuid;

        return result;
    }

    @Path("{id}")
    public OffLineLicenseResource handleChildrenResource(@Context HttpServletRequest request) {
        return new OffLineLicenseResource(getServletConfig(), request);
    }

    /**
     * For a uuid already in the file, only licensePeriod is updated, and only when its text
     * differs; desc and type stay as first stored, and an identical re-post writes nothing. A new
     * uuid is appended. A missing file is created with a fresh members root. The method is
     * synchronized on this instance.
     */
    private synchronized void saveUnauthorized(MobileOffLineRequestInfo info) {
        Document document = null;
        boolean needNew = true;
        boolean needWrite = false;
        File unauthorizedFile = new File(unauthorizedFilePath);
        if (unauthorizedFile.exists()) {
            document = XMLTool.parse(unauthorizedFile);
            Element root = document.getDocumentElement();
            Node[] candidates = XMLTool.getChildNodes(root, memberTag);
            for (Node candidate : candidates) {
                String uuid = XMLTool.getAttribute(candidate, uuidAttr);
                if (uuid.equals(info.getUUID())) {
                    needNew = false;
                    Node licensePeriod = XMLTool.getChildNode(candidate, licensePeriodTag);
                    // The loop breaks only after a change; a member whose period already matches
                    // lets the scan go on.
                    if (!licensePeriod.getTextContent().equals(info.getLicensePeriod())) {
                        licensePeriod.setTextContent(info.getLicensePeriod());
                        needWrite = true;
                        break;
                    }
                }
            }
            if (needNew) {
                appendMember(document, root, info);
                needWrite = true;
            }
        } else {
            boolean created = false;
            try {
                created = unauthorizedFile.createNewFile();
            } catch (IOException e) {
                logger.warn("create file " + unauthorizedFile.getAbsolutePath() + " failed", e.getMessage());
            }
            if (created) {
                try {
                    document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                } catch (ParserConfigurationException e) {
                    logger.warn(e.getMessage());
                }
                if (document != null) {
                    Element root = document.createElement(membersTag);
                    document.appendChild(root);
                    appendMember(document, root, info);
                    needWrite = true;
                }
            }
        }
        // The file is saved only when an entry was added or a period changed.
        if (needWrite) {
            configWriter.saveFile(unauthorizedFile, document);
        }
    }

    /**
     * Appends one member with the uuid attribute and licensePeriod, desc and type children, in
     * that order.
     */
    private void appendMember(Document document, Node root, MobileOffLineRequestInfo info) {
        Element memberElement = document.createElement(memberTag);
        memberElement.setAttribute(uuidAttr, info.getUUID());
        root.appendChild(memberElement);
        Element child = document.createElement(licensePeriodTag);
        child.setTextContent(info.getLicensePeriod());
        memberElement.appendChild(child);
        child = document.createElement(descTag);
        child.setTextContent(info.getClientDesc());
        memberElement.appendChild(child);
        child = document.createElement(typeTag);
        child.setTextContent(info.getType().name());
        memberElement.appendChild(child);
    }

    private String getBaseUrl(HttpServletRequest request) {
        StringBuffer result = request.getRequestURL();
        // Everything from the last "/" onward is removed. For a URL ending in "/a/b" the result
        // ends in "/a"; for a URL ending in "/", only that slash is dropped.
        return result.delete(result.lastIndexOf("/"), result.length()).toString();
    }

    /**
     * A null body is rejected with the IllegalArgument message. A period of "abc" or null fails
     * parseInt and gives LicensePeriodShouldInteger. "0" or "-3" gives LicensePeriodShouldPostive,
     * while "30" passes. For requests stored through this path, that check is what lets the later
     * parseInt in OffLineLicenseResource.authorize succeed.
     */
    private void validateRequest(MobileOffLineRequestInfo info) {
        if (info == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(Resource.IllegalArgument.name()));
        }

        String licensePeriod = info.getLicensePeriod();
        int number = 0;
        try {
            number = Integer.parseInt(licensePeriod);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(resourceManager.getMessage(Resource.LicensePeriodShouldInteger.name()),
                    e);
        }
        if (number <= 0) {
            throw new IllegalArgumentException(resourceManager.getMessage(Resource.LicensePeriodShouldPostive.name()));
        }
    }
}

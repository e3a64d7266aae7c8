/*
 * Handles one offline license request, identified by its id path segment: it returns the stored
 * entry, or approves or rejects it. Each instance loads the pending requests and the approved
 * licenses from two XML files in the temp directory when it is constructed, and looks entries up
 * by uuid in those lists. Approval computes a date range starting today, caps it at the product
 * license's expiry, derives an MD5-based authority code, writes the approved entry to the
 * authorized file and then deletes the pending entry. Rejection only deletes the pending entry.
 */
package com.torrerio.services.licenses.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.server.config.MobileConnectionInfo;
import com.torrerio.server.config.MobileOffLineInfo;
import com.torrerio.server.config.MobileOffLineRequestInfo;
import com.torrerio.server.config.impl.MobileConfigWriter;
import com.torrerio.services.licenses.resource.Resource;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.util.LicenseTool;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class OffLineLicenseResource extends JaxrsResourceBase {
    /**
     * Conveyor for the JVM default locale; it backs the localized logger below.
     */
    private IMessageConveyor mc = new MessageConveyor(Locale.getDefault());
    private LocLoggerFactory llf = new LocLoggerFactory(mc);
    private LocLogger logger = llf.getLocLogger(this.getClass());
    /**
     * These are snapshots read in the constructor and never refreshed during the instance's life.
     * Removing a pending entry changes only the file, not this list.
     */
    private List<MobileOffLineRequestInfo> unauthorizedInfos;
    private List<MobileOffLineInfo> authorizedInfos;
    /**
     * Names used in the authorized file: a members root holding member elements, each with a uuid
     * attribute and startDate, endDate, desc, type and authorityCode children.
     */
    private static final String membersTag = "members";
    private static final String memberTag = "member";
    private static final String uuidAttr = "uuid";
    private static final String startDateTag = "startDate";
    private static final String endDateTag = "endDate";
    private static final String authorityCodeTag = "authorityCode";
    private static final String descTag = "desc";
    private static final String typeTag = "type";
    private MobileConfigWriter configWriter;
    /**
     * Looks up localized messages in the same bundle that the Resource enum keys belong to.
     */
    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.licenses.LicensesResource");

    private static String authorizedFilePath;
    private static String unauthorizedFilePath;
    private static String osName = System.getProperty("os.name");
    static {
        // uncapitalize lowers only the first letter, so an os.name such as "Windows" becomes
        // "windows" and matches. On Windows the files go in the directory named by the TMP
        // variable. Elsewhere they go in /tmp, with a leading dot in the file name. The
        // unauthorized path must match the one OffLineLicensesResource computes, because that
        // class writes the file this one reads.
        if (StringUtils.uncapitalize(osName).contains("windows")) {
            String baseDir = new File(System.getenv("TMP")).getPath();
            authorizedFilePath = baseDir + File.separator + "authoriedFile.xml";
            unauthorizedFilePath = baseDir + File.separator + "unAuthoriedFile.xml";
        } else {
            String baseDir = "/tmp";
            authorizedFilePath = baseDir + File.separator + ".authoriedFile.xml";
            unauthorizedFilePath = baseDir + File.separator + ".unAuthoriedFile.xml";
        }
    }

    /**
     * The request parameter is not used. Loading both files here means each request works on the
     * file contents as they were when its instance was built.
     */
    public OffLineLicenseResource(@Context final ServletConfig config, @Context HttpServletRequest request) {
        this.setServletConfig(config);
        configWriter = MobileConfigWriter.getInstance();

        this.unauthorizedInfos = configWriter.loadUnauthorizedInfos(unauthorizedFilePath);
        this.authorizedInfos = configWriter.loadAuthorizedInfos(authorizedFilePath);
    }

    @GET
    public Object getResourceConent(@Context HttpServletRequest request, @PathParam("id") String uuid) {
        MobileOffLineInfo info = findAuthorizedInfo(uuid);
        if (info != null) {
            return info;
        }
        return findUnauthorizedInfo(uuid);
    }

    @PUT
    public synchronized boolean authorize(@Context HttpServletRequest request, @PathParam("id") String uuid,
            boolean isAuthorized) {

        // A missing id fails here with an IllegalArgumentException carrying the localized
        // IllegalArgument message; the application registers a mapper for that exception type.
        checkNotNull(uuid);

        // Dates are stored as yyyy-MM-dd text, and the same format is used below to parse a stored
        // end date back.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        MobileOffLineRequestInfo unauthorizedInfo = findUnauthorizedInfo(uuid);
        // Only an id that is still pending can be approved or rejected. An id found only in the
        // authorized list also gets 400 here.
        if (unauthorizedInfo == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(Resource.OffLineLicenseResourceNotFoundSuchItem.name()));
        }

        if (isAuthorized) {
            Calendar calendar = Calendar.getInstance();
            // This is today's date at local midnight. The deprecated Date constructor takes the
            // year minus 1900 and a 0-based month, which is exactly what Calendar returns for
            // MONTH.
            Date startDate = new Date(calendar.get(Calendar.YEAR) - 1900, calendar.get(Calendar.MONTH), calendar
                    .get(Calendar.DAY_OF_MONTH));
            String startDateStr = format.format(startDate);

            // Multiplying by 1000L first keeps the arithmetic in long. For 30 days that is 30 ×
            // 86,400,000 = 2,592,000,000 ms, which is more than an int can hold.
            int period = Integer.parseInt(unauthorizedInfo.getLicensePeriod());
            long authorizedLongTime = startDate.getTime() + period * 1000L * 60 * 60 * 24;
            Date authorizedEndDate = new Date(authorizedLongTime);

            Date licenseEndDate = getExpireDate();
            // If today plus the period falls after the product license's expiry, the end date is
            // cut back to the expiry date.
            if (authorizedEndDate.after(licenseEndDate)) {
                authorizedEndDate = licenseEndDate;
            }
            String endDate = format.format(authorizedEndDate);

            MobileOffLineInfo authorizedInfo = findAuthorizedInfo(uuid);
            // For an id that is already approved, the entry is changed only when its stored end
            // date is before the new uncapped end time. In that case start, end and code are
            // replaced, while desc and type keep their old values. Otherwise the entry is saved
            // again unchanged.
            if (authorizedInfo != null) {
                String authorizedEndDateStr = authorizedInfo.getEndDate();
                try {
                    Date orgEndDate = format.parse(authorizedEndDateStr);
                    if (orgEndDate.getTime() < authorizedLongTime) {
                        authorizedInfo.setStartDate(startDateStr);
                        authorizedInfo.setEndDate(endDate);
                        // The authority code is the MD5 of appId, start text and end text joined,
                        // using the platform default charset, then written out by toByteString.
                        authorizedInfo.setAuthorityCode(toByteString(md5Digest((authorizedInfo.getAppId()
                                + startDateStr + endDate).getBytes())));
                    }
                } catch (ParseException e) {
                    // An unparsable stored end date leaves the entry as it was and only logs a
                    // warning; the text is passed to the resource manager as a literal key.
                    logger.warn(resourceManager.getMessage("ParseExceptionn.message", e.getMessage()));
                }
            } else {
                // A first approval copies the description and type from the pending request and
                // uses the uuid as appId.
                authorizedInfo = new MobileOffLineInfo();
                authorizedInfo.setAppId(uuid);
                authorizedInfo.setStartDate(startDateStr);
                authorizedInfo.setEndDate(endDate);
                authorizedInfo.setClientDesc(unauthorizedInfo.getClientDesc());
                authorizedInfo.setType(unauthorizedInfo.getType());
                authorizedInfo.setAuthorityCode(toByteString(md5Digest((uuid + startDateStr + endDate).getBytes())));

                // A new MOBILE or IEXPRESS approval needs a free slot in MobileConnectionInfo's
                // count. When none is available it fails with 403 before anything is written.
                // Other types skip this check, and re-approvals never reach it.
                switch (unauthorizedInfo.getType()) {
                case MOBILE:
                    if (MobileConnectionInfo.getMobileAvaliableConnectCount() > 0) {
                        MobileConnectionInfo.resetMobileAvaliableConnectCount(false);
                    } else {
                        throw new HttpException(Status.CLIENT_ERROR_FORBIDDEN,
                                resourceManager.getMessage(Resource.MobileLicenseHandlerFullConnection.name()));
                    }
                    break;
                case IEXPRESS:
                    if (MobileConnectionInfo.getiExpressAvailableConnectionCount() > 0) {
                        MobileConnectionInfo.resetiExpressAvaliableConnectCount(false);
                    } else {
                        throw new HttpException(Status.CLIENT_ERROR_FORBIDDEN,
                                resourceManager.getMessage(Resource.MobileLicenseHandlerFullConnection.name()));
                    }
                    break;
                default:
                    break;
                }
            }
            // saveAuthorized returns true on every path that returns, so the pending entry is
            // removed once the authorized write has finished.
            if (saveAuthorized(authorizedInfo)) {
                removeUnauthorizedInfo(unauthorizedInfo.getUUID());
            }
        } else {
            // Rejection deletes the pending entry only and leaves the authorized file untouched.
            removeUnauthorizedInfo(unauthorizedInfo.getUUID());
        }

        return true;
    }

    /**
     * If the authorized file exists, members are matched on their uuid attribute against appId. A
     * match updates only its startDate, endDate and authorityCode text; otherwise a new member is
     * appended. If the file does not exist, it is created empty and given a new document with a
     * members root. In both cases the result is handed to configWriter.saveFile.
     */
    private boolean saveAuthorized(MobileOffLineInfo mobileOfflineInfo) {
        Document authoriedDoc = null;
        boolean isAdded = true;
        File authorizedFile = new File(authorizedFilePath);
        if (authorizedFile.exists()) {
            authoriedDoc = XMLTool.parse(authorizedFile);
            Element authoriedElem = authoriedDoc.getDocumentElement();
            Node[] authoriedInfo = XMLTool.getChildNodes(authoriedElem, memberTag);
            for (Node node : authoriedInfo) {
                String id = XMLTool.getAttribute(node, uuidAttr);
                if (id.equals(mobileOfflineInfo.getAppId())) {
                    isAdded = false;
                    XMLTool.getChildNode(node, startDateTag).setTextContent(mobileOfflineInfo.getStartDate());
                    XMLTool.getChildNode(node, endDateTag).setTextContent(mobileOfflineInfo.getEndDate());
                    XMLTool.getChildNode(node, authorityCodeTag).setTextContent(mobileOfflineInfo.getAuthorityCode());
                    break;
                }
            }
            if (isAdded) {
                appendMember(authoriedDoc, authoriedElem, mobileOfflineInfo);
            }
        } else {
            boolean created = false;
            try {
                created = authorizedFile.createNewFile();
            } catch (IOException e) {
                logger.warn("create file " + authorizedFile.getAbsolutePath() + " failed", e.getMessage());
            }
            if (created) {
                try {
                    authoriedDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                } catch (ParserConfigurationException e) {
                    logger.warn(e.getMessage());
                }
                if (authoriedDoc != null) {
                    Element authorizedElem = authoriedDoc.createElement(membersTag);
                    authoriedDoc.appendChild(authorizedElem);
                    appendMember(authoriedDoc, authorizedElem, mobileOfflineInfo);
                }
            }
        }
        configWriter.saveFile(authorizedFile, authoriedDoc);

        return true;
    }

    /**
     * Child order is startDate, endDate, desc, type, authorityCode, matching the tags that
     * saveAuthorized later looks up by name.
     */
    private void appendMember(Document authoriedDoc, Node authoriedElem, MobileOffLineInfo mobileOfflineInfo) {
        Element memberElem = authoriedDoc.createElement(memberTag);
        memberElem.setAttribute(uuidAttr, mobileOfflineInfo.getAppId());
        authoriedElem.appendChild(memberElem);
        Element startDateElem = authoriedDoc.createElement(startDateTag);
        startDateElem.setTextContent(mobileOfflineInfo.getStartDate());
        memberElem.appendChild(startDateElem);
        Element endDateElem = authoriedDoc.createElement(endDateTag);
        endDateElem.setTextContent(mobileOfflineInfo.getEndDate());
        memberElem.appendChild(endDateElem);
        Element descElem = authoriedDoc.createElement(descTag);
        descElem.setTextContent(mobileOfflineInfo.getClientDesc());
        memberElem.appendChild(descElem);
        Element typeElem = authoriedDoc.createElement(typeTag);
        typeElem.setTextContent(mobileOfflineInfo.getType().name());
        memberElem.appendChild(typeElem);
        Element authorityCodeElem = authoriedDoc.createElement(authorityCodeTag);
        authorityCodeElem.setTextContent(mobileOfflineInfo.getAuthorityCode());
        memberElem.appendChild(authorityCodeElem);
    }

    /**
     * Joins the signed decimal value of each byte with commas, with no trailing comma: {-1, 16, 0}
     * becomes "-1,16,0". An MD5 digest gives 16 numbers, and an empty array gives "".
     */
    private String toByteString(byte[] digest) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < digest.length; i++) {
            buf.append(digest[i]);
            if (i + 1 < digest.length) {
                buf.append(",");
            }
        }
        return buf.toString();
    }

    private byte[] md5Digest(byte[] data) {
        MessageDigest md;
        // If no MD5 provider is available the empty array is returned, which toByteString turns
        // into an empty authority code.
        byte[] digest = new byte[] {};
        try {
            // 1 创建一个提供信息摘要算法的对象，初始化为md5算法对象
            md = MessageDigest.getInstance("MD5");
            // 2 将消息摘要数据加入
            md.update(data);
            // 3 获得最后的摘要
            digest = md.digest();
        } catch (NoSuchAlgorithmException e) {
            logger.warn(e.getMessage(), e.getCause());
        }
        return digest;
    }

    /**
     * Throws IllegalArgumentException with the localized IllegalArgument message when the value is
     * null; any non-null value passes.
     */
    private void checkNotNull(Object target) {
        if (target == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(Resource.IllegalArgument.name()));
        }
    }

    private Date getExpireDate() {
        // getLicenseInfo is called first and its return value is ignored.
        LicenseTool.getLicenseInfo();
        // The expiry text is split on "-" into year, month and day. The year is reduced by 1900
        // and the month by 1 to fit the deprecated Date constructor, so the result is local
        // midnight on the expiry day.
        String[] expireDateStr = LicenseTool.getExpireDateTime().split("-");
        return new Date(Integer.parseInt(expireDateStr[0]) - 1900, Integer.parseInt(expireDateStr[1]) - 1, Integer
                .parseInt(expireDateStr[2]));
    }

    /**
     * A linear scan that returns the first candidate whose uuid equals the argument. A null uuid
     * simply finds nothing, because equals(null) is false.
     */
    private MobileOffLineRequestInfo findUnauthorizedInfo(String uuid) {
        MobileOffLineRequestInfo result = null;
        for (MobileOffLineRequestInfo candidate : unauthorizedInfos) {
            if (candidate.getUUID().equals(uuid)) {
                result = candidate;
                break;
            }
        }
        return result;
    }

    /**
     * Same scan over the approved list, matching on appId; it returns the first match or null.
     */
    private MobileOffLineInfo findAuthorizedInfo(String uuid) {
        MobileOffLineInfo result = null;
        for (MobileOffLineInfo candidate : authorizedInfos) {
            if (candidate.getAppId().equals(uuid)) {
                result = candidate;
                break;
            }
        }
        return result;
    }

    /**
     * The member whose uuid attribute matches is deleted from the parsed pending file through
     * configWriter. setFileVisibleOrHidden is then called with true, and the document is saved.
     * This changes only the file; unauthorizedInfos keeps the entry until a new instance reloads
     * it.
     */
    private void removeUnauthorizedInfo(String uuid) {
        File unauthorizedFile = new File(unauthorizedFilePath);
        Document document = XMLTool.parse(unauthorizedFile);
        Element root = document.getDocumentElement();
        configWriter.deleteChildNodeByName(root, memberTag, uuid);
        configWriter.setFileVisibleOrHidden(unauthorizedFile, true);
        configWriter.saveFile(unauthorizedFile, document);
    }
}

/*
 * Handles an offline license for this server through three HTTP methods. POST forwards the
 * requested uuid, license period and client description to a remote license server and returns
 * that server's reply. PUT records the uuid and license server address in a local XML file, under
 * a member element tagged with this server's key. GET finds that member, fetches the license from
 * the remote server and returns it as JSON. When the reply has an authorization code, GET also
 * writes its dates, description and code into the file. GET returns null until a PUT has written a
 * member for this server key, because only update creates members.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ClientType;
import com.torrerio.server.config.IExpressOfflineInfo;
import com.torrerio.server.config.IExpressOfflineRequestInfo;
import com.torrerio.server.config.MobileOffLineRequestInfo;
import com.torrerio.server.config.impl.MobileConfigWriter;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;

import java.io.File;
import java.io.IOException;

import javax.ws.rs.WebApplicationException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 申请离线license
 */
public class ApplyOffLineLicenseResource extends ManagerResourceBase {

    /**
     * Names used in the local XML file: a members root holding member entries, each with a server
     * attribute and uuid and licenseServer children. startDate, endDate, clientDesc and
     * authorityCode are added later, copied from license JSON keys of the same names.
     */
    private static final String MEMBERS_ELEMENT = "members";
    private static final String MEMBER_ELEMENT = "member";
    private static final String UUID_ELEMENT = "uuid";
    private static final String SERVER_ELEMENT = "server";
    private static final String LICENSE_SERVER_ELEMENT = "licenseServer";
    private static final String START_DATE_ELEMENT = "startDate";
    private static final String END_DATE_ELEMENT = "endDate";
    private static final String AUTHORITY_CODE_ELEMENT = "authorityCode";
    private static final String CLIENT_DESC_ELEMENT = "clientDesc";
    //协助发送和接收请求/响应结果的对象。
    private MobileConfigWriter configWriter = MobileConfigWriter.getInstance();
    /**
     * Key that tells this server instance's entry apart inside the shared XML file: host name,
     * underscore, request port. For example, host node1 on port 8090 gives node1_8090.
     */
    private String serverKey;
    /**
     * Base URL of this server up to and including the last slash. checkRequestEntityObjectValid
     * uses it to stop a server from requesting a license from itself.
     */
    private String rootUrl;
    private static ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
    private static final LocLogger logger = LogUtil.getLocLogger(ApplyOffLineLicenseResource.class, resourceManager);


    /**
     * 初始化离线申请许可资源对象
     *
     * @param context 上下文
     * @param request 离线申请许可请求对象
     * @param response 离线申请许可响应对象
     */
    public ApplyOffLineLicenseResource(Context context, Request request, Response response) {
        super(context, request, response);
        this.serverKey = Tool.getHostName() + "_" + request.getHostRef().getHostPort();
        setSupportedOperations(util.supportedOperations(new String[] { "GET", "POST", "PUT" }));
        String url = request.getRootRef().toString();
        rootUrl = url.substring(0, url.lastIndexOf('/') + 1);
    }

    /**
     * 向真实的服务链接发送请求
     * @param model 请求参数
     * @return 请求结果
     */
    @Override
    public PostResult createChild(Object model) {
        PostResult result = new PostResult();
        IExpressOfflineRequestInfo requestInfo = (IExpressOfflineRequestInfo) model;
        String licenseServer = requestInfo.licenseServer;
        licenseServer += "services/mobileLicenses.rjson";
        MobileOffLineRequestInfo mobileOffLineRequestInfo = new MobileOffLineRequestInfo();
        mobileOffLineRequestInfo.setUUID(requestInfo.uuid);
        mobileOffLineRequestInfo.setLicensePeriod(requestInfo.licensePeriod);
        mobileOffLineRequestInfo.setClientDesc(requestInfo.clientDesc);
        // Every request built here is sent as client type IEXPRESS, whatever the caller supplied.
        mobileOffLineRequestInfo.setType(ClientType.IEXPRESS);
        Object content = new JsonConverter().toFormatedObject(mobileOffLineRequestInfo);
        // The request object is sent as JSON text in the POST body, and the remote response text
        // is handed back as the child content.
        result.childContent = configWriter.sendRequestWithResponse(licenseServer, "POST", content.toString());
        return result;
    }

    /**
     * 向真实的服务链接发送查询请求
     * @return 返回资源请求状态
     */
    @Override
    public Object getResourceContent() {
        // If the file does not exist, the method falls through and returns null.
        File configFile = new File(ManagementRestUtil.getIexpressOffineLicFile());
        if (configFile.exists()) {
            Document document = XMLTool.parse(configFile);
            if (document != null) {
                Node rootEle = document.getDocumentElement();
                //查找对应的member节点
                Element memberEle = findMemberElement(rootEle);
                if (memberEle != null) {
                    String uuid = XMLTool.getChildNode(memberEle, UUID_ELEMENT).getTextContent();
                    String licenseServer = XMLTool.getChildNode(memberEle, LICENSE_SERVER_ELEMENT).getTextContent();
                    //请求license的服务地址
                    String licServer = licenseServer + "services/mobileLicenses/" + uuid + ".rjson";
                    String mobileOfflineLicense = null;
                    try {
                        mobileOfflineLicense = configWriter.sendRequestWithResponse(licServer, "GET", null);

                    } catch (WebApplicationException e) {
                        logger.debug(e.getMessage(), e);
                        // A failed fetch drops this server's member from the document and rewrites
                        // the file. The next GET then finds no member and returns null until
                        // another PUT.
                        rootEle.removeChild(memberEle); // 请求报错时说明证书已经无效,需要把原来保存的文件也删除
                        configWriter.saveFile(configFile, document);
                        // The error text becomes the response content in place of a license.
                        return e.getMessage();
                    }
                    if (mobileOfflineLicense != null) {
                        try {
                            // 请求成功时，要把起始时间和结束时间信息加入到配置文件中
                            JSONObject json = new JSONObject(mobileOfflineLicense);
                            // The license server address is added to the returned JSON, so the
                            // client sees where the license came from.
                            json.put(LICENSE_SERVER_ELEMENT, licenseServer);
                            mobileOfflineLicense = json.toString();
                            //保存文件
                            if (json.has(ApplyOffLineLicenseResource.AUTHORITY_CODE_ELEMENT)) {
                                appendLicenseFields(document, memberEle, json);
                                configWriter.saveFile(configFile, document);
                            }
                        } catch (JSONException e) {
                            logger.warn(resourceManager.getMessage("ApplyOffLineLicenseResource.json.exception"), e);
                        }
                    }
                    return mobileOfflineLicense;
                }
            } 
        } 
        // Reached when the file, the parsed document or a matching member is missing.
        return null;
    }

    /**
     * 判断资源是否存在
     */
    @Override
    public final boolean isResourceExist() {
        // Always true; a missing license shows up as null content from getResourceContent instead.
        return true;
    }

    /*
     * 校验form表单
     */
    public final void checkRequestEntityObjectValid(Object model) {
        // throwBadRequest always throws, so checking stops at the first failed rule and a null
        // model never reaches the later checks.
        if (model == null) {
            throwBadRequest("请求参数不能为空");
        }
        // Other model types, such as the IExpressOfflineInfo read for PUT, pass with no checks.
        if (model instanceof IExpressOfflineRequestInfo) {
            IExpressOfflineRequestInfo mobileOffLineRequestInfo = (IExpressOfflineRequestInfo) model;
            String licenseServer = mobileOffLineRequestInfo.licenseServer;
            if (StringUtils.isEmpty(licenseServer)) {
                throwBadRequest("许可服务器地址不能为空");
            }
            // Requires an http prefix and at least one colon; https addresses also pass this test.
            if (!(licenseServer.startsWith("http") && licenseServer.contains(":"))) {
                throwBadRequest("许可服务器地址格式不正确");
            }
            // Compared with rootUrl as exact text, so only a character-for-character match counts
            // as this server.
            if (StringUtils.equals(licenseServer, rootUrl)) {
                throwBadRequest("不能向自己申请许可");
            }
            String IP = licenseServer.substring(licenseServer.indexOf("http://") + 7, licenseServer.lastIndexOf(':'));
            if (!util.checkIPValid(IP)) {
                throwBadRequest("许可服务器地址格式不正确");
            }
            String licensePeriod = mobileOffLineRequestInfo.licensePeriod;
            int period = 0;
            try {
                // For example, "30" gives 30. "abc" fails parsing, while "0" and "-5" fail the
                // positive check below; all get the same message.
                period = Integer.parseInt(licensePeriod);
            } catch (NumberFormatException e) {
                throwBadRequest("许可长度格式不正确，必须为正整数");
            }
            if (period <= 0) {
                throwBadRequest("许可长度格式不正确，必须为正整数");
            }
        }
    }

    /**
     * 返回数据字节流使用的对象。
     * @return 返回抽象实体实例对象
     */
    @Override
    public final Object getRequestEntityObject() {

        // PUT bodies become IExpressOfflineInfo for update; every other method, in practice POST
        // for createChild, becomes IExpressOfflineRequestInfo.
        if (getRequest().getMethod().equals(Method.PUT)) {
            return util.getRequestEntityObject(this, IExpressOfflineInfo.class);
        } else {
            return util.getRequestEntityObject(this, IExpressOfflineRequestInfo.class);
        }
    }

    /**
     * 更新指定资源，将下载好的license文件信息存入xml文件
     * @param model 存入要更新的信息
     */
    @Override
    public void update(Object model) {
        IExpressOfflineInfo mobileOfflineInfo = (IExpressOfflineInfo) model;
        Document document = null;
        //判断配置文件是否存在
        File configFile = new File(ManagementRestUtil.getIexpressOffineLicFile());
        // A missing file is created empty and given a fresh document whose root is members.
        if (!configFile.exists()) {
            //不存在则创建，存在则读取
            boolean create = false;
            try {
                create = configFile.createNewFile();
            } catch (IOException e) {
                logger.warn(resourceManager.getMessage("ApplyOffLineLicenseResource.io.exception"), e); // 创建配置文件失败
            }
            // A document exists only if the file was newly created. If creation fails or returns
            // false, document stays null and nothing is written.
            if (create) {
                try {
                    DocumentBuilder parse = XMLTool.newDocumentBuilderFactory(false).newDocumentBuilder();
                    document = parse.newDocument();
                } catch (ParserConfigurationException e) {
                    logger.warn(resourceManager.getMessage("ApplyOffLineLicenseResource.parseconfiguration.exception"), e); // 配置解析失败
                }
                if (document != null) {
                    document.appendChild(document.createElement(MEMBERS_ELEMENT));
                }
            }
        } else {
            // An existing file is parsed as is; if this yields null, the update writes nothing.
            document = XMLTool.parse(configFile);
        }

        if (document != null) {
            // Each call appends another member without removing an earlier one for the same
            // serverKey; findMemberElement returns the first match in document order.
            appendMemberElement(document, document.getDocumentElement(), mobileOfflineInfo);
            //保存document到文件
            configWriter.saveFile(configFile, document);
        }

    }

    /**
     * Builds a member element carrying this instance's serverKey and the PUT body's uuid and
     * licenseServer, and attaches it under the root.
     */
    private void appendMemberElement(Document doc, Node rootEle, IExpressOfflineInfo mobileOfflineInfo) {
        // 轮询时赋的值
        Node memberEle = doc.createElement(MEMBER_ELEMENT);
        ((Element) memberEle).setAttribute(SERVER_ELEMENT, serverKey);
        rootEle.appendChild(memberEle);
        Node uuidEle = doc.createElement(UUID_ELEMENT);
        uuidEle.setTextContent(mobileOfflineInfo.uuid);
        memberEle.appendChild(uuidEle);
        Node licEle = doc.createElement(LICENSE_SERVER_ELEMENT);
        licEle.setTextContent(mobileOfflineInfo.licenseServer);
        memberEle.appendChild(licEle);

    }

    /**
     * Copies the four license fields from the JSON into child elements of the member. Any missing
     * key throws JSONException before the file is saved, though earlier fields may already have
     * been appended in memory.
     */
    private void appendLicenseFields(Document doc, Element memberEle, JSONObject json) throws JSONException {
        Element startele = doc.createElement(START_DATE_ELEMENT);
        startele.setTextContent(json.getString(START_DATE_ELEMENT));
        memberEle.appendChild(startele);
        Element endele = doc.createElement(END_DATE_ELEMENT);
        endele.setTextContent(json.getString(END_DATE_ELEMENT));
        memberEle.appendChild(endele);
        Element cliantdesc = doc.createElement(CLIENT_DESC_ELEMENT);
        cliantdesc.setTextContent(json.getString(CLIENT_DESC_ELEMENT));
        memberEle.appendChild(cliantdesc);
        Element auth = doc.createElement(AUTHORITY_CODE_ELEMENT);
        auth.setTextContent(json.getString(AUTHORITY_CODE_ELEMENT));
        memberEle.appendChild(auth);
    }

    /**
     * Linear scan of the root's member children; the server attribute is compared
     * case-insensitively and the first match wins, with null if none matches.
     */
    private Element findMemberElement(Node rootEle) {
        Node[] memberEles = XMLTool.getChildNodes(rootEle, MEMBER_ELEMENT);
        int memberEleslen = memberEles.length;
        for (int i = 0; i < memberEleslen; i++) {
            Element memberEle = (Element) memberEles[i];
            if (StringUtils.equalsIgnoreCase(memberEle.getAttribute(SERVER_ELEMENT), serverKey)) {
                return memberEle;
            }
        }
        return null;
    }

    /**
     * Turns a validation message into an HTTP 400 by throwing; callers rely on it never returning.
     */
    private void throwBadRequest(String msg) {
        HttpException exception = new HttpException(msg);
        exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
        throw exception;
    }

}

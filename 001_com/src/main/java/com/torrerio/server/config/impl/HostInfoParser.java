/*
 * Turns a host configuration XML node into a HostInfo, and into a WebappHostInfo when the type
 * attribute names WEBAPP. parse delegates to parseHostInfo, which reads all attributes up front,
 * resolves the host type, and for WEBAPP builds a second object and copies the shared fields into
 * it. A bad type or port value is logged as a warning instead of thrown, and the defaults stay in
 * place.
 */
package com.torrerio.server.config.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.server.config.HostInfo;
import com.torrerio.server.config.HostType;
import com.torrerio.server.config.WebappHostInfo;
import com.torrerio.server.config.resource.ServerConfigResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Node;

/**
 * iServer 主机信息配置解析。
 * <p>主机类型为 WEBAPP 时解析为 WebappHostInfo，否则解析为 HostInfo。</p>
 */
public class HostInfoParser {

    private IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    /**
     * Warning texts are looked up through resourceManager, which reads the "resource/serverConfig"
     * resources, before they reach this logger.
     */
    LocLogger logger = loggerFactory.getLocLogger(this.getClass());
    private static ResourceManager resourceManager = new com.torrerio.services.util.ResourceManager("resource/serverConfig");


    /**
     * 解析主机信息配置。
     *
     * @param node 主机信息配置节点
     * @return 结果配置对象，节点为 null 时返回 null
     */
    public final HostInfo parse(Node node) {
        return parseHostInfo(node);
    }

    /**
     * 解析主机信息配置，主机类型为 WEBAPP 时返回 WebappHostInfo。
     */
    private HostInfo parseHostInfo(Node node) {

        HostInfo info = null;
        if (node != null) {
            info = new HostInfo();

            // These attributes are read for every host type; port, protocolScheme and cacheEnabled
            // are used only in the WEBAPP branch.
            String hostType = XMLTool.getAttribute(node, "type");
            String uriBase = XMLTool.getAttribute(node, "uriBase");

            // WEBAPP 部署模式需要额外读取的属性。
            String port = XMLTool.getAttribute(node, "port");
            String httpProtocol = XMLTool.getAttribute(node, "protocolScheme");
            String cacheEnabled = XMLTool.getAttribute(node, "cacheEnabled");

            // The match ignores case: "webapp" is upper-cased to "WEBAPP" before valueOf. An
            // unknown name such as "cluster" logs a warning and leaves hostType as HostInfo set
            // it, so the result stays a plain HostInfo.
            if (hostType != null && !hostType.equals("")) {
                try {
                    hostType = hostType.toUpperCase();
                    info.hostType = HostType.valueOf(hostType);
                } catch (IllegalArgumentException e) {
                    logger.warn(resourceManager.getMessage("HostInfoParser.getHostInfo.hostType.notFound", hostType));
                }
            }
            info.uriBase = uriBase;

            // HostType = WEBAPP 部署模式，解析相应的配置到WebappHostInfo中。
            if (info.hostType != null && info.hostType.equals(HostType.WEBAPP)) {
                WebappHostInfo webappInfo = new WebappHostInfo();
                // 解析端口号
                int iPort = -1;
                if (port != null && !port.equals("")) {
                    try {
                        iPort = Integer.valueOf(port);
                    } catch (NumberFormatException e) {
                        logger.warn(resourceManager.getMessage(ServerConfigResource.HOSTINFOPARSER_GETHOSTINFO_WEBAPPPORT_NOTVAILID, port));
                    }
                }
                // 解析协议
                String protocolScheme = "http";
                if (!StringUtils.isEmpty(httpProtocol)) {
                    protocolScheme = httpProtocol;
                }

                //解析缓存
                if (cacheEnabled != null && cacheEnabled.trim().equals("false")){
                    webappInfo.cacheEnabled = false;
                }

                webappInfo.hostType = HostType.WEBAPP;
                webappInfo.port = iPort;
                webappInfo.protocolScheme = protocolScheme;
                // The fields already set on info are copied because info is replaced by webappInfo
                // just below.
                webappInfo.uriBase = info.uriBase;
                webappInfo.interfaceTypes = info.interfaceTypes;
                //赋新值
                info = webappInfo;
            }
        }

        return info;
    }

}

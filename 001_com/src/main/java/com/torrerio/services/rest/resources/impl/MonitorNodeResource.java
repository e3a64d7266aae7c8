/*
 * Reads and updates one monitored node's configuration. The constructor resolves the node once,
 * and every method then works from that nodeInfo. GET merges the stored configuration with
 * recorded hardware figures and withholds the password. PUT goes through
 * checkRequestEntityObjectValid before update; that check requires a reachable http or https
 * address that is unique and an alias that is unique, keeps the stored password when none is sent,
 * and verifies the account's rights.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.commontypes.NodeBaseInfo;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.server.impl.monitor.MonitorManagerUtils;
import com.torrerio.server.impl.monitor.MonitorNodesManager;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.management.MonitorNodeContent;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;

public class MonitorNodeResource extends ManagerResourceBase {
    private MonitorNodesManager nodesManager;
    private MonitorNodeInfo nodeInfo;

    public MonitorNodeResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(Arrays.asList(Method.GET.getName(), Method.HEAD.getName(), Method.PUT.getName()));
        String nodeId = (String) getRequest().getAttributes().get("id");
        // Everything from the first dot on is dropped, so "node1.json" resolves to "node1".
        if (nodeId.indexOf('.') != -1) {
            nodeId = nodeId.substring(0, nodeId.indexOf('.'));
        }
        nodesManager = util.getMonitorManager().getMonitoredNodesManager();
        // Null for an unknown id; isResourceExist and isUpdate both return false in that case.
        nodeInfo = nodesManager.getMonitorNode(nodeId);
    }

    @Override
    public final Object getResourceContent() {
        MonitorNodeContent content = new MonitorNodeContent();
        content.id = nodeInfo.id;
        content.address = nodeInfo.address;
        content.alias = nodeInfo.alias;
        content.enabled = nodeInfo.enabled;
        content.managerAccount = nodeInfo.managerAccount;
        // The stored password is never returned to the client.
        content.managerPassword = null;
        content.servicePublishable = nodeInfo.servicePublishable;

        // The CPU and memory fields keep their defaults when no base info has been recorded for
        // the node.
        NodeBaseInfo nodeBaseInfo = util.getMonitorManager().getMonitorRecordManager().getNodeInfoById(nodeInfo.id);
        if (nodeBaseInfo != null) {
            content.cpuTotalCores = nodeBaseInfo.cpuTotalCores;
            content.cpuFrequency = nodeBaseInfo.cpuFrequency;
            content.memorySize = nodeBaseInfo.memorySize;
        }

        return content;
    }

    @Override
    public final void update(Object obj) {
        MonitorNodeInfo mni = (MonitorNodeInfo) obj;
        // The id always comes from the URL-resolved node, so a request body cannot point the
        // update at a different node.
        mni.id = nodeInfo.id;
        nodesManager.updateMonitorNode(mni);
    }

    @Override
    public final boolean isResourceExist() {
        return nodeInfo != null;
    }

    @Override
    public boolean isUpdate() {
        return nodeInfo != null;
    }

    @Override
    public final Object getRequestEntityObject() {
        return util.getRequestEntityObject(this, MonitorNodeInfo.class);
    }

    @Override
    public final void checkRequestEntityObjectValid(Object obj) {
        if (obj == null) {
            throw new HttpException(org.restlet.data.Status.CLIENT_ERROR_BAD_REQUEST,
                    ManagementResourceUtil.getResourceManager()
                            .getMessage("MonitoredNodesResource.checkRequestEntityObjectValid.param.null"));
        }

        if (!(obj instanceof MonitorNodeInfo)) {
            throw new HttpException(org.restlet.data.Status.CLIENT_ERROR_BAD_REQUEST,
                    ManagementResourceUtil.getResourceManager()
                            .getMessage("MonitoredNodesResource.checkRequestEntityObjectValid.param.invalidType"));
        }

        MonitorNodeInfo monitorNodeInfo = (MonitorNodeInfo) obj;
        // 检查是否有address
        if (StringUtils.isEmpty(monitorNodeInfo.address)) {
            throw new HttpException(org.restlet.data.Status.CLIENT_ERROR_BAD_REQUEST,
                    ManagementResourceUtil.getResourceManager().getMessage(
                            "MonitoredNodesResource.checkRequestEntityObjectValid.param.monitorNodeInfo.address.empty"));
        }

        // 检测address是否可以访问到
        InputStream openStream = null;
        try {
            // Only http and https are accepted; any other scheme is reported the same way as a
            // malformed address.
            URL url = new URL(monitorNodeInfo.address);
            String protocol = url.getProtocol();
            if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
                throw new MalformedURLException("unsupported protocol: " + protocol);
            }
            // Opening the stream makes a real request to the address; any I/O failure is answered
            // as 400 "node is offline.", and the stream is read no further before being closed.
            openStream = url.openStream();
        } catch (MalformedURLException e) {
            throw new HttpException(org.restlet.data.Status.CLIENT_ERROR_BAD_REQUEST,
                    ManagementResourceUtil.getResourceManager().getMessage(
                            "MonitoredNodesResource.checkRequestEntityObjectValid.param.monitorNodeInfo.address.invalid",
                            e.getMessage()),
                    e);
        } catch (IOException e1) {
            throw new HttpException(org.restlet.data.Status.CLIENT_ERROR_BAD_REQUEST, "node is offline.",
                    e1);
        } finally {
            if (openStream != null) {
                IOUtils.closeQuietly(openStream);
            }
        }

        // 检查address是否已存在
        if (!StringUtils.equals(MonitorManagerUtils.trimLastSlash(monitorNodeInfo.address),
                MonitorManagerUtils.trimLastSlash(nodeInfo.address))) {
            // Runs only when the address changes, with trailing slashes ignored, so a node never
            // collides with its own current address.
            MonitorManagerUtils.checkAddressDuplicate(monitorNodeInfo, util.getMonitorManager()
                    .getMonitoredNodesManager()
                    .getMonitorNodeInfos());
        }

        // 检查别名是否重复
        if (!StringUtils.equals(monitorNodeInfo.alias, nodeInfo.alias)) {
            // Runs only when the alias changes, for the same reason as the address check.
            MonitorManagerUtils.checkNodeAliasDuplicate(monitorNodeInfo, util.getMonitorManager()
                    .getMonitoredNodesManager()
                    .getMonitorNodeInfos());
        }

        // 未提交密码时沿用当前保存的密码
        if (monitorNodeInfo.managerPassword == null) {
            // This must happen before the account-right check below, so that check uses the stored
            // password instead of none.
            monitorNodeInfo.managerPassword = nodeInfo.managerPassword;
        }

        // 检测当前保存的监控帐号是否能够访问远程ManagementResource的权限
        MonitorManagerUtils.checkManagerAccountRight(monitorNodeInfo);

    }

    @Override
    public Map<String, Object> getCustomVariableMap() {
        // Exposes the resource content to the response template variables.
        return super.getCustomVariableMapWithContent();
    }
}

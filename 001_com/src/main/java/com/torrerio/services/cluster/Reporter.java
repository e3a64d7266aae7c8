/*
 * Sends a member's state to a monitor over HTTP using a Jersey client, and tells the monitor when
 * a member stops. The outer Reporter holds the current InnerReporter, which is created by
 * setMonitorAddress. So setMonitorAddress must be called before report does anything, and before
 * stop can reach the monitor. report stamps the member with the agentId system property and PUTs
 * it as fastjson to "<monitor>/members/<id>.json", and stop sends a DELETE to the same path. After
 * the first runtime failure in report, the reporter switches to a variant that silently drops
 * later report errors.
 */
package com.torrerio.services.cluster;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.torrerio.services.cluster.resource.ClusterAPIResource;
import com.torrerio.services.components.commontypes.Member;
import com.torrerio.services.util.FastJSONUtils;
import com.torrerio.services.util.ResourceManager;

import java.net.URI;
import java.util.Locale;
import java.util.logging.Filter;
import java.util.logging.LogRecord;

import org.restlet.Context;
import org.restlet.data.Reference;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 汇报器
 *
 */
public final class Reporter {
    private static final String jsonContentType = "application/json";
    private static final String fastJsonContentType = "application/fastjson";
    private IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    LocLogger logger = loggerFactory.getLocLogger(this.getClass());

    private InnerReporter innerReporter;
    private String monitorAddress;
    /**
     * Read once from the "agentId" system property when the reporter is created, and may be null.
     */
    private String agentId = System.getProperty("agentId");

    /**
     * 释放汇报器所引用的资源。
     */
    public void destroy() {
        if (innerReporter != null) {
            innerReporter.destroy();
        }
    }

    /**
     * 汇报器向指定集群汇报成员信息。
     * @param member 待汇报的成员信息
     */
    public void report(Member member) {
        try {
            // With no monitor address set, report returns without doing anything.
            if (innerReporter != null) {
                if (member != null) {
                    // Overwrites any agentId the caller placed on the member.
                    member.agentId = agentId;
                }
                innerReporter.report(member);
            }
        } catch (RuntimeException ex) {
            InnerReporter oldInner = innerReporter;
            try {
                // Any runtime failure, including the argument checks, replaces the reporter with
                // one that swallows report errors. This exception is still rethrown, but later
                // reports fail silently until setMonitorAddress picks a different address. The
                // finally still destroys the old client if building the replacement throws.
                innerReporter = new InnerReporterCatchExceptionNoLog(monitorAddress);
            } finally {
                oldInner.destroy();
            }
            throw ex;
        }
    }

    /**
     * 通知集群停止汇报指定成员。
     * @param memberId 待停止汇报成员ID
     * @param isRemoveMember 是否删除成员
     */
    public void stop(String memberId, boolean isRemoveMember) {
        try {
            this.innerReporter.stop(memberId, isRemoveMember);
        } catch (Exception ex) {
            // Failures here, including a null inner reporter before any address was set, are only
            // logged at debug level.
            this.logger.debug("{} " + "Reporter.stop.failed : {}", memberId, ex.getMessage());
        }
    }

    /**
     * 设置集群监控客户端地址。
     * @param monitorAddress 集群管理器地址
     */
    public void setMonitorAddress(String monitorAddress) {
        // Setting the same address again keeps the current inner reporter, including one already
        // switched to the silent variant.
        if (this.monitorAddress != null && this.monitorAddress.equals(monitorAddress)) {
            return;
        }
        this.monitorAddress = monitorAddress;
        this.innerReporter = new InnerReporter(this.monitorAddress);
    }

    /**
     * 汇报器内部类
     */
    private static class InnerReporter {
        private Client client = Client.create();
        private String monitorAddress;
        private IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
        private LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
        LocLogger logger = loggerFactory.getLocLogger(this.getClass());
        private ResourceManager resourceManager = new ResourceManager("resource/clusterapi");

        /**
         * 构造内部汇报器
         * @param monitorAddress 监控地址
         */
        public InnerReporter(String monitorAddress) {
            // Connect and read timeouts, in milliseconds (30 s each).
            int timeout = 30000;
            this.client.setConnectTimeout(timeout);
            this.client.setReadTimeout(timeout);
            this.monitorAddress = monitorAddress;
            Filter filter = new Filter() {
                @Override
                public boolean isLoggable(LogRecord record) {
                    // Rejecting every record means that installing this filter on the restlet
                    // current logger silences all of its output.
                    return false;
                }
            };
            // 这里对restlet的日志信息进行了过滤
            Context.getCurrentLogger().setFilter(filter);
        }

        /**
         * 预处理监控器URL确保地址结尾是以/members结尾
         * @param monitorAddress 监控器地址
         * @return 符合条件的监控器地址
         */
        public String checkMonitorAddress(String monitorAddress) {
            String tmpMonitorAddress = monitorAddress;
            // 此处处理不标准的的配置
            if (null != tmpMonitorAddress && tmpMonitorAddress.endsWith("/")) {
                tmpMonitorAddress = tmpMonitorAddress.substring(0, monitorAddress.length() - 1);
            }
            if (null != tmpMonitorAddress && !tmpMonitorAddress.endsWith("members")) {
                tmpMonitorAddress = tmpMonitorAddress + "/members";
            }
            return tmpMonitorAddress;
        }

        /**
         * 用来向指定集群汇报一个服务成员信息。
         * @param member 服务成员信息。
         */
        public void report(Member member) {
            // These checks throw before any request is sent, so an invalid member never reaches
            // the monitor.
            if (member == null) {
                throw new IllegalArgumentException(
                        resourceManager.getMessage(ClusterAPIResource.REPORTERREPORTARGUMENTMEMBERNULL.name()));
            }
            if (member.id == null) {
                throw new IllegalArgumentException(
                        resourceManager.getMessage(ClusterAPIResource.REPORTERREPORTMEMBERIDNULL.name()));
            }
            if (member.services == null) {
                throw new IllegalArgumentException(
                        resourceManager.getMessage(ClusterAPIResource.REPORTERREPORTMEMBERSERVICESNULL.name()));
            }
            this.putMember(this.checkMonitorAddress(this.monitorAddress), member);
        }

        /**
         * 向集群注销一个成员 ，用于向ClusterManager 发送信号 。
         * @param memberId 要注销的成员ID 。
         * @param isRemoveMember 是否移除该服务实例
         */
        public void stop(String memberId, boolean isRemoveMember) {
            String tempMonitorAddress = this.checkMonitorAddress(this.monitorAddress);
            URI requestUri;
            if (isRemoveMember) {
                requestUri = new Reference(tempMonitorAddress + "/" + memberId + ".json?reporterRemoved=true").toUri();
            } else {
                requestUri = new Reference(tempMonitorAddress + "/" + memberId + ".json?reporterRemoved=false").toUri();
            }
            this.invokeRequest(tempMonitorAddress, "DELETE", requestUri, null);
        }

        /**
         * 按照REST规范提交到集群管理客户端监控成员
         * @param monitorAddress 监控地址
         * @param member 成员信息
         */
        private void putMember(String monitorAddress, Member member) {
            URI requestUri = new Reference(monitorAddress + "/" + member.id + ".json").toUri();
            // The member is sent as a fastjson string, and its content type goes into both request
            // headers.
            this.invokeRequest(monitorAddress, "PUT", requestUri, FastJSONUtils.toFastJson(member), fastJsonContentType);
        }

        /**
         * 发送json请求
         * @param monitorAddress 监控地址信息
         * @param method 请求方法（GET/PUT/..）
         * @param requestUri 请求URI
         * @param entity 请求内容
         */
        private void invokeRequest(String monitorAddress, String method, URI requestUri, String entity) {
            this.invokeRequest(monitorAddress, method, requestUri, entity, jsonContentType);
        }

        /**
         * 发送请求
         * @param monitorAddress 集群管理地址
         * @param method 请求方法
         * @param requestUri 请求URI
         * @param entity 请求内容
         * @param contentType 请求类型
         */
        private void invokeRequest(String monitorAddress, String method, URI requestUri, String entity, String contentType) {
            // Redirects are not followed, so a 3xx reply counts as a non-200 failure below.
            this.client.setFollowRedirects(false);
            WebResource.Builder builder = client.resource(requestUri).header("Content-Type", contentType + "; charset=UTF-8")
                    .header("X-RequestEntity-ContentType", contentType);
            ClientResponse response = builder.method(method, ClientResponse.class, entity);
            try {
                int statusCode = response.getStatus();
                // Only 200 counts as success, so 201 or 204 also throw. The message includes the
                // address and the status code, plus the response body when there is one.
                if (statusCode != 200) {
                    String info = response.getEntity(String.class);
                    String infoStr = "StatusCode : " + statusCode;
                    if (info != null) {
                        infoStr += ", " + info;
                    }
                    String message = resourceManager.getMessage(ClusterAPIResource.REPORTERREPORTFAILED.name(),
                            monitorAddress, infoStr);
                    throw new IllegalStateException(message);
                }
            } finally {
                // The response is closed on both paths so the connection is released even when an
                // exception is thrown.
                response.close();
            }
        }

        /**
         * 销毁汇报器
         */
        public void destroy() {
            try {
                // A failure to destroy is logged and not rethrown, so the outer report and destroy
                // carry on.
                this.client.destroy();
            } catch (Exception ex) {
                String tempMessage = resourceManager.getMessage(ClusterAPIResource.REPORTERDESTROYFAIL.name(), ex.getMessage());
                logger.warn(tempMessage, ex.getCause());
            }
        }
    }

    /**
     * 忽略汇报异常的汇报器内部类。
     */
    private static class InnerReporterCatchExceptionNoLog extends InnerReporter {
        /**
         * 构造内部汇报器
         * @param monitorAddress 监控地址
         */
        public InnerReporterCatchExceptionNoLog(String monitorAddress) {
            super(monitorAddress);
        }

        @Override
        public void report(Member member) {
            // Only report is wrapped, so stop still throws on this variant. A failure is dropped
            // without logging.
            try {
                super.report(member);
            } catch (Exception ex) {
            }
        }
    }
}

/*
 * Manages proxied service URLs. These are stored with the ${iportalProxyServiceRoot} placeholder
 * in front of the service path, then resolved per request to a proxy root. That root is the
 * configured proxyServerRootUrl, or else is built from the request host and the configured proxy
 * port. getAvailableProxiedUrl makes a stored value unique through ServiceInfoComponent, and a
 * background thread backfills one for each service that lacks it. That thread and
 * ensureProxiedUrlUpdated both lock the cached static instance, so setInstance must have been
 * called before either runs.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ServiceSearchParameter;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.context.ApplicationContext;

public class ServiceProxiedUrlUtils {
    /**
     * Taken from the Spring context in the constructor. It is used for availability checks, for
     * paging through services and for persisting proxied URLs.
     */
    private ServiceInfoComponent serviceInfoComponent;

    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(ServiceProxiedUrlUtils.class,resourceManager);

    private static final String randomCharacters = "abcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * proxiedUrl中的代理根
     */
    public final static String PROXY_SERVICE_ROOT_PLACEHOLDER_STR = "${iportalProxyServiceRoot}";

    /**
     * The cached instance, set only through setInstance. It is also the monitor shared by the
     * update thread and ensureProxiedUrlUpdated.
     */
    private static ServiceProxiedUrlUtils instance;

    /**
     * False while a backfill runs. It is volatile so that the unlocked read in
     * ensureProxiedUrlUpdated sees the thread's final write.
     */
    private volatile boolean proxiedUrlUpdated = false;

    private ServiceProxiedUrlUtils(ApplicationContext context) {
        serviceInfoComponent = (ServiceInfoComponent) context.getBean("serviceInfoComponent");
    }

    /**
     * 获取Spring注入的 ServiceProxiedUrlUtils 实例(无缓存)。
     */
    public static ServiceProxiedUrlUtils getInstance(ApplicationContext context) {
        // Each call builds a new object and leaves the cached instance untouched.
        return new ServiceProxiedUrlUtils(context);
    }

    /**
     * 设置ServiceProxiedUrlUtils对象实例。
     */
    public static void setInstance(ServiceProxiedUrlUtils instance) {
        ServiceProxiedUrlUtils.instance = instance;
    }

    /**
     * 获取{@link ServiceProxiedUrlUtils}对象的实例(缓存)。
     */
    public static ServiceProxiedUrlUtils getInstance() {
        return instance;
    }

    /**
     * 根据{@code serviceUrl}，获取一个不重复的proxiedUrl。
     */
    public String getAvailableProxiedUrl(String serviceUrl) throws MalformedURLException {
        // The input must be an absolute URL, or MalformedURLException is thrown. Only its path is
        // kept below, so host, port and query are dropped.
        URL url = new URL(serviceUrl);

        //生成proxiedUrl 是符合 ${iportalProxyServiceRoot}${sourcePath} 的格式.
        String proxiedUrl = null;
        //通过简单的位移尝试生成可用的proxiedUrl (不同用户注册相同服务地址，不能重复)
        proxiedUrl = PROXY_SERVICE_ROOT_PLACEHOLDER_STR + url.getPath();
        //循环查询时，最多只要查询5(4次随机）次proxiedUrl是否可用
        for (int i = 0; i < 4; i++) {
            if (serviceInfoComponent.isProxiedUrlAvailable(proxiedUrl)) {
                return proxiedUrl;
            }
            //生成8位随机字符串
            String randomStr = RandomStringUtils.random(8, randomCharacters);
            //在当前proxiedUrl基础上增加一个随机字符串，确保唯一
            proxiedUrl = StringUtils.replaceOnce(proxiedUrl, PROXY_SERVICE_ROOT_PLACEHOLDER_STR, PROXY_SERVICE_ROOT_PLACEHOLDER_STR + "/" + randomStr);
        }

        // The fifth and last check, on the value after the fourth random segment. If that value is
        // taken too, the request fails with status 500.
        if (!serviceInfoComponent.isProxiedUrlAvailable(proxiedUrl)) {
            throw new HttpException(Status.valueOf(500), resourceManager.getMessage(IPortalResource.SERVICEPROXIEDURLUTILS_GETAVAILABLEPROXIEDURL_NOVALID_IDENTIFYURL));
        }
        return proxiedUrl;

    }

    /**
     * 在后台线程中为所有缺少proxiedUrl的服务生成并保存proxiedUrl。
     */
    public void updateAllProxiedService() {
        // Returns at once. The thread sets proxiedUrlUpdated to false only after it has taken the
        // lock, so a check made just after this call can still see true.
        new UpdateAllProxiedServiceThread().start();
    }

    /**
     * 用户访问操作首先要调用 ensureProxiedUrlUpdated() 方法，
     * 只有proxiedUrl未全部更新完成才需要进行等待，否则直接执行后续操作。
     */
    public void ensureProxiedUrlUpdated() {
        // When the flag is false, the caller blocks on the shared monitor, which the update thread
        // holds for its whole run. The caller therefore waits for a running backfill to finish
        // before continuing.
        if (!proxiedUrlUpdated) {
            synchronized (instance) {
                proxiedUrlUpdated = true;
                return;
            }
        }
    }

    /**
     * 使用请求的主机名替换服务信息中的代理根占位符
     */
    public static void updataServiceInfoWithRequestHost(final String serverName, ServiceInfo info) {
        if (info == null){
            return;
        }
        if (StringUtils.isBlank(serverName)){
            throw new IllegalArgumentException("serverName is blank");
        }
        // A blank proxiedUrl falls back to linkPage. The exception branch is reached only when
        // proxyLocalServices returns true, which it never does here.
        if (StringUtils.isBlank(info.proxiedUrl)){
            //所有做对外服务的 proxiedUrl 都不允许为空。内嵌服务例外
            if (!SourceType.OTHERS.equals(info.type) && isLocalServiceProxied()){
                throw new IllegalArgumentException("proxiedUrl is blank");
            }
            info.proxiedUrl = info.linkPage;
            return;
        }
        // The placeholder is resolved to the real root first. replaceInfoPlaceholder is then
        // passed linkPage as the source and the resolved proxiedUrl as the replacement.
        info.proxiedUrl = getRealProxiedUrl(serverName, info.proxiedUrl);
        replaceInfoPlaceholder(info, info.linkPage, info.proxiedUrl);
    }

    public static String getRealProxiedUrl(final String serverName, String proxiedUrl) {
        // Only the first placeholder is replaced, and a value without one comes back unchanged. A
        // null proxiedUrl yields null, as StringUtils.replaceOnce does.
        return StringUtils.replaceOnce(proxiedUrl, PROXY_SERVICE_ROOT_PLACEHOLDER_STR,
                getProxyServiceRoot(serverName));
    }

    private static void replaceInfoPlaceholder(ServiceInfo info, String src, String des) {
        // linkPage 保持不变
        String oldValue = info.linkPage;
        PlaceholderUtils placeholderUtils = new PlaceholderUtils();
        placeholderUtils.replaceServiceInfoPlaceholder(info, src, des);

        // Restoring the saved value keeps linkPage as it was, whatever the placeholder replacement
        // did to it.
        info.linkPage = oldValue;
    }

    /**
     * 读取 iportal.xml 中 serviceProxy 的 port 配置.
     *
     * @return port 属性的配置值，如"8094"，return null 表示没有配置或者不大于0
     */
    public static String getProxyPort() {
        IportalSetting iportalSetting = IportalSettingManager
            .getInstance().getIportalSetting();
        if (iportalSetting == null
            || iportalSetting.serviceProxy == null) {
            return null;
        }
        int Port = iportalSetting.serviceProxy.port;
        // Zero or negative ports count as not configured.
        if (Port <= 0) {
            return null;
        }
        return Integer.toString(Port);
    }

    /**
     * 去读取 serviceProxy 字段在 iportal.xml 中的配置.
     *
     * @return proxyServerRootUrl 属性的配置值，如"http://proxy.example", return null 表示没有配置
     */
    public static String getProxyrUrl() {
        IportalSetting iportalSetting = IportalSettingManager
            .getInstance().getIportalSetting();
        if (iportalSetting == null
            || iportalSetting.serviceProxy == null) {
            return null;
        }
        if (null != iportalSetting.serviceProxy.proxyServerRootUrl) {
            return iportalSetting.serviceProxy.proxyServerRootUrl;
        }
        return null;
    }

    /**
     * Backfills proxiedUrl for every stored service, page by page, while holding the shared
     * monitor. Failures for single services are collected into one warning instead of stopping the
     * run.
     */
    private class UpdateAllProxiedServiceThread extends Thread {
        private StringBuilder failureMessages = new StringBuilder();

        UpdateAllProxiedServiceThread() {
            this.setName(UpdateAllProxiedServiceThread.class.getSimpleName());
        }

        @Override
        public void run() {
            synchronized (instance) {
                proxiedUrlUpdated = false;
                long start = System.currentTimeMillis();
                ServiceSearchParameter serviceSearchParameter = new ServiceSearchParameter();
                serviceSearchParameter.currentPage = 1;
                // Services are read 1000 per page, with a mock user holding the ADMIN role as the
                // current user. For example, a totalPage of 3 leads to fetching pages 1, 2 and 3.
                serviceSearchParameter.pageSize = 1000;
                User user = new User();
                user.name = "UpdateAllProxiedServiceThread_Mock_ADMIN";
                user.roles = new String[]{"ADMIN"};
                serviceSearchParameter.currentUser = user;

                Page<ServiceInfo> serviceInfoPage = serviceInfoComponent.getServiceInfos(serviceSearchParameter);
                if (serviceInfoPage != null) {
                    updateServiceList(serviceInfoPage.content);
                    int totalPage = serviceInfoPage.totalPage;
                    for (int i = 2; i <= totalPage; i++) {
                        serviceSearchParameter.currentPage = i;
                        serviceInfoPage = serviceInfoComponent.getServiceInfos(serviceSearchParameter);
                        if (serviceInfoPage != null) {
                            updateServiceList(serviceInfoPage.content);
                        }
                    }
                }

                if (failureMessages.length() > 0) {
                    logger.warn(failureMessages.toString());
                }
                long cost = System.currentTimeMillis() - start;
                logger.debug("ServiceProxiedUrlUtils_UpdateAllProxiedServiceThread.run_cost_time："
                        + cost + "ms");
                // Set only at the end of a run that completes, after every page has been
                // processed.
                proxiedUrlUpdated = true;
            }
        }

        private void updateServiceList(List<ServiceInfo> serviceInfoList) {
            if (serviceInfoList != null && serviceInfoList.size() > 0) {
                for (ServiceInfo serviceInfo : serviceInfoList) {
                    // Each service is handled in its own try, so one bad record adds a message and
                    // the loop moves on.
                    try {
                        if (updateProxiedUrl(serviceInfo) == false) {
                            failureMessages
                                    .append(resourceManager
                                            .getMessage(
                                                    IPortalResource.SERVICEPROXIEDURLUTILS_UPDATESERVICESPROXIEDURL_FAILD,
                                                    serviceInfo.id));
                        }
                    } catch (RuntimeException e) {
                        failureMessages
                                .append(resourceManager
                                        .getMessage(
                                                IPortalResource.SERVICEPROXIEDURLUTILS_UPDATESERVICESPROXIEDURL_EXCEPTION,
                                                serviceInfo.id, e.getMessage()));
                    } catch (MalformedURLException e) {
                        failureMessages
                                .append(resourceManager
                                        .getMessage(
                                                IPortalResource.SERVICEPROXIEDURLUTILS_UPDATESERVICESPROXIEDURL_EXCEPTION,
                                                serviceInfo.id, e.getMessage()));
                    }
                }
            }
        }

        /**
         * 返回 true 表示无须更新或更新成功, 返回 false 表示更新失败
         */
        private boolean updateProxiedUrl(ServiceInfo serviceInfo) throws MalformedURLException {
            if (serviceInfo == null) {
                return false;
            }
            // Services that already have a proxiedUrl are skipped and count as success.
            if (StringUtils.isNotBlank(serviceInfo.proxiedUrl)) {
                return true;
            }

            if (StringUtils.isBlank(serviceInfo.linkPage)) {
                throw new MalformedURLException("linkPage is blank");
            }
            // Links under the directory-services placeholder count as success without any change
            // while proxyLocalServices is false. The throw below is reached only if it returns
            // true.
            if (serviceInfo.linkPage.startsWith("${iportalDirectoryServicesRootUrl}")) {
                if (!isLocalServiceProxied()) {
                    //内嵌服务的linkPage 使用 ${iportalDirectoryServicesRootUrl} 占位符，所对应的 ServiceInfo为内嵌服务，无须做代理
                    return true;
                }
                //代理本地服务时，不支持内嵌服务
                throw new RuntimeException("UnSupport_proxy_System_Service.");
            }

            String proxiedUrl = getAvailableProxiedUrl(serviceInfo.linkPage);
            // The result of the persistence call is returned directly; false makes
            // updateServiceList record a failure.
            return serviceInfoComponent.updateServiceProxiedUrl(serviceInfo.id, proxiedUrl);
        }
    }

    private static boolean isLocalServiceProxied() {
        return proxyLocalServices();
    }

    /**
     * 是否对本地服务做代理访问。
     *
     * @return 是否代理本地服务，当前始终为 false
     */
    public static boolean proxyLocalServices() {
        // Hard-coded to false, so every local-proxy branch in this class is inactive.
        return false;
    }

    /**
     * proxiedUrl 的第一段.
     * 优先使用配置文件 iportal.xml 中 serviceProxy 字段的 proxyServerRootUrl.
     * 没有配置则使用 serverName 和配置的代理端口号拼接而成
     *
     * @see #getRealProxyServiceRoot(String, String)
     */
    static String getProxyServiceRoot(String hostName) {

        String proxyUrl = getProxyrUrl();

        // Only null triggers the fallback; a configured empty string is returned as is.
        if (null == proxyUrl) {
            proxyUrl = getRealProxyServiceRoot(hostName, getProxyPort());
        }
        return proxyUrl;
    }

    /**
     * 获取 iportalProxyServiceRoot 的值。
     * 配置了 proxyServerRootUrl 时直接返回该值，
     * 否则返回 http://[serverName]:[servicePort]。
     *
     * @param serverName 请求的地址或主机名
     * @param servicePort 代理端口，为空时读取 iportal.xml 中配置的代理端口
     * @return iportalProxyServiceRoot 的值
     */
    public static String getRealProxyServiceRoot(String serverName, String servicePort) {
        if (StringUtils.isBlank(serverName)) {

            throw new IllegalArgumentException("serverName is blank");
        }
        String proxyServiceRoot = getProxyrUrl();
        // A configured root takes precedence over both arguments.
        if (!StringUtils.isEmpty(proxyServiceRoot)) {
            return proxyServiceRoot;
        }

        //未传入端口时，读取配置的代理端口
        if (StringUtils.isBlank(servicePort)) {
            servicePort = ServiceProxiedUrlUtils.getProxyPort();
            if (servicePort == null) {
                throw new IllegalStateException("check proxySetting:proxyPort is null");
            }
        }
        return "http://" + serverName + ":" + servicePort;
    }
}

/*
 * Chooses and constructs the ServiceInfoAnalyzer that matches a ServiceInfo's source type, handing
 * it the link page with one trailing slash removed. The input is checked first. Any
 * IllegalArgumentException raised by an analyzer's constructor is then turned into an HTTP 400
 * with a localized message. Callers go through the static instance, which setInstance can replace
 * with a subclass; the protected constructor allows such subclasses.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.ResourceManager;

import org.apache.commons.lang3.StringUtils;

/**
 * {@linkplain ServiceInfoAnalyzer}实现类的工厂
 */
public class ServiceInfoAnalyzerGenerator {

    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class.getName());
    private static ServiceInfoAnalyzerGenerator instance = new ServiceInfoAnalyzerGenerator();

    /**
     * Return the instance of {@linkplain ServiceInfoAnalyzerGenerator}
     */
    public static ServiceInfoAnalyzerGenerator getInstance() {
        return instance;
    }

    public static void setInstance(ServiceInfoAnalyzerGenerator instance) {
        ServiceInfoAnalyzerGenerator.instance = instance;
    }

    protected ServiceInfoAnalyzerGenerator() {
    }

    /**
     * 生成{@linkplain ServiceInfoAnalyzer}对象。<br>
     * 如需其他的实现类决策机制，
     * 请通过“setInstance”方法把具体实现类设置到该工厂中。
     *
     * @param info 服务信息对象，不能传入null
     * @return ServiceInfoAnalyzer的实现类
     */
    public ServiceInfoAnalyzer generate(ServiceInfo info) {
        ServiceInfoAnalyzer analyzer = null;
        // checkInfo runs outside the try. A null info, type, linkPage or resTitle therefore
        // surfaces as a plain IllegalArgumentException, not as the HTTP 400.
        checkInfo(info);

        String linkPage = trimTrailingSlash(info.getLinkPage());

        try {
            switch (info.type) {
                case SUPERMAP_REST:
                    analyzer = new IPortalRestServiceInfoAnalyzer(linkPage);
                    break;
                case WMS:
                    analyzer = new WMSServiceInfoAnalyzer(linkPage);
                    break;
                case WMTS:
                    analyzer = new WMTSServiceInfoAnalyzer(linkPage);
                    break;
                case WFS:
                    analyzer = new WFSServiceInfoAnalyzer(linkPage);
                    break;
                case WCS:
                    analyzer = new WCSServiceInfoAnalyzer(linkPage);
                    break;
                case WPS:
                    analyzer = new WPSServiceInfoAnalyzer(linkPage);
                    break;
                case ARCGIS_REST:
                    analyzer = new ArcgisRestServiceInfoAnalyzer(linkPage);
                    break;
                // Any SourceType value without its own case gets the default analyzer.
                default:
                    analyzer = new DefaultServiceInfoAnalyzer(linkPage);
                    break;
            }
        } catch (IllegalArgumentException e) {
            throw new HttpException(
                    400,
                    resourceManager.getMessage(IPortalResource.IPORTALSERVICERESOURCE_REGISTER_SERVICEURL_ILLEGAL), e);
        }

        return analyzer;
    }

    private void checkInfo(ServiceInfo info) {
        if (info == null || info.type == null || info.linkPage == null || info.resTitle == null) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Removes at most one slash: 'a/b/' becomes 'a/b' and 'a/b//' becomes 'a/b/'. Null or empty
     * input is returned unchanged.
     */
    private String trimTrailingSlash(String linkPage) {
        String newLinkPage = linkPage;
        if (StringUtils.isNotEmpty(linkPage) && linkPage.endsWith("/")) {
            newLinkPage = StringUtils.substringBeforeLast(linkPage, "/");
        }

        return newLinkPage;
    }
}

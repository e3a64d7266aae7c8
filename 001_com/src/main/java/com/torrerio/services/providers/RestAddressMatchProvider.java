/*
 * Answers address-match requests by turning geocoding and reverse-geocoding parameters into GET
 * query strings for a remote service, then reading back a list of addresses. A setting comes from
 * the constructor or from a provider context. It is stored, passed to the base class, and its root
 * URL is trimmed to form the prefix of every request. Both lookups build their query text and then
 * share requestAddresses, which appends that text to the root plus /v1/address/<suffix>.json? and
 * passes errors to the base class handler. Index updating is refused, and the listing methods
 * return null.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.GeoAddress;
import com.torrerio.services.components.commontypes.GeoCodingParam;
import com.torrerio.services.components.commontypes.GeoDecodingParam;
import com.torrerio.services.components.commontypes.IndexUpdateParameter;
import com.torrerio.services.components.spi.AddressMatchProvider;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.RestProviderSetting;
import com.torrerio.services.providers.http.Request;
import com.torrerio.services.providers.resource.RAMPResource;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.TypedResourceManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Method;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * RESTful 地址匹配服务提供者。
 */
public class RestAddressMatchProvider extends RestProviderBase implements AddressMatchProvider, Disposable, ProviderContextAware {
    private static final String QUERY_PREFIX = "?";
    private static final TypedResourceManager<RAMPResource> resourceManager = new TypedResourceManager<RAMPResource>(RAMPResource.class);
    private static final LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
    private static final LocLogger logger = loggerFactory.getLocLogger(RestAddressMatchProvider.class);
    /**
     * Kept so getRestProviderSetting can hand it to the base class; it is assigned before the root
     * URL is checked, so it is set even when serviceRootURL is not.
     */
    private RestAddressMatchProviderSetting setting;
    private String serviceRootURL;

    /**
     * Joined between the root and the operation name, so geocoding goes to
     * <root>/v1/address/geocoding.json.
     */
    private static final String ADDRESS_API_PATH = "/v1/address/";

    /**
     * 创建此类的实例。
     */
    public RestAddressMatchProvider() {

    }

    /**
     * 使用setting进行地址匹配
     *
     * @param setting 设置
     */
    public RestAddressMatchProvider(RestAddressMatchProviderSetting setting) {
        applySetting(setting);
    }

    @Override
    public void setProviderContext(ProviderContext providerContext) {
        // The context config is cast without a check, so it must be a
        // RestAddressMatchProviderSetting.
        Object config = providerContext.getConfig(RestAddressMatchProviderSetting.class);
        applySetting((RestAddressMatchProviderSetting) config);
    }

    @Override
    public void dispose() {

    }

    /**
     * Text values are URL-encoded before they are appended to the query.
     */
    public List<GeoAddress> geocoding(GeoCodingParam geoCodingParam) {
        StringBuilder param = new StringBuilder();
        param.append("address=" + encodeParam(geoCodingParam.address));
        // Numeric paging values are appended in their plain string form, with no encoding.
        param.append("&fromIndex=" + geoCodingParam.fromIndex);
        param.append("&toIndex=" + geoCodingParam.toIndex);
        param.append("&maxReturn=" + geoCodingParam.maxReturn);
        // Filters are sent only when the array is non-null and non-empty; the JSON form is
        // URL-encoded into the query.
        if (ArrayUtils.isNotEmpty(geoCodingParam.filters)) {
            param.append("&filters=" + encodeParam(JsonConverter.toJson(geoCodingParam.filters)));
        }

        // The target projection is optional; when present it is sent as URL-encoded JSON under
        // prjCoordSys.
        if (geoCodingParam.targetPrj != null) {
            param.append("&prjCoordSys=" + encodeParam(JsonConverter.toJson(geoCodingParam.targetPrj)));
        }
        return requestAddresses("geocoding", param.toString());
    }

    /**
     * Builds the reverse-lookup query from the point coordinates, optional filters, paging,
     * optional target projection and the search radius, in that order, and sends it to the
     * geodecoding endpoint.
     */
    public List<GeoAddress> geodecoding(GeoDecodingParam geoDecodingParam) {
        StringBuilder param = new StringBuilder();
        param.append("x=" + geoDecodingParam.x);
        param.append("&y=" + geoDecodingParam.y);
        if (ArrayUtils.isNotEmpty(geoDecodingParam.filters)) {
            param.append("&filters=" + encodeParam(JsonConverter.toJson(geoDecodingParam.filters)));
        }
        param.append("&fromIndex=" + geoDecodingParam.fromIndex);
        param.append("&toIndex=" + geoDecodingParam.toIndex);
        param.append("&maxReturn=" + geoDecodingParam.maxReturn);
        if (geoDecodingParam.targetPrj != null) {
            param.append("&prjCoordSys=" + encodeParam(JsonConverter.toJson(geoDecodingParam.targetPrj)));
        }
        // The radius is appended unconditionally, as the last parameter.
        param.append("&geoDecodingRadius=" + geoDecodingParam.geoDecodingRadius);
        return requestAddresses("geodecoding", param.toString());
    }

    public void updateIndex(IndexUpdateParameter updateParam) {
        // Always throws, with a localized message naming the unsupported operation.
        throw new UnsupportedOperationException(resourceManager.getMessage(RAMPResource.RAMP_NOTSUPPORTED, "updateIndex"));
    }

    @Override
    protected RestProviderSetting getRestProviderSetting() {
        return setting;
    }

    private void applySetting(RestAddressMatchProviderSetting restAddressMatchProviderSetting) {
        this.setting = restAddressMatchProviderSetting;

        // The base class is initialised before the URL check, so a blank URL still leaves the base
        // configured with this setting.
        super.init(setting);

        // A null, empty or whitespace-only URL is logged and leaves serviceRootURL unchanged.
        if (StringUtils.isBlank(setting.restServiceRootURL)) {
            logger.error(resourceManager.getMessage(RAMPResource.RAMP_INIT_URL_NULL));
            return;
        }
        String strTemp = setting.restServiceRootURL.trim();
        while (strTemp.endsWith("/")) {
            strTemp = strTemp.substring(0, strTemp.length() - 1);
        }

        // Reached when the URL was only slashes, e.g. '///', which trims to an empty string.
        if (strTemp.length() == 0) {
            logger.error(resourceManager.getMessage(RAMPResource.RAMP_INIT_URL_NULL));
            return;
        }
        this.serviceRootURL = strTemp;
    }

    private List<GeoAddress> requestAddresses(String suffix, String param) {
        StringBuilder url = new StringBuilder();
        url.append(serviceRootURL + ADDRESS_API_PATH + suffix + ".json" + QUERY_PREFIX);
        url.append(param);

        Request request = new Request(Method.GET, url.toString());
        List<GeoAddress> result = null;
        try {
            result = executeRequestForList(request, GeoAddress.class, true);
        } catch (RestRequestException e) {
            // If the handler returns instead of throwing, result stays null and null is returned.
            handleExeption(e);
        }
        return result;
    }

    private static String encodeParam(String value) {
        try {
            // String.valueOf makes a null value encode as the text 'null'; URLEncoder uses form
            // encoding, so spaces become '+'.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean isUpdatingIndex() {
        // Reports that no index update is in progress, consistent with updateIndex being
        // unsupported.
        return false;
    }

    @Override
    public String getUid() {
        return null;
    }

    public List<String> getDatasourceNames() {
        return null;
    }

    public List<String> getDatasetNamesbyInUse(String datasourceName) {
        return null;
    }
}

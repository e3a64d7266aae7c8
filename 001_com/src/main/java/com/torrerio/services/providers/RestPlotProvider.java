/*
 * Talks to a remote plotting service over REST. It lists and fetches symbol libraries, builds
 * graphic objects from symbol codes and input points, and saves, reads, deletes, downloads and
 * pages through stored SML files. Every call builds its URL from serviceRootURL, which
 * applySetting sets after trimming whitespace and trailing slashes, then runs a Request through
 * the base class executors. A RestRequestException goes to handleExeption; if that returns, the
 * method falls back to an empty array, null or false. Query values are appended in their string
 * form.
 */
package com.torrerio.services.providers;

import com.alibaba.fastjson.serializer.PropertyFilter;
import com.torrerio.services.components.commontypes.GeoGraphicObject;
import com.torrerio.services.components.commontypes.GetGraphicObjectParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.SMLInfo;
import com.torrerio.services.components.commontypes.SymbolLib;
import com.torrerio.services.components.spi.PlotProvider;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.RestProviderSetting;
import com.torrerio.services.providers.http.JsonRepresentation;
import com.torrerio.services.providers.http.Request;
import com.torrerio.services.providers.resource.RDPResource;
import com.torrerio.services.rest.util.FastJsonUtils;

import java.util.List;

import org.json.JSONArray;
import org.restlet.data.Method;

/**
 * RESTful 标绘提供者。
 */
public class RestPlotProvider extends RestProviderBase implements PlotProvider, ProviderContextAware {
    /**
     * Each path starts with '/' and is appended to the trimmed root; each operation then adds
     * .json, .sml or nothing.
     */
    private static final String GRAPHIC_OBJECT_PATH = "/plot/graphicObject";
    private static final String SYMBOL_LIBS_PATH = "/plot/symbolLibs";
    private static final String SML_INFOS_PATH = "/plot/smlInfos";
    private static final String SML_FILE_DOWNLOAD_PATH = "/plot/smlFileDownload";
    private static final String QUERY_PREFIX = "?";
    private static final String JSON_SUFFIX = ".json";
    private static final String SML_SUFFIX = ".sml";
    private static final String LIB_ID_PARAM = "libID=";
    private static final String CODE_PARAM = "code=";
    private static final String INPUT_POINTS_PARAM = "inputPoints=";
    private static final String SCALE_VALUES_PARAM = "scaleValues=";
    private static final String SUB_SYMBOLS_PARAM = "subSymbols=";
    private static final String SYMBOL_RANK_PARAM = "symbolRank=";
    private static final String NEGATIVE_IMAGE_PARAM = "negativeImage=";
    private static final String SURROUND_LINE_TYPE_PARAM = "surroundLineType=";
    /**
     * Every parameter except the last carries its own trailing separator, so a built query never
     * ends with '&'.
     */
    private static final String PARAM_SEPARATOR = "&";
    private static final String START_PARAM = "start=";
    private static final String COUNT_PARAM = "count=";
    /**
     * Root URL without trailing slashes; stays null until applySetting accepts a non-blank URL.
     */
    private String serviceRootURL;
    /**
     * Set only once the URL passes the blank check, so a null, empty or whitespace-only URL leaves
     * the previous setting in place.
     */
    private RestPlotProviderSetting setting;

    public RestPlotProvider() {
    }



    /**
     * 创建一个 RestPlotProvider 对象。
     *
     * @param providerSetting
     *            RestPlotProvider 配置信息。
     */
    public RestPlotProvider(RestPlotProviderSetting providerSetting) {
        applySetting(providerSetting);
    }

    @Override
    public int[] getSymbolLibIDs() {
        // Fetches <root>/plot/symbolLibs.json and expects a JSON array of integers.
        String url = this.serviceRootURL + SYMBOL_LIBS_PATH + JSON_SUFFIX;
        Request request = new Request(Method.GET, url);
        try {
            String jsonContent = executeRequestForText(request);
            // Each element is read with getInt, so the response must be a flat numeric array;
            // org.json throws its unchecked JSONException otherwise, and that exception is not
            // caught here.
            JSONArray libIds = new JSONArray(jsonContent);
            int libIdsArray[] = new int[libIds.length()];
            for (int i = 0; i < libIds.length(); i++) {
                libIdsArray[i] = libIds.getInt(i);
            }
            return libIdsArray;
        } catch (RestRequestException e) {
            handleExeption(e);
            // An empty array, not null, marks failure when the handler returns.
            return new int[0];
        }
    }

    @Override
    public SymbolLib getSymbolLib(int libID) {
        // For libID 421 the URL is <root>/plot/symbolLibs/421.json.
        String url = this.serviceRootURL + SYMBOL_LIBS_PATH + "/" + libID
                + JSON_SUFFIX;
        Request request = new Request(Method.GET, url);
        try {
            return executeRequest(request, SymbolLib.class);
        } catch (RestRequestException e) {
            handleExeption(e);
            return null;
        }
    }

    @Override
    public GeoGraphicObject getGraphicObject(GetGraphicObjectParameter getGOParameters) {

        String url = this.serviceRootURL + GRAPHIC_OBJECT_PATH + JSON_SUFFIX;
        StringBuilder param = new StringBuilder();
        // The query text starts with the full endpoint URL plus '?', so param ends up holding the
        // whole request URL.
        param.append(url + QUERY_PREFIX);
        param.append(LIB_ID_PARAM + getGOParameters.libID + PARAM_SEPARATOR);
        param.append(CODE_PARAM + getGOParameters.code + PARAM_SEPARATOR);
        // inputPoints is sent as JSON array text from pointsToJson; a null array gives an empty
        // value, 'inputPoints=&'.
        param.append(INPUT_POINTS_PARAM + pointsToJson(getGOParameters.inputPoints) + PARAM_SEPARATOR);
        param.append(NEGATIVE_IMAGE_PARAM + getGOParameters.negativeImage + PARAM_SEPARATOR);
        // scaleValues and subSymbols are left out entirely when null; the other parameters are
        // always sent.
        if (getGOParameters.scaleValues != null) {
            param.append(SCALE_VALUES_PARAM + getGOParameters.scaleValues + PARAM_SEPARATOR);
        }
        if (getGOParameters.subSymbols != null) {
            param.append(SUB_SYMBOLS_PARAM + getGOParameters.subSymbols + PARAM_SEPARATOR);
        }
        param.append(SURROUND_LINE_TYPE_PARAM + getGOParameters.surroundLineType + PARAM_SEPARATOR);
        // symbolRank ends the query, without a trailing separator.
        param.append(SYMBOL_RANK_PARAM + getGOParameters.symbolRank);
        Request request = new Request(Method.GET, param.toString());
        try {
            return executeRequest(request, GeoGraphicObject.class);
        } catch (RestRequestException e) {
            handleExeption(e);
            return null;
        }
    }

    /**
     * Serializes each point with FastJsonUtils and joins them with commas inside brackets, so two
     * points give '[p0,p1]' and an empty array gives '[]'; null returns an empty string rather
     * than '[]'.
     */
    private String pointsToJson(Point2D[] points2D) {
        String jsonPoints = "";
        if (points2D == null) {
            return jsonPoints;
        } else {
            jsonPoints += "[";
            for (int i = 0; i < points2D.length; i++) {
                // A new FastJsonUtils is created for each point, and no property filters are
                // applied.
                jsonPoints += new FastJsonUtils().toJson(points2D[i], new PropertyFilter[0]);
                if (i != (points2D.length - 1)) {
                    jsonPoints += ",";
                }
            }
            jsonPoints += "]";
        }
        return jsonPoints;
    }

    @Override
    public boolean saveAsSMLFile(String smlContent, String smlFileName, Boolean isCover) {
        String url = this.serviceRootURL + SML_INFOS_PATH + "/" + smlFileName + SML_SUFFIX;
        // isCover is a Boolean and is unboxed here, so it must not be null; true adds
        // isCover=true, false adds no parameter.
        if (isCover) {
            url = url + QUERY_PREFIX + "isCover=true";
        }
        // The SML content is the POST body, wrapped in a JSON representation; the response stream
        // is not read for a result.
        JsonRepresentation rep = new JsonRepresentation(smlContent);
        Request request = new Request(Method.POST, url);
        request.setEntity(rep);
        try {
            executeRequestForStream(request);
            // Success is reported whenever the executor returns without throwing.
            return true;
        } catch (RestRequestException e) {
            handleExeption(e);
            return false;
        }
    }

    @Override
    public String getSMLFileContent(String smlFileName) {
        // Reads <root>/plot/smlInfos/<name>.json and returns the response body text as it is.
        String url = this.serviceRootURL + SML_INFOS_PATH + "/" + smlFileName + JSON_SUFFIX;
        Request request = new Request(Method.GET, url);
        try {
            return executeRequestForText(request);
        } catch (RestRequestException e) {
            handleExeption(e);
            return null;
        }
    }

    @Override
    public Boolean deleteSMLFile(String smlFileName) {
        String url = this.serviceRootURL + SML_INFOS_PATH + "/" + smlFileName + JSON_SUFFIX;
        // Uses the same .json URL as getSMLFileContent but with DELETE; the response text is
        // discarded.
        Request request = new Request(Method.DELETE, url);
        try {
            executeRequestForText(request);
            return true;
        } catch (RestRequestException e) {
            handleExeption(e);
            return false;
        }
    }

    @Override
    public byte[] getSMLFileBinary(String smlFileName) {
        // The download path takes the bare file name with no suffix and returns raw bytes; a
        // failure gives an empty array.
        String url = this.serviceRootURL + SML_FILE_DOWNLOAD_PATH + "/" + smlFileName;
        Request request = new Request(Method.GET, url);
        try {
            return executeRequestForByteArray(request);
        } catch (RestRequestException e) {
            handleExeption(e);
            return new byte[0];
        }
    }

    @Override
    public List<SMLInfo> getSMLInfos(int start, int count) {
        String url = this.serviceRootURL + SML_INFOS_PATH + JSON_SUFFIX;
        StringBuilder param = new StringBuilder();
        // For start 0 and count 10 the URL ends with smlInfos.json?start=0&count=10.
        param.append(url + QUERY_PREFIX);
        param.append(START_PARAM + start + PARAM_SEPARATOR);
        param.append(COUNT_PARAM + count);
        Request request = new Request(Method.GET, param.toString());
        try {
            return executeRequestForList(request, SMLInfo.class);
        } catch (RestRequestException e) {
            handleExeption(e);
            return null;
        }
    }

    @Override
    public void setProviderContext(ProviderContext providerContext) {
        Object config = providerContext.getConfig(RestPlotProviderSetting.class);
        // The context config is cast without a check, so it must be a RestPlotProviderSetting.
        applySetting((RestPlotProviderSetting) config);
    }

    private void applySetting(RestPlotProviderSetting setting){
        // Rejects null, empty and whitespace-only URLs before anything is stored, logging the
        // original value.
        if (setting.restServiceRootURL == null || setting.restServiceRootURL.trim().length() == 0) {
            logger.error(RDPResource.INVALID_SERVICE_URL, setting.restServiceRootURL);
            return;
        }
        this.setting = setting;
        // The base class is initialised only for settings that passed the blank check.
        super.init(setting);

        String strTemp = setting.restServiceRootURL.trim();
        // Trailing slashes are removed so each path constant, which starts with '/', joins without
        // a double slash.
        while (strTemp.endsWith("/")) {
            strTemp = strTemp.substring(0, strTemp.length() - 1);
        }

        // A URL made only of slashes, e.g. '//', ends up empty here, after the setting and base
        // initialisation have already been applied.
        if (strTemp.length() == 0) {
            logger.error(RDPResource.INVALID_SERVICE_URL, setting.restServiceRootURL);
            return;
        }
        this.serviceRootURL = strTemp;
    }

    @Override
    protected RestProviderSetting getRestProviderSetting() {
        return this.setting;
    }
}

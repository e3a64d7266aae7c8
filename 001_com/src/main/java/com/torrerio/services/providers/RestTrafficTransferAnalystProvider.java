/*
 * Acts as a REST client for a remote public-transit transfer analysis service. Stop-ID or
 * coordinate queries become GET requests under a configured root URL, and the JSON replies are
 * decoded into solution lists, transfer guides, stop arrays and a dataset name. applySetting
 * stores the setting and normalizes the root URL. Every solutions, path and keyword request builds
 * its URL as root + "/traffictransferanalyst/" + getName() + a resource suffix, so it may first
 * trigger the dataset-name lookup. Request failures go to the inherited handleExeption, and JSON
 * parse errors are rethrown as ServiceRuntimeException.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.TrafficTransferAnalystParameter;
import com.torrerio.services.components.commontypes.TransferGuide;
import com.torrerio.services.components.commontypes.TransferLine;
import com.torrerio.services.components.commontypes.TransferSolutions;
import com.torrerio.services.components.commontypes.TransferStopInfo;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.RestProviderSetting;
import com.torrerio.services.components.spi.ServiceRuntimeException;
import com.torrerio.services.components.spi.TrafficTransferAnalystProvider;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.ResourceManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import com.torrerio.services.providers.http.Request;
import org.restlet.data.Method;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * <p>
 * Title: RestTrafficTransferAnalystProvider
 * </p>
 * 远程公交换乘服务
 */
public class RestTrafficTransferAnalystProvider extends RestProviderBase implements ProviderContextAware,
        TrafficTransferAnalystProvider {
    /**
     * Written only by applySetting and handed back to the base class through
     * getRestProviderSetting.
     */
    private RestTrafficTransferAnalystProviderSetting setting3;
    private static final String queryPrefix = "?";
    private static final String analystPath = "/traffictransferanalyst";
    /**
     * Trimmed root URL with no trailing slash. It keeps its earlier value (null on a fresh
     * instance) when the configured URL is blank or made only of slashes.
     */
    private String serviceRootUrl;
    /**
     * Supplies localized texts, looked up by key, for the thrown exceptions and logged errors of
     * this class.
     */
    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.providers.RTTPResource");
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(resourceManager);
    private static LocLogger logger = locLoggerFactory.getLocLogger(RestTrafficTransferAnalystProvider.class);
    /**
     * Cache of the dataset name. Empty or blank means not fetched yet, so getName requests it
     * again.
     */
    private String name = "";
    private JsonConverter jsonConverter = new JsonConverter();

    /**
     * <p>
     * Title: RestTrafficTransferAnalystProvider
     * </p>
     * 默认构造方法
     */
    public RestTrafficTransferAnalystProvider() {

    }

    /**
     * <p>
     * Title: RestTrafficTransferAnalystProvider
     * </p>
     * 构造方法
     * 
     * @param setting
     *            RestTrafficTransferAnalystProviderSetting 服务提供者设置类
     */
    public RestTrafficTransferAnalystProvider(RestTrafficTransferAnalystProviderSetting setting) {
        // Same setup as the context path: stores the setting, initializes the base class and
        // derives serviceRootUrl.
        applySetting(setting);
    }

    /**
     * <p>
     * 释放资源。
     */
    @Override
    public void dispose() {

    }

    /**
     * <p>
     * 获取服务提供者设置类。
     * 
     * @return 服务提供者设置类。
     */
    @Override
    protected RestProviderSetting getRestProviderSetting() {
        return this.setting3;
    }

    /**
     * <p>
     * Title: setProviderContext
     * </P>
     * <p>
     * Description: 设置服务提供者的上下文。
     * </p>
     * 
     * @param providerContext
     *            ProviderContext 服务提供者上下文的信息。
     * @see ProviderContext
     */
    @Override
    public void setProviderContext(ProviderContext providerContext) {
        // The config object is cast straight to this provider's setting type, so a context holding
        // any other config type fails here with ClassCastException.
        applySetting((RestTrafficTransferAnalystProviderSetting) providerContext.getConfig(Object.class));
    }

    /**
     * 本次换乘时的最佳换乘方案列表。<br>
     * 在规定了换乘起止站点ID、最大换乘距离以及每个方案序列的线路换乘顺序之后，如果此区域范围内，能够找到符合规定条件的换乘方案，那么就返回一个方案序列，否则返回
     * 一个空序列。<br>
     * 
     * @param startPosition
     *            Point2D 起点位置坐标。<br>
     * @param endPosition
     *            Point2D 终点位置坐标。<br>
     * @param trafficTransferAnalystParameter
     *            TrafficTransferAnalystParameter 换乘分析服务设置类<br>
     * @return TransferSolutions 最佳换乘方案列表<br>
     */
    public TransferSolutions findTransferSolutions(Point2D startPosition, Point2D endPosition,
            TrafficTransferAnalystParameter trafficTransferAnalystParameter) {
        // Builds the query string for a solutions request by coordinates. walkingRatio uses %f, so
        // 0.5 becomes "0.500000", and Locale.ROOT keeps a dot as the decimal separator. Both
        // points are JSON objects placed inside one bracketed pair, and the value is sent without
        // URL encoding.
        String parameterEncoded = String.format(Locale.ROOT,
                "solutionCount=%d&transferTactic=%s&transferPreference=%s&walkingRatio=%f&points=[%s,%s]",
                trafficTransferAnalystParameter.solutionCount, trafficTransferAnalystParameter.transferTactic.toString(),
                trafficTransferAnalystParameter.transferPreference.toString(),
                trafficTransferAnalystParameter.walkingRatio, jsonConverter.toFormatedObject(startPosition),
                jsonConverter.toFormatedObject(endPosition));
        return getExtension(parameterEncoded);
    }

    /**
     * 本次换乘时的最佳换乘方案列表。<br>
     * 在规定了换乘起止站点ID、最大换乘距离以及每个方案序列的线路换乘顺序之后，如果此区域范围内，能够找到符合规定条件的换乘方案，那么就返回一个方案序列，否则返回
     * 一个空序列。<br>
     * 
     * @param startStopID
     *            long 起点站点编号。<br>
     * @param endStopID
     *            long 终点站点编号。<br>
     * @param trafficTransferAnalystParameter
     *            TrafficTransferAnalystParameter 换乘分析服务设置类<br>
     * @return TransferSolutions 最佳换乘方案列表<br>
     */
    public TransferSolutions findTransferSolutions(
            long startStopID, long endStopID, TrafficTransferAnalystParameter trafficTransferAnalystParameter) {
        // Same query as the coordinate overload except the points pair holds the two stop IDs as
        // integers, e.g. stops 12 and 34 give points=[12,34].
        String parameterEncoded = String.format(Locale.ROOT, "solutionCount=%d&transferTactic=%s&transferPreference=%s&walkingRatio=%f&points=[%d,%d]",
                trafficTransferAnalystParameter.solutionCount, trafficTransferAnalystParameter.transferTactic.toString(),
                trafficTransferAnalystParameter.transferPreference.toString(),
                trafficTransferAnalystParameter.walkingRatio, startStopID, endStopID);
        return getExtension(parameterEncoded);
    }

    /**
     * 找到精确的换乘方案。<br>
     * 1.通过两次调用findtransfersolutions方法，调用findtransfersolutions方法获取所有换乘方案后，再依据<br>
     * solutionIndex、lineID属性获得精确的换乘方案，即transferline信息，进而获得精确的换乘线路。<br>
     * 但为了得到所有方案的精确路径时，这要求调用者都需要逐一的选择方案。 2.提供精确换乘方法，是为了给用户提供一个更“傻瓜”使用更方便的函数。
     * 因为把transferline作为参数时，用户不用关心如何选择某一种方案，只要把先所获得的精确换乘方法提供给服务即可。
     * 3.本方法中以point2d作为换乘起始点坐标进行换乘路径查询。<br>
     * 
     * @param startPosition
     *            Point2D 起点位置坐标。<br>
     * @param endPosition
     *            Point2D 终点位置坐标。<br>
     * @param transferLines
     *            TransferLine[] 换乘方案的列表。<br>
     * @return TransferGuide
     *         最佳换乘路径。<br>
     *         最佳换乘路径表示由一个个的转向点连接组成，每一个转向点都包含了点位置以及对该点的文字描述。<br>
     *         路径的起始点、换出站、换入站和终点都是路径中的转向点。换乘路径按照描述的先后顺序分别依次是：
     *         路径起始点、乘车线段（路径开始）、换出站（乘车线段结束）、行走线段（路径开始）、换入站（行走线段结束）、 乘车线段（路径开始）、换出站（乘车线段结束）、行走线段（路径开始）、
     *         终点（行走线段结束）<br>
     * 
     */
    public TransferGuide findTransferPath(
            Point2D startPosition, Point2D endPosition, TransferLine[] transferLines) {
        // Because && binds tighter than ||, this rejects null, an empty array, or a one-element
        // array whose only element is null. Longer arrays pass even if some elements are null.
        if (transferLines == null || transferLines.length == 0 || transferLines.length == 1 && transferLines[0] == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("RTTP_FINDTRANSFERLINES_ILLEGAL"));
        }
        // Only %s conversions are used here, so no locale is passed. The JSON texts go into the
        // query string without URL encoding.
        String parameterEncoded = String.format("transferLines=%s&points=[%s,%s]",
                jsonConverter.toFormatedObject(transferLines),
                jsonConverter.toFormatedObject(startPosition),
                jsonConverter.toFormatedObject(endPosition));
        // The transferLines JSON and the two points go together in one path request.
        return requestPath(parameterEncoded);
    }

    /**
     * 找到精确的换乘方案。<br>
     * 1.通过两次调用findtransfersolutions方法，调用findtransfersolutions方法获取所有换乘方案后，再依据<br>
     * solutionIndex、lineID属性获得精确的换乘方案，即transferline信息，进而获得精确的换乘线路。<br>
     * 但为了得到所有方案的精确路径时，这要求调用者都需要逐一的选择方案。 2.提供精确换乘方法，是为了给用户提供一个更“傻瓜”使用更方便的函数。
     * 因为把transferline作为参数时，用户不用关心如何选择某一种方案，只要把先所获得的精确换乘方法提供给服务即可。 3.本方法中以站点编号为参数的坐标进行换乘路径查询。<br>
     * 
     * @param startStopID
     *            long 起点站点编号。<br>
     * @param endStopID
     *            long 终点站点编号。<br>
     * @param transferLines
     *            TransferLine[] 换乘方案的列表。<br>
     * @return TransferGuide
     *         最佳换乘路径。<br>
     *         最佳换乘路径表示由一个个的转向点连接组成，每一个转向点都包含了点位置以及对该点的文字描述。<br>
     *         路径的起始点、换出站、换入站和终点都是路径中的转向点。换乘路径按照描述的先后顺序分别依次是：
     *         路径起始点、乘车线段（路径开始）、换出站（乘车线段结束）、行走线段（路径开始）、换入站（行走线段结束）、 乘车线段（路径开始）、换出站（乘车线段结束）、行走线段（路径开始）、
     *         终点（行走线段结束）<br>
     */
    public TransferGuide findTransferPath(
            long startStopID, long endStopID, TransferLine[] transferLines) {
        if (transferLines == null || transferLines.length == 0 || transferLines.length == 1 && transferLines[0] == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("RTTP_FINDTRANSFERLINES_ILLEGAL"));
        }
        // Stop IDs are formatted with %d beside the JSON of the transfer lines, e.g.
        // points=[12,34].
        String parameterEncoded = String.format("transferLines=%s&points=[%d,%d]",
                jsonConverter.toFormatedObject(transferLines),
                startStopID, endStopID);
        return requestPath(parameterEncoded);
    }

    /**
     * <p>
     * Title: getName
     * </P>
     * <p>
     * Description: 获取换乘数据集名称。
     * </p>
     * 
     * @return 返回换乘数据集名称。
     */
    public String getName() {
        // Fetches the name lazily on first use, and again whenever the cached value is blank.
        if (name == null || name.trim().length() == 0) {
            // The dataset list is read from root + "/traffictransferanalyst.json", and the reply
            // is expected to be a JSON array.
            String requestUrl = serviceRootUrl + analystPath + ".json";
            Request request = new Request(Method.GET, requestUrl);
            String jsonResult = null;
            try {
                // This request uses the WHENDISCONNECTED cache mode, while the other requests pass
                // true.
                jsonResult = executeRequestForText(request, RestProviderBase.CacheModel.WHENDISCONNECTED);
                // Takes the "name" of the first array element. An empty array makes getJSONObject
                // throw JSONException. A missing key yields "", which leaves the cache blank so
                // the next call requests again.
                name = new JSONArray(jsonResult).getJSONObject(0).optString("name");
            } catch (RestRequestException e) {
                // If handleExeption returns instead of throwing, name keeps its previous value and
                // that is returned.
                handleExeption(e);
            } catch (JSONException e) {
                throw new ServiceRuntimeException(resourceManager.getMessage("RTTP_DECODERENTITY_JSONEXCEPTION"), e);
            }
        }
        return this.name;
    }

    /**
     * <p>
     * Title: findStopsByKeyWord
     * </P>
     * <p>
     * Description: 根据关键字查找换乘站点。
     * </p>
     * 
     * @return 返回换乘站点信息的数组。
     */
    public TransferStopInfo[] findStopsByKeyWord(String keyWord, boolean bReturnPositions) {
        // Only null and the empty string are rejected. A keyword of spaces passes and is encoded
        // below.
        if (keyWord == null || keyWord.length() == 0) {
            throw new IllegalArgumentException(resourceManager.getMessage("RTTP_CHECK_PARAM_NULL", "keyWord"));
        }

        TransferStopInfo[] result = null;
        StringBuilder subUrl = new StringBuilder();
        // getName() is evaluated here, so the first keyword search may send the dataset-name
        // request before the stop search.
        subUrl.append(serviceRootUrl + analystPath + "/" + getName() + "/stops/keyword");
        String keyWordPartern = "/%s.json?returnPosition=%s";
        String tempKeyWord = "";
        try {
            // The keyword is decoded first, so a '+' in the input becomes a space. Only a '+' that
            // arrived as %2B survives into step 2. Example: "a%2Bb" decodes to "a+b", and step 2
            // turns it into "a%20b".
            tempKeyWord = URLDecoder.decode(keyWord, "utf-8");
            // 1.把传过来的字符串的" "（空格）符号转换为"%20";
            if (tempKeyWord.contains(" ")) {
                // Re-encodes decoded spaces, e.g. "bus stop" becomes "bus%20stop". No other
                // characters are re-encoded.
                tempKeyWord = tempKeyWord.replace(" ", "%20");
            }
            // 2、把传过来的字符串的"+"按照编码规则应该改为"%2b",由于服务器会自动改为空格,因此需要把加号转换为空格;
            if (tempKeyWord.contains("+")) {
                tempKeyWord = tempKeyWord.replace("+", "%20");
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every JVM must support, so this fallback to the raw keyword is
            // not expected to run.
            tempKeyWord = keyWord;
        }
        // For keyword "a b" and true this appends "/a%20b.json?returnPosition=true" after
        // ".../stops/keyword".
        subUrl.append(String.format(keyWordPartern, tempKeyWord, String.valueOf(bReturnPositions)));

        Request request = new Request(Method.GET, subUrl.toString());

        try {
            String requestResult = executeRequestForText(request, true);
            JSONArray reuslt04 = new JSONArray(requestResult);
            // The array is sized from the reply, and each element's JSON text from optString is
            // decoded separately with the inherited jsonDecoder.
            result = new TransferStopInfo[reuslt04.length()];
            for (int i = 0; i < result.length; i++) {
                result[i] = jsonDecoder.toObject(reuslt04.optString(i), TransferStopInfo.class);
            }
        } catch (RestRequestException e) {
            handleExeption(e);
        } catch (JSONException e) {
            throw new ServiceRuntimeException(resourceManager.getMessage("RTTP_DECODERENTITY_JSONEXCEPTION"), e);
        }
        // Stays null when a request failure is handled without an exception.
        return result;
    }

    private void applySetting(RestTrafficTransferAnalystProviderSetting setting) {
        // The setting and base initialization are applied before URL validation, so the base class
        // is configured even when the URL check below returns early.
        this.setting3 = setting;
        // 调用基类初始化方法，初始化通用属性，如cacheSetting等。
        super.init(setting3);
        // 检测URL，留待后用
        if (setting.restServiceRootURL == null || setting.restServiceRootURL.trim().length() == 0) {
            logger.error(resourceManager.getMessage("RTTP_INIT_URL_NULL"));
            return;
        }
        String tmpRootUrl = setting.restServiceRootURL.trim();
        // Strips every trailing slash so path pieces can be appended with a single "/", e.g.
        // "root//" becomes "root".
        while (tmpRootUrl.endsWith("/")) {
            tmpRootUrl = tmpRootUrl.substring(0, tmpRootUrl.length() - 1);
        }

        // A URL made only of slashes is empty after the loop. It is logged like a blank URL, and
        // serviceRootUrl is left unchanged.
        if (tmpRootUrl.length() == 0) {
            logger.error(resourceManager.getMessage("RTTP_INIT_URL_NULL"));
            return;
        }
        this.serviceRootUrl = tmpRootUrl;
    }

    /**
     * 获取最佳换乘方案集合。
     * 
     * @param queryParams
     *            查询参数
     * @return 最佳换乘方案集合
     */
    private TransferSolutions getExtension(String queryParams) {
        StringBuilder subUrl = new StringBuilder();
        // Produces root + "/traffictransferanalyst/" + name + "/solutions.json?" followed by the
        // caller's query.
        subUrl.append(serviceRootUrl + analystPath + "/" + getName() +
                "/solutions" + ".json" + queryPrefix);
        subUrl.append(queryParams);
        // Starts as an empty solutions object, so a request failure handled without an exception
        // returns an empty result rather than null.
        TransferSolutions result = new TransferSolutions();
        Request request = new Request(Method.GET, subUrl.toString());
        try {
            String compoundResult = executeRequestForText(request, true);
            // A reply that does not decode as TransferSolutions raises JSONException, which is
            // rethrown below as ServiceRuntimeException.
            result = jsonDecoder.toObject(compoundResult, TransferSolutions.class);
        } catch (RestRequestException e) {
            handleExeption(e);
        } catch (JSONException e) {
            throw new ServiceRuntimeException(resourceManager.getMessage("RTTP_DECODERENTITY_JSONEXCEPTION"), e);
        }
        return result;
    }

    /**
     * 获取精确路径集合
     * 
     * @param queryParams
     *            查询参数
     * @return 换乘路径
     */
    private TransferGuide requestPath(String queryParams) {
        StringBuilder subUrl = new StringBuilder();
        subUrl.append(serviceRootUrl);
        // Produces root + "/traffictransferanalyst/" + name + "/path.json?" followed by the
        // caller's query.
        subUrl.append(analystPath).append("/").append(this.getName()).append("/path")
                .append(".json").append(queryPrefix).append(queryParams);

        Request request = new Request(Method.GET, subUrl.toString());
        // Unlike getExtension, this returns null when a request failure is handled without an
        // exception.
        TransferGuide result = null;
        try {
            result = jsonDecoder.toObject(executeRequestForText(request, true), TransferGuide.class);
        } catch (RestRequestException e) {
            handleExeption(e);
        } catch (JSONException e) {
            throw new ServiceRuntimeException(resourceManager.getMessage("RTTP_DECODERENTITY_JSONEXCEPTION"), e);
        }
        return result;
    }

}

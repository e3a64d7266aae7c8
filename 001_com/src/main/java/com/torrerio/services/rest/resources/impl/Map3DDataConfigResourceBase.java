/*
 * Shared base for resources that serve 3D data configuration files. The constructor sets a stream
 * encoder as the only encoder and obtains Map3DRestUtil and the Realspace component, which may be
 * null; subclasses check for that in isResourceExist. getConfigByteArray fetches one file,
 * compressed when the request asks for it. For data other than KML or KMZ it rewrites the
 * sml:CacheName element to the data name. A static table from data type to file extension drives
 * both the media type check in isMediaTypeSupported and the file names from getMediaTypeName.
 */
package com.torrerio.services.rest.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.Realspace;
import com.torrerio.services.components.commontypes.CompressType;
import com.torrerio.services.components.commontypes.RealspaceDataInfo;
import com.torrerio.services.components.commontypes.RealspaceDataType;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.encoders.StreamEncoder;
import com.torrerio.services.rest.util.Map3DRestUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Variant;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 实现获取三维数据服务（dataset3d）dataItems下某三维数据配置文件资源类的基类
 *
 */
public abstract class Map3DDataConfigResourceBase extends SimpleResource {
    /**
     * The shared logger comes from a cal10n conveyor built for the JVM default locale.
     */
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    /**
     * 默认的LocLogger
     */
    protected static LocLogger locLogger = loggerFactory.getLocLogger(Map3DDataConfigResourceBase.class);
    // 属性资源类
    protected ResourceManager messageResource = new ResourceManager("resource/RealspaceResources");

    private final static String mediaTypePrefix = "application/";
    private final static String extensionSeparator = ".";
    // 数据类型和对应扩展名
    private static Map<RealspaceDataType, String> extensionByDataType = null;
    static {
        extensionByDataType = new HashMap<RealspaceDataType, String>();
        extensionByDataType.put(RealspaceDataType.DEM, "sct");
        extensionByDataType.put(RealspaceDataType.IMG, "sci3d");
        extensionByDataType.put(RealspaceDataType.SGM, "scm");
        extensionByDataType.put(RealspaceDataType.KML, "kml");
        extensionByDataType.put(RealspaceDataType.KMZ, "kmz");
        extensionByDataType.put(RealspaceDataType.VECTOR, "scv");
    }

    protected Realspace realspace;

    protected Map3DRestUtil restUtil;

    /**
     * 构造函数
     * 
     * @param context 环境上下文
     * @param request 请求
     * @param response 结果
     */
    public Map3DDataConfigResourceBase(Context context, Request request, Response response) {
        super(context, request, response);

        List encoders = new ArrayList<>();
        encoders.add(new StreamEncoder());
        setSupportedEncoders(encoders);

        restUtil = new Map3DRestUtil(this);
        // Stays null when no Realspace component is available; subclasses turn that into a missing
        // resource.
        realspace = restUtil.getRealspaceComponent();
    }

    /**
     * 获得dataItems下某数据配置文件的字节流
     * 
     * @param dataName 数据名称
     * @return 数据配置文件的字节流
     */
    public Object getConfigByteArray(String dataName) {
        Object result = null;

        try {
            byte[] resultBytes = null;
            CompressType compressTypeByRequest = restUtil.getCompressTypeByRequest(this);

            // When the request asks for no compression, the plain getDataConfig call is used.
            if (compressTypeByRequest == null) {
                resultBytes = realspace.getDataConfig(dataName);
            } else {
                resultBytes = realspace.getDataConfig(dataName, compressTypeByRequest);
            }
            // KML and KMZ data is sent unchanged; other data has its cache name rewritten.
            boolean iskmlOrkmz = isKmlOrKmzData(dataName, realspace);
            if (resultBytes != null && !iskmlOrkmz) {
                resultBytes = replaceCacheName(resultBytes, dataName);
            }

            result = resultBytes;
        } catch (Exception e) {
            locLogger.debug(e.getMessage(), e.getCause());
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }

        return result;
    }

    // 判断该数据是否为KML/KMZ数据
    private boolean isKmlOrKmzData(String dataName, Realspace realspace) {
        boolean result = false;

        try {
            List<RealspaceDataInfo> infos = realspace.getDataInfos();
            // A null list means the data is treated as neither KML nor KMZ.
            if (infos == null) {
                return false;
            }

            // Linear scan over all data infos: entries missing a name or type are skipped, and the
            // first match decides.
            for (RealspaceDataInfo info : infos) {
                if (info == null || info.dataName == null || info.dataType == null) {
                    continue;
                }

                if (info.dataName.equals(dataName)
                        && (info.dataType.equals(RealspaceDataType.KML) || info.dataType.equals(RealspaceDataType.KMZ))) {
                    result = true;
                    break;
                }
            }
        } catch (RealspaceException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
        }

        return result;
    }

    // 按配置文件XML声明中的编码读取内容，替换其中的缓存名称后再按同一编码输出；
    // 编码不受支持时返回原字节
    private byte[] replaceCacheName(byte[] xmlBytes, String cacheName) {
        // A null input yields an empty array, not null.
        if (xmlBytes == null) {
            return new byte[0];
        }

        String xmlStr = null;
        String encode = null;
        try {
            // The bytes are first read as UTF-8 only to locate the XML declaration.
            encode = "utf-8";
            xmlStr = new String(xmlBytes, encode);

            // 获取XML的编码格式
            String encodeStr = "encoding=";
            int index = xmlStr.indexOf(encodeStr);
            int indexStart = xmlStr.indexOf("<?xml");
            int indexEnd = xmlStr.indexOf("?>");
            // Needs "<?xml", a later "?>", and "encoding=" anywhere past position 0. For <?xml
            // version="1.0" encoding="GBK"?> the slice is "\"GBK\"", stripping quotes gives GBK,
            // and the bytes are then decoded again as GBK.
            if (indexStart > -1 && indexEnd > indexStart && index > 0) {
                String xmlEncode = xmlStr.substring(index + encodeStr.length(), indexEnd);
                xmlEncode = xmlEncode.replace("\"", "");

                // A declared UTF-8, in any letter case, keeps the first decode.
                if (xmlEncode.length() > 0 && !xmlEncode.equalsIgnoreCase(encode)) {
                    encode = xmlEncode;
                    // 更改编码格式
                    xmlStr = new String(xmlBytes, encode);
                }
            }

            // 重新设置缓存配置文件的名称
            String regex = "<sml:CacheName>(.*)</sml:CacheName>";
            String replacement = "<sml:CacheName>" + cacheName + "</sml:CacheName>";
            // Matches a CacheName element whose text is on one line. For data "terrain",
            // <sml:CacheName>old</sml:CacheName> becomes <sml:CacheName>terrain</sml:CacheName>.
            xmlStr = xmlStr.replaceAll(regex, replacement);

            // 按原编码输出
            xmlBytes = xmlStr.getBytes(encode);
        } catch (UnsupportedEncodingException e) {
            // On an unsupported declared charset the input bytes come back unchanged, since
            // xmlBytes is reassigned only after success.
            locLogger.warn(messageResource.getMessage("Map3DDataConfigResource.replaceCacheName.encodedByGB.notSupported"));
        }

        return xmlBytes;
    }

    protected boolean isMediaTypeSupported(String dataName) {
        boolean result = false;

        // 检查客户端请求的数据配置文件格式是否支持，由请求的文件扩展名决定
        Variant resultVariant = super.getPreferredVariant();
        MediaType defaultMediaType = getRestContext().getRestConfig().getDefaultMediaType();

        // No negotiated variant or media type means unsupported.
        if (resultVariant != null && resultVariant.getMediaType() != null) {
            if (resultVariant.getMediaType().equals(defaultMediaType)) {
                result = true;
            } else {
                RealspaceDataInfo info = restUtil.getDataInfo(dataName);
                // Data with no info is accepted.
                if (info == null) {
                    return true;
                }

                String extension = extensionByDataType.get(info.dataType);
                String mediaType = mediaTypePrefix + extension;
                // DEM data asked for as application/sct passes, while the same data asked for as
                // application/kml fails; a type with no extension always fails here.
                if (!StringUtils.isEmpty(extension) && resultVariant.getMediaType().equals(new MediaType(mediaType))) {
                    result = true;
                }
            }
        }

        return result;
    }

    protected String getMediaTypeName(String dataName) {
        String result = dataName;

        // DEM data "terrain" gives "terrain.sct"; unknown data, or a type without an extension,
        // keeps the bare name.
        RealspaceDataInfo info = restUtil.getDataInfo(dataName);
        if (info == null) {
            result = dataName;
        } else {
            String extension = extensionByDataType.get(info.dataType);
            if (!StringUtils.isEmpty(extension)) {
                result += extensionSeparator + extension;
            }
        }

        return result;
    }

}

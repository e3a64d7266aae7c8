package com.torrerio.services.wcs;

import com.torrerio.services.OGCException;
import com.torrerio.services.protocols.wcs.Coverage;
import com.torrerio.services.protocols.wcs.CoverageDescription;
import com.torrerio.services.protocols.wcs.WCSCapabilities;

import java.io.IOException;
import java.util.List;

public interface WCSXMLEncoder {

    /**
     * Placeholder strings an encoder can replace with the version and the service URL in its
     * templates.
     */
    public final static String VERSION_STR = "[version]";
    public final static String WCS_URL_STR = "[wcs_url]";

    /**
     * 编码WCS GetCapabilities请求
     *
     * @param wcsCapabilities 首页信息
     * @return 返回编码好的XML字符串
     * @throws IOException
     */
    String encode(WCSCapabilities wcsCapabilities) throws IOException;

    /**
     * 编码WCS DescribeCoverages请求
     *
     * @param coverageDescriptions 数据信息
     * @return 返回编码好的XML字符串
     * @throws IOException
     */
    String encode(List<CoverageDescription> coverageDescriptions) throws IOException;

    /**
     * 编码WCS GetCoverage请求
     *
     * @param coverage 返回的Coverage信息
     * @return 返回编码好的XML字符串
     * @throws IOException
     */
    String encode(Coverage coverage) throws IOException;

    /**
     * 编码OGCExpcetion
     *
     * @param ogcException 异常信息
     * @return 返回编码好的XML字符串
     * @throws IOException
     */
    String encode(OGCException ogcException) throws IOException;

    /**
     * 设置base URL
     *
     * @param baseURL 服务地址
     */
    void setBaseURL(String baseURL);

    /**
     * 返回当前版本
     *
     * @return 版本号
     */
    String getVersion();


}

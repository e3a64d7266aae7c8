package com.torrerio.services.wfs.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.protocols.wfs.FeatureCollection;
import com.torrerio.services.protocols.wfs.FeatureType;
import com.torrerio.services.protocols.wfs.TransactionResponse;
import com.torrerio.services.protocols.wfs.WFSCapabilities;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/**
 * WFS 编码的接口。
 * 
 *
 */
public interface WFSXMLEncoder {

    /**
     * 将 WFS 服务端服务信息 {@link WFSCapabilities} 对象编码为对应版本的 String 类型 XML。
     * 
     * @param wfsCapabilities 返回的结果对象。
     * @return 对应版本的 XML 序列化后的字符串。
     */
    public String encode(WFSCapabilities wfsCapabilities) throws IOException ;

    /**
     * 将元素类型写成对应版本的 XML。
     * 
     * @param featureTypes 元素类型数组。
     * @return 对应版本的 XML 序列化后的字符串。
     */
	public String encode(FeatureType[] featureTypes) throws IOException;

    /**
     * 将要素集合写成对应版本的 XML。
     * 
     * @param featureCollection 结果要素集合。
     * @return 对应版本的 XML 序列化后的字符串。
     */
	public String encode(FeatureCollection featureCollection) throws IOException;

    /**
     * 将事务响应写成对应版本的 XML。
     * 
     * @param response 事务执行结果的返回。
     * @return 对应版本的 XML 序列化后的字符串。
     */
	public String encode(TransactionResponse response);

    /**
     * 将异常数组写成对应版本的 XML。
     * 
     * @param exs 异常。
     * @return 对应版本的 XML 序列化后的字符串。
     */
	public String encode(OGCException[] exs);

    /**
     * 设置字符串化后的结果由该对象输出。
     * 
     * @param writer 字符输出流。
     */
	public void setWriter(Writer writer);

    /**
     * 返回 WFS 格式的 XML 版本。
     * 
     * @return WFS 格式的 XML 版本。
     */
	public String getVersion();

    /**
     * 设置参数。
     * 
     * @param paramMap 参数的 key-value pair。
     */
	public void setParam(Map<String, String> paramMap);
}

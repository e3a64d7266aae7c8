package com.torrerio.services.wfs.v_1_0_0;

import com.torrerio.services.OGCException;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureCollection;
import com.torrerio.services.protocols.wfs.TransactionResponse;
import com.torrerio.services.protocols.wfs.v_1_0_0.WFSCapabilities;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/**
 * 面向WFS的XML编码器。
 * 
 */
public interface WFSXMLEncoder {
    /**
     * 设置编码参数。
     * 
     * @param objParameters 编码参数集。
     */
    void setParam(Map<String, String> objParameters);

    /**
     * 设置writer。 结果以编码文本形式写入到Writer中。
     * 
     * @param inWriter
     */
    void setWriter(Writer inWriter);

    /**
     * 当前编码器所支持的WFS版本 格式为 X.X.X 形如1.0.0
     * 
     * @return 版本字符串
     */
    String getVersion();

    /**
     * 编码 WFSCapabilities 对象为 XML 文本。
     * 
     * @param objWFSCapabilities WFS Capabilities 对象。
     * @throws IOException Writer I/O 错误。
     */
    String encode(WFSCapabilities objWFSCapabilities) throws IOException;

    /**
     * 编码 FeatureType 对象为 XML数据。
     * 
     * @param features 要编码的FeatureType集合。
     * @throws IOException Writer I/O 错误。
     */
    String encode(FeatureType[] features) throws IOException;

    /**
     * 编码FeatureCollection 对象为 XML数据。
     * 
     * @param inFeaturesCollection 要编码的FeatureCollection对象。
     * @throws IOException I/O 错误。
     */
    String encode(FeatureCollection inFeaturesCollection) throws IOException;

    /**
     * 编码TransactionResponse对象为 XML数据。
     * 
     * @param inTransResponse 要编码的TransactionResponse对象。
     */
    String encode(TransactionResponse inTransResponse);

    /**
     * 编码OGCException数组
     * 
     * @return 生成的XML字符。
     * 
     */
    String encode(OGCException[] exceptions);
}

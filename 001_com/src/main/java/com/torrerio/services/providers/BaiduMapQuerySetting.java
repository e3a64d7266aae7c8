/*
 * Carries the keyword query configuration for BaiduMapQueryOperation as public mutable fields: the
 * key, an optional sn and optional endpoint overrides. equals and hashCode cover the same four
 * fields, so two settings with equal values compare equal inside BaiduMapProviderSetting.equals.
 */
package com.torrerio.services.providers;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * ##百度地图查询搜索配置类<br/>
 *
 * <p>
 * 其中： gecodingUrl 表示百度地图地理编码的地址。<br/>
 * 一般情况下不需要填。<br/>
 * 当百度地图地理编码的地址有变更时，可重新抓包获取地址，赋值该地址。<br/>
 *
 * suggestionUrl 表示百度地图搜索建议的地址。<br/>
 * 一般情况下不需要填。<br/>
 * 当百度地图搜索建议的地址有变更时，可重新抓包获取地址，赋值该地址。<br/>
 *
 * ak 表示百度地图对外接口的校验密钥。<br/>
 * 使用百度编解码服务时，需申请密钥赋值到此。<br/>
 * 申请地址：<a href="http://lbsyun.baidu.com/apiconsole/key?application=key">http://lbsyun.baidu.com/apiconsole/key?application=key</a><br/>
 *
 * sn 表示百度地图对外接口的校验密钥(sn)。<br/>
 * 该sn字段多数情况下不用填，一般在百度密钥设置了sn校验时，需要填此值。<br/>
 * </p>
 *
 */
public class BaiduMapQuerySetting implements Serializable {

    private static final long serialVersionUID = 1L;
    
    /**
     * Unset by default; support checks fail until a real key is set.
     */
    public String ak;

    /**
     * Appended as an sn parameter to each suggestion and geocoding request, but only when it is
     * non-blank.
     */
    public String sn;

    /**
     * When blank, the query operation replaces it with the default suggestion endpoint as a query
     * runs.
     */
    public String suggestionUrl;

    /**
     * Defaulted in the same way as suggestionUrl, using the default geocoding endpoint.
     */
    public String gecodingUrl;

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(11, 13);
        hashCodeBuilder.append(this.ak);
        hashCodeBuilder.append(this.sn);
        hashCodeBuilder.append(this.suggestionUrl);
        hashCodeBuilder.append(this.gecodingUrl);
        return hashCodeBuilder.toHashCode();
    }

    @Override
    public boolean equals(Object anObject) {
        // A null argument fails the instanceof test and gives false.
        if (!(anObject instanceof BaiduMapQuerySetting)) {
            return false;
        }
        BaiduMapQuerySetting other = (BaiduMapQuerySetting) anObject;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.ak, other.ak);
        equalsBuilder.append(this.sn, other.sn);
        equalsBuilder.append(this.suggestionUrl, other.suggestionUrl);
        equalsBuilder.append(this.gecodingUrl, other.gecodingUrl);
        return equalsBuilder.isEquals();
    }

}

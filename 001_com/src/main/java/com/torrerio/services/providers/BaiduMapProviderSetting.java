/*
 * Holds the provider's configuration: an optional custom tile URL template and its map name, the
 * cache flag, and the keyword query setting passed on to BaiduMapQueryOperation. equals and
 * hashCode cover the inherited output path and output site plus these four fields.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.MapProviderSetting;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * ##BaiduMapProvider配置类<br/>
 *
 * <p>
 * 其中： mapUrl 表示百度地图访问的地址。<br/>
 * 一般情况下不需要填。<br/>
 * 当用户想使用其他百度地图瓦片地址时，可以填该值（优先级最高）。<br/>
 * 当填该值时，mapName将会作为地图的名称。<br/>
 * mapUrl中的"&#123;x&#125;&#123;y&#125;&#123;z&#125;"含义分别为"列号","行号","级别"。<br/>
 *
 * POI 搜索查询配置为 BaiduMapQuerySetting。<br/>
 * querySetting 的 ak 为百度地图开发密钥，申请地址：http://lbsyun.baidu.com/apiconsole/key?application=key <br/>
 * </p>
 *
 */
public class BaiduMapProviderSetting extends MapProviderSetting {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * When non-blank, it replaces the built-in templates entirely; it is null by default.
     */
    private String mapUrl = null;

    private String mapName = null;
    
    /**
     * Enabled by default; it is copied into each MapParameter and read by the provider's
     * cacheEnabled.
     */
    private boolean cacheEnabled = true;
    
    /**
     * Starts as a fresh instance with no ak, so keyword query is reported as unsupported until a
     * key is set.
     */
    private BaiduMapQuerySetting querySetting = new BaiduMapQuerySetting();
    
    

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public String getMapName() {
        return mapName;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }
    
    public String getMapUrl() {
        return mapUrl;
    }

    public void setMapUrl(String mapUrl) {
        this.mapUrl = mapUrl;
    }

    public boolean getCacheEnabled() {
        return cacheEnabled;
    }
    
    public BaiduMapQuerySetting getQuerySetting() {
        return querySetting;
    }

    public void setQuerySetting(BaiduMapQuerySetting querySetting) {
        this.querySetting = querySetting;
    }

    /**
     * Two settings are equal when output path, output site, mapUrl, mapName, cacheEnabled and
     * querySetting all match; querySetting is compared through its own equals.
     */
    @Override
    public boolean equals(Object obj){
        if (obj == this) {
            return true;
        }
        
        if (!(obj instanceof BaiduMapProviderSetting)) {
            return false;
        }
        
        BaiduMapProviderSetting other = (BaiduMapProviderSetting) obj;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.getOutputPath(), other.getOutputPath());
        equalsBuilder.append(this.getOutputSite(), other.getOutputSite());
        equalsBuilder.append(this.mapUrl, other.mapUrl);
        equalsBuilder.append(this.mapName, other.mapName);
        equalsBuilder.append(this.cacheEnabled, other.cacheEnabled);
        equalsBuilder.append(this.querySetting, other.querySetting);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode(){
        // Uses the same six values as equals, in a different order, with seeds 101 and 103.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(101, 103);
        hashCodeBuilder.append(this.getOutputPath());
        hashCodeBuilder.append(cacheEnabled);
        hashCodeBuilder.append(this.getOutputSite());
        hashCodeBuilder.append(mapUrl);
        hashCodeBuilder.append(mapName);
        hashCodeBuilder.append(querySetting);
        return hashCodeBuilder.hashCode();
    }
    
}

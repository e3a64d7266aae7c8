/*
 * Extends the map request parameters with those of a feature-info query: the layers to query, the
 * info format, a feature count, the X and Y pixel position and a map of custom parameters. The map
 * constructor parses the base fields first, and equals and hashCode each combine the base class's
 * result with these six fields.
 */
package com.torrerio.services.components.spi.ogc;

import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * GetFeatureInfo 参数类.
 */
public class WMSQueryParameter extends WMSMapParameter {
    private static final long serialVersionUID = -7341978890269940516L;

    public String[] queryLayers;

    public String infoFormat = Constants.WMS_XML;

    public int featureCount = 1;

    public int x;

    public int y;

    public Map<?, ?> customParameters;

    /**
     * 构造函数
     *
     * @param map 请求参数 Map
     */
    public WMSQueryParameter(Map<String, String> map) {
        super(map);
        // X, Y and FEATURE_COUNT must be present integers, else Integer.parseInt throws
        // NumberFormatException; the featureCount default of 1 holds only without the map
        // constructor.
        this.x = Integer.parseInt(map.get(Constants.REQUEST_PARAM_X));
        this.y = Integer.parseInt(map.get(Constants.REQUEST_PARAM_Y));
        // An absent INFO_FORMAT replaces the WMS_XML default with null.
        this.infoFormat = map.get(Constants.REQUEST_PARAM_INFO_FORMAT);
        this.queryLayers = splitString(map.get(Constants.REQUEST_PARAM_QUERY_LAYERS), ",");
        this.featureCount = Integer.parseInt(map.get(Constants.REQUEST_PARAM_FEATURE_COUNT));
    }

    public WMSQueryParameter(WMSQueryParameter queryParameter) {
        // A null argument fails in the base copy constructor with IllegalArgumentException before
        // any field here is read.
        super(queryParameter);
        if (queryParameter.queryLayers != null) {
            this.queryLayers = Arrays.copyOf(queryParameter.queryLayers, queryParameter.queryLayers.length);
        }
        this.infoFormat = queryParameter.infoFormat;
        this.featureCount = queryParameter.featureCount;
        this.x = queryParameter.x;
        this.y = queryParameter.y;
        // The custom parameter map is shared with the source, not copied, so a change to it shows
        // in both objects.
        this.customParameters = queryParameter.customParameters;
    }

    public WMSQueryParameter() {
        super();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1209, 1211);
        // Folds in the base class's hash of its fifteen fields, so base and query fields both
        // count.
        hashCodeBuilder.append(super.hashCode());
        hashCodeBuilder.append(this.queryLayers);
        hashCodeBuilder.append(this.infoFormat);
        hashCodeBuilder.append(this.featureCount);
        hashCodeBuilder.append(this.x);
        hashCodeBuilder.append(this.y);
        hashCodeBuilder.append(this.customParameters);
        return hashCodeBuilder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || this.preEqual(obj) && this.equalTo(obj);

    }

    private boolean preEqual(Object obj) {
        // The direct superclass is WMSMapParameter, so this runs WMSMapParameter.equals, which
        // uses that class's own private preEqual and equalTo to compare the base fields; equalTo
        // below then compares the query fields.
        return WMSQueryParameter.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object obj) {
        WMSQueryParameter wmsQueryParameter = null;
        if (obj instanceof WMSQueryParameter) {
            wmsQueryParameter = (WMSQueryParameter) obj;
        } else {
            return false;
        }
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.queryLayers, wmsQueryParameter.queryLayers);
        equalsBuilder.append(this.infoFormat, wmsQueryParameter.infoFormat);
        equalsBuilder.append(this.featureCount, wmsQueryParameter.featureCount);
        equalsBuilder.append(this.x, wmsQueryParameter.x);
        equalsBuilder.append(this.y, wmsQueryParameter.y);
        equalsBuilder.append(this.customParameters, wmsQueryParameter.customParameters);
        return equalsBuilder.isEquals();
    }
}

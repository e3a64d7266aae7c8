/*
 * Holds the settings for a WMTS tiled map source: the service root URL, a protocol version that
 * defaults to "1.0.0", the user name, password and token, the DPI, the layer array, the origin,
 * corner and bounding-box strings, the resolutions, and two flags. The accessors only store and
 * return values, except that setLayers keeps a copy of the array. equals and hashCode give
 * settings value identity over these fields plus the parent's output path and output site, so
 * equal settings can stand in for each other as map keys.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.MapProviderSetting;
import com.torrerio.services.components.spi.OGCProviderSetting;

import org.apache.commons.lang.builder.EqualsBuilder;

public class WMTSMapProviderSetting extends MapProviderSetting implements OGCProviderSetting {
    private static final long serialVersionUID = 1L;
    private String serviceRootURL = null;
    private String version = "1.0.0";
    private String userName = null;
    private String password = null;
    private String token = null;
    private double dpi = 90.7142857142857;
    /**
     * Starts as an empty array, and setLayers cannot store null, so getLayers never returns null.
     */
    private WMTSMapLayer[] layers = new WMTSMapLayer[0];
    private String reverseTopLeftCorner;
    private String reverseBoundingBox;
    
    private boolean cacheEnabled = true;
    
    private String resolutions;
    
    private boolean calcDefaultScaleByResolution;
    private String originPoint;
    

    public String getOriginPoint() {
		return originPoint;
	}
	public void setOriginPoint(String originPoint) {
		this.originPoint = originPoint;
	}
	public boolean isCalcDefaultScaleByResolution() {
		return calcDefaultScaleByResolution;
	}
	public void setCalcDefaultScaleByResolution(boolean calcDefaultScaleByResolution) {
		this.calcDefaultScaleByResolution = calcDefaultScaleByResolution;
	}
	public String getResolutions() {
        return resolutions;
    }
    public void setResolutions(String resolutions) {
        this.resolutions = resolutions;
    }
    public void setServiceRootURL(String url) {
        this.serviceRootURL = url;
    }
    public String getServiceRootURL() {
        return this.serviceRootURL;
    }
    public String getVersion() {
        return this.version;
    }
    public void setVersion(String version) {
        this.version = version;
    }
    public String getUserName() {
        return userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }
    public String getPassword() {
        return password;
    }
    public void setPassword(String password) {
        this.password = password;
    }
    public String getToken() {
        return token;
    }
    public void setToken(String token) {
        this.token = token;
    }
    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }
    public boolean getCacheEnabled() {
        return cacheEnabled;
    }
    public double getDpi() {
        return dpi;
    }
    public void setDpi(double dpi) {
        this.dpi = dpi;
    }
    /**
     * Returns the stored array itself, so a caller who changes its slots also changes this setting
     * and what equals compares.
     */
    public WMTSMapLayer[] getLayers() {
        return layers;
    }
    /**
     * Stores a copy of the array, so later changes to the caller's array do not reach this
     * setting; the layer objects themselves are shared, and a null argument throws
     * NullPointerException.
     */
    public void setLayers(WMTSMapLayer[] layers) {
        this.layers = layers.clone();
    }
    public String getReverseTopLeftCorner() {
        return this.reverseTopLeftCorner;
    }
    public void setReverseTopLeftCorner(String reverseTopLeftCorner){
        this.reverseTopLeftCorner = reverseTopLeftCorner;
    }
    public String getReverseBoundingBox() {
        return this.reverseBoundingBox;
    }
    public void setReverseBoundingBox(String reverseBoundingBox) {
        this.reverseBoundingBox = reverseBoundingBox;
    }
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }

        // The instanceof test lets instances of a subclass compare equal to this class when the
        // compared fields match.
        if (!(obj instanceof WMTSMapProviderSetting)) {
            return false;
        }
        // EqualsBuilder compares dpi through its long bit pattern, so NaN equals NaN while 0.0 and
        // -0.0 count as different.
        WMTSMapProviderSetting setting = (WMTSMapProviderSetting) obj;
        // Compares every field declared here, with layers compared element by element; of the
        // parent class, only the output path and output site are compared.
        return new EqualsBuilder().append(this.serviceRootURL, setting.serviceRootURL)
                .append(getOutputPath(), setting.getOutputPath())
                .append(getOutputSite(), setting.getOutputSite())
                .append(this.cacheEnabled, setting.cacheEnabled)
                .append(this.serviceRootURL, setting.serviceRootURL).append(this.userName, setting.userName)
                .append(this.calcDefaultScaleByResolution, setting.calcDefaultScaleByResolution)
                .append(this.password, setting.password).append(this.version, setting.version)
                .append(this.dpi, setting.dpi).append(this.originPoint, setting.originPoint).append(this.reverseTopLeftCorner, setting.reverseTopLeftCorner)
                .append(this.reverseBoundingBox, setting.reverseBoundingBox).append(this.layers, setting.layers)
                .append(this.resolutions, setting.resolutions).append(this.token, setting.token).isEquals();
    }
    @Override
    public int hashCode() {
        // Adds up the hashes of the non-null strings, and int overflow simply wraps; dpi and
        // layers are left out, so settings that differ only in those share a hash, while equal
        // settings still hash alike because each summed field is also compared in equals.
        int result = 0;

        if (getOutputPath() != null) {
            result += getOutputPath().hashCode();
        }

        if (getOutputSite() != null) {
            result += getOutputSite().hashCode();
        }

        if (this.serviceRootURL != null) {
            result += this.serviceRootURL.hashCode();
        }

        if (this.userName != null) {
            result += this.userName.hashCode();
        }

        if (this.password != null) {
            result += this.password.hashCode();
        }

        if (this.version != null) {
            result += this.version.hashCode();
        }

        if (this.reverseTopLeftCorner != null) {
            result += this.reverseTopLeftCorner.hashCode();
        }
        if (this.reverseBoundingBox != null) {
            result += this.reverseBoundingBox.hashCode();
        }
        if (this.resolutions != null) {
            result += this.resolutions.hashCode();
        }
        if (this.token != null) {
            result += this.token.hashCode();
        }
        if(this.originPoint != null) {
        	result += this.originPoint.hashCode();
        }
        // Each boolean is hashed through its text, "true" or "false", so each flag adds one of two
        // fixed values.
        result += String.valueOf(this.calcDefaultScaleByResolution).hashCode();
        result += String.valueOf(this.cacheEnabled).hashCode();
        return result;
    }
}

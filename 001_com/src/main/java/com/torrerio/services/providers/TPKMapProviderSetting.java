/*
 * Holds the settings for a tile package provider: the package path, the tmpFile flag passed to
 * tile reads, and the replaceTRNS flag for the tile data converter. equals and hashCode cover
 * these fields plus the inherited output path and site.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.DataPath;
import com.torrerio.services.components.spi.MapProviderSetting;

import org.apache.commons.lang.builder.EqualsBuilder;

public class TPKMapProviderSetting extends MapProviderSetting {
  private static final long serialVersionUID = 1L;
  private boolean tmpFile;
  private String tilePackagePath;
  private boolean replaceTRNS;

  public boolean isReplaceTRNS() {
    return replaceTRNS;
  }

  public void setReplaceTRNS(boolean replaceTRNS) {
    this.replaceTRNS = replaceTRNS;
  }

  @DataPath
  public String getTilePackagePath() {
    return tilePackagePath;
  }

  @DataPath
  public void setTilePackagePath(String path) {
    this.tilePackagePath = path;
  }

  public boolean isTmpFile() {
    return tmpFile;
  }

  public void setTmpFile(boolean tmpFile) {
    this.tmpFile = tmpFile;
  }

  @Override
  public boolean equals(Object rhs) {
    if (rhs == null) {
      return false;
    }
    if (rhs == this) {
      return true;
    }
    if (!(rhs instanceof TPKMapProviderSetting)) {
      return false;
    }
    TPKMapProviderSetting that = (TPKMapProviderSetting) rhs;
    // Equality compares the TPK fields together with the output path and site, matching hashCode.
    return new EqualsBuilder().append(this.tilePackagePath, that.tilePackagePath).append(this.tmpFile,
        that.tmpFile).append(replaceTRNS, that.replaceTRNS).append(getOutputPath(), that.getOutputPath())
        .append(getOutputSite(), that.getOutputSite()).isEquals();
  }

  @Override
  public int hashCode() {
    // Summing the field hashes makes the result independent of the order in which fields are
    // added.
    int hashCode = 0;
    if (getOutputPath() != null) {
      hashCode += getOutputPath().hashCode();
    }
    if (getOutputSite() != null) {
      hashCode += getOutputSite().hashCode();
    }
    if (tilePackagePath != null) {
      hashCode += tilePackagePath.hashCode();
    }
    // Each boolean adds the hash of its text, true or false. This keeps the sum consistent with
    // equals: equal objects have equal field values and therefore equal totals, and null fields
    // add nothing.
    hashCode = hashCode + String.valueOf(tmpFile).hashCode() + String.valueOf(replaceTRNS).hashCode();
    return hashCode;
  }
}

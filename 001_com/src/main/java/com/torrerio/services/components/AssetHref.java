package com.torrerio.services.components;

import java.io.Serializable;
import java.util.Objects;

/**
 * 影像文件的本地根目录（localPath）与对外下载地址（href）：根目录下的文件以 href 加相对路径下载。
 */
public class AssetHref implements Serializable {
    private static final long serialVersionUID = -824155366434160520L;
    private String localPath;
    private String href;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    /**
     * Equal only when both localPath and href match, with null matching null; the getClass check
     * keeps subclass instances unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AssetHref that = (AssetHref) o;
        return Objects.equals(localPath, that.localPath) && Objects.equals(href, that.href);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal mappings hash alike.
        return Objects.hash(localPath, href);
    }
}

/*
 * Theme map layer pairing a Theme with a map from element ID to editable position. The copy
 * constructor, reached through copy(), duplicates the theme with its copy() method and each
 * position with Point2D's copy constructor, so the new layer shares neither the theme nor any
 * stored position with its source. equals and hashCode combine the parent's state with both
 * fields.
 */
package com.torrerio.services.components.commontypes;

import java.util.HashMap;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * UGC 专题图图层。
 *
 */
public class UGCThemeLayer extends UGCLayer {

    private static final long serialVersionUID = -488856253504466343L;

    /**
     * 专题图信息，详见 {@link Theme}。
     */
    public Theme theme;
    /**
     * 记录可以编辑的某一个点的位置。
     * <p>
     * 其中，key 表示编辑中的某个元素的 ID，value 表示元素的位置。
     */
    public HashMap<Integer, Point2D> themeElementPosition;

    /**
     * 构造函数。
     */
    public UGCThemeLayer() {
        super();
        this.ugcLayerType = UGCLayerType.THEME;
    }

    /**
     * 复制构造函数。<p>
     *
     * @param themeLayer 指定的专题图图类型对象。
     */
    public UGCThemeLayer(UGCThemeLayer themeLayer) {
        super(themeLayer);

        if (themeLayer.theme == null) {
            this.theme = null;
        } else {
            this.theme = themeLayer.theme.copy();
        }

        if (themeLayer.themeElementPosition == null) {
            this.themeElementPosition = null;
        } else {
            if (this.themeElementPosition == null) {
                this.themeElementPosition = new HashMap<Integer, Point2D>();
            } else {
                this.themeElementPosition.clear();
            }
            // Entries whose position is null are left out of the copy. For example, a source map
            // {1=(2,3), 2=null} yields a copy holding only key 1, with its own Point2D.
            for (Integer key : themeLayer.themeElementPosition.keySet()) {
                Point2D value = themeLayer.themeElementPosition.get(key);
                if (value == null) {
                    continue;
                }
                this.themeElementPosition.put(key, new Point2D(value));
            }
        }
    }

    @Override
    public Layer copy() {
        return new UGCThemeLayer(this);
    }

    @Override
    public int hashCode() {
        // Seeds 153 and 155 are odd, as HashCodeBuilder requires. The theme and the position map
        // contribute through their own hashCode methods.
        return new HashCodeBuilder(153, 155).append(super.hashCode())
                .append(this.theme)
                .append(this.themeElementPosition)
                .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UGCThemeLayer)) {
            return false;
        }
        UGCThemeLayer otherObj = (UGCThemeLayer) obj;
        // The parent's result comes first, then theme and the position map are compared through
        // their equals methods.
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.theme, otherObj.theme)
                .append(this.themeElementPosition, otherObj.themeElementPosition)
                .isEquals();
    }
}

/*
 * Fills in the description field of each path guide item in place, using localized templates from
 * a resource bundle. createDescription classifies each item as start, off-network edge, named
 * edge, unnamed edge, stop or turn. It builds a message key from the item's direction or turn type
 * and passes the item's name, length or index as arguments. The bundle can be switched with
 * setLanguageBundle before the descriptions are built.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.PathGuideItem;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TurnType;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.util.ResourceManager;

import java.util.Locale;

class PathGuideDescriptionBuilder {
    private ResourceManager resourceManager;
    /**
     * 默认语言包
     */
    private String languageBundle = "com.torrerio.services.providers.PathGuideItemDescription";
    private DistanceMeasurer distanceMeasurer;

    public PathGuideDescriptionBuilder() {
        // Starts with the default PathGuideItemDescription bundle until setLanguageBundle picks
        // another.
        resourceManager = new ResourceManager(languageBundle);
    }

    public void setLanguageBundle(String languageBundle) {

        // Skips rebuilding the ResourceManager when the name is unchanged. A null argument is not
        // equal to the current name, so it passes this test.
        if (this.languageBundle.equals(languageBundle)) {
            return;
        }

        this.languageBundle = languageBundle;
        this.resourceManager = new ResourceManager(this.languageBundle);
    }

    /**
     * 创建路径导引信息每条描述
     * 
     * @param items
     * @param unit
     */
    public void createDescription(PathGuideItem[] items, Unit unit) {

        if (items == null || items.length == 0) {
            return;
        }

        // The key ends with the unit name in upper case. Locale.ENGLISH keeps the case mapping
        // independent of the default locale. A null unit throws NullPointerException here, but
        // only when items is non-empty.
        String unitText = resourceManager.getMessage("PathGuideDescriptionBuilder.units."
                + unit.name().toUpperCase(Locale.ENGLISH));

        int index = 0;
        // Only the first item can be the start: a non-edge whose bounds collapse to a single
        // point. The loop then begins at 1 so that item keeps its start text.
        if (isStartPoint(items[0])) {
            index = 1;
            items[0].description = resourceManager
                    .getMessage("PathGuideDescriptionBuilder.createDescription.start");
        }

        for (int i = index; i < items.length; i++) {
            // Edges with id -1 are tested first, so they get the off-network text even if they
            // also carry a name.
            if (isEdgeWithoutId(items[i])) {

                // Looks two items ahead, not one. Example: with 5 items, i = 3 gives next = 5,
                // which is out of range, so the text without a next name is used.
                int next = i + 2;
                if (next < items.length) {

                    if (isNamedEdge(items[next])) {
                        items[i].description = describeLineNotOnNetworkWithNextName(items[i],
                                items[next].name);
                    }
                    else {
                        // 下一条弧段不是有名称的边
                        items[i].description = describeLineNotOnNetworkNoNextName(items[i]);
                    }
                }
                else {
                    items[i].description = describeLineNotOnNetworkNoNextName(items[i]);

                }
            }
            else if (isNamedEdge(items[i])) {
                items[i].description = describeNamedLine(items[i], unitText, unit);
            }
            else if (isUnnamedEdge(items[i])) {
                items[i].description = describeUnnamedLine(items[i], unitText, unit);
            }
            else if (isStopPoint(items[i])) {
                // The stop's index is passed as a string argument to the arrival template.
                items[i].description = resourceManager.getMessage(
                        "PathGuideDescriptionBuilder.createDescription.arriveTarget",
                        String.valueOf(items[i].index));
            }
            else if (isTurnPoint(items[i])) {
                items[i].description = describeTurn(items[i]);
            }
            else {
                throw new IllegalStateException();
            }
        }
    }

    /**
     * 描述不在网络数据集上的弧段,下一条边名称不存在
     * 
     * @param item
     * @return
     */
    private String describeLineNotOnNetworkNoNextName(PathGuideItem item) {
        return resourceManager
                .getMessage("PathGuideDescriptionBuilder.getDescriptionForLineNotOnNetWorkWithoutNextEdgeName."
                        + item.directionType.name().toLowerCase(Locale.ENGLISH));
    }

    /**
     * 描述不在网络数据集上的弧段,带下一条边的名称
     * 
     * @param item
     * @param nextEdgeName
     * @return
     */
    private String describeLineNotOnNetworkWithNextName(PathGuideItem item, String nextEdgeName) {
        return resourceManager
                .getMessage("PathGuideDescriptionBuilder.getLineNotOnNetWorkDescriptionWithNextEdgeName."
                        + item.directionType.name().toLowerCase(Locale.ENGLISH), new Object[] { nextEdgeName });
    }

    /**
     * 描述没有名称的线
     * 
     * @param item
     * @param unitText
     * @param unit
     * @return
     */
    private String describeUnnamedLine(PathGuideItem item, String unitText, Unit unit) {
        return resourceManager
                .getMessage("PathGuideDescriptionBuilder.getDescriptionForLineNoName."
                        + item.directionType.name().toLowerCase(Locale.ENGLISH), new Object[] { item.length + unitText });
    }

    /**
     * 描述有名称的线
     * 
     * @param item
     * @param unitText
     * @param unit
     * @return
     */
    private String describeNamedLine(PathGuideItem item, String unitText, Unit unit) {
        return resourceManager
                .getMessage("PathGuideDescriptionBuilder.getDescriptionForLineWithName."
                        + item.directionType.name().toLowerCase(Locale.ENGLISH),
                        new Object[] { item.name, item.length + unitText });
    }

    private String describeTurn(PathGuideItem item) {
        String description = null;

        // END is the only turn type that uses a template with an argument, the item's index. Every
        // other turn type selects its key by its lower-cased name.
        if (TurnType.END.equals(item.turnType)) {

            description = resourceManager
                    .getMessage(
                            "PathGuideDescriptionBuilder.getTurnDescription.end",
                            String
                                    .valueOf(item.index));
        }
        else {
            description = resourceManager
                    .getMessage("PathGuideDescriptionBuilder.getTurnDescription."
                            + item.turnType.name().toLowerCase(Locale.ENGLISH));
        }

        return description;
    }

    private boolean isTurnPoint(PathGuideItem item) {
        return !item.isEdge && !item.isStop;
    }

    private boolean isStopPoint(PathGuideItem item) {
        return item.isStop;
    }

    private boolean isUnnamedEdge(PathGuideItem item) {
        return item.isEdge && !isNamedEdge(item);
    }

    DistanceMeasurer getDistanceMeasurer() {
        return distanceMeasurer;
    }

    void setDistanceMeasurer(DistanceMeasurer distanceMeasurer) {
        this.distanceMeasurer = distanceMeasurer;
    }

    private boolean isNamedEdge(PathGuideItem item) {
        // Names that are empty, whitespace only or all digits count as unnamed. For example "12"
        // is unnamed, while "A12" is named.
        return item.isEdge && !isBlank(item.name) && !isNumeric(item.name);
    }

    /**
     * 当前字段的值是否全部由数字组成
     * 
     * @param str
     */
    private boolean isNumeric(String str) {
        boolean flag = true;
        // Walks i from 0 to length - 1 and stops at the first non-digit. "101" gives true and
        // "1a1" gives false. An empty string gives true, but isBlank is tested before this in
        // isNamedEdge.
        for (int i = -1; ++i < str.length();) {
            if (flag) {
                flag = Character.isDigit(str.charAt(i));
            }
            else {
                break;
            }
        }
        return flag;
    }

    private boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    private boolean isEdgeWithoutId(PathGuideItem item) {
        // An edge id of -1 is what marks an edge as lying off the network in createDescription.
        return item.isEdge && item.id == -1;
    }

    private boolean isStartPoint(PathGuideItem item) {
        return !item.isEdge && isPointBounds(item.bounds);
    }

    private boolean isPointBounds(Rectangle2D bounds) {
        // Bounds count as a point when both width and height are under 1e-20. Null bounds never
        // count as a point.
        return bounds != null && (Math.abs(bounds.getLeft() - bounds.getRight()) < 1e-20)
                && (Math.abs(bounds.getTop() - bounds.getBottom()) < 1e-20);
    }
}

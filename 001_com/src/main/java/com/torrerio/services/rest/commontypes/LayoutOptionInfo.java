package com.torrerio.services.rest.commontypes;

public class LayoutOptionInfo{
    public boolean hasTitle;

    public boolean hasAuthor;

    public boolean hasCopyright;

    public boolean hasSubtitle;

    public boolean hasLittleMap;

    public boolean hasLegend;

    public boolean hasScaleBar;

    public boolean hasNorthArrow;

    public LayoutOptionInfo() {
        this.hasTitle = false;
        this.hasAuthor = false;
        this.hasCopyright = false;
        this.hasSubtitle = false;
        this.hasLittleMap = false;
        this.hasLegend = false;
        this.hasScaleBar = false;
        this.hasNorthArrow = false;
    }

    /**
     * Copies all eight flags one by one, so a newly added flag must also be copied here or copies
     * will lose it. A null argument throws NullPointerException.
     */
    public LayoutOptionInfo(LayoutOptionInfo layoutOptionInfo) {
        hasTitle = layoutOptionInfo.hasTitle;
        hasAuthor = layoutOptionInfo.hasAuthor;
        hasCopyright = layoutOptionInfo.hasCopyright;
        hasSubtitle = layoutOptionInfo.hasSubtitle;
        hasLittleMap = layoutOptionInfo.hasLittleMap;
        hasLegend = layoutOptionInfo.hasLegend;
        hasScaleBar = layoutOptionInfo.hasScaleBar;
        hasNorthArrow = layoutOptionInfo.hasNorthArrow;
    }

    public LayoutOptionInfo copy(){
        return new LayoutOptionInfo(this);
    }


}

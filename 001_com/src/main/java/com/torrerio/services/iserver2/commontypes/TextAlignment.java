package com.torrerio.services.iserver2.commontypes;

/**
 * The text alignments of the V2 model; ConvertV2 and ConvertV6 map each by name to the
 * components' TextAlignment.
 */
class TextAlignment extends Enum {
    private static final long serialVersionUID = 1L;
    /**
     * Values run 0 to 11 in this order: the top, baseline, bottom and middle rows, each left,
     * center, right. ConvertV2 and ConvertV6 match by name, so renaming a constant breaks that
     * mapping.
     */
    public static final TextAlignment TOPLEFT = new TextAlignment(0);
    public static final TextAlignment TOPCENTER = new TextAlignment(1);
    public static final TextAlignment TOPRIGHT = new TextAlignment(2);
    public static final TextAlignment BASELINELEFT = new TextAlignment(3);
    public static final TextAlignment BASELINECENTER = new TextAlignment(4);
    public static final TextAlignment BASELINERIGHT = new TextAlignment(5);
    public static final TextAlignment BOTTOMLEFT = new TextAlignment(6);
    public static final TextAlignment BOTTOMCENTER = new TextAlignment(7);
    public static final TextAlignment BOTTOMRIGHT = new TextAlignment(8);
    public static final TextAlignment MIDDLELEFT = new TextAlignment(9);
    public static final TextAlignment MIDDLECENTER = new TextAlignment(10);
    public static final TextAlignment MIDDLERIGHT = new TextAlignment(11);

    public TextAlignment() {
    }

    private TextAlignment(int value) {
        super(value);
    }
}

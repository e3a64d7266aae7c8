package com.torrerio.services.util;

/**
 * 从整幅图片中裁出一块时的起点与大小（像素）。
 */
public class CuttingParameter {
    public int startX;
    public int startY;
    public int subImageWidth;
    public int subImageHeight;

    /**
     * Values are stored as given; nothing checks that the block lies inside the image.
     */
    public CuttingParameter(int startX, int startY, int subImageWidth, int subImageHeight) {
        this.startX = startX;
        this.startY = startY;
        this.subImageWidth = subImageWidth;
        this.subImageHeight = subImageHeight;
    }
}

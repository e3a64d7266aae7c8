/*
 * Serializable value bean describing an image collection: its id, file count, total size as text,
 * storage types, STAC extent, band count and pixel format. It is filled through setters. equals
 * and hashCode cover all seven fields, and the storage-type array is compared by content, so equal
 * objects hash alike.
 */
package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.PixelFormat;
import com.torrerio.services.stacapi.STACExtentSpec;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

public class ImageCollectionStats implements Serializable {

    /**
     * Fixed so serialized instances stay readable across compatible changes to the class.
     */
    private static final long serialVersionUID = -6913510502685143142L;

    private String collectionId;
    private int imageFileCount;
    /**
     * Kept as text, so equality compares the string as written, not a numeric size.
     */
    private String imageFilesSize;

    /**
     * The getter and setter hand over the same array reference, without copying it.
     */
    private ImageStorageType[] storageType;

    private STACExtentSpec extent;

    private int bandCount;
    private PixelFormat pixelType;

    /**
     * Static accessor that exposes the fixed serialization id.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public int getImageFileCount() {
        return imageFileCount;
    }

    public void setImageFileCount(int imageFileCount) {
        this.imageFileCount = imageFileCount;
    }

    public String getImageFilesSize() {
        return imageFilesSize;
    }

    public void setImageFilesSize(String imageFilesSize) {
        this.imageFilesSize = imageFilesSize;
    }

    public ImageStorageType[] getStorageType() {
        return storageType;
    }

    public void setStorageType(ImageStorageType[] imageStorageTypes) {
        this.storageType = imageStorageTypes;
    }

    public STACExtentSpec getExtent() {
        return extent;
    }

    public void setExtent(STACExtentSpec extent) {
        this.extent = extent;
    }


    public int getBandCount() {
        return bandCount;
    }

    public void setBandCount(int bandCount) {
        this.bandCount = bandCount;
    }

    public PixelFormat getPixelType() {
        return pixelType;
    }

    public void setPixelType(PixelFormat pixelType) {
        this.pixelType = pixelType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class must match, so an instance is never equal to a subclass instance.
        if (o == null || getClass() != o.getClass()) return false;
        ImageCollectionStats that = (ImageCollectionStats) o;
        // storageType goes through Arrays.equals, which compares the arrays element by element
        // rather than by reference.
        return imageFileCount == that.imageFileCount &&
                Objects.equals(imageFilesSize, that.imageFilesSize) &&
                bandCount == that.bandCount &&
                Objects.equals(collectionId, that.collectionId) &&
                Arrays.equals(storageType, that.storageType) &&
                Objects.equals(extent, that.extent) &&
                pixelType == that.pixelType;
    }

    @Override
    public int hashCode() {
        // The six scalar fields are hashed together, then the array's content hash is folded in
        // with factor 31, matching the content comparison in equals.
        int result = Objects.hash(collectionId, imageFileCount, imageFilesSize, extent, bandCount, pixelType);
        result = 31 * result + Arrays.hashCode(storageType);
        return result;
    }
}

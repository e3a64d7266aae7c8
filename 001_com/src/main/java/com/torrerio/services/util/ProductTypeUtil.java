package com.torrerio.services.util;

/**
 * The product edition the web application runs as. This build is the server edition.
 */
public class ProductTypeUtil {

    public enum ProductType {
        iServer, iPortal, iExpress, iEdge
    }

    private static final ProductType productType = ProductType.iServer;

    public static final boolean iPortal = isPortal();

    private ProductTypeUtil() {
    }

    public static ProductType getProductType() {
        return productType;
    }

    public static boolean isPortal() {
        return ProductType.iPortal.equals(productType);
    }

    public static boolean isServer() {
        return ProductType.iServer.equals(productType);
    }

    public static boolean isExpress() {
        return ProductType.iExpress.equals(productType);
    }
}

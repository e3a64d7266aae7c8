package com.torrerio.services.util;

/**
 * The product edition the web application runs as, fixed when the class loads: the edition named
 * by the system property iserver.producttype (iServer, iPortal, iExpress or iEdge), the server
 * edition when it names none.
 */
public class ProductTypeUtil {

    public enum ProductType {
        iServer, iPortal, iExpress, iEdge
    }

    /**
     * Read once when the class loads; later changes to the property are not seen. The match is
     * exact and case-sensitive, so "iportal" gives iServer.
     */
    private static final ProductType productType = productType(System.getProperty("iserver.producttype"));

    /**
     * Must stay below productType. Static fields initialise in order, and above it isPortal would
     * read null and give false.
     */
    public static final boolean iPortal = isPortal();

    private ProductTypeUtil() {
    }

    private static ProductType productType(String name) {
        for (ProductType type : ProductType.values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return ProductType.iServer;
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

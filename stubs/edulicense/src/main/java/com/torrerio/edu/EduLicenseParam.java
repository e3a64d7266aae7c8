package com.torrerio.edu;

/**
 * Stand-in for the maker's education licence SDK, which no registry serves: what an education
 * licence is asked with (the product and the education licence centre's address).
 */
public class EduLicenseParam {
    private EduProductType productType;

    private String url;

    public void setProductType(EduProductType productType) {
        this.productType = productType;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

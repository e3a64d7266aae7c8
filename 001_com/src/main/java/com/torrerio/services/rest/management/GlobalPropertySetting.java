/*
 * Holds the output directory and its access URL, defaulted to templates whose braced placeholders
 * stay unresolved here.
 */
package com.torrerio.services.rest.management;

public class GlobalPropertySetting {
    public String outputPath;// 输出目录
    public String outputSite;// 输出目录的访问地址
    {
        outputPath = "../../webapps/{contextPath}/output";
        outputSite = "http://{ip}:{port}/{contextPath}/output/";
    }
}

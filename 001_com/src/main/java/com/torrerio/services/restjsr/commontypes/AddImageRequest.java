package com.torrerio.services.restjsr.commontypes;

/**
 * @description :添加影像到集合的请求体，filePath 为影像文件路径
 **/
public class AddImageRequest {

    /**
     * Stays null until setFilePath is called; nothing here checks the path.
     */
    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}

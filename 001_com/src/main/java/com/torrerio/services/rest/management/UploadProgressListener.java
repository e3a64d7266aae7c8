/*
 * Reports file-upload progress as a percentage string kept in one static field, so every listener
 * instance writes the same value and readers call getProgress without a listener reference.
 */
package com.torrerio.services.rest.management;

import java.text.DecimalFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.ProgressListener;

public class UploadProgressListener implements ProgressListener {

	private long lastReadMegabyte = -1;

    private static String progress = "0";

    public static synchronized String getProgress() {
        return progress;
    }

    private DecimalFormat progressFormat = new DecimalFormat("#00.0");
    
    HttpServletResponse response;

    public UploadProgressListener(HttpServletRequest request ,HttpServletResponse response) {
        this.response = response;
    }

    @Override
    public void update(long pBytesRead, long pContentLength, int pItems) {
    	long megabyte = pBytesRead / 1000000;
    	// Only whole-megabyte steps (units of 1,000,000 bytes) trigger an update; 2,500,000 of
    	// 10,000,000 bytes gives megabyte 2 and "25.0".
    	if (lastReadMegabyte == megabyte){
    		return;
    	}
    	lastReadMegabyte = megabyte;
        setProgress(progressFormat.format( (pBytesRead * 100.0) / pContentLength ));
    }

    public static synchronized void setProgress(String tmpProgress) {
        progress = tmpProgress;
    }
}

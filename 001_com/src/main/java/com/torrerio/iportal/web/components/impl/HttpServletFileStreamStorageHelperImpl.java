/*
 * Reads the first part of a multipart HTTP request as a stream and hands it to a
 * StreamStorageWrapper, which stores, streams back, removes and describes content by id. A caller
 * gets an id from create, fills it with put or replaces it with update, polls getProgresses, and
 * reads it back with output. Every method goes through the single storage field, so
 * setStreamStorage or the one-argument constructor must run before any other call.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.iportal.web.components.HttpServletFileStreamStorageHelper;
import com.torrerio.iportal.web.components.StreamStorage;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class HttpServletFileStreamStorageHelperImpl implements
        HttpServletFileStreamStorageHelper {
    /**
     * Held as the wrapper type because getProgresses needs its getStorage(); both setters cast, so
     * a StreamStorage that is not a StreamStorageWrapper fails with ClassCastException.
     */
    private StreamStorageWrapper storage;

    /**
     * Leaves storage null until setStreamStorage is called.
     */
    public HttpServletFileStreamStorageHelperImpl() {

    }

    public HttpServletFileStreamStorageHelperImpl(StreamStorage storage){
        this.storage = (StreamStorageWrapper) storage;
    }

    @Override
    public void setStreamStorage(StreamStorage storage){
        this.storage = (StreamStorageWrapper) storage;
    }

    @Override
    public StreamStorage getStreamStorage(){
        return storage;
    }

    @Override
    public void put(String id, HttpServletRequest request, long offset, TimeUnit unit, long timeout) throws IOException, InterruptedException, TimeoutException {
        ServletFileUpload upload = new ServletFileUpload();
        try {
            // The streaming API reads parts straight from the request body; only the first part's
            // stream is passed on and later parts are not read here.
            final FileItemIterator itemIterator = upload.getItemIterator(request);
            if(!itemIterator.hasNext()){
                // A request with no parts is reported as an IOException with no message.
                throw new IOException();
            }
            final FileItemStream next = itemIterator.next();
            // Only the id, the stream and the timeout reach the storage; offset and unit are not
            // passed on.
            storage.put(id, next.openStream(), timeout);
        } catch (FileUploadException e) {
            // Multipart parse errors are rethrown as IOException so callers handle a single
            // failure type.
            throw new IOException(e);
        }
    }

    @Override
    public Progress getProgresses(String id) {
        Progress progress = new Progress();
        try {
            // The progress value is cast to long; zero is read as nothing stored yet and becomes
            // -1 of -1, any other value is reported against a total of 100, e.g. 42 gives read 42
            // of total 100.
            progress.read = (long) storage.getStorage().getProgress(id);
            if(progress.read==0){
                progress.total = -1;
                progress.read = -1;
            }else{
                progress.total = 100;
            }
        }catch (Exception e){}
        return progress;
    }

    @Override
    public String create() throws IOException {
        return storage.create();
    }

    @Override
    public void output(String id, OutputStream output, long offset, long timeout) throws IOException {
        storage.output(id, output, offset, timeout);
    }

    @Override
    public void remove(String[] ids) throws IOException {
        storage.remove(ids);
    }

    @Override
    public void update(String id, HttpServletRequest request, long timeout) throws IOException, InterruptedException, TimeoutException {
        ServletFileUpload upload = new ServletFileUpload();
        try {
            final FileItemIterator itemIterator = upload.getItemIterator(request);
            if(!itemIterator.hasNext()){
                // Same multipart handling as put, but the first part goes to storage.update to
                // replace the content under an existing id.
                throw new IOException();
            }
            final FileItemStream next = itemIterator.next();
            storage.update(id, next.openStream(), timeout);
        } catch (FileUploadException e) {
            throw new IOException(e);
        }
    }

    @Override
    public StoredItemInfo getStoredItemInfo(String id) {
        return storage.getStoredItemInfo(id);
    }

    @Override
    public StoredItemInfo[] getStoredItemInfos(String[] ids) {
        return storage.getStoredItemInfos(ids);
    }
}

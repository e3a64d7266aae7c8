/*
 * Holds the service address and the callback that service subclasses share, and turns Handler
 * messages sent from worker threads into ResponseCallback calls. Subclasses post Connect_*,
 * Request_* or Rosponse_Success codes to mHandle and submit their network work to TaskQueue, which
 * caps concurrent worker threads at five.
 */
package com.torrerio.services;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 服务 基类
 */
public abstract class ServiceBase {
    /**
     * 服务地址
     */
    protected String mUrl;
    /**
     * 回调函数对象
     */
    protected ResponseCallback mCallback = null;
    /**
     * 连接失败
     */
    public final static int Connect_Faild = 160;
    /**
     * 连接成功
     */
    public final static int Connect_Success = 161;
    /**
     * 服务响应成功
     */
    public final static int Rosponse_Success = 162;
    /**
     * 请求失败
     */
    public final static int Request_Faild = 163;
    /**
     * 请求成功
     */
    public final static int Request_Success = 164;

    /**
     * The Handler is created without an explicit Looper, so it binds to the thread that constructs
     * the service, and the callbacks run on that thread. A message that arrives while no callback
     * is set is logged and dropped, and unknown codes are ignored.
     */
    protected Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mCallback == null) {
                Log.e("Service", "ResponseCallback is null");
                return;
            }

            switch (msg.what) {
                case Connect_Faild:
                    mCallback.connectFailed();
                    break;
                case Connect_Success:
                    mCallback.connectSuccess();
                    break;
                case Rosponse_Success:
                    mCallback.receiveResponse((FeatureSet)msg.obj);
                    break;
                case Request_Faild:
                    // The object is either an error String or an exception; the toString() of
                    // either is passed on.
                    mCallback.requestFailed(msg.obj.toString());
                    break;
                case Request_Success:
                    mCallback.requestSuccess();
                    break;
            }
        }
    };

    /**
     * 构造函数
     *
     * @param url 服务地址
     */
    public ServiceBase(String url) {
        mUrl = encodeChinese(url);
    }

    /**
     * 设置服务地址
     *
     * @param url 服务地址
     */
    public void setUrl(String url) {
        mUrl = encodeChinese(url);
    }

    /**
     * 获取服务地址
     *
     * @return 服务地址
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * 设置回调函数对象
     */
    public boolean setResponseCallback(ResponseCallback callback) {
        // A null callback is rejected and the previous one is kept; the return value tells which
        // case happened.
        if (callback != null) {
            mCallback = callback;
            return true;
        }

        return false;
    }

    /**
     * 获取回调函数对象
     */
    public ResponseCallback getResponseCallback() {
        return mCallback;
    }

    /**
     * 对路径中的中文名称进行编码
     */
    private String encodeChinese(String url) {
        // Percent-encodes each run of characters in U+4E00–U+9FA5 as UTF-8 and copies the rest
        // unchanged; two such characters become six %XX triplets.
        String regex = "[\u4e00-\u9fa5]+";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(url);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            try {
                m.appendReplacement(sb, URLEncoder.encode(m.group(0), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        m.appendTail(sb);
        return sb.toString();
    }


    /**
     * 请求任务队列，最多同时运行5个任务
     */
    static class TaskQueue {
        private Vector<Runnable> pending = new Vector<>();
        private Vector<Runnable> running = new Vector<>();
        private static TaskQueue instance = null;

        private TaskQueue() {
        }

        public static TaskQueue getInstance() {
            if (instance == null) {
                instance = new TaskQueue();
            }
            return instance;
        }

        /**
         * Queues the task and starts one pending task only if fewer than five are running. A sixth
         * concurrent submit stays pending until a running task calls finish, which removes it and
         * starts the next one. A task that never calls finish keeps its slot.
         */
        public synchronized boolean submit(Runnable task) {
            if (task != null) {
                pending.add(task);
            }
            if (running.size() < 5) {
                runNext();
            }
            return true;
        }

        private void runNext() {
            if (!pending.isEmpty()) {
                Runnable curTask = pending.remove(0);
                running.add(curTask);
                Thread thread = new Thread(curTask);
                thread.start();
            }
        }

        public synchronized boolean finish(Runnable task) {
            running.remove(task);
            runNext();
            return true;
        }
    }

}

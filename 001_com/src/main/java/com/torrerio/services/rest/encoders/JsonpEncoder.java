/*
 * Wraps response data as JSONP text of the form callback(json,status) for both the Restlet and the
 * JAX-RS output paths. On the Restlet path, setCallBack stores a callback name per thread and
 * toRepresentation captures it in a JsonpRepresentation, which builds the text each time its
 * stream is read. On the JAX-RS path, writeTo takes the callback from the request's "callback"
 * query parameter. Both paths end in getJsonpText, which checks the callback name, swaps in a 400
 * error result under the callback "callBack" when the name is invalid, and appends the shared
 * status field as the second argument.
 */
package com.torrerio.services.rest.encoders;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.rest.HttpError;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.ResourceManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StreamRepresentation;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * <p>Title: iServer REST 的Jsonp编码器</p>
 * <p>Description: 将任意Java对象编码为客户端可识别的Jsonp格式</p>
 * <p>JSONP支持两种类型表述字符串：
 *    <ul>
 *    <li>将JSON包含在函数调用中，如：callBack({"a":"1"})
 *    <li>执行任意JavaScript，如：var params = {"a":"1"}
 *    <ul><p> 但JSONP只实现了对第一种类型表述字符串的支持</p></ul>
 */
@Provider
@Produces("application/jsonp")
public class JsonpEncoder extends JsonEncoder implements MessageBodyWriter {

    // ---------------------------------------------Begin 构造函数 ---------------------------------------------
    public JsonpEncoder(){
    }

    /**
     * The injected request is read only by toFormatedString on the writeTo path; the no-argument
     * constructor leaves it null.
     */
    public JsonpEncoder(@Context HttpServletRequest request) {
        this.request = request;
    }
    // ---------------------------------------------End 构造函数 ---------------------------------------------
    // ---------------------------------------------Begin 变量 ---------------------------------------------
    private HttpServletRequest request;
    /**
     * Appended as the second argument of every wrapped call; it stays 0 until setStatus is called.
     */
    private int status;
    /**
     * Keeps the callback per thread, so one encoder instance can hold a different callback for
     * each request thread on the Restlet path.
     */
    private ThreadLocal<String> callBackLocal = new ThreadLocal<String>();
    // ---------------------------------------------Begin 资源描述信息 ---------------------------------------------
	  private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(JsonpEncoder.class);
    private static ResourceManager resourceManager = new ResourceManager(
            "resource/rest");
    /**
     * Substituted for a requested callback that fails isCallBackValid, so the error result still
     * arrives as a callable JSONP response.
     */
    public static final String defaultCallBack = "callBack";

    // ---------------------------------------------End 变量 ---------------------------------------------

    // ---------------------------------------------Begin 查询方法 ---------------------------------------------
    /**
     * <p>Title: 创建支持的Media类型</p>
     * <p>Description: 创建自实现Jsonp类型</p>
     */
    protected List<MediaType> createSupportedMediaTypes() {

        // Only application/jsonp is offered, so isEncodeAllow in toRepresentation decides against
        // this one type.
        List<MediaType> supportedMediaTypes = new ArrayList<MediaType>();

        supportedMediaTypes.add(new MediaType("application/jsonp"));

        return supportedMediaTypes;
    }

    public String getCallBack() {

        // Returns null on a thread that has not called setCallBack.
        return callBackLocal.get();
    }

    // ---------------------------------------------End 查询方法 ---------------------------------------------

    // ---------------------------------------------Begin 操作方法 ---------------------------------------------
    public void setCallBack(String callBack) {

        callBackLocal.set(callBack);
    }

    /**
     * <p>Title: 方法名：isCallBackValid</p>
     * <p>Description: 回调函数有效性判断</p>
     * 本类的验证规则为：name / name[2]
     */
    public static boolean isCallBackValid(String callBack) {
        boolean valid = false;
        // Accepts a plain or dotted name such as "cb" or "app.cb_1", or one bracketed index such
        // as cb[2] or cb["x"]; "alert(1)" or "a b" fails both patterns, and null is rejected
        // before matching.
        if (callBack != null && (callBack.matches("^[0-9a-zA-Z_.]+$")
                || callBack.matches("^[0-9a-zA-Z_.]+\\[['\"]*[0-9a-zA-Z_.]+['\"]*\\]$"))) {
            valid = true;
        }
        return valid;
    }

    public Representation toRepresentation(MediaType mediaType, Object resourceObj) {

        JsonpRepresentation representation = null;
        // Returns null when the object is null, the media type is not allowed, or formatting
        // yields null. A null callback is captured as-is and only fails later, when the stream is
        // read.
        if (resourceObj != null && isEncodeAllow(mediaType)) {

            Object formatedObj = toFormatedObject(resourceObj);

            if (formatedObj != null) {
                //设置好回调函数和中间结果
                representation = new JsonpRepresentation(formatedObj, callBackLocal.get(), status, mediaType);
            }
        }
        return representation;

    }

    /**
     * <p>Title: 获取指定类型的Representation</p>
     * <p>Description: 获取指定类型的Representation，根据对象中间结果以及请求指定的回调函数，将中间结果用回调函数包装</p>
     */
    public static class JsonpRepresentation extends StreamRepresentation {

        /**
         * Already passed through toFormatedObject, so getJsonpText receives the intermediate form
         * rather than the raw resource.
         */
        private Object payload;
        private String callBack;
        private int statusCode;

        public JsonpRepresentation (Object payload, String callBack, int statusCode, MediaType mediaType) {
            super(mediaType);
            this.payload = payload;
            this.callBack = callBack;
            this.statusCode = statusCode;
        }

        /**
         * The text is rebuilt on every getStream call, so a status set here shows up in the next
         * read.
         */
        public void setStatusCode (int statusCode) {

            this.statusCode = statusCode;
        }

        public InputStream getStream() throws IOException {

            String value = getJsonpText(callBack, payload, statusCode);

            // Falls back to UTF-8 when no character set has been set on the representation.
            Charset charset = null == getCharacterSet() ? Charset.forName("UTF-8") : getCharacterSet().toCharset();
            InputStream inputStream = new ByteArrayInputStream(value.getBytes(charset));

            return inputStream;
        }

        /**
         * Buffers the full text in memory through getStream before copying it to the output.
         */
        public void write(OutputStream outputStream) throws IOException {

            InputStream inputStream = getStream();
            IOUtils.copy(inputStream, outputStream);

        }
    }

    private static String getJsonpText(String callBack, final Object ojb, final int statusCode) {

        // 如果回调函数为空抛出异常
        if (callBack == null) {
            // A null callback is a caller error and fails fast. An invalid but non-null one is
            // instead answered with an error payload.
            throw new IllegalArgumentException(
                    resourceManager.getMessage("JsonpEncoder.getJsonpText.argument.callBack.null"));
        }

        Object tempObj = ojb;
        // 判断回调函数是否合法
        if (!isCallBackValid(callBack)) {
            // The original payload is dropped. A 400 MethodResult marked unsuccessful takes its
            // place, and the callback becomes "callBack", so the client gets
            // callBack(error,status).
            MethodResult result = new MethodResult();
            HttpError error = new HttpError(Status.CLIENT_ERROR_BAD_REQUEST.getCode(),
                    resourceManager.getMessage("JsonpEncoder.callbackInvalid"));

            result.setSucceed(false);
            result.setError(error);

            tempObj = JsonConverter.toJson(result);
            callBack = defaultCallBack;
        }

        //不是jsonArray就是jsonObj
        String ojbString = null;
        // JSON arrays and objects are written with their own toString, unquoted.
        if (tempObj instanceof JSONArray) {
            ojbString = ((JSONArray) tempObj).toString();
        }

        if (ojbString == null){
            if (tempObj instanceof JSONObject) {
                ojbString = ((JSONObject) tempObj).toString();
            } else {
                if (tempObj instanceof String) {
                    String jsonpStr = (String) tempObj;
                    // 如果ojb中已经加了回调函数就不写了
                    if (jsonpStr.startsWith(callBack)) {
                        return ((String)tempObj);
                    }

                    ojbString = tempObj.toString();
                    // A string that is not bracketed as {…} or […] is quoted as a JSON string:
                    // "hello" becomes "\"hello\"", while "{\"a\":1}" is kept verbatim.
                    if (!(ojbString.startsWith("{") && ojbString.endsWith("}") || ojbString.startsWith("[")
                            && ojbString.endsWith("]"))) {
                        ojbString = JSONObject.quote(ojbString);
                    }
                }else {
                    // Any other object type is inserted with its toString, without quoting.
                    ojbString = tempObj.toString();
                }
            }
        }


        // 给所有返回的多参数对象加上回调函数
        if (null != ojbString) {
            // With callBack "cb", payload {"a":"1"} and status 200, the result is
            // cb({"a":"1"},200).
            ojbString = callBack + "(" + ojbString + "," + statusCode + ")";
        }

        return ojbString;
    }

    /**
     * <p>Description: 将数据按规定格式进行包装</p>
     */
    protected String toFormatedString(Object resourceObj) {

        // Takes the callback from the request's query string rather than from the thread-local
        // value set by setCallBack.
        return getJsonpText(getCallBackForRequest(request), resourceObj, status);
    }
    // ---------------------------------------------End 操作方法 ---------------------------------------------

    /**
     * <p>Title: 获取执行回调函数</p>
     * <p>Description: 根据实际情况，具体实现各自的执行回调函数获取逻辑</p>
     */
    protected String getCallBackForRequest(HttpServletRequest request) {
          // Reads the "callback" query parameter and uses the name "callback" when it is absent.
          // The name is still checked later in getJsonpText.
          String callBack = (String) HttpUtil.getURLParameters(request.getQueryString()).get("callback");
          if(null == callBack) {
              callBack = "callback";
          }
          return callBack;
    }

    public void setStatus(int status) {

        this.status = status;
    }

    /**
     * <p>Title: 报错处理</p>
     * <p>Description: 字符串交由父类输出；其他对象包装为Jsonp文本后，
     * 由WebApplicationException携带响应返回</p>
     */
    @Override
    public void writeTo(Object entity, Class entityClass, Type genericType, Annotation[] annotations, javax.ws.rs.core.MediaType mediaType,
            MultivaluedMap httpHeaders, OutputStream outputStream) throws IOException, WebApplicationException {

        // Strings go through JsonEncoder.writeTo unchanged, without JSONP wrapping.
        if (entity instanceof String) {
            super.writeTo(entity, entityClass, genericType, annotations, mediaType, httpHeaders, outputStream);

            return;
        }else {

            // Other entities are formatted, then wrapped with the request's callback and the
            // current status.
            String result = toFormatedString(toFormatedObject(entity));

            Response.ResponseBuilder builder = Response.ok();
            builder.entity(result);
            // The JSONP text is not written to outputStream. It leaves as the entity of a 200
            // response carried by the thrown WebApplicationException.
            WebApplicationException exception = new WebApplicationException(builder.build());
            throw exception;

        }
    }

    @Override
    public boolean isWriteable(Class aClass, Type type, Annotation[] annotations, javax.ws.rs.core.MediaType mediaType) {

        javax.ws.rs.core.MediaType jsonpMediaType = new javax.ws.rs.core.MediaType(
                "application", "jsonp");

        // Only an exact application/jsonp matches. A media type carrying parameters, such as a
        // charset, does not compare equal.
        if (jsonpMediaType.equals(mediaType)) {

            return true;
        } else {

            return false;
        }
    }
}

/*
 * Sends HTTP requests through Apache HttpClient and turns the responses into Java objects. The
 * upload, single-argument GET and four-argument entry points all funnel into the five-argument
 * request. That method builds a request for the chosen method, adds the headers and runs it on a
 * freshly built client, with a context that shares one cookie store. Bodies that are not already
 * an HttpEntity are serialized to JSON with fastjson. A response comes back as the raw response
 * object, as a String, or parsed from JSON. The client builder and the body reader sit in
 * replaceable factory fields, and most failures are logged and yield null instead of an exception.
 */
package com.torrerio.server.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.EntityBuilder;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * HTTP 请求工具类。提供便捷的 REST 服务调用。
 * 
 */
public class RequestTool {

    private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");
    private static final LocLogger logger = LogUtil.getLocLogger(RequestTool.class, resourceManager);
    /**
     * Shared instance whose cookie store and factories belong to everyone who uses it.
     */
    public static RequestTool instance = new RequestTool();

    /**
     * One store serves every request made through this instance, so cookies set by a response are
     * sent again on later requests until clearCookies or setCookieStore replaces them.
     */
    private CookieStore cookieStore = new BasicCookieStore();

    protected void setCookieStore(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    public void addCookie(Cookie cookie) {
        this.cookieStore.addCookie(cookie);
    }

    public void clearCookies() {
        this.cookieStore.clear();
    }

    /**
     * HTTP 请求方式。
     */
    public enum HttpMethod {
        /**
         * POST 请求。
         */
        POST,
        /**
         * GET 请求。
         */
        GET,
        /**
         * DELETE 请求。
         */
        DELETE,
        /**
         * PUT 请求。
         */
        PUT
    }

    /**
     * Called once per request, because each request builds its own client and closes it
     * afterwards.
     */
    private HttpClientBuilderFactory builderFactory = new HttpClientBuilderFactory() {

        @Override
        public HttpClientBuilder newInstance() {
            return HttpClientBuilder.create();
        }
    };                                           // NOSONAR

    /**
     * Reads the response body as UTF-8 text whatever charset the response declares.
     */
    private EntityUtilsFactory      entityUtilsFactory = new EntityUtilsFactory() {
                                                       @Override
                                                       public String newString(HttpEntity entity) throws ParseException, IOException {
                                                           return EntityUtils.toString(entity, StandardCharsets.UTF_8);
                                                       }
                                                   };

    protected void setEntityUtils(EntityUtilsFactory entityUtils) {
        this.entityUtilsFactory = entityUtils;
    }

    protected void setBuilder(HttpClientBuilderFactory other) {
        this.builderFactory = other;
    }

    /**
     * 文件上传
     * 
     * @param uri
     *            资源链接
     * @param toUploadIn
     *            上传内容
     * @param responseClass
     *            期望的返回值类型
     * @return 请求完成后返回的对象
     */
    public <T> T upload(String uri, InputStream toUploadIn, Class<T> responseClass) {
        // 设置输出类型等
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        builder.setCharset(StandardCharsets.UTF_8);

        // 添加待上传文件, 添加此字段的名称为 file
        builder.addBinaryBody("file", toUploadIn);

        // The multipart body is already an HttpEntity, so fillWithJsonEntity attaches it as-is
        // instead of turning it into JSON.
        HttpEntity entity = builder.build();

        return request(uri, HttpMethod.POST, entity, responseClass);
    }

    /**
     * 发送 GET请求。
     * 
     * @param uri 资源标识。
     * @return 请求完成后返回的对象。
     */
    public String request(String uri) {
        // Passing String.class makes the five-argument request return the body text unparsed.
        return request(uri, HttpMethod.GET, null, String.class);
    }
  
    /**
     * 完整 Request 请求发送，支持 Cookie 设置。
     *
     * @param uri           资源标识。
     * @param httpMethod    请求方式。
     * @param requestEntity 请求实体。
     * @param responseClass 期望的返回值类型。
     * @return 请求完成后返回的对象。
     */
    public <T> T request(String uri, HttpMethod httpMethod, Object requestEntity, Class<T> responseClass) {
        return request(uri, httpMethod, null, requestEntity, responseClass);
    }

    /**
     * 完整 Request 请求发送，支持自定义 Header、Cookie 设置。
     * 
     * @param uri           资源标识。
     * @param httpMethod    请求方式。
     * @param headers       自定义 Header。
     * @param requestEntity 请求实体。
     * @param responseClass 期望的返回值类型。
     * @return 请求完成后返回的对象。
     */
    public <T> T request(String uri, HttpMethod httpMethod, Map<String, String> headers, Object requestEntity, Class<T> responseClass) {
        HttpUriRequest request;
        // GET and DELETE ignore requestEntity, while POST and PUT attach it. A null httpMethod
        // throws here, before the try block, so the caller sees that exception rather than null.
        switch (httpMethod) {
        case GET:
            request = new HttpGet(uri);
            break;
        case DELETE:
            request = new HttpDelete(uri);
            break;
        case POST:
            HttpPost post = new HttpPost(uri);
            fillWithJsonEntity(post, requestEntity);
            request = post;
            break;
        case PUT:
            HttpPut put = new HttpPut(uri);
            fillWithJsonEntity(put, requestEntity);
            request = put;
            break;
        default:
            throw new UnsupportedOperationException();
        }
        // addHeader appends rather than replaces, so a name the client also sets can end up sent
        // twice.
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> headerEntity : headers.entrySet()) {
                request.addHeader(headerEntity.getKey(), headerEntity.getValue());
            }
        }
        // 每次请求单独设置 cookie
        HttpClientContext context = HttpClientContext.create();
        // The context carries the instance cookie store, which lets cookies persist across
        // separate client instances.
        context.setCookieStore(this.cookieStore);
        // Try-with-resources closes the response first and then the client on every path out.
        try (CloseableHttpClient httpClient = this.builderFactory.newInstance()
                .build();
                CloseableHttpResponse response = httpClient.execute(request, context)) {
            // A responseClass of CloseableHttpResponse, or of any supertype such as Object,
            // receives the response object itself, and its body is not read.
            if (responseClass.isInstance(response)) {
                return responseClass.cast(response);
            }
            HttpEntity entity = response.getEntity();
            //调用 EntityUtils 的 toString 时指定 UTF-8 编码，避免乱码
            String json = this.entityUtilsFactory.newString(entity);
            // The type-name comparison ignores case, so String.class returns the decoded body
            // as-is; for example, a body of {"a":1} comes back as that exact text.
            if ("java.lang.String".equalsIgnoreCase(responseClass.getTypeName())) {
                return responseClass.cast(json);
            }
            // Any other type is parsed by fastjson, and a parse failure also ends in null.
            return parseJson(json, responseClass);
        } catch (Exception e) {
            logger.warn("Request error, uri: " + uri, e);
        }
        return null;
    }

    /**
     * 将实体类转换为 json 写入请求中
     * 
     * @param request
     *            请求
     * @param entity
     *            请求体
     */
    public static void fillWithJsonEntity(HttpEntityEnclosingRequestBase request, Object entity) {
        // Without an entity the request is sent with no body.
        if (null == entity) {
            return;
        }
        HttpEntity httpEntity;
        // An HttpEntity passes through untouched; anything else becomes fastjson text typed as
        // application/json.
        if (entity instanceof HttpEntity) {
            httpEntity = (HttpEntity) entity;
        } else {
            httpEntity = EntityBuilder.create()
                    .setText(JSON.toJSONString(entity))
                    .setContentType(ContentType.APPLICATION_JSON).build();
        }
        request.setEntity(httpEntity);
    }

    private static <T> T parseJson(String json, Class<T> clazz) {
        try {
            // A JSONException is logged and mapped to null; other runtime errors reach request's
            // catch block.
            return JSON.parseObject(json, clazz);
        } catch (JSONException e) {
            logger.warn("RequestTool parse json error.", e);
            return null;
        }
    }

    /**
     * Lets setEntityUtils swap out how the body is read, for example to supply fixed text.
     */
    interface EntityUtilsFactory {
        String newString(HttpEntity entity) throws ParseException, IOException;
    }
    /**
     * Lets setBuilder supply a different HttpClientBuilder, since request calls newInstance and
     * build for every call.
     */
    interface HttpClientBuilderFactory {
        HttpClientBuilder newInstance();
    }
}

/*
 * Serves /addressmatch: a GET without a path returns a form model holding the request URL, and a
 * GET with a keyword segment returns the match results rendered by a template. The keyword is
 * URL-decoded, then passed to match on the first AddressMatch component of the interface context.
 * Before the results are returned, their image URLs have the {port} and {ip} placeholders filled
 * from the current request.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.AddressMatch;
import com.torrerio.services.components.AddressMatchResult;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.Component;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

/**
 * 地址匹配的 Jaxrs 资源对象。该资源类的主要功能是能够根据关键字对地址情况进行匹配，并返回相关的地址匹配的信息及图示。
 */
@Path("/addressmatch")
// 注册组件类到 REST
@Component(interfaceClass = AddressMatch.class)
public class AddressMatchResource extends JaxrsResourceBase {

     /**
     * 通过“GET”方式获得地址匹配相关表单视图，以便用户能够利用该表单输入地址进行地址匹配。
     *
     * @param request HttpRequest 对象
     * @return 构建的地址匹配视图模型
     */
    @GET
    @Template(name = "matchaddressForm.ftl")
    public Map<String, String> getGetForm(@Context HttpServletRequest request) {
        // The form template receives the full request URL under "url".
        String url = request.getRequestURL().toString();
        Map<String, String> variables = new HashMap<String, String>();
        variables.put("url", url);
        return variables;
    }

    /**
     * <p>所提供相关地址结果匹配的 Jaxrs 资源方法。其主要依赖于地址匹配组件实现地址的相关匹配功能。</p>
     * 例如：http 请求时的 URL 地址，
     * <p><code>rest/addressmatch/广</code></p>
     *
     * @param keyWord 表示进行地址匹配时的关键字。
     * @param request HttpServletRequest 对象
     * @return 地址匹配的 AddressMatchResult 结果的数组对象。
     */
    @GET
    @Path("{keyWord}")
    @Template(name = "matchaddress.ftl")
    public AddressMatchResult[] addressMatch(@PathParam("keyWord") String keyWord, @Context HttpServletRequest request) {
        // A null keyword is reported to the client as HTTP 400 instead of reaching the component's
        // own IllegalArgumentException.
        if (keyWord == null) {
            throw new HttpException(400, "Argument keyWord can not be null");
        }

        try {
            // Decodes the path segment as UTF-8, so for example a "+" in the keyword becomes a
            // space before matching.
            keyWord = URLDecoder.decode(keyWord, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        InterfaceContext interfaceContext = getInterfaceContext();
        // Only the first registered AddressMatch component is used; an empty list makes get(0)
        // throw IndexOutOfBoundsException.
        AddressMatch addressMatchComponent = interfaceContext.getComponents(AddressMatch.class).get(0);
        AddressMatchResult[] results = addressMatchComponent.match(keyWord);
        replacePort(results, request);
        return results;
    }

    /**
     * 将地址匹配结果图片 URL 中的 {port} 与 {ip} 占位符替换为当前请求的服务端口和服务器名称。
     *
     * @param results 地址匹配的结果数组信息对象。
     * @param request HttpRequest 请求该服务时的请求对象
     */
    private void replacePort(AddressMatchResult[] results, HttpServletRequest request) {
        // Null or empty result arrays are returned untouched.
        if (results == null || results.length == 0) {
            return;
        }
        String port = String.valueOf(request.getServerPort());
        String ip = request.getServerName();
        for (AddressMatchResult result : results) {
            if (result != null && result.imageUrl != null) {
                // Both placeholders are replaced at every occurrence, for example "{ip}:{port}" on
                // server host with port 8090 becomes "host:8090"; results without an image URL are
                // left as they are.
                result.imageUrl = result.imageUrl.replace("{port}", port);
                result.imageUrl = result.imageUrl.replace("{ip}", ip);
            }
        }
    }
}

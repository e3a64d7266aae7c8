/*
 * Returns per-user request counts for a time range. Without a serviceName parameter, the record
 * manager's own aggregate is returned. With one, the counts are rebuilt for each user by summing
 * only the request paths whose first segment matches the service name, ignoring case.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.commontypes.InstanceAccessQueryParameter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;

/**
 * 用户服务请求统计的功能类.
 * <p>
 * 此类是用户服务请求的功能类,封装了用户服务请求的信息.
 * </p>
 * 请求参数:
 * <ul>
 * <li>startTime 请求开始时间</li>
 * <li>endTime 请求结束时间</li>
 * <li>serviceName 服务名称，用于过滤</li>
 * </ul>
 * 返回结果:
 * <ul>
 * <li>访问过服务接口的用户以及相应的请求次数</li>
 * </ul>
 */
public class UserRequestsStatisticsResource extends RequestsResourceBase {

    public UserRequestsStatisticsResource(Context context, Request request,
                                          Response response) {
        super(context, request, response);
        this.getSupportedMediaTypes().remove(MediaType.TEXT_HTML);
    }

    @Override
    public Object getResourceContent() {

        InstanceAccessQueryParameter instanceAccessParas = getRequestParameter();
        String serviceName = this.getURLParameter().get("serviceName");
        //添加serviceName参数，用于过滤
        if (StringUtils.isNotEmpty(serviceName)) {
            Map<String, Integer> map = new HashMap<>();
            // The user list is fetched with -1L for both bounds, not the request's range. The
            // counts below do use the request's range, so every listed user gets an entry, with 0
            // when none of their requests match.
            List<String> usernames = this.recordManager.getUsers(-1L, -1L);
            for (String user : usernames) {
                int count = 0;
                // The per-user path statistics are fetched with null as the last argument, and the
                // service filter is applied afterwards in the loop.
                Map<String, Integer> pathNameStatistics = this.recordManager.getInstanceRequestsStatistics(instanceAccessParas.startTime, instanceAccessParas.endTime, user, null);
                for (Map.Entry<String, Integer> pathEntry : pathNameStatistics.entrySet()) {
                    String key = pathEntry.getKey();
                    // Only the text before the first slash is compared. For example, a key
                    // "roads/maps/x" gives "roads", and a key without a slash is compared whole.
                    String pathName = key.split("/")[0];
                    if (pathName.equalsIgnoreCase(serviceName))
                        count += pathEntry.getValue();
                }

                map.put(user, count);
            }
            return map;
        }
        return this.recordManager.getUserRequestsStatistics(instanceAccessParas.startTime, instanceAccessParas.endTime);
    }

}

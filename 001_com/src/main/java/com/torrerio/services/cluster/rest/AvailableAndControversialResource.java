/*
 * Base for read-only cluster query resources: it allows only GET and HEAD, drops HTML from the
 * media types, declares one string parameter, clustertoken, and checks it in checkUrlParamValid.
 * When the monitor has security enabled and the client address differs from the local host IP, a
 * missing token gives 400 and a token the monitor rejects gives 401.
 */
package com.torrerio.services.cluster.rest;

import com.torrerio.services.cluster.MonitorFactory;
import com.torrerio.services.cluster.api.Monitor;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resources.SimpleAlgorithmResultResourceBase;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Status;

/**
 * 提供查询集群中当前可用的所有服务（或当前集群中某个服务的所有可用成员）
 * 的信息，输出为JSON格式数据信息。
 * 定义可用成员列表和可用服务列表的基类。
 * 
 */
public abstract class AvailableAndControversialResource extends SimpleAlgorithmResultResourceBase
{

    public AvailableAndControversialResource(Context context, Request request, Response response)
    {
        super(context, request, response);
        List<String> list = new ArrayList<String>();
        list.add("GET");
        list.add("HEAD");
        this.setSupportedOperations(list);
    }

    @Override
    public List<MediaType> getSupportedMediaTypes()
    {
        List<MediaType> list = super.getSupportedMediaTypes();
        if (list != null)
        {
            // Subclasses therefore answer without HTML; a null list is passed through.
            list.remove(MediaType.TEXT_HTML);
        }
        return list;
    }

    protected Map<String, Class> createArithParamClassMappings()
    {
        Map<String, Class> map = new HashMap<String, Class>();
        map.put("clustertoken", String.class);
        return map;
    }

    @Override
    public boolean isResourceExist()
    {
        // Returns true unconditionally, so existence is never a reason to refuse a query here.
        return true;
    }

    @Override
    protected void checkUrlParamValid(Map arithParams)
    {
        Monitor m = MonitorFactory.getInstance();
        String address = this.getRequest().getClientInfo().getAddress();
        // Requests from the local host IP, and any request while security is off, pass without a
        // token.
        if (m.isSecurityEnabled() && !address.equals(Tool.getLocalHostIP()))
        {
            if (arithParams.get("clustertoken") == null)
            {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "Miss clusterToken");
            }
            String token = (String) arithParams.get("clustertoken");
            if (!MonitorFactory.getInstance().authenticateToken(token))
            {
                throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, "Illegal user!");
            }
        }

    }
}

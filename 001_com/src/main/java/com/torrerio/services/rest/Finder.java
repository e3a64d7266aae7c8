package com.torrerio.services.rest;

import java.lang.reflect.Constructor;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.resource.ServerResource;

/**
 * 路由所用的资源查找器：资源类以 (Context, Request, Response) 构造方法创建，没有该构造方法时使用无参构造方法。
 */
public class Finder extends org.restlet.resource.Finder {

    public Finder() {
        super();
    }

    public Finder(Context context) {
        super(context);
    }

    public Finder(Context context, Class<? extends ServerResource> targetClass) {
        super(context, targetClass);
    }

    @Override
    public ServerResource create(Class<? extends ServerResource> targetClass, Request request, Response response) {
        try {
            // getConstructor finds only public constructors. A non-public three-argument
            // constructor falls back to the no-argument route.
            Constructor<? extends ServerResource> constructor = targetClass.getConstructor(Context.class, Request.class,
                    Response.class);
            return constructor.newInstance(getContext(), request, response);
        } catch (NoSuchMethodException e) {
            return super.create(targetClass, request, response);
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable cause = e.getCause();
            // Unchecked exceptions from the resource's constructor are rethrown unwrapped so their
            // own mappers see them. Checked ones become a 500.
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new HttpException(org.restlet.data.Status.SERVER_ERROR_INTERNAL, String.valueOf(cause), cause);
        } catch (ReflectiveOperationException e) {
            throw new HttpException(org.restlet.data.Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
        }
    }
}

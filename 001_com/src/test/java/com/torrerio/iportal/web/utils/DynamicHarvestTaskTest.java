package com.torrerio.iportal.web.utils;

import static org.junit.Assert.assertEquals;

import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ServiceRootUrl;
import com.torrerio.iportal.web.commontypes.ServiceRootUrlStatus;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.components.impl.PortalDatabase;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The scheduled harvest of hosted root URLs: the stored services of a root URL are kept while it
 * cannot be reached.
 */
public class DynamicHarvestTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private IportalDatabaseContextBuilder builder;

    @Before
    public void connect() {
        builder = PortalDatabase.connect(folder.getRoot());
    }

    @After
    public void destroy() {
        PortalDatabase.disconnect(builder);
    }

    @Test
    public void theServicesOfAnUnreachableRootUrlAreKept() {
        final ServiceRootUrl rootUrl = new ServiceRootUrl();
        rootUrl.id = 1;
        rootUrl.rootUrl = "http://127.0.0.1:1/iserver/services";
        rootUrl.status = ServiceRootUrlStatus.HOSTING;
        final ServiceInfo stored = new ServiceInfo();
        stored.id = 7;
        stored.linkPage = "http://127.0.0.1:1/iserver/services/map-world/rest";
        final List<Integer> deleted = new ArrayList<Integer>();
        ServiceInfoComponent services = (ServiceInfoComponent) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ServiceInfoComponent.class }, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("getAllServiceRootUrls")) {
                            return Arrays.asList(rootUrl);
                        } else if (method.getName().equals("getServiceInfosByRootUrl")) {
                            return Arrays.asList(stored);
                        } else if (method.getName().equals("deleteServiceInfo")) {
                            deleted.add((Integer) args[0]);
                        }
                        return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                    }
                });
        DynamicHarvestTask task = new DynamicHarvestTask();
        task.setServiceInfoComponent(services);
        task.setCheckUrlTask(new CheckUrlTask() {
            @Override
            public boolean check(String url) {
                return false;
            }
        });
        task.run();
        assertEquals(true, rootUrl.offline);
        assertEquals(0, deleted.size());
    }
}

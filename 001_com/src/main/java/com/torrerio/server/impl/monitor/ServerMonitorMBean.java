/*
 * Exposes this server's load and cluster settings as a JMX dynamic MBean. Attributes are read live
 * from the Server captured when the bean is built. The two operations walk the live cluster
 * members from MonitorFactory and sum each member's per-service access history through
 * aggregateMemberLoad, always reporting slot 0, the newest interval. MBeanInfo is built lazily
 * under a lock. Because the set of advertised attributes depends on the cluster settings at build
 * time, refreshMBeanInfo rebuilds it under the same lock.
 */
package com.torrerio.server.impl.monitor;

import com.torrerio.server.api.Server;
import com.torrerio.server.common.ServerContainer;
import com.torrerio.server.commontypes.ServicesLoad;
import com.torrerio.server.impl.resource.ServerMonitorResource;
import com.torrerio.services.cluster.MonitorFactory;
import com.torrerio.services.components.commontypes.Member;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.ReflectionException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 *
 * ServerMonitor 的 dynamic mbeans
 * 暴露了部分属性值和运行时状态
 */
public class ServerMonitorMBean implements DynamicMBean
{
    /**
     * Guards building and replacing mbeanInfo, in both getMBeanInfo and refreshMBeanInfo.
     */
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Captured once, when the instance is created; every attribute read and getCurrentServiceLoad
     * go through this Server.
     */
    private Server server = ServerContainer.getCurrent();
    /**
     * Cached metadata; it stays null until the first getMBeanInfo or refreshMBeanInfo.
     */
    private MBeanInfo mbeanInfo = null;
    private static ResourceManager resourceManager = new ResourceManager("resource.ServerMonitor");
    private static LocLogger logger = LogUtil.getLocLogger(ServerMonitorMBean.class,resourceManager);

    /**
     * Returns slot 0 of the server's ServicesLoad history, which in the layout
     * ServicesAccessMonitor produces is the sum over all services for the most recently closed
     * interval.
     */
    private int getCurrentServiceLoad()
    {
        ServicesLoad servicesLoad = server.getServicesLoad();
        return servicesLoad.historicalAccessCounts[0];
    }

    /**
     * memberID is mandatory and an empty value throws. An unknown member yields 0 rather than an
     * error. An empty component or interface name means "any", so the result is the member's
     * newest-interval count summed over every matching service.
     */
    private int getMemberLoad(String memberID, String componentName, String interfaceName)
    {
        if (StringUtils.isEmpty(memberID))
        {
            throw new IllegalArgumentException(resourceManager.getMessage(ServerMonitorResource.ARGUMENT_ILLEGAL_NULLORZEROLENGTH,"memberID"));
        }

        Member member = findMember(memberID);
        if (member == null)
        {
            return 0;
        }
        // Empty names become null; aggregateMemberLoad treats null and empty alike as a wildcard.
        if (StringUtils.isEmpty(componentName))
        {
            componentName = null;
        }
        if (StringUtils.isEmpty(interfaceName))
        {
            interfaceName = null;
        }

        ClusterMemberLoad memberLoad = aggregateMemberLoad(member, componentName, interfaceName);
        // The array stays null when no service matched or none had history, so 0 is returned.
        if (memberLoad.historicalAccessCounts != null && memberLoad.historicalAccessCounts.length > 0)
        {
            return memberLoad.historicalAccessCounts[0];
        }
        else
        {
            return 0;
        }
    }

    /**
     * 获取集群节点的平均负载
     */
    private double computeAverageClusterLoad()
    {
        // With no live members the average is 0.
        List<Member> members = MonitorFactory.getInstance().getMembers();
        if (members.size() == 0)
        {
            return 0;
        }
        int sum_load = 0;
        // Only members that produced some history count in the denominator. For example, loads of
        // 10 and 20 plus a third member with no matching services gives (10+20)/2 = 15.0, not
        // 10.0.
        int memberAccessUpdated = 0;
        for (int i = 0; i < members.size(); i++)
        {
            Member member = members.get(i);
            ClusterMemberLoad memberLoad = aggregateMemberLoad(member, null, null);
            if (memberLoad.historicalAccessCounts != null && memberLoad.historicalAccessCounts.length > 0)
            {
                sum_load += memberLoad.historicalAccessCounts[0];
                memberAccessUpdated++;
            }
        }
        if (memberAccessUpdated > 0)
        {
            // Multiplying by 1.0 forces floating-point division, so 31/2 yields 15.5 instead of
            // 15.
            return sum_load * 1.0 / memberAccessUpdated;
        }
        return 0;
    }

    /**
     * Linear scan of the live members by id, returning null when none matches; memberId must be
     * non-null because equals is called on it.
     */
    private Member findMember(String memberId)
    {
        List<Member> aliveMembers = MonitorFactory.getInstance().getMembers();
        for (Member member : aliveMembers)
        {
            if (memberId.equals(member.id))
            {
                return member;
            }
        }
        return null;
    }

    /**
     * Sums, index by index, the history of every service on the member whose name matches. The
     * text after the first underscore, with '^' turned into '/', is split into component and
     * interface. For example, "x_map^world" becomes "map/world", so parts are ["map","world"].
     * With both filters given, the whole instance name must equal "component/interface", so
     * "a/b/c" never matches "a" and "b". A single filter compares only parts[0] or parts[1].
     */
    private ClusterMemberLoad aggregateMemberLoad(Member aliveMember, String componentName, String interfaceName)
    {
        // Trimming lets padded names still match; a name of only spaces becomes empty and so acts
        // as a wildcard.
        if (componentName != null)
        {
            componentName = componentName.trim();
        }
        if (interfaceName != null)
        {
            interfaceName = interfaceName.trim();
        }
        ClusterMemberLoad memberLoad = new ClusterMemberLoad();
        memberLoad.memberId = aliveMember.id;
        memberLoad.ip = aliveMember.ip;
        memberLoad.port = aliveMember.port;

        if (aliveMember.services != null && aliveMember.services.length != 0)
        {
            for (int i = 0; i < aliveMember.services.length; i++)
            {
                ServiceInfo serviceInfo = aliveMember.services[i];
                if (serviceInfo.historicalCounts != null && serviceInfo.historicalCounts.length != 0)
                {
                    // Services whose name has no underscore are skipped.
                    int offset = serviceInfo.name.indexOf("_");
                    if(offset!=-1){
                        String instanceName = serviceInfo.name.substring(offset + 1).replace('^', '/');
                        String[] parts = instanceName.split("/");
                        // At least two parts are required, so reading parts[1] is always in range.
                        if (parts.length >= 2 && (
                            (StringUtils.isEmpty(componentName) && StringUtils.isEmpty(interfaceName)) ||
                            ( parts[0].equals(componentName) && StringUtils.isEmpty(interfaceName)) ||
                            (StringUtils.isEmpty(componentName) && parts[1].equals(interfaceName) ) ||
                            (instanceName.equals(componentName+"/"+interfaceName))))
                        {
                            // The result array grows to the longest history seen. Shorter
                            // histories add into the leading slots, so [3,1] plus [2,5,4] gives
                            // [5,6,4].
                            if (memberLoad.historicalAccessCounts == null)
                            {
                                memberLoad.historicalAccessCounts = new int[serviceInfo.historicalCounts.length];
                            }
                            else if (memberLoad.historicalAccessCounts.length < serviceInfo.historicalCounts.length)
                            {
                                memberLoad.historicalAccessCounts = Arrays.copyOf(memberLoad.historicalAccessCounts, serviceInfo.historicalCounts.length);
                            }
                            for (int j = 0; j < serviceInfo.historicalCounts.length; j++)
                            {
                                memberLoad.historicalAccessCounts[j] += serviceInfo.historicalCounts[j];
                            }
                        }
                    }
                }
            }
        }
        return memberLoad;
    }

    /**
     * Names match case-insensitively, so the metadata name "currentServiceLoad" still reaches the
     * "CurrentServiceLoad" branch. Unknown names return null rather than throwing
     * AttributeNotFoundException. Cluster values are read fresh on every call, even if the cached
     * metadata is stale.
     */
    @Override
    public Object getAttribute(String name) throws AttributeNotFoundException, MBeanException,
            ReflectionException
    {
    	if (name == null)
        {
            throw new IllegalArgumentException(resourceManager.getMessage(ServerMonitorResource.ARGUMENT_ILLEGAL_NULLORZEROLENGTH,"attributeName"));
        }

        if("CurrentServiceLoad".equalsIgnoreCase(name)){
            return getCurrentServiceLoad();
        }else if("isClusterEnable".equalsIgnoreCase(name)){
            return server.getConfig().getClusterSetting().enabled;
        }else if("useLocalCluster".equalsIgnoreCase(name)){
            return server.getConfig().getClusterSetting().useLocalCluster;
        }else if("clusterAddress".equalsIgnoreCase(name)){
            return server.getConfig().getClusterSetting().address;
        }

        return null;
    }

    /**
     * Does nothing; every attribute is declared read-only in createAttributeInfos.
     */
    @Override
    public void setAttribute(Attribute attribute) throws AttributeNotFoundException,
            InvalidAttributeValueException, MBeanException, ReflectionException
    {
    }

    /**
     * A null array yields null. Otherwise each name produces an Attribute whose value is null when
     * the lookup fails or is unknown.
     */
    @Override
    public AttributeList getAttributes(String[] attributes)
    {
    	if (attributes == null)
    	{
    		return null;
    	}
        AttributeList list = new AttributeList(attributes.length);
        for(int i = 0; i<attributes.length; i++){
            Object value = null;
            if(StringUtils.isEmpty(attributes[i])){
                list.add(null);
            }
            // Checked lookup failures are logged at debug level and the value stays null, so one
            // bad name does not abort the whole list.
            try
            {
                value = getAttribute(attributes[i]);
            } catch (AttributeNotFoundException e) {
                logger.debug(e.getMessage(), e);
            } catch (MBeanException e) {
                logger.debug(e.getMessage(), e);
            } catch (ReflectionException e) {
                logger.debug(e.getMessage(), e);
            }
            list.add(new Attribute(attributes[i], value));
        }

        return list;
    }

    @Override
    public AttributeList setAttributes(AttributeList attributes)
    {
    	return null;
    }

    /**
     * Operation names match exactly and are case-sensitive, unlike attribute names; an
     * unrecognised name returns null.
     */
    @Override
    public Object invoke(String actionName, Object[] params, String[] signature)
            throws MBeanException, ReflectionException
    {
    	if (StringUtils.isEmpty(actionName))
    	{
    		throw new IllegalArgumentException(resourceManager.getMessage(ServerMonitorResource.ARGUMENT_ILLEGAL_NULLORZEROLENGTH,"actionName"));
    	}

    	if("getCurrentClusterLoad".equals(actionName))
    	{
            // 从集群节点中获取负载量
            if (params == null)
            {
                throw new IllegalArgumentException(resourceManager.getMessage(ServerMonitorResource.SERVERMONITOR_INVOKE_GETCURRENTCLUSTERLOAD_PARAMS_NULL));
            }
            // Exactly three arguments are required, in the order memberID, componentName,
            // interfaceName, as declared in createMBeanInfo.
            if (params.length != 3)
            {
                throw new IllegalArgumentException(resourceManager.getMessage(ServerMonitorResource.SERVERMONITOR_INVOKE_GETCURRENTCLUSTERLOAD_PARAMS_LENGTH_ILLEGAL));
            }
		    // Each argument is passed on as its toString form; null arguments stay null, which
		    // later means "any" for the component and interface names.
		    String[] tempParam = new String[]{null, null, null};
		    for (int i = 0; i < 3; i++)
		    {
		        if(params[i] != null)
		        {
                    tempParam[i] = params[i].toString();
		        }
		    }
			return getMemberLoad(tempParam[0], tempParam[1], tempParam[2]);
    	}
		// Takes no arguments; any params given are ignored.
		if ("getAverageClusterLoad".equals(actionName))
        {
            return computeAverageClusterLoad();
        }
		return null;
    }

    /**
     * The first check skips the lock once the metadata exists. The second check, taken under the
     * lock, stops two threads that both saw null from each building it.
     */
    @Override
    public MBeanInfo getMBeanInfo()
    {
    	if(mbeanInfo != null)
    	{
    		return mbeanInfo;
    	}
        try {
            lock.lock();
            if(mbeanInfo != null)
            {
                return mbeanInfo;
            }
            mbeanInfo = createMBeanInfo();
        } finally
        {
           lock.unlock();
        }
        return mbeanInfo;
    }

    /**
     * The class declares no constructor, so index 0 is its implicit public no-argument
     * constructor. The operation metadata mirrors invoke: the same names, and three String
     * parameters in the order invoke reads them. No notifications are declared.
     */
    private MBeanInfo createMBeanInfo()
    {
    	//构造对象
        Constructor<?>[] ctorArray = ServerMonitorMBean.class.getConstructors();
        MBeanConstructorInfo ctor = new MBeanConstructorInfo(
                "Constructor for ServerStatusDynamicMBean", ctorArray[0]);
      //获取单个服务负载
        MBeanParameterInfo memberIdParam = new MBeanParameterInfo("memberID", String.class.getName(), "memberID");
        MBeanParameterInfo componentNameParam = new MBeanParameterInfo("componentName", String.class.getName(), "componentName");
        MBeanParameterInfo interfaceNameParam = new MBeanParameterInfo("interfaceName", String.class.getName(), "interfaceName");
        MBeanParameterInfo[] params = new MBeanParameterInfo[]{memberIdParam, componentNameParam, interfaceNameParam};
        MBeanOperationInfo getCurrentServiceLoad = new MBeanOperationInfo("getCurrentClusterLoad", "get the cluster member load by memberID, componentName and interfaceName.", params, "int", MBeanOperationInfo.INFO);
        MBeanOperationInfo getAverageClusterLoad = new MBeanOperationInfo("getAverageClusterLoad", "get the cluster average load.", new MBeanParameterInfo[0], "double", MBeanOperationInfo.INFO);
        return new MBeanInfo(this.getClass().getName(),
                "ServerStatusMBean that show the serverImpl statues.",
                createAttributeInfos(),
                new MBeanConstructorInfo[]{ctor},
                new MBeanOperationInfo[]{getCurrentServiceLoad, getAverageClusterLoad},
                null);
    }

    /**
     * Two attributes are always listed. useLocalCluster is added only when clustering is enabled,
     * and clusterAddress only when clustering is enabled and useLocalCluster is not TRUE.
     */
    private MBeanAttributeInfo[] createAttributeInfos()
    {
        List<MBeanAttributeInfo> attrInfos = new ArrayList<MBeanAttributeInfo>();
        MBeanAttributeInfo currentServiceLoadInfo = new MBeanAttributeInfo("currentServiceLoad",Integer.class.toString(),"currentServiceLoad",true,false,false);
        MBeanAttributeInfo isClusterEnableInfo = new MBeanAttributeInfo("isClusterEnable",Boolean.class.toString(),"isClusterEnable",true,false,false);
        attrInfos.add(currentServiceLoadInfo);
        attrInfos.add(isClusterEnableInfo);
        // 集群启用时添加集群相关的属性
        if (server.getConfig().getClusterSetting().enabled)
        {
            MBeanAttributeInfo useLocalClusterInfo = new MBeanAttributeInfo("useLocalCluster",Boolean.class.toString(),"useLocalCluster",true,false,false);
            attrInfos.add(useLocalClusterInfo);
            // Boolean.TRUE.equals treats a null useLocalCluster as false, so the address is then
            // listed.
            if (!Boolean.TRUE.equals(server.getConfig().getClusterSetting().useLocalCluster))
            {
                MBeanAttributeInfo clusterAddressInfo = new MBeanAttributeInfo("clusterAddress",String.class.toString(),"clusterAddress",true,false,false);
                attrInfos.add(clusterAddressInfo);
            }
        }
        return attrInfos.toArray(new MBeanAttributeInfo[attrInfos.size()]);
    }

    /**
     * Rebuilds unconditionally under the lock, so later getMBeanInfo calls return metadata that
     * matches the current cluster settings.
     */
    void refreshMBeanInfo()
    {
        try {
            lock.lock();
            this.mbeanInfo = createMBeanInfo();
        } finally {
            lock.unlock();
        }
    }
}

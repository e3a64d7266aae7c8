/*
 * Lists monitored nodes' live status one page at a time, sorted by alias. Each page is filled with
 * instance access counts over a recent window and with unread exception counts. Only the ids on
 * the requested page are queried. Nodes missing from either result map get 0, and disabled nodes
 * are zeroed entirely.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.MonitorNodeLiveInfo;
import com.torrerio.server.impl.monitor.MonitorManager;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.components.commontypes.SearchParameter;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.management.MonitorInsAccessStatisticsInfo.InsAccessStatisticType;
import com.torrerio.services.rest.util.JsonConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;

public class MonitorNodesLiveResource extends ManagerResourceBase {

  /**
   * 86,400,000 ms; static, so 7 × and 30 × this value are computed in long arithmetic.
   */
  private static final long DAY_MILLIS = 24 * 60 * 60 * 1000;

  public MonitorNodesLiveResource(Context context, Request request,
                                  Response response) {
    super(context, request, response);
    setSupportedOperations(Arrays.asList(Method.GET.getName(),
        Method.HEAD.getName()));
  }

  @Override
  public final boolean isResourceExist() {
    // Always present, even when no node is monitored and the page is empty.
    return true;
  }

  @Override
  public final Object getResourceContent() {
    long from = 0;
    // EnumUtils.getEnum returns null for a missing or unknown name, so a bad value silently falls
    // back to DAY instead of failing.
    InsAccessStatisticType statisticType = EnumUtils.getEnum(
        InsAccessStatisticType.class, getURLParameter().get("statisticType"));
    if (statisticType == null) {
      statisticType = InsAccessStatisticType.DAY;
    }
    long now = System.currentTimeMillis();
    // TWODAY and YEAR reach the default branch and leave from at 0, so their counts cover
    // everything from the epoch up to now.
    switch (statisticType) {
      case DAY: {
        from = now - DAY_MILLIS;
        break;
      }
      case WEEK: {
        from = now - 7 * DAY_MILLIS;
        break;
      }
      case MONTH: {
        from = now - 30 * DAY_MILLIS;
        break;
      }
      default:
        break;
    }
    MonitorManager monitorManager = util.getMonitorManager();
    Page<MonitorNodeLiveInfo> result = null;
    List<String> nodeIds = new ArrayList<>();
    result = paginateNodes(monitorManager.getMonitoredNodesManager()
            .getMonitorNodeLiveInfos(), createSearchParameter());
    for (MonitorNodeLiveInfo mni : result.content) {
      nodeIds.add(mni.id);
    }

    // A single query for all ids on the page, using the window chosen above.
    Map<String, Integer> instanceAccessCountMap = monitorManager.getMonitorRecordManager()
            .getNodesInstancesAccessCount(nodeIds, from, now);
    Map<String, Integer> unReadExceptionCountMap = monitorManager.getMonitorRecordManager()
            .getUnreadExceptionCount(nodeIds);

    for (MonitorNodeLiveInfo mni : result.content) {
      if (instanceAccessCountMap.containsKey(mni.id)) {
        mni.instancesAccessCount = instanceAccessCountMap.get(mni.id);
      } else {
        mni.instancesAccessCount = 0;
      }
      if (unReadExceptionCountMap.containsKey(mni.id)) {
        mni.unReadExceptionCount = unReadExceptionCountMap.get(mni.id);
      } else {
        mni.unReadExceptionCount = 0;
      }
    }
    for (MonitorNodeLiveInfo mni : result.content) {
      // A disabled node reports zero for every metric, whatever values it holds.
      if (!mni.enabled) {
        mni.cpuRatio = 0;
        mni.memUsed = 0;
        mni.memTotal = 0;
        mni.instancesAccessCount = 0;
        mni.unReadExceptionCount = 0;
      }
      // A NaN CPU ratio is reported as 0.
      if (Double.isNaN(mni.cpuRatio)) {
        mni.cpuRatio = 0;
      }
    }
    return result;
  }

  private SearchParameter createSearchParameter() {
    SearchParameter result = new SearchParameter();
    // Defaults are 10 per page and page 1; values are parsed as JSON, so "20" gives 20.
    result.pageSize = parseParamValue("pageSize", getURLParameter(), Integer.class, 10);
    result.currentPage = parseParamValue("currentPage", getURLParameter(), Integer.class, 1);
    return result;
  }

  /**
   * A missing or empty parameter returns defaultValue; any parse failure becomes a 400 that names
   * the parameter.
   */
  public static <T> T parseParamValue(String paramName, Map<String, String> params, Class<T> clazz,
                                      T defaultValue) {
    String jsonValue = params.get(paramName);
    T result = defaultValue;
    if (StringUtils.isEmpty(jsonValue)) {
      return result;
    }
    try {
      result = JsonConverter.<T>parseJson(jsonValue, clazz);
    } catch (Exception e) {
      throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, String.format(
              "Parameter %s is not valid .", paramName), e);
    }
    return result;
  }
  private Page<MonitorNodeLiveInfo> paginateNodes(ConcurrentHashMap<String, MonitorNodeLiveInfo> liveInfo, SearchParameter param) {
    List<MonitorNodeLiveInfo> total = new ArrayList<>();
    total.addAll(liveInfo.values());
    Collections.sort(total, new MonitorNodeComparator());
    // Page 2 with size 10 takes indices 10 to 19, clipped to the list size. A page past the end
    // yields empty content but still reports the total.
    int beg = (param.currentPage - 1) * param.pageSize;
    int end = param.currentPage * param.pageSize;
    Page<MonitorNodeLiveInfo> page = new Page<>();
    page.content = new ArrayList<>();
    for (int i = beg; i < end && i < total.size(); i++) {
      MonitorNodeLiveInfo content = total.get(i).copy();
      // The password is cleared on every entry returned in the page.
      content.managerPassword = null;
      page.content.add(content);
    }
    page.currentPage = param.currentPage;
    page.pageSize = param.pageSize;
    page.total = total.size();
    page.calculateTotalPage();
    return page;
  }
  public class MonitorNodeComparator implements Comparator<MonitorNodeLiveInfo> {

    @Override
    public int compare(MonitorNodeLiveInfo o1, MonitorNodeLiveInfo o2) {
      // Orders by String.compareTo on alias, which is case-sensitive, so "Zeta" sorts before
      // "alpha".
      return o1.alias.compareTo(o2.alias);
    }
  }
}

/*
 * Reassembles a query string that a client has spread across several requests, each carrying
 * jsonpUserID, sectionCount and sectionIndex. handleSplitedRequest reads these through
 * parseContext. It adds the part to the list kept in TempObjRepository under SPLITED_PART_KEY and
 * the user id, and answers 204 No Content until the number of stored parts equals sectionCount.
 * The complete set is then merged in index order by mergeParts and mergeParameters and returned as
 * a QueryStringWrapper. One static lock serialises the loading, changing and saving of stored
 * parts for every user.
 */
package com.torrerio.server.host.webapp.handlers;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.rest.TempObjRepository;
import com.torrerio.services.rest.util.HttpUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 请求分段分发工具类，用于将被分割的请求组装成完整的请求
 */
public class SplitedRequestUtil {
    private static final String SECTION_COUNT = "sectionCount";
    private static final String SECTION_INDEX = "sectionIndex";
    private static final String JSONP_USER_ID = "jsonpUserID";
    /**
     * For these parameters the first value is kept when later parts repeat them; isDuplicateValue
     * never lets them be appended.
     */
    private static final Set<String> IGNORED_PARAMETERS = new HashSet<String>();

    static {
        IGNORED_PARAMETERS.add("_method");
        IGNORED_PARAMETERS.add("flexAgent");
        IGNORED_PARAMETERS.add("returnContent");
        IGNORED_PARAMETERS.add("debug");
        IGNORED_PARAMETERS.add("sectionCount");
        IGNORED_PARAMETERS.add("sectionIndex");
        IGNORED_PARAMETERS.add("jsonpUserID");
    }


    private static final String SPLITED_PART_KEY = "splitedRequestPart";
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(ServiceDispatcherHandler.class);
    /**
     * Guards the load-modify-save of stored parts, so two parts of one request arriving together
     * cannot overwrite each other's saved list.
     */
    private static ReentrantLock lock = new ReentrantLock();

    /**
     * 处理被分割的请求，如果一个请求的分割段已处理完毕将返回合并的请求{@link javax.servlet.http.HttpServletRequest}
     *
     * @return 如果一个请求的分割段已处理完毕将返回合并的请求{@link javax.servlet.http.HttpServletRequest}, 否则返回原始请求
     */
    public static HttpServletRequest handleSplitedRequest(HttpServletRequest req, HttpServletResponse resp) {

        try {
            SplitedRequestHandleContext context = parseContext(req);
            // Requests without split parameters, and requests that declare a single section, pass
            // through unchanged.
            if (context == null || context.sectionCount == 1) {
                return req;
            }
            lock.lock();
            try {
                List<SavedRequestPart> parts = loadSavedParts(context);
                for (Iterator<SavedRequestPart> it = parts.iterator(); it.hasNext();) {
                    if (it.next().sectionIndex == context.sectionIndex) {
                        it.remove();
                    }
                }
                // parseContext keeps sectionIndex within [0, sectionCount), so sectionCount stored
                // parts with distinct indices means every index is present. With sectionCount 3
                // and parts 0 and 2 saved, part 1 brings the size to 3.
                parts.add(new SavedRequestPart(context.sectionIndex, context.queryString));
                // Completion is counted by how many parts are stored; a resent index replaces
                // the part stored earlier for that index.
                if (parts.size() != context.sectionCount) {
                    //保存当前请求片段
                    TempObjRepository.getInstance().save(SPLITED_PART_KEY, context.jsonpUserId, parts, 10.0);
                    // While parts are missing, the response is 204, the handler-finished attribute
                    // is set, and the original request is returned.
                    resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
                    req.setAttribute("com.torrerio.server.host.webapp.handler.finished", "true");
                    return req;
                }
                //成功收集到所有请求片段
                List<String> queryStrings = new ArrayList<String>();
                // The raw query strings are collected in stored order, which is arrival order
                // rather than index order, because mergeParts sorts the list only afterwards.
                for (int i = 0; i < parts.size(); i++) {
                    queryStrings.add(parts.get(i).queryString);
                }
                req.setAttribute("splitedQueryStringParts", queryStrings);
                //已组合成功，清除已保存的请求片段数据
                TempObjRepository.getInstance().remove(SPLITED_PART_KEY, context.jsonpUserId);
                Map<String, StringBuilder> parameters = mergeParts(parts);
                // The control parameters are removed so the merged request carries only the
                // client's own parameters.
                parameters.remove(SECTION_COUNT);
                parameters.remove(JSONP_USER_ID);
                parameters.remove(SECTION_INDEX);
                return new QueryStringWrapper(req, parameters);
            } finally {
                lock.unlock();
            }
        } catch (InvalidSplitedRequestException e) {
            logger.debug(e.getMessage());
        }
        return req;
    }


    /**
     * Sorting by sectionIndex makes concatenated values follow part order. The list passed in is
     * sorted in place. Each part's query string is parsed by HttpUtil.getURLParameters and folded
     * into one map.
     */
    private static Map<String, StringBuilder> mergeParts(List<SavedRequestPart> parts) {
        Collections.sort(parts);
        Map<String, StringBuilder> result = new HashMap<String, StringBuilder>();
        int size = parts.size();

        for (int i = 0; i < size; i++) {
            Map<String, String> parameters = HttpUtil.getURLParameters(parts.get(i).queryString, false);
            mergeParameters(result, parameters);
        }
        return result;
    }


    /**
     * A new key starts a StringBuilder. A repeated key has its value appended unless
     * isDuplicateValue says otherwise. For parts "q=ab&f=json" and "q=cd&f=json", q becomes "abcd"
     * and f stays "json".
     */
    private static void mergeParameters(Map<String, StringBuilder> targetParameters, Map<String, String> parameters) {
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (targetParameters.containsKey(key)) {
                if (!isDuplicateValue(targetParameters.get(key), key, value)) {
                    targetParameters.get(key).append(value);
                }
            } else {
                targetParameters.put(key, new StringBuilder(value));
            }
        }
    }

    /**
     * Compares the new value with the whole accumulated value, ignoring case, and only for values
     * under 128 characters. So "json" after "JSON" is dropped, while an equal value of 128 or more
     * characters is appended again.
     */
    private static boolean isDuplicateValue(StringBuilder oldValue, String key, String value) {
        // 忽略某些重复参数
        if (IGNORED_PARAMETERS.contains(key)) {
            return true;
        }
        if (oldValue.toString().equalsIgnoreCase(value) && value.length() < 128) {
            return true;
        }
        return false;
    }

    /**
     * Returns a new list holding only the SavedRequestPart elements of the stored object, or an
     * empty list when nothing is stored. Changes to this list persist only through the later save.
     */
    private static List<SavedRequestPart> loadSavedParts(SplitedRequestHandleContext context) {
        List<SavedRequestPart> result = new ArrayList<SavedRequestPart>();
        Object o = TempObjRepository.getInstance().get(SPLITED_PART_KEY, context.jsonpUserId);
        if (null != o && o instanceof List) {
            @SuppressWarnings("unchecked")
            List<Object> os = (List<Object>) o;
            for (Object part : os) {
                if (part instanceof SavedRequestPart) {
                    result.add((SavedRequestPart) part);
                }
            }
        }
        return result;

    }

    private static class InvalidSplitedRequestException extends Exception {

        private static final long serialVersionUID = -8689826358717247995L;

        public InvalidSplitedRequestException(String s) {
            super(s);
        }

        public InvalidSplitedRequestException(String s, Throwable throwable) {
            super(s, throwable);
        }
    }

    /**
     * Returns a context only when all three split parameters are present and valid, and null when
     * none of them is present. It throws when only some are present or any is invalid. For
     * sectionCount 4, sectionIndex must be 0 to 3 and jsonpUserID must not be blank.
     */
    private static SplitedRequestHandleContext parseContext(HttpServletRequest req) throws InvalidSplitedRequestException {

        String queryString = req.getQueryString();
        Map<String, String> parameters = HttpUtil.getURLParameters(queryString, false);
        // 条件分散请求处理范围(Splited Request sentry)
        if (parameters.containsKey("jsonpUserID") && parameters.containsKey("sectionCount") && parameters.containsKey("sectionIndex")) {
            SplitedRequestHandleContext context = new SplitedRequestHandleContext();
            try {
                int sectionCount = Integer.parseInt(parameters.get("sectionCount"));
                int sectionIndex = Integer.parseInt(parameters.get("sectionIndex"));
                if (sectionCount < 1) {
                    throw new InvalidSplitedRequestException("section count is less than 1.");
                }
                if (sectionIndex < 0 || sectionIndex >= sectionCount) {
                    throw new InvalidSplitedRequestException("section index is less than 0 or greater than or equal to section count(" + sectionCount + ").");
                }
                String jsonpUseId = parameters.get(JSONP_USER_ID);
                if (null == jsonpUseId || jsonpUseId.trim().length() == 0) {
                    throw new InvalidSplitedRequestException("invalid " + JSONP_USER_ID + ":" + jsonpUseId);
                }
                context.sectionCount = sectionCount;
                context.sectionIndex = sectionIndex;
                context.jsonpUserId = jsonpUseId;
                context.queryString = queryString;
                return context;
            } catch (NumberFormatException ex) {
                logger.debug(ex.getMessage(), ex.getCause());
                throw new InvalidSplitedRequestException("invalid " + SECTION_COUNT + " or " + SECTION_INDEX, ex);
            }
        }
        // 如果缺少jsonpUserID、sectionCount、sectionIndex这3个参数中任一个, 将不进行分散请求处理
        if (parameters.containsKey("jsonpUserID") || parameters.containsKey("sectionCount") || parameters.containsKey("sectionIndex")) {
            throw new InvalidSplitedRequestException("parameter jsonpUserID, sectionCount, sectionIndex are expected.");
        }
        return null;
    }

    /**
     * 被分割的请求片段上下文包装类
     */
    private static class SplitedRequestHandleContext {
        /**
         * 请求片段
         */
        public String queryString;
        /**
         * 总片段
         */
        public int sectionCount;
        /**
         * 当前片段
         */
        public int sectionIndex;

        public String jsonpUserId;
    }

    /**
     * 被分割请求已保存的片段
     */
    public static class SavedRequestPart implements Serializable, Comparable<SavedRequestPart> {
        private static final long serialVersionUID = -4990450203274146557L;

        public SavedRequestPart() {
        }

        public SavedRequestPart(int index, String queryString) {
            this.sectionIndex = index;
            this.queryString = queryString;
        }

        public int sectionIndex;
        public String queryString;

        public int compareTo(SavedRequestPart o) {
            return (o.sectionIndex < sectionIndex) ? 1 : (o.sectionIndex == sectionIndex ? 0 : -1);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof SavedRequestPart ? equalTo((SavedRequestPart) o) : false;
        }

        private boolean equalTo(SavedRequestPart o) {
            return new EqualsBuilder().append(sectionIndex, o.sectionIndex).append(queryString, o.queryString).isEquals();
        }

        public int hashCode() {
            return new HashCodeBuilder().append(sectionIndex).append(queryString).toHashCode();
        }
    }

    /**
     * Replaces the wrapped request's parameters with the merged map, one value per name. The query
     * string is rebuilt as key=value pairs, each followed by '&', with values appended as merged:
     * {q: "abcd"} becomes "q=abcd&". Pair order follows HashMap iteration.
     */
    private static class QueryStringWrapper extends HttpServletRequestWrapper {
        private String queryString;
        private Map<String, String[]> parameterMap;

        public QueryStringWrapper(HttpServletRequest request, Map<String, StringBuilder> parameters) {
            super(request);
            StringBuilder queryStringBuilder = new StringBuilder();
            parameterMap = new HashMap<String, String[]>();
            for (Map.Entry<String, StringBuilder> entry : parameters.entrySet()) {
                String key = entry.getKey();
                StringBuilder value = entry.getValue();
                queryStringBuilder.append(key).append('=').append(value).append('&');
                parameterMap.put(key, new String[]{value.toString()});
            }
            queryString = queryStringBuilder.toString();
        }

        public String getParameter(String name) {
            String[] value = parameterMap.get(name);
            return ArrayUtils.isNotEmpty(value) ? value[0] : null;
        }

        public Map<String, String[]> getParameterMap() {
            return parameterMap;
        }

        /**
         * Copies the keys into a Stack only to obtain an Enumeration; the order is the map's key
         * order.
         */
        public Enumeration<String> getParameterNames() {
            Set<String> keySet = parameterMap.keySet();
            Iterator<String> iterator = keySet.iterator();
            Stack<String> nameStack = new Stack<String>();
            while (iterator.hasNext()) {
                nameStack.add(iterator.next());
            }
            return nameStack.elements();
        }

        public String[] getParameterValues(String name) {
            return parameterMap.get(name);
        }

        public String getQueryString() {
            return this.queryString;
        }
    }
}

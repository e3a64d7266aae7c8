/*
 * Authorization filter that turns configured permission patterns into concrete permission strings
 * for each HTTP request and passes them to the parent filter's check. isAccessAllowed resolves
 * each pattern through resolvePermission. That method first tries three Referer-driven shortcuts
 * for map dashboards, insights and map viewers, and otherwise compiles the pattern with
 * parsePermissionPattern. Compiling is a small state machine: InitStepBuilder emits literal text
 * up to a '{', DecideCMDBuilder picks a command by keyword, and a ParseCMDBuilder subclass turns
 * the text up to '}' into a part. PermissionParser then builds a MapPermissionContext from the
 * request's path segments and lowercase method, and concatenates every part's output.
 */
package com.torrerio.services.security;

import com.google.common.base.CharMatcher;
import com.torrerio.server.config.PortalAppType;
import com.torrerio.services.util.ProductTypeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class ParsePermissionFromRequestFilter extends SecurityAuthorizationFilter {
    /**
     * Braces delimit commands inside a pattern; the prefixes and type keywords below are what
     * DecideCMDBuilder matches right after a '{'.
     */
    private static final String BRACE_OPEN = "{";
    private static final String BRACE_CLOSE = "}";
    private static final String SERVLET_PATH_PREFIX = "servletPath(";
    private static final String METHOD_PREFIX = "method(";
    private static final String MAP_TYPE = "map";
    private static final String SERVICE_TYPE = "service";
    private static final String SCENE_TYPE = "scene";
    private static final String BUILDER_APPS_TYPE = "builderapps";
    private static final String APP_TYPE = "app";
    private static final String INSIGHTS_TYPE = "insights";
    private static final String MAPDASHBOARD_TYPE = "mapdashboard";
    private static final String NOTEBOOK_TYPE = "notebook";
    private static final String DATA_TYPE = "data";
    /**
     * Templates returned by the Referer shortcuts in resolvePermission; every {id} occurrence is
     * replaced by the id taken from the Referer.
     */
    public static final String PERMISSION_EXPRESSION_VIEW_MAPDASHBOARD = "iportal:mapdashboards:{id}:view@mapdashboard:{id}";
    public static final String PERMISSION_EXPRESSION_VIEW_INSIGHTS = "iportal:insights:{id}:view@insights:{id}";
    public static final String PERMISSION_EXPRESSION_VIEW_MAP = "iportal:maps:{id}:view@map:{id}";
    /**
     * Path marker for the map viewer; the text after it in the Referer is used as the map id.
     */
    private static final String VIEWER_APP_PATH = "/apps/viewer/";

    /**
     * 若基础 loginUrl 为非链接的登录 jsp，那么默认转到 web-ui 页面；
     * 1、base loginUrl 为 /login.jsp 时，那么默认转到 web-ui 页面；
     * 2、base loginUrl 为 /services/security/login 时，那么默认转到 web-ui 页面；
     *
     * 3、base loginUrl 为 http 或 https 或 //协议开头的外部地址，那么认为其是链接至 web-ui 登录的地址，无需转换；
     */
    @Override
    public String getLoginUrl() {
        String loginUrl = super.getLoginUrl();
        // The rewrite applies only when ProductTypeUtil reports the iPortal product; the URL
        // comparison ignores case, and other products keep the base URL.
        if (("/login.jsp".equalsIgnoreCase(loginUrl) || "/services/security/login".equalsIgnoreCase(loginUrl))
                && ProductTypeUtil.ProductType.iPortal.equals(ProductTypeUtil.getProductType())) {
            loginUrl = "/web-ui/login";
        }
        return loginUrl;
    }

    /**
     * The configured patterns arrive as a String array, and each one is resolved against this
     * request before the parent check runs.
     */
    @Override
    public boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object permPattern) throws IOException {
        String[] permPatterns = (String[]) permPattern;
        // No configured patterns means nothing to check, so access is granted before the request
        // type is even inspected.
        if (ArrayUtils.isEmpty(permPatterns)) {
            return true;
        }
        // Resolving patterns needs the servlet path, method and headers, so non-HTTP requests are
        // refused.
        if (!(request instanceof HttpServletRequest && response instanceof HttpServletResponse)) {
            return false;
        }
        List<String> perms = new ArrayList<String>(permPatterns.length);
        HttpServletRequest httpRequest = (HttpServletRequest) request;

        // Each pattern is resolved on its own; exceptions from resolving, such as an out-of-range
        // path index or an unmapped HTTP method, are not caught here and leave this method.
        for (int i = 0; i < permPatterns.length; i++) {
            String perm = resolvePermission(httpRequest, permPatterns[i]);
            if (perm != null) {
                perms.add(perm);
            }
        }
        // An empty list grants access; otherwise the parent decides using the resolved strings.
        return perms.isEmpty() || super.isAccessAllowed(httpRequest, response, perms.toArray(new String[perms.size()]));
    }

    /**
     * Three fixed patterns ending in ':referer:view' are answered from the Referer header when it
     * names the matching app. Every other pattern, including those three when the Referer does not
     * match, is compiled and resolved against the request path and method.
     */
    static String resolvePermission(HttpServletRequest httpRequest, String permPattern) {
        String referer = httpRequest.getHeader("Referer");
        // The id is everything after the first 'id=' in the Referer, so any later query text stays
        // attached; without a Referer or 'id=' it defaults to "0". Example: a Referer ending in
        // 'index.html?id=7' gives "7".
        String id = StringUtils.isNotEmpty(referer) && referer.indexOf("id=") != -1 ? referer.substring(referer.indexOf("id=") + "id=".length(), referer.length()) : "0";
        PortalAppType appType = getPortalAppType(referer);
        // Example: a map dashboard Referer with id 7 and pattern
        // 'iportal:mapdashboards:referer:view' yields
        // 'iportal:mapdashboards:7:view@mapdashboard:7'.
        if (StringUtils.isNotEmpty(referer) && PortalAppType.MAPDASHBOARD.equals(appType) && "iportal:mapdashboards:referer:view".equals(permPattern)) {
            return PERMISSION_EXPRESSION_VIEW_MAPDASHBOARD.replace(BRACE_OPEN + "id" + BRACE_CLOSE, id);
        } else if (StringUtils.isNotEmpty(referer) && PortalAppType.DATAINSIGHTS.equals(appType) && "iportal:insights:referer:view".equals(permPattern)) {
            return PERMISSION_EXPRESSION_VIEW_INSIGHTS.replace(BRACE_OPEN + "id" + BRACE_CLOSE, id);
        } else if (StringUtils.isNotEmpty(referer) && PortalAppType.DATAVIZ.equals(appType) && "iportal:map:referer:view".equals(permPattern)) {

            // Viewer Referers carry the id in the path rather than the query: a Referer ending in
            // '/apps/viewer/15' gives "15". Create pages keep the id found above.
            if (referer.indexOf(VIEWER_APP_PATH) != -1 && referer.indexOf("apps/viewer?action=create") == -1)
                id = referer.substring(referer.indexOf(VIEWER_APP_PATH) + VIEWER_APP_PATH.length(), referer.length());
            return PERMISSION_EXPRESSION_VIEW_MAP.replace(BRACE_OPEN + "id" + BRACE_CLOSE, id);
        }
        // The pattern is parsed again on every call; no compiled parser is kept.
        return parsePermissionPattern(permPattern).resolve(httpRequest);
    }

    /**
     * Classifies the Referer by substring checks in a fixed order, so the first matching rule
     * wins; both the dataviz and the viewer paths map to DATAVIZ. Returns null for an empty
     * Referer or when nothing matches.
     */
    private static PortalAppType getPortalAppType(String referer) {
        if (StringUtils.isEmpty(referer)) {
            return null;
        }
        PortalAppType appType;
        if (referer.indexOf("/apps/dataviz/") != -1 && referer.indexOf("id=") != -1) {
            appType = PortalAppType.DATAVIZ;
        } else if (referer.indexOf(VIEWER_APP_PATH) != -1 && referer.indexOf("apps/viewer?action=create") == -1) {
            appType = PortalAppType.DATAVIZ;
        } else if (referer.indexOf("/apps/insights") != -1 && referer.indexOf("id=") != -1) {
            appType = PortalAppType.DATAINSIGHTS;
        } else if (referer.indexOf("apps/mapdashboard/v2/index.html?id=") != -1 && referer.indexOf("id=") != -1) {
            appType = PortalAppType.MAPDASHBOARD;
        } else {
            appType = null;
        }
        return appType;
    }

    /**
     * Each step returns the part it produced, how many characters it consumed and the next step;
     * the loop stops when a step has no successor or the pattern is used up. Example:
     * 'iportal:maps:{map(1)}:view' yields the literal 'iportal:maps:', a map resource part for
     * segment 1, and the literal ':view'.
     */
    static PermissionParser parsePermissionPattern(String permPattern) {
        PermissionPatternAnalysis analysis = new InitStepBuilder();
        List<PermissionPartParser> parsers = new LinkedList<PermissionPartParser>();

        String pattern = permPattern;
        while (analysis != null && StringUtils.isNoneEmpty(pattern)) {
            PatternAnalysisResult result = analysis.analyze(pattern);
            analysis = result.next;
            if (result.part != null) {
                parsers.add(result.part);
            }
            // Steps that only choose the next step report zero, leaving the pattern untouched for
            // that next step.
            if (result.consumedLength > 0) {
                pattern = pattern.substring(result.consumedLength);
            }
        }
        return new PermissionParser(parsers);
    }

    /**
     * One state of the pattern parser; analyze reads from the start of the remaining pattern.
     */
    static abstract class PermissionPatternAnalysis {
        abstract PatternAnalysisResult analyze(String pattern);
    }

    /**
     * Emits the literal text before the next '{' and consumes the brace too. With no brace the
     * rest becomes a final literal and parsing ends; a brace at position 0 produces no literal.
     */
    static class InitStepBuilder extends PermissionPatternAnalysis {

        @Override
        PatternAnalysisResult analyze(String pattern) {
            int firstBraceIndex = pattern.indexOf(BRACE_OPEN);
            PatternAnalysisResult result = new PatternAnalysisResult();
            if (firstBraceIndex == -1) {
                result.next = null;
                result.consumedLength = pattern.length();
                result.part = new LiteralStep(pattern);
            } else if (firstBraceIndex == 0) {
                result.consumedLength = 1;
                result.part = null;
                result.next = new DecideCMDBuilder();
            } else {
                result.consumedLength = firstBraceIndex + 1;
                result.part = new LiteralStep(pattern.substring(0, firstBraceIndex));
                result.next = new DecideCMDBuilder();
            }
            return result;
        }

    }

    /**
     * Looks at the text right after '{' without consuming it and picks the command parser by
     * prefix. 'mapdashboard' must be tested before 'map', which is also its prefix. If no keyword
     * matches, next stays null, so parsing stops and the remaining text adds no part.
     */
    static class DecideCMDBuilder extends PermissionPatternAnalysis {
        @Override
        PatternAnalysisResult analyze(String pattern) {
            PatternAnalysisResult result = new PatternAnalysisResult();
            result.part = null;
            if (pattern.startsWith(SERVLET_PATH_PREFIX)) {
                result.next = new ParseServletPathCMDBuilder();
            } else if (pattern.startsWith("allServletPaths")) {
                result.next = new ParseServletPathsCMDBuilder();
            } else if (pattern.startsWith(METHOD_PREFIX)) {
                result.next = new ParseMethodCMDBuilder();
            } else if (pattern.startsWith(MAPDASHBOARD_TYPE)) {
                result.next = new ParseResourceTypeCMDBuilder(MAPDASHBOARD_TYPE);
            } else if (pattern.startsWith(MAP_TYPE)) {
                result.next = new ParseResourceTypeCMDBuilder(MAP_TYPE);
            } else if (pattern.startsWith(SERVICE_TYPE)) {
                result.next = new ParseResourceTypeCMDBuilder(SERVICE_TYPE);
            } else if (pattern.startsWith(SCENE_TYPE)) {
                result.next = new ParseResourceTypeCMDBuilder(SCENE_TYPE);
            } else if (pattern.startsWith(BUILDER_APPS_TYPE)) {
                result.next = new ParseResourceTypeCMDBuilder(BUILDER_APPS_TYPE);
            } else if (pattern.startsWith(APP_TYPE)) {
                result.next = new ParseResourceTypeCMDBuilder(APP_TYPE);
            } else if (pattern.startsWith(INSIGHTS_TYPE)) {
                result.next = new ParseResourceTypeCMDBuilder(INSIGHTS_TYPE);
            } else if (pattern.startsWith(NOTEBOOK_TYPE)) {
                result.next = new ParseResourceTypeCMDBuilder(NOTEBOOK_TYPE);
            } else if (pattern.startsWith(DATA_TYPE)) {
                result.next = new ParseResourceTypeCMDBuilder(DATA_TYPE);
            }
            return result;
        }
    }

    /**
     * The text from the first '(' (or from the start if there is none) up to the first '}' goes to
     * parsePart, the '}' is consumed, and parsing returns to literal mode. A missing '}' raises
     * IllegalStateException.
     */
    static abstract class ParseCMDBuilder extends PermissionPatternAnalysis {

        @Override
        final PatternAnalysisResult analyze(String pattern) {
            PatternAnalysisResult result = new PatternAnalysisResult();
            result.next = new InitStepBuilder();

            int braceCloseIndex = pattern.indexOf(BRACE_CLOSE);
            if (braceCloseIndex == -1) {
                throw new IllegalStateException(pattern + " is invalied.");
            }
            int bracketOpenIndex = pattern.indexOf('(');
            result.part = parsePart(pattern.substring(bracketOpenIndex == -1 ? 0 : bracketOpenIndex, braceCloseIndex));
            result.consumedLength = braceCloseIndex + 1;
            return result;
        }

        abstract PermissionPartParser parsePart(String subPattern);

    }

    /**
     * Keeps only the digits of the argument, so '(1)' gives index 1; an argument with no digits is
     * rejected.
     */
    static class ParseServletPathCMDBuilder extends ParseCMDBuilder {

        @Override
        PermissionPartParser parsePart(String subPattern) {
            String numberStr = CharMatcher.digit().retainFrom(subPattern);
            if (StringUtils.isEmpty(numberStr)) {
                throw new IllegalStateException(subPattern + " is invalied.");
            }

            int partIndex = Integer.parseInt(numberStr);
            return new ServletPathPermission(partIndex);
        }

    }

    /**
     * Ignores its argument; the resulting part joins the path segments.
     */
    static class ParseServletPathsCMDBuilder extends ParseCMDBuilder {

        @Override
        PermissionPartParser parsePart(String subPattern) {
            return new ServletPathsPermission();
        }

    }


    /**
     * Returns the path segment at partIndex, counted after splitting on '/' with empty segments
     * dropped; an index past the end throws IllegalStateException.
     */
    static class ServletPathPermission extends PermissionPartParser {
        int partIndex;

        ServletPathPermission(int partIndex) {
            this.partIndex = partIndex;
        }

        String resolve(MapPermissionContext context) {
            if (partIndex >= context.getPathSegments().length) {
                throw new IllegalStateException();
            }
            return context.getPathSegments()[partIndex];
        }
    }

    static class ServletPathsPermission extends PermissionPartParser {

        ServletPathsPermission() {
        }

        /**
         * Joins all segments after the first with '/': segments [manager, security, users] give
         * 'security/users'. A single segment gives 'managerRoot', and no segments give an empty
         * string.
         */
        String resolve(MapPermissionContext context) {
            String resourceType = "";
            if (context.getPathSegments().length == 1) {
                // 如果是根路径，则拼接managerRoot字符串资源类型
                resourceType = "managerRoot";
            } else {
                for (int i = 1; i < context.getPathSegments().length; i++) {
                    resourceType += context.getPathSegments()[i];
                    if (i < context.getPathSegments().length - 1) {
                        resourceType += "/";
                    }
                }
            }
            return resourceType;
        }
    }

    /**
     * Expects an argument like '(get=a)(put=b)'. After the outer parentheses are removed, the text
     * is split at every '(' or ')' character, so each entry must be 'method=permission' and values
     * cannot contain parentheses. Method names match case-insensitively, unknown names are ignored
     * and a repeated name keeps its last value.
     */
    static class ParseMethodCMDBuilder extends ParseCMDBuilder {

        @Override
        PermissionPartParser parsePart(String subPattern) {
            if (!subPattern.startsWith("(") || !subPattern.endsWith(")")) {
                throw new IllegalStateException("invalid pattenr:" + subPattern);
            }
            String[] methodPerms = StringUtils.split(subPattern.substring(1, subPattern.length() - 1), ")(");
            MethodPermissionMapper mapper = new MethodPermissionMapper();
            for (String methodPerm : methodPerms) {
                int equalMarkIndex = methodPerm.indexOf('=');
                if (equalMarkIndex == -1) {
                    throw new IllegalStateException("invalid pattenr:" + subPattern);
                }
                mapper.set(methodPerm.substring(0, equalMarkIndex), methodPerm.substring(equalMarkIndex + 1));
            }
            return new MethodPermissionPart(mapper);
        }
    }

    static class MethodPermissionPart extends PermissionPartParser {

        /**
         * Maps a lowercase method name to its permission, holding only methods given a non-empty
         * value.
         */
        private Map<String, String> permissionsByMethod = new HashMap<String, String>();

        MethodPermissionPart(MethodPermissionMapper mapper) {
            putIfNotEmpty(MethodPermissionMapper.GET, mapper.getPattern);
            putIfNotEmpty(MethodPermissionMapper.PUT, mapper.putPattern);
            putIfNotEmpty(MethodPermissionMapper.POST, mapper.postPattern);
            putIfNotEmpty(MethodPermissionMapper.HEAD, mapper.headPattern);
            putIfNotEmpty(MethodPermissionMapper.DELETE, mapper.deletePattern);
        }

        private void putIfNotEmpty(String key, String value) {
            if (StringUtils.isNotEmpty(value)) {
                permissionsByMethod.put(key, value);
            }
        }

        /**
         * The context supplies the method already lowercased, matching these keys; a method with
         * no entry, such as one left out of the pattern, throws IllegalArgumentException.
         */
        @Override
        String resolve(MapPermissionContext context) {
            String method = context.getMethod();
            String perm = permissionsByMethod.get(method);
            if (perm == null) {
                throw new IllegalArgumentException();
            }
            return perm;
        }
    }

    /**
     * Reads the text between the first '(' and ')' of the argument as a path-segment index; a
     * non-numeric index makes Integer.valueOf throw NumberFormatException.
     */
    static class ParseResourceTypeCMDBuilder extends ParseCMDBuilder {

        String resourceType;

        ParseResourceTypeCMDBuilder(String resourceType) {
            this.resourceType = resourceType;
        }

        @Override
        PermissionPartParser parsePart(String subPattern) {
            int bracketOpenIndex = subPattern.indexOf('(');
            int bracketCloseIndex = subPattern.indexOf(')');
            if (bracketOpenIndex == -1 || bracketCloseIndex == -1) {
                throw new IllegalStateException("invalid pattenr:" + subPattern);
            }
            String index = subPattern.substring(bracketOpenIndex + 1, bracketCloseIndex);
            return new ResourceTypePermission(Integer.valueOf(index), resourceType);
        }

    }

    static class ResourceTypePermission extends PermissionPartParser {
        int partIndex;
        String resourceType;

        ResourceTypePermission(int partIndex, String resourceType) {
            this.partIndex = partIndex;
            this.resourceType = resourceType;
        }

        /**
         * Turns the segment at partIndex into typed names: with type 'map', segment '12,13' gives
         * 'map:12,map:13'. Each name gets a leading comma and substring(1) drops the first one. An
         * out-of-range index or a blank segment throws IllegalStateException.
         */
        String resolve(MapPermissionContext context) {
            if (partIndex >= context.getPathSegments().length) {
                throw new IllegalStateException();
            }
            String resourceName = context.getPathSegments()[partIndex];

            if (StringUtils.isBlank(resourceName)) {
                throw new IllegalStateException();
            }
            String[] names = StringUtils.split(resourceName, ',');
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < names.length; i++) {
                builder.append(",");
                builder.append(resourceType);
                builder.append(":");
                builder.append(names[i]);
            }

            return builder.substring(1);
        }
    }

    /**
     * Collects per-method values while a method command is parsed; fields stay null for methods
     * not mentioned.
     */
    static class MethodPermissionMapper {
        static final String GET = "get";
        static final String PUT = "put";
        static final String POST = "post";
        static final String HEAD = "head";
        static final String DELETE = "delete";
        String getPattern;
        String putPattern;
        String postPattern;
        String headPattern;
        String deletePattern;

        public void set(String key, String value) {
            if (GET.equalsIgnoreCase(key)) {
                getPattern = value;
            } else if (PUT.equalsIgnoreCase(key)) {
                putPattern = value;
            } else if (POST.equalsIgnoreCase(key)) {
                postPattern = value;
            } else if (HEAD.equalsIgnoreCase(key)) {
                headPattern = value;
            } else if (DELETE.equalsIgnoreCase(key)) {
                deletePattern = value;
            }
        }

    }

    /**
     * Request data read once and shared by every part of one resolution.
     */
    static class MapPermissionContext {
        private String[] pathSegments;
        private String method;

        MapPermissionContext(HttpServletRequest request) {
            // The path comes from the servlet path, or from a request attribute when that is
            // empty; if both give nothing, split returns null and an empty array is used instead.
            this.pathSegments = StringUtils.split(getRequestPath(request), '/');
            if (pathSegments == null) {
                this.pathSegments = ArrayUtils.EMPTY_STRING_ARRAY;
            }
            if (pathSegments.length > 0) {
                // 去掉路径最后一段中的扩展名 .xxx，例如 test.jsonp 截取为 test
                String lastPathSegment = pathSegments[pathSegments.length - 1];
                // The cut is at the first dot, so 'a.b.json' becomes 'a'.
                int index = lastPathSegment.indexOf('.');
                if (index != -1) {
                    String last = lastPathSegment.substring(0, index);
                    pathSegments[pathSegments.length - 1] = last;
                }
            }
            this.method = request.getMethod();
            // Lowercasing with a fixed locale keeps keys like 'get' stable whatever the server
            // locale; a missing method becomes an empty string, which matches no method entry.
            if (this.method == null) {
                method = StringUtils.EMPTY;
            } else {
                method = this.method.toLowerCase(Locale.ENGLISH);
            }
        }

        String[] getPathSegments() {
            // A copy is returned so that one part cannot alter the segments later parts see.
            return pathSegments.clone();
        }

        String getMethod() {
            return method;
        }

        private static String getRequestPath(HttpServletRequest request) {
            String path = request.getServletPath();
            if (!StringUtils.isEmpty(path)) {
                return path;
            } else {
                return (String) request.getAttribute("com.torrerio.server.host.webapp.servlet.path");
            }
        }
    }

    /**
     * consumedLength is how many leading characters to drop, part is the output (null for steps
     * that only route), and next is the following step, or null to stop.
     */
    static class PatternAnalysisResult {
        int consumedLength;
        PermissionPartParser part;
        PermissionPatternAnalysis next;
    }

    static class PermissionParser {
        private PermissionPartParser[] parts;

        PermissionParser(List<PermissionPartParser> parts) {
            this.parts = parts.toArray(new PermissionPartParser[parts.size()]);
        }

        /**
         * A new context is built per call, and the parts' outputs are appended in pattern order.
         */
        String resolve(HttpServletRequest request) {
            MapPermissionContext context = new MapPermissionContext(request);
            StringBuilder permBuilder = new StringBuilder();
            for (int i = 0; i < parts.length; i++) {
                permBuilder.append(parts[i].resolve(context));
            }
            return permBuilder.toString();
        }
    }

    /**
     * Fixed text copied from the pattern between commands.
     */
    static class LiteralStep extends PermissionPartParser {
        private String literal;

        LiteralStep(String literal) {
            this.literal = literal;
        }

        String resolve(MapPermissionContext context) {
            return literal;
        }
    }

    /**
     * Base for compiled pieces; each returns its share of the permission string for one request.
     */
    static abstract class PermissionPartParser {
        abstract String resolve(MapPermissionContext context);
    }
}

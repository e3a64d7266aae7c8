package com.torrerio.services.rest.util;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Reference;
import org.restlet.routing.Filter;

/**
 * 把请求路径中编码过的方括号（%5B、%5D）还原为 "[" 和 "]"，使含方括号的资源地址（如 layers/[0,1]）按同一形式匹配 URL 模板。
 */
public class BracketFilter extends Filter {

    public BracketFilter(Context context) {
        super(context);
    }

    @Override
    protected int beforeHandle(Request request, Response response) {
        Reference ref = request.getResourceRef();
        if (ref != null && ref.getPath() != null) {
            String path = ref.getPath();
            // Both hex cases are replaced because percent-encoding allows either; other escapes
            // such as %20 stay encoded.
            String restored = path.replace("%5B", "[").replace("%5b", "[").replace("%5D", "]").replace("%5d", "]");
            if (!restored.equals(path)) {
                // The path is reset only when a bracket was actually restored.
                ref.setPath(restored);
            }
        }
        // Always continues, so this filter never ends a request itself.
        return CONTINUE;
    }
}

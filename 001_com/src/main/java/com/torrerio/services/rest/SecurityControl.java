package com.torrerio.services.rest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.restlet.routing.Filter;
import org.restlet.security.Verifier;

/**
 * REST 应用的安全过滤器：请求须通过每个校验器，否则以 401 结束。
 */
public class SecurityControl extends Filter {
    /**
     * Copy-on-write, so verifiers can be added while requests iterate the list.
     */
    private List<Verifier> verifiers = new CopyOnWriteArrayList<Verifier>();

    public SecurityControl(Context context) {
        super(context);
    }

    public void addVerifier(Verifier verifier) {
        if (verifier != null) {
            verifiers.add(verifier);
        }
    }

    public List<Verifier> getVerifiers() {
        return verifiers;
    }

    @Override
    protected int beforeHandle(Request request, Response response) {
        // An empty list lets every request through. The first verifier that fails stops the rest.
        for (Verifier verifier : verifiers) {
            if (verifier.verify(request, response) != Verifier.RESULT_VALID) {
                // A status the verifier set itself, such as 403, is kept; only a missing or
                // success status becomes 401.
                if (response.getStatus() == null || response.getStatus().isSuccess()) {
                    response.setStatus(Status.CLIENT_ERROR_UNAUTHORIZED);
                }
                return STOP;
            }
        }
        return CONTINUE;
    }
}

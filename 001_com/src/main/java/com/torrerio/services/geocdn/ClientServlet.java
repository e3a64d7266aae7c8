/*
 * Servlet entry point that names ClientApplication, by its canonical class name, as the JAX-RS
 * application for the Jersey-based base servlet.
 */
package com.torrerio.services.geocdn;

import com.torrerio.services.rest.JaxrsServletForJersey;

/*
 * CH：客户端程序入口
 */
public class ClientServlet extends JaxrsServletForJersey {

    private static final long serialVersionUID = 1L;

    @Override
    protected String getJaxrsApplicationName() {
        return ClientApplication.class.getCanonicalName();
    }
}

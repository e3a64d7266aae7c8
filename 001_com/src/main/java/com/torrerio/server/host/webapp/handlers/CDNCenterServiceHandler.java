/*
 * Creates and initializes a tile delivery component when the filter starts and exposes it to the
 * web app as the servlet context attribute tileDelivery. The component is disposed on destroy. The
 * handle method is empty, so this handler never marks a request as handled.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.services.geocdn.tiledelivery.TileDelivery;
import com.torrerio.services.geocdn.tiledelivery.impl.DefaultTileDelivery;

import java.io.IOException;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CDNCenterServiceHandler extends AbstractHandler {
    private TileDelivery tileDelivery;

    @Override
    public void init(FilterConfig filterConfig) {
        initTileDelivery();
        filterConfig.getServletContext().setAttribute("tileDelivery", tileDelivery);
    }

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    }

    @Override
    public void destroy() {
        // Null only when init never ran.
        if (tileDelivery != null) {
            tileDelivery.dispose();
        }
    }

    private void initTileDelivery() {
        tileDelivery = new DefaultTileDelivery();
        tileDelivery.init();
    }
}

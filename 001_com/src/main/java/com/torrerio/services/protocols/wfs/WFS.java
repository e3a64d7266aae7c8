package com.torrerio.services.protocols.wfs;

/**
 * A Web Feature Service of any version. The operations of each version are declared by its own
 * interface (v_1_0_0.WFS100, v_2_0.WFS20), since their request and response types differ.
 */
public interface WFS {
}

/*
 * Names the seven overlay operations that OverlayAnalyst forwards, one constant each.
 */
package com.torrerio.services.providers;

enum OverlayAnalystType {
    CLIP,
    ERASE,
    IDENTITY,
    INTERSECT,
    UNION,
    XOR,
    UPDATE,
}

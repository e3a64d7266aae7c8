/*
 * Interface with no methods; implementing it adds no behaviour.
 */
package com.torrerio.services.components;

public interface TileTaskBuildingListener {
}

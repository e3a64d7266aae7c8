/*
 * Supplies IServerLauncher instances to callers through one factory method.
 */
package com.torrerio.agent;

interface IServerLauncherFactory {

    IServerLauncher newLauncher();

}

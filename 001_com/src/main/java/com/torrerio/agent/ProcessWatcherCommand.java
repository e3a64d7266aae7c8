/*
 * A parameterless action the watcher runs on communication events.
 */
package com.torrerio.agent;

interface ProcessWatcherCommand {

	void execute();

}

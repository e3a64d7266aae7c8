/*
 * Accumulates bytes one at a time, then builds a watcher command.
 */
package com.torrerio.agent;

interface ProcessWatcherCommandBuilder {
	boolean append(byte data);

	ProcessWatcherCommand build();
}

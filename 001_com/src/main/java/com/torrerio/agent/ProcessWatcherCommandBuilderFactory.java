/*
 * Creates a command builder for the given command byte.
 */
package com.torrerio.agent;

interface ProcessWatcherCommandBuilderFactory {
	ProcessWatcherCommandBuilder newBuilder(byte command);
}

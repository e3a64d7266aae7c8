/*
 * Callback run by ConsoleRuner with the full console argument array.
 */
package com.torrerio;

/**
 * License runner
 */
public interface IRuner {
    public void Run(String[] args);
}

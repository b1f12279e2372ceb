/*
 * Contract for the runners: a single execute call that may throw any Exception.
 */
package com.taldelix.e2e.command;

public interface CommandRunner {
    void execute() throws Exception;
}
